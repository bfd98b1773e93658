import javax.microedition.lcdui.Graphics;

/**
 * The player's game in the bonus runs (RacingCanvas.attractMode), where the skater rides by
 * itself. Each trick the skater starts (hudState.queued) brings up a prompt showing that trick's
 * key, and the run stands still until it is answered: the right key within timeLimit scores
 * POINTS in stats counter 10, a wrong key counts in counter 12, and no key in time counts in
 * total 3.
 */
final class Hud
{
	/**
	 * Written by the in-game menu; RacingCanvas reads and clears it.
	 */
	static boolean				restartRequested	= false;

	/**
	 * Time to answer a prompt, in tenths of a second (15 is 1.5 s). Written by the bonus stages.
	 */
	static int					timeLimit			= 15;

	/**
	 * Shared with the run, which writes it every tick; reset clears it but keeps the same object.
	 */
	static HudState				hudState			= new HudState();

	/**
	 * Points for a right key.
	 */
	private static final int	POINTS				= 100;

	/**
	 * The keys that answer a prompt: up, down, left, right and action.
	 */
	private static final int	ANSWER_KEYS			= 256 | 128 | 64 | 32 | 16777216;

	/**
	 * How long the result of an answer shows, with the run still standing, in ms.
	 */
	private static final int	RESULT_TIME			= 400;

	private static Sprite		sprite				= null;
	private static Stats		stats				= null;

	/**
	 * The key the prompt asks for, 0 while no prompt shows.
	 */
	private static int			promptKey			= 0;
	/**
	 * ms since the prompt came up. The limit is timeLimit * 100, so 15 gives 1500 ms.
	 */
	private static int			promptTime			= 0;
	/**
	 * The trick the last prompt was for, so that one trick brings up one prompt.
	 */
	private static Maneuver		lastQueued			= null;
	/**
	 * The last answer: 3 right, 4 wrong, 5 too late (the sprite frames that show it).
	 */
	private static int			result				= 0;
	/**
	 * Counts down from RESULT_TIME; new prompts wait until it reaches 0.
	 */
	private static int			resultTime			= 0;

	static void init( Sprite s, Stats st )
	{
		sprite = s;
		stats = st;
		clear();
	}

	/**
	 * Drops the sprite and the stats, so init must run again before drawing or before a prompt is
	 * answered.
	 */
	static void reset()
	{
		clear();
		sprite = null;
		stats = null;
		hudState.queued = null;
		hudState.locked = false;
		hudState.paused = false;
		hudState.arrowVisible = false;
	}

	private static void clear()
	{
		promptKey = 0;
		promptTime = 0;
		lastQueued = null;
		result = 0;
		resultTime = 0;
	}

	/**
	 * A prompt is up.
	 */
	static boolean isShowing()
	{
		return promptKey != 0;
	}

	/**
	 * The result of an answer is still showing.
	 */
	static boolean isBusy()
	{
		return resultTime > 0;
	}

	static void update( int dt )
	{
		if ( promptKey != 0 )
		{
			promptTime += dt;
			// Any answer key ends the prompt. If the asked key is held along with others, it still
			// scores as right.
			if ( KeyHandler.isHeld( ANSWER_KEYS ) )
			{
				if ( KeyHandler.isHeld( promptKey ) )
				{
					stats.counters[ 10 ] += POINTS;
					result = 3;
				}
				else
				{
					stats.counters[ 12 ]++;
					result = 4;
				}
				// The answer is used up here, so the run does not see it too.
				KeyHandler.clear( ANSWER_KEYS );
				endPrompt();
			}
			else if ( promptTime >= timeLimit * 100 )
			{
				stats.totals[ 3 ]++;
				result = 5;
				endPrompt();
			}
			// While a prompt is up, the result countdown and new tricks wait.
			return;
		}

		if ( resultTime > 0 )
		{
			resultTime -= dt;
			return;
		}

		Maneuver maneuver = hudState.queued;
		if ( maneuver == null )
		{
			// Clearing this between tricks lets the same trick done twice in a row prompt twice.
			lastQueued = null;
		}
		else if ( maneuver != lastQueued )
		{
			// Recorded even during a bail or above the ramp, so that trick never prompts later.
			lastQueued = maneuver;
			// No prompts during a bail or above the top of the ramp.
			if ( !hudState.locked && !hudState.paused )
			{
				promptKey = keyFor( maneuver );
				promptTime = 0;
				// Keys pressed before the prompt was seen do not answer it.
				KeyHandler.clear( ANSWER_KEYS );
			}
		}
	}

	private static void endPrompt()
	{
		promptKey = 0;
		resultTime = RESULT_TIME;
	}

	/**
	 * The key that starts the trick in a normal run: up or down for the lip tricks, grabs and
	 * spins, left or right for the stalls, action for the boost picker's tricks.
	 */
	private static int keyFor( Maneuver m )
	{
		if ( m == Maneuver.JUMP_A || m == Maneuver.JUMP_C || m == Maneuver.SLIDE_A || m == Maneuver.SPIN_A )
			return 256;
		if ( m == Maneuver.JUMP_B || m == Maneuver.JUMP_D || m == Maneuver.SLIDE_B || m == Maneuver.SPIN_B )
			return 128;
		if ( m == Maneuver.DODGE_A || m == Maneuver.DODGE_C )
			return 64;
		if ( m == Maneuver.DODGE_B || m == Maneuver.DODGE_D )
			return 32;
		// Everything else is a boost picker trick and is answered with action.
		return 16777216;
	}

