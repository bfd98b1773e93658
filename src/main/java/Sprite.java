import javax.microedition.lcdui.Graphics;

/**
 * A placeholder sprite over one bank of AssetLoader's table: each frame is a flat box
 * {width, height, hotspot x, hotspot y, colour} and each sequence a list of {frame, ms} pairs.
 */
final class Sprite
{
	/**
	 * The current frame relative to its hotspot: left, top, right, bottom, width, height.
	 */
	static int[] sizes = new int[6];

	private int[][] frames;
	private int[][] sequences;
	/**
	 * The playing sequence, or null while a single frame is shown by setIndex.
	 */
	private int[] sequence;
	private int frame;
	private int time;
	private int duration;
	private boolean loop;
	private int flip;

	Sprite( int bank, int variant )
	{
		// A bank's table is loaded once, on first use, and then shared by every sprite over that
		// bank.
		if ( AssetLoader.frames[ bank ] == null )
			AssetLoader.load( bank, variant );

		frames = AssetLoader.frames[ bank ];
		sequences = AssetLoader.sequences[ bank ];
	}

	void setSequence( int seq, boolean loop )
	{
		// An index past the bank's sequences (an absent bank) plays an empty sequence.
		sequence = seq < sequences.length ? sequences[ seq ] : new int[ 0 ];
		this.loop = loop;
		time = 0;
		duration = 0;
		// Durations sit at the odd indices: {3, 100, 4, 50} lasts 150 ms.
		for ( int i = 1; i < sequence.length; i += 2 )
			duration += sequence[ i ];
	}

	void setSequence( int seq, boolean loop, int transform )
	{
		setSequence( seq, loop );
		flip = transform;
	}

	void setIndex( int frame )
	{
		sequence = null;
		this.frame = frame;
		time = 0;
		duration = 0;
	}

	void setFlip( int transform )
	{
		flip = transform;
	}

	void advance( int ms )
	{
		if ( sequence == null )
			return;

		time += ms;
		if ( time >= duration )
			time = loop && duration > 0 ? time % duration : duration;
	}

	/**
	 * The current sequence's total duration in ms (0 for a single frame).
	 */
	int getDuration()
	{
		return duration;
	}

	boolean isFinished()
	{
		// A single frame set by setIndex counts as finished.
		return sequence == null || !loop && time >= duration;
	}

	void rewind()
	{
		time = 0;
	}

	void seekEnd()
	{
		time = duration;
	}

	void rebuild()
	{
		int[] f = currentFrame();
		if ( f == null )
		{
			for ( int i = 0; i < 6; i++ )
				sizes[ i ] = 0;
			return;
		}
		// With frame {10, 20, 4, 18}: left -4, top -18, right 6, bottom 2, width 10, height 20.
		sizes[ 0 ] = -f[ 2 ];
		sizes[ 1 ] = -f[ 3 ];
		sizes[ 2 ] = f[ 0 ] - f[ 2 ];
		sizes[ 3 ] = f[ 1 ] - f[ 3 ];
		sizes[ 4 ] = f[ 0 ];
		sizes[ 5 ] = f[ 1 ];
	}

	void draw( Graphics g, int x, int y )
	{
		int[] f = currentFrame();
		// A negative colour marks a frame that draws nothing.
		if ( f == null || f[ 4 ] < 0 )
			return;

		// Mirroring moves the box to the other side of the hotspot.
		int left = flip == 2 ? x - f[ 0 ] + f[ 2 ] : x - f[ 2 ];
		int top = flip == 1 ? y - f[ 1 ] + f[ 3 ] : y - f[ 3 ];
		g.setColor( f[ 4 ] );
		g.fillRect( left, top, f[ 0 ], f[ 1 ] );
	}

	/**
	 * The frame shown now: the setIndex frame, or the sequence's frame at the current time (the
	 * last frame once the time reaches the end). Null when the bank has no such frame.
	 */
	private int[] currentFrame()
	{
		int index = frame;
		if ( sequence != null )
		{
			if ( sequence.length == 0 )
				return null;

			int t = time;
			int i = 0;
			// The walk never passes the last pair, so a time at or past the end still picks the
			// last frame.
			while ( i < sequence.length - 2 && t >= sequence[ i + 1 ] )
			{
				t -= sequence[ i + 1 ];
				i += 2;
			}
			index = sequence[ i ];
		}
		// An index past the bank's frames gives null, and nothing is drawn.
		return index < frames.length ? frames[ index ] : null;
	}
}
