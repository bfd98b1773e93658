import javax.microedition.lcdui.Graphics;

/**
 * The flip at the lip (RacingCanvas state 15). While active, a power bar beside the skater rises
 * and falls; the run stops it when the player presses a key, or it stops by itself after
 * RUN_TIME (in the bonus runs at a random moment). The power then sets the flip's height, air time
 * and score, and a stop in the top tenth also gives a boost. The result shows for SHOW_TIME.
 */
final class Tricks
{
	/**
	 * The best flip height so far, in thousandths; kept in the stored stats.
	 */
	static int					bestHeight	= 0;

	/**
	 * One rise and fall of the bar, in ms.
	 */
	private static final int	PERIOD		= 1200;

	/**
	 * The longest the bar runs before it stops by itself, in ms.
	 */
	private static final int	RUN_TIME	= 3000;

	private static final int	SHOW_TIME	= 1000;

	/**
	 * Power from here up (in 1024ths) is the top tenth of the bar.
	 */
	private static final int	TOP			= 921;

	/**
	 * The boost for a stop in the top tenth, in the nitro's units (2.5, as a pickup gives).
	 */
	private static final int	BOOST		= 2560;

	private static Sprite		sprite		= null;
	private static boolean		active		= false;
	/**
	 * The bar's level, 0 to 1024.
	 */
	private static int			power		= 0;
	private static int			time		= 0;
	private static int			stopTime	= 0;
	private static int			showTime	= 0;
	private static int			bonus		= 0;

	/**
	 * Given at the start of each run, which also drops what a flip of an earlier run left.
	 */
	static void setSprite( Sprite s )
	{
		sprite = s;
		active = false;
		showTime = 0;
		bonus = 0;
	}

	/**
	 * Starting the bar clears the last result. Stopping a running bar fixes its power.
	 */
	static void setActive( boolean on )
	{
		if ( on )
		{
			active = true;
			power = 0;
			time = 0;
			showTime = 0;
			// In attract mode the stop falls at 400 ms plus randomBelow(2600), so the bar always
			// runs for at least 400 ms.
			stopTime = RacingCanvas.attractMode ? 400 + GameBase.randomBelow( RUN_TIME - 400 ) : RUN_TIME;
		}
		else if ( active )
		{
			active = false;
			showTime = SHOW_TIME;
			// 921 is 0.9 of 1024 (921.6), rounded down.
			if ( power >= TOP )
				bonus = BOOST;
		}
	}

	static boolean isActive()
	{
		return active;
	}

	/**
	 * The flip's score: 10 to 100 by power.
	 */
	static int getScore()
	{
		// Power 1024 gives 100, and 512 gives 55.
		return 10 + ( power * 90 >> 10 );
	}

	/**
	 * In thousandths: 1000 to 10000 by power.
	 */
	static int getHeight()
	{
		// Power 1024 gives 10000, and 512 gives 5500.
		return 1000 + ( power * 9000 >> 10 );
	}

	/**
	 * In 1024ths of a second: the power itself, so a full bar is one second.
	 */
	static int getAirTime()
	{
		return power;
	}

	static void update( int dt )
	{
		if ( active )
		{
			time += dt;
			int t = time % PERIOD;
			// A triangle wave. Half a period is 600 ms, so t 300 gives 512, t 600 gives 1024, and
			// t 900 gives 512 again.
			power = t < PERIOD / 2 ? ( t << 10 ) / ( PERIOD / 2 ) : ( PERIOD - t << 10 ) / ( PERIOD / 2 );
			// Power is set before the stop check, so an automatic stop keeps this frame's level.
			if ( time >= stopTime )
				setActive( false );
		}
		else if ( showTime > 0 )
		{
			// showTime may go below zero; isShown only tests for more than zero.
			showTime -= dt;
		}
	}

	/**
	 * The boost of the last flip, once; 0 after that.
	 */
	static int getBonus()
	{
		int b = bonus;
		// Read and cleared together, so the boost is only handed out once.
		bonus = 0;
		return b;
	}

	static boolean isShown()
	{
		return active || showTime > 0;
	}

	/**
	 * The bar stands beside the skater on the side towards the middle of the ramp; once stopped, the
	 * height shows above it as "x.y".
	 */
	static void draw( Graphics g, int x, int y, boolean rightSide )
	{
		int barX = rightSide ? x - 30 : x + 30;
		sprite.setIndex( 0 );
		sprite.draw( g, barX, y );

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The fill is 0 to 60 pixels and grows upward from y. The clip is narrowed to it, then the
		// old clip is restored so later drawing is not cut.
		int fill = power * 60 >> 10;
		g.clipRect( barX - 4, y - fill, 8, fill );
		sprite.setIndex( 1 );
		sprite.draw( g, barX, y );
		g.setClip( clipX, clipY, clipWidth, clipHeight );

		// the line at the foot of the top tenth
		sprite.setIndex( 2 );
		sprite.draw( g, barX, y );

		if ( !active )
		{
			int height = getHeight();
			// 5500 shows as "5.5" and 10000 as "10.0". Only the first decimal is shown.
			MenuFlow.titleFont.drawString( g, height / 1000 + "." + height % 1000 / 100, barX, y - 64, Graphics.BOTTOM | Graphics.HCENTER );
		}
	}
}
