/**
 * The tutorial's lessons (level 0, stage 0). The moves open one lesson at a time: lip flips (up or
 * down at the lip), stalls (left or right at the lip), grabs and spins (up or down in the air),
 * then the boost picker (action in the air). A lesson's hint shows when it opens and again at each
 * drop-in; doing its move once opens the next after DELAY. When the last is done, stats counter
 * 13 is set to 1, which completes the tutorial's challenge.
 */
final class Hints
{
	/**
	 * Set by the run at each drop-in: the current lesson's hint is shown again.
	 */
	static boolean				pending		= false;

	/**
	 * Set by the run once the first flip has started (its hint shows once).
	 */
	static boolean				shown		= false;

	/**
	 * The gates the run reads in the tutorial: canJump allows the flips, canDodge the stalls,
	 * canSlide the grabs and spins, canBoost the boost picker.
	 */
	static boolean				canJump	= false;
	static boolean				canDodge	= false;
	static boolean				canSlide	= false;
	static boolean				canBoost	= false;

	/**
	 * The hint texts, one for each lesson.
	 */
	private static final int[]	TEXTS		= { 570360390, 570360391, 570360392, 570360393 };

	/**
	 * The popup ids of the hints, one for each lesson.
	 */
	private static final int[]	POPUPS		= { 20, 21, 22, 23 };

	/**
	 * The pause between a lesson done and the next one, in ms.
	 */
	private static final int	DELAY		= 1500;

	/**
	 * The lesson open now, 0 to 3; 4 when all are done.
	 */
	private static int			lesson		= 0;
	/**
	 * Counts down DELAY; the next lesson opens at 0.
	 */
	private static int			wait		= 0;
	/**
	 * The count the current lesson's move had when the lesson opened.
	 */
	private static int			startCount	= 0;

	/**
	 * The flips are open from the start; each later gate opens only when the lesson before it is
	 * done and DELAY has passed.
	 */
	static void reset()
	{
		pending = false;
		shown = false;
		canJump = true;
		canDodge = false;
		canSlide = false;
		canBoost = false;
		lesson = 0;
		wait = 0;
		startCount = 0;
	}

	static void update( int dt, Stats stats )
	{
		if ( lesson == 4 )
			return;

		if ( wait > 0 )
		{
			// The countdown may overshoot below 0; the next lesson opens on the tick that reaches
			// or passes 0.
			wait -= dt;
			if ( wait > 0 )
				return;

			// the next lesson opens
			switch ( lesson )
			{
			case 1:
				canDodge = true;
				break;
			case 2:
				canSlide = true;
				break;
			case 3:
				canBoost = true;
				break;
			}
			// The count is taken when the lesson opens, so moves made before it opened, or during
			// the pause, do not count toward it.
			startCount = count( stats );
			pending = true;
		}

		if ( pending )
		{
			// lesson is 0 to 3 here, since the tick returns early at 4.
			Popups.showMessage( POPUPS[ lesson ], Resources.getText( TEXTS[ lesson ] ), false );
			pending = false;
		}

		if ( done( stats ) )
		{
			// lesson moves on at once, so during DELAY the hint and the count already point at the
			// next lesson, and done is not checked until its gate opens.
			lesson++;
			if ( lesson == 4 )
				stats.counters[ 13 ] = 1;
			else
				wait = DELAY;
		}
	}

	/**
	 * How many of the current lesson's move the run has counted: flips (counter 2), stalls
	 * (counter 1), air tricks (counter 4).
	 */
	private static int count( Stats stats )
	{
		switch ( lesson )
		{
		case 0:
			return stats.counters[ 2 ];
		case 1:
			return stats.counters[ 1 ];
		default:
			// Lessons 2 and 3. Lesson 3 never uses the count, because done watches the queued
			// trick instead.
			return stats.counters[ 4 ];
		}
	}

	/**
	 * The current lesson's move has been done. The picker's tricks have no counter of their own,
	 * so the last lesson watches the trick the run has started for one of them.
	 */
	private static boolean done( Stats stats )
	{
		if ( lesson < 3 )
			return count( stats ) > startCount;

		Maneuver m = Hud.hudState.queued;
		return m != null && ( m == Maneuver.STANDARD || m == Maneuver.TURBO || m == Maneuver.HEAVY || m == Maneuver.LIGHT
				|| m == Maneuver.SPORT || m == Maneuver.CLASSIC );
	}
}
