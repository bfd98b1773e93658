/**
 * Challenge class
 * The goals of one challenge run. targets holds goals to reach and limits holds bounds not to
 * pass, both in the slots of Stats. A counter counts as set when above 0. A total counts as set
 * when below Integer.MAX_VALUE (0 is a real bound: "none at all"), so both totals arrays start
 * at Integer.MAX_VALUE. totals[0] is the clock: elapsed ms of the run.
 *
 * evaluate rules, checked in this order:
 * 1. A set limit other than the clock that is passed (current > limit) fails the run (3). A
 *    target and a limit on the same slot ask for target <= value <= limit: going over the limit
 *    fails at once, since counters never go down.
 * 2. A timed challenge with a clock limit is judged only when that clock runs out: every target
 *    reached gives 2, anything less fails (3). Until then it runs (0), even with every target met.
 *    A timed challenge with no clock limit is judged like an untimed one.
 * 3. A clock target is the length of the run. When it is reached, every other target reached
 *    gives 2 and anything less gives 1: lasting the time is the first goal.
 * 4. Otherwise every target reached gives 2 at once, and a clock limit that runs out first
 *    fails the run (3).
 */
final class Challenge
{

	Stats	targets	= new Stats();

	Stats	limits	= new Stats();

	/**
	 * Judge at the end of the clock limit rather than as soon as the targets are met.
	 */
	boolean	timed	= false;

	Challenge()
	{
		for ( int i = 0; i < targets.totals.length; ++i )
		{
			targets.totals[ i ] = Integer.MAX_VALUE;
			limits.totals[ i ] = Integer.MAX_VALUE;
		}
	}

	/**
	 * Returns 0 while the run goes on, 1 when it ends with the first goal reached, 2 when it ends
	 * with every goal reached and 3 when it is failed.
	 */
	int evaluate( Stats current )
	{
		// bounds not to pass
		for ( int i = 0; i < limits.counters.length; ++i )
		{
			if ( limits.counters[ i ] > 0 && current.counters[ i ] > limits.counters[ i ] )
				return 3;
		}

		for ( int i = 1; i < limits.totals.length; ++i )
		{
			if ( limits.totals[ i ] < Integer.MAX_VALUE && current.totals[ i ] > limits.totals[ i ] )
				return 3;
		}

		// goals to reach, the clock target apart
		boolean reached = true;

		for ( int i = 0; i < targets.counters.length; ++i )
		{
			if ( targets.counters[ i ] > 0 && current.counters[ i ] < targets.counters[ i ] )
				reached = false;
		}

		for ( int i = 1; i < targets.totals.length; ++i )
		{
			if ( targets.totals[ i ] < Integer.MAX_VALUE && current.totals[ i ] < targets.totals[ i ] )
				reached = false;
		}

		boolean clockLimit = limits.totals[ 0 ] < Integer.MAX_VALUE;
		boolean timeUp = clockLimit && current.totals[ 0 ] >= limits.totals[ 0 ];

		if ( timed && clockLimit )
		{
			if ( !timeUp )
				return 0;

			return reached ? 2 : 3;
		}

		if ( targets.totals[ 0 ] < Integer.MAX_VALUE )
		{
			if ( current.totals[ 0 ] >= targets.totals[ 0 ] )
				return reached ? 2 : 1;
		}
		else if ( reached )
		{
			return 2;
		}

		return timeUp ? 3 : 0;
	}
}
