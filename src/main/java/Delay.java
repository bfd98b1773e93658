final class Delay
{
	/**
	 * Thread.sleep; an interruption just ends the wait early.
	 */
	static void sleep( long ms )
	{
		try
		{
			// ms must not be negative, or Thread.sleep throws IllegalArgumentException.
			Thread.sleep( ms );
		}
		catch ( InterruptedException e )
		{
		}
	}
}
