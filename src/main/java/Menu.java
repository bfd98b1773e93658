import javax.microedition.lcdui.Graphics;

/**
 * The scene above the top of the ramp (RacingCanvas state 11), which stands in for the whole
 * picture meanwhile. For TIME ms stars fall through the sky; left and right move the cursor, and
 * each star it catches scores STAR_POINTS. Then update returns false and the skater drops back.
 */
final class Menu
{
	/**
	 * The sky, set by the run for its level.
	 */
	static int					backgroundColor	= 0;

	/**
	 * Set by the run: the level's cursor (bank 12, 13 or 14).
	 */
	static Sprite				cursor			= null;

	/**
	 * The whole scene lasts 5000 ms.
	 */
	private static final int	TIME			= 5000;

	/**
	 * A new star every SPAWN ms, the last at LAST_SPAWN so that it can still be caught.
	 */
	private static final int	SPAWN			= 500;
	/**
	 * A star spawned at 3500 ms falls 1500 / 8 = 187 px before the time is up.
	 */
	private static final int	LAST_SPAWN		= 3500;

	private static final int	STAR_POINTS		= 50;

	/**
	 * The most stars falling at once.
	 */
	private static final int	STARS			= 8;

	private static final int[]	starX			= new int[ STARS ];
	/**
	 * How long each star has fallen, in ms; it falls one pixel in 8 ms.
	 */
	private static final int[]	starAge			= new int[ STARS ];
	private static final boolean[]	starOn		= new boolean[ STARS ];

	private static int			time;
	private static int			spawnTime;
	private static int			cursorX;
	private static int			cursorY;

	static void reset()
	{
		time = 0;
		spawnTime = 0;
		cursorX = GameMain.halfBufferWidth;
		// The cursor starts centred, three quarters of the way down.
		cursorY = GameMain.bufferHeight * 3 / 4;
		for ( int i = 0; i < STARS; i++ )
			starOn[ i ] = false;
	}

	/**
	 * False once the time is up.
	 */
	static boolean update( int dt )
	{
		time += dt;
		// Checked first, so nothing moves on the last tick.
		if ( time >= TIME )
			return false;

		cursor.advance( dt );
		// the cursor moves 3 pixels in 16 ms
		int step = dt * 3 >> 4;
		// Left wins when both keys are held.
		if ( KeyHandler.isHeld( 64 ) || KeyHandler.isPressed( 64 ) )
			cursorX -= step;
		else if ( KeyHandler.isHeld( 32 ) || KeyHandler.isPressed( 32 ) )
			cursorX += step;
		cursorX = Math.min( Math.max( cursorX, 8 ), GameMain.bufferWidth - 8 );

		spawnTime += dt;
		// Only one SPAWN is subtracted per tick, so a long tick spawns at most one star and the
		// rest carries over. When all STARS slots are busy, the spawn is lost.
		if ( spawnTime >= SPAWN && time < LAST_SPAWN )
		{
			spawnTime -= SPAWN;
			for ( int i = 0; i < STARS; i++ )
			{
				if ( !starOn[ i ] )
				{
					starOn[ i ] = true;
					// x lies between 12 and bufferWidth - 13.
					starX[ i ] = 12 + GameBase.randomBelow( GameMain.bufferWidth - 24 );
					starAge[ i ] = 0;
					break;
				}
			}
		}

		for ( int i = 0; i < STARS; i++ )
		{
			if ( !starOn[ i ] )
				continue;

			starAge[ i ] += dt;
			// The star starts at y 0 and falls 1 px per 8 ms.
			int y = starAge[ i ] >> 3;
			int dx = starX[ i ] - cursorX;
			int dy = y - cursorY;
			// A catch needs both centres within 13 px on each axis.
			if ( dx > -14 && dx < 14 && dy > -14 && dy < 14 )
			{
				starOn[ i ] = false;
				Effects.spawnAt( STAR_POINTS, 0, starX[ i ], y );
				// the cursor pops
				cursor.setSequence( 0, false );
			}
			else if ( y > GameMain.bufferHeight )
			{
				starOn[ i ] = false;
			}
		}
		return true;
	}

	/**
	 * The sky, the time left as a bar along the top, the stars and the cursor.
	 */
	static void paint( Graphics g )
	{
		g.setColor( backgroundColor );
		g.fillRect( 0, 0, GameMain.bufferWidth, GameMain.bufferHeight );

		g.setColor( 0xFFFFFF );
		// Example: at 2500 ms the bar covers half the width.
		g.fillRect( 0, 0, GameMain.bufferWidth * ( TIME - time ) / TIME, 3 );

		g.setColor( 0xFFF59D );
		for ( int i = 0; i < STARS; i++ )
		{
			if ( starOn[ i ] )
				g.fillArc( starX[ i ] - 4, ( starAge[ i ] >> 3 ) - 4, 8, 8, 0, 360 );
		}
		cursor.draw( g, cursorX, cursorY );
	}
}
