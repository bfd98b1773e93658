/**
 * Challenge class
 * The goals of one challenge run. targets holds goals to reach and limits holds bounds not to
 * pass, both in the slots of Stats. A counter counts as set when above 0. A total counts as set
 * when below Integer.MAX_VALUE (0 is a real bound: "none at all"), so both totals arrays start
 * at Integer.MAX_VALUE. totals[0] is the clock: elapsed ms of the run.
 *
 * evaluate rules: the targets are the goal, the limits the bonus.
 * - Goal: every set target reached (a clock target: the run has lasted that long).
 * - Bonus: no set limit passed (a clock limit: the run has not lasted longer than it).
 * - A run with a clock target, or a timed run with a clock limit, is judged when that clock runs
 *   out: the goal reached gives 2 with the bonus and 1 without it, else 3. Until then it runs (0).
 * - Any other run ends as soon as its goal is reached: 2 with the bonus, 1 without. A clock limit
 *   that runs out first only loses the bonus.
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
		// Both totals arrays start unset. Counters need no loop, since 0 already means unset.
		for ( int i = 0; i < targets.totals.length; ++i )
		{
			targets.totals[ i ] = Integer.MAX_VALUE;
			limits.totals[ i ] = Integer.MAX_VALUE;
		}
	}

	/**
	 * Returns 0 while the run goes on, 1 when it ends with the goal reached and the bonus missed,
	 * 2 when it ends with both and 3 when it is failed.
	 */
	int evaluate( Stats current )
	{
		// goal: every target reached, the clock target apart
		boolean reached = true;

		for ( int i = 0; i < targets.counters.length; ++i )
		{
			// A counter equal to its target counts as reached.
			if ( targets.counters[ i ] > 0 && current.counters[ i ] < targets.counters[ i ] )
				reached = false;
		}

		// Starts at 1, because the clock target is judged below as the time the run ends.
		for ( int i = 1; i < targets.totals.length; ++i )
		{
			if ( targets.totals[ i ] < Integer.MAX_VALUE && current.totals[ i ] < targets.totals[ i ] )
				reached = false;
		}

		// bonus: no limit passed, the clock limit apart where it is a timed run's length
		boolean kept = true;

		for ( int i = 0; i < limits.counters.length; ++i )
		{
			if ( limits.counters[ i ] > 0 && current.counters[ i ] > limits.counters[ i ] )
				kept = false;
		}

		// A timed run's clock limit is its length rather than a bound, so it never costs the
		// bonus.
		for ( int i = timed ? 1 : 0; i < limits.totals.length; ++i )
		{
			if ( limits.totals[ i ] < Integer.MAX_VALUE && current.totals[ i ] > limits.totals[ i ] )
				kept = false;
		}

		// the clock that judges the run: a timed run's clock limit, else the clock target
		int clock = timed && limits.totals[ 0 ] < Integer.MAX_VALUE ? limits.totals[ 0 ] : targets.totals[ 0 ];

		// With a 60000 ms judging clock this returns 0 until totals[0] reaches 60000, then 3, 2 or
		// 1.
		if ( clock < Integer.MAX_VALUE )
		{
			if ( current.totals[ 0 ] < clock )
				return 0;

			// A run is failed only here, when its judging clock has run out.
			if ( !reached )
				return 3;
		}
		else if ( !reached )
		{
			// With no judging clock a run cannot fail. It goes on until the goal is reached.
			return 0;
		}

		return kept ? 2 : 1;
	}
}
