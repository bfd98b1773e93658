import javax.microedition.lcdui.Graphics;

/**
 * Feedback drawn at the skater: a burst when a combo goes up (a big one for a multiplier of 3 or
 * more, mode 0, a small one for 2, mode 1) and spinning stars through a bail. Both follow the
 * skater and play once.
 */
final class Scene
{
	private static Sprite	burst	= null;
	private static Sprite	stars	= null;
	private static boolean	burstOn	= false;
	private static boolean	starsOn	= false;
	private static int		mode	= 0;
	/**
	 * The skater on screen, from the last update.
	 */
	private static int		x;
	private static int		y;

	static void init()
	{
		burst = new Sprite( 9, 0 );
		stars = new Sprite( 9, 0 );
		burstOn = false;
		starsOn = false;
	}

	/**
	 * 0 for the big burst, 1 for the small one; the next trigger plays it.
	 */
	static void setMode( int m )
	{
		mode = m;
	}

	static void trigger()
	{
		// Mode 1 plays sequence 1; any other mode plays sequence 0, the big burst.
		burst.setSequence( mode == 1 ? 1 : 0, false );
		burstOn = true;
	}

	/**
	 * The bail's stars.
	 */
	static void start()
	{
		stars.setSequence( 2, false );
		starsOn = true;
	}

	/**
	 * The skater's place is taken on every update, even with nothing playing, so a trigger made
	 * between updates paints at the current spot.
	 */
	static void update( int dt, int sideOffset, int elevation, int trackPos )
	{
		x = Camera.screenX( trackPos );
		y = Camera.sampleAt( sideOffset, elevation );
		if ( burstOn )
		{
			burst.advance( dt );
			// Both play without looping, so the flag drops once the sequence reaches its end and
			// paint stops drawing it.
			burstOn = !burst.isFinished();
		}
		if ( starsOn )
		{
			stars.advance( dt );
			starsOn = !stars.isFinished();
		}
	}

	static void paint( Graphics g )
	{
		// The burst sits 20 pixels above the skater's point and the stars 15.
		if ( burstOn )
			burst.draw( g, x, y - 20 );
		if ( starsOn )
			stars.draw( g, x, y - 15 );
	}

	static void release()
	{
		burst = null;
		stars = null;
		burstOn = false;
		starsOn = false;
	}
}