	/**
	 * The prompt's centre: above the skater, kept on screen.
	 */
	private static int promptX()
	{
		// Keeps the centre at least 24 px from either side; promptY keeps it 50 px above the
		// skater, at least 24 px from the top and 30 px from the bottom.
		return Math.min( Math.max( hudState.anchorX, 24 ), GameMain.bufferWidth - 24 );
	}

	private static int promptY()
	{
		return Math.min( Math.max( hudState.anchorY - 50, 24 ), GameMain.bufferHeight - 30 );
	}

	/**
	 * Under the scene: a glow behind the road marker while it can score.
	 */
	static void paint( Graphics g )
	{
		if ( hudState.arrowVisible && !hudState.paused )
		{
			sprite.setIndex( 8 );
			sprite.draw( g, hudState.markerX, hudState.markerY );
		}
	}

	/**
	 * Under the scene, while a prompt is up: a halo behind the skater.
	 */
	static void paintMid( Graphics g )
	{
		sprite.setIndex( 9 );
		sprite.draw( g, hudState.anchorX, hudState.anchorY );
	}

	/**
	 * Under the scene, while a prompt is up: the line from the skater to the prompt.
	 */
	static void paintTop( Graphics g )
	{
		g.setColor( 0xFFFFFF );
		g.drawLine( hudState.anchorX, hudState.anchorY, promptX(), promptY() );
	}

	/**
	 * The prompt's panel and its time bar. The bar's fill is clipped to the time left; the caller
	 * restores the clip.
	 */
	static void paintBack( Graphics g )
	{
		int x = promptX();
		int y = promptY();
		sprite.setIndex( 0 );
		sprite.draw( g, x, y );
		sprite.setIndex( 1 );
		sprite.draw( g, x, y + 22 );

		// Clamped at 0 so the clip width is never negative once the time is over.
		int left = timeLimit * 100 - promptTime;
		if ( left < 0 )
			left = 0;
		// Example: timeLimit 15 and promptTime 750 give 750 ms left, so 40 * 750 / 1500 = 20 px,
		// half the bar. clipRect intersects with the clip already set.
		g.clipRect( x - 20, y + 22, 40 * left / ( timeLimit * 100 ), 4 );
		sprite.setIndex( 2 );
		sprite.draw( g, x, y + 22 );
	}

	/**
	 * Over the panel: the key asked for, then the points and misses.
	 */
	static void paintExtra( Graphics g )
	{
		int x = promptX();
		int y = promptY();
		g.setColor( 0xFFFFFF );
		// The cases match the values keyFor returns; default draws the action key as a disc.
		switch ( promptKey )
		{
		case 256:
			g.fillTriangle( x, y - 12, x - 12, y + 8, x + 12, y + 8 );
			break;
		case 128:
			g.fillTriangle( x, y + 12, x - 12, y - 8, x + 12, y - 8 );
			break;
		case 64:
			g.fillTriangle( x - 12, y, x + 8, y - 12, x + 8, y + 12 );
			break;
		case 32:
			g.fillTriangle( x + 12, y, x - 8, y - 12, x - 8, y + 12 );
			break;
		default:
			g.fillArc( x - 10, y - 10, 20, 20, 0, 360 );
			break;
		}
		paintScore( g );
	}

	/**
	 * While no prompt is up: the result of the last answer, the arrow over the road marker, and
	 * the points and misses.
	 */
	static void paintFront( Graphics g )
	{
		if ( resultTime > 0 )
		{
			// result doubles as the sprite frame: 3, 4 or 5.
			sprite.setIndex( result );
			sprite.draw( g, promptX(), promptY() );
		}

		if ( hudState.arrowVisible && !hudState.paused )
		{
			int x = hudState.markerX;
			int y = hudState.markerY;
			g.setColor( 0xFFFF00 );
			g.fillTriangle( x, y - 10, x - 6, y - 20, x + 6, y - 20 );
		}
		paintScore( g );
	}

	/**
	 * The points (counter 10) at the top left, then a pip for each wrong key (counter 12) and
	 * each late answer (total 3), ten at most of each.
	 */
	private static void paintScore( Graphics g )
	{
		BitmapFont font = MenuFlow.titleFont;
		font.drawString( g, String.valueOf( stats.counters[ 10 ] ), 4, 4, Graphics.TOP | Graphics.LEFT );

		int y = 6 + font.getHeight();
		sprite.setIndex( 6 );
		// At most ten pips per row, 8 px apart.
		for ( int i = 0; i < stats.counters[ 12 ] && i < 10; i++ )
			sprite.draw( g, 4 + i * 8, y );
		sprite.setIndex( 7 );
		for ( int i = 0; i < stats.totals[ 3 ] && i < 10; i++ )
			sprite.draw( g, 4 + i * 8, y + 8 );
	}
}
