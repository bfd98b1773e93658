import javax.microedition.lcdui.Graphics;

/**
 * Effects class
 * The run's score and its floating numbers. Points spawned at a spot float up from it as a
 * number and are banked into the score when the number has faded out; until then they are the
 * bonus. getScore() + getBonus() is always every point spawned since reset().
 */
final class Effects
{

	/**
	 * At most this many numbers float at once; a further one banks the oldest at once.
	 */
	private static final int	MAX_NUMBERS	= 8;

	/**
	 * A number floats this long (ms), rising RISE pixels, and blinks out in its last FADE ms.
	 */
	private static final int	LIFE		= 1200;

	private static final int	RISE		= 48;

	private static final int	FADE		= 400;

	private static int			score		= 0;

	private static int			bonus		= 0;

	private static int			count		= 0;

	private static final int[]	values		= new int[ MAX_NUMBERS ];

	private static final int[]	xs			= new int[ MAX_NUMBERS ];

	private static final int[]	ys			= new int[ MAX_NUMBERS ];

	private static final int[]	ages		= new int[ MAX_NUMBERS ];

	/**
	 * A new run: the score and the bonus go back to 0.
	 */
	static void reset()
	{
		score = 0;
		bonus = 0;
		count = 0;
	}

	/**
	 * Play starts with no number floating.
	 */
	static void start()
	{
		count = 0;
	}

	/**
	 * The session ends: the numbers and any unbanked points are dropped.
	 */
	static void clear()
	{
		count = 0;
		bonus = 0;
	}

	/**
	 * Adds points to the run and floats them up from (x, y). kind 0, a plain number, is the only
	 * kind.
	 */
	static void spawnAt( int points, int kind, int x, int y )
	{
		// Banking slot 0, the oldest, keeps score + bonus unchanged and frees the last slot.
		if ( count == MAX_NUMBERS )
			bank( 0 );

		values[ count ] = points;
		xs[ count ] = x;
		ys[ count ] = y;
		ages[ count ] = 0;
		++count;

		// Counted as bonus until banked.
		bonus += points;
	}

	/**
	 * Ages the numbers by ms and banks those that have faded out.
	 */
	static void update( int ms )
	{
		// Walks backwards because bank shifts later entries down. A forward walk would skip the
		// entry moved into i.
		for ( int i = count - 1; i >= 0; --i )
		{
			ages[ i ] += ms;

			if ( ages[ i ] >= LIFE )
				bank( i );
		}
	}

	/**
	 * The run is over: every point still floating is banked now.
	 */
	static void finish()
	{
		// Every floating number is banked at once, so nothing is left to paint.
		score += bonus;
		bonus = 0;
		count = 0;
	}

	/**
	 * Banked points.
	 */
	static int getScore()
	{
		return score;
	}

	/**
	 * Points spawned but not banked yet.
	 */
	static int getBonus()
	{
		return bonus;
	}

	static void paint( Graphics g )
	{
		for ( int i = 0; i < count; ++i )
		{
			int age = ages[ i ];

			// blinking at 80 ms in the last FADE ms stands for the fade
			if ( age > LIFE - FADE && ( age / 80 & 1 ) != 0 )
				continue;

			// At age 600 the number has risen 600 * 48 / 1200 = 24 pixels.
			MenuFlow.titleFont.drawString( g, String.valueOf( values[ i ] ), xs[ i ], ys[ i ] - age * RISE / LIFE, Graphics.HCENTER
					| Graphics.BOTTOM );
		}
	}

	/**
	 * Moves number i's points from the bonus into the score and drops the number.
	 */
	private static void bank( int i )
	{
		score += values[ i ];
		bonus -= values[ i ];

		// Shifting keeps the entries oldest first, so slot 0 is always the oldest.
		--count;
		for ( int j = i; j < count; ++j )
		{
			values[ j ] = values[ j + 1 ];
			xs[ j ] = xs[ j + 1 ];
			ys[ j ] = ys[ j + 1 ];
			ages[ j ] = ages[ j + 1 ];
		}
	}
}
