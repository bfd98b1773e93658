final class Bits
{
	/**
	 * masks[i] == 1 << i.
	 */
	static final int[]	masks	= new int[ 32 ];

	static
	{
		for ( int i = 0; i < 32; i++ )
			masks[ i ] = 1 << i;
	}

	/**
	 * Bit i is set when flags[i] is true.
	 */
	static int toMask( boolean[] flags )
	{
		int mask = 0;
		// A true flag past index 31 has no mask and throws.
		for ( int i = 0; i < flags.length; i++ )
		{
			if ( flags[ i ] )
				mask |= masks[ i ];
		}
		return mask;
	}

	/**
	 * The lowest n bits set.
	 */
	static int fullMask( int n )
	{
		// n = 3 gives 0b111 = 7, and n = 0 gives 0.
		return ( 1 << n ) - 1;
	}
}
