/**
 * Countdown slots in milliseconds. A slot that is not counting down reports itself expired.
 */
final class Timers
{
	/**
	 * Two slots, 0 and 1.
	 */
	private static final int[]	remaining	= new int[ 2 ];

	/**
	 * Every slot is expired afterwards.
	 */
	static void resetAll()
	{
		for ( int i = 0; i < remaining.length; i++ )
			remaining[ i ] = 0;
	}

	static void start( int slot, int ms )
	{
		remaining[ slot ] = ms;
	}

	/**
	 * Counts ms off the slot. True from the call that expires it on, until it is started again.
	 */
	static boolean tick( int slot, int ms )
	{
		remaining[ slot ] -= ms;
		// Clamping at 0 keeps an expired slot at 0, so every later tick also reports it expired.
		if ( remaining[ slot ] <= 0 )
		{
			remaining[ slot ] = 0;
			return true;
		}
		return false;
	}

	/**
	 * Whether slot 0 is still counting down.
	 */
	static boolean isRunning()
	{
		// Slot 1 has no such check.
		return remaining[ 0 ] > 0;
	}
}
