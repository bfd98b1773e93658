import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * In-game messages, shown one at a time in a box in the order they come. A blocking message stays
 * until the action or fire key closes it, and the run stands still meanwhile; any other
 * closes itself after SHOW_TIME. The id names the kind of message: a kind already waiting is not
 * queued again.
 */
final class Popups
{
	/**
	 * The keys that close a blocking message: action and fire. (The soft keys open the in-game
	 * menu.)
	 */
	private static final int	CLOSE_KEYS	= 16777216 | 16;

	/**
	 * How long a message that does not block shows, in ms.
	 */
	private static final int	SHOW_TIME	= 2500;

	/**
	 * A blocking message ignores keys for its first ms, so a key meant for the run does not close
	 * it unseen.
	 */
	private static final int	MIN_TIME	= 250;

	/**
	 * Parallel lists: one index is one message, and entries are always added and removed together.
	 */
	private static final Vector	ids			= new Vector();
	private static final Vector	texts		= new Vector();
	private static final Vector	blocking	= new Vector();

	/**
	 * How long the first message has shown, in ms.
	 */
	private static int			age			= 0;

	/**
	 * The first message's text, wrapped to the box; null until it is first drawn.
	 */
	private static String[]		lines		= null;

	private static Sprite		sprite		= null;

	static void setSprite( Sprite s )
	{
		sprite = s;
		sprite.setSequence( 0, true );
	}

	static void showMessage( int id, String text, boolean block )
	{
		Integer key = new Integer( id );
		// Integer matches by value. A kind that is showing now also drops the new text, which is
		// not shown afterwards.
		if ( ids.contains( key ) )
			return;

		ids.addElement( key );
		texts.addElement( text );
		blocking.addElement( block ? Boolean.TRUE : Boolean.FALSE );
	}

	static void update( int dt )
	{
		if ( ids.isEmpty() )
			return;

		age += dt;
		// setSprite must have run before the first message arrives.
		sprite.advance( dt );
		if ( isBlocking() )
		{
			// isHeld also sees a key held since before the message, so such a key closes it once
			// MIN_TIME has passed.
			if ( age >= MIN_TIME && KeyHandler.isHeld( CLOSE_KEYS ) )
			{
				// The closing key is used up, so the run does not act on it too.
				KeyHandler.clear( CLOSE_KEYS );
				next();
			}
		}
		else if ( age >= SHOW_TIME )
		{
			next();
		}
	}

	private static void next()
	{
		ids.removeElementAt( 0 );
		texts.removeElementAt( 0 );
		blocking.removeElementAt( 0 );
		// The next message restarts its timing and is wrapped again.
		age = 0;
		lines = null;
	}

	/**
	 * The message showing now blocks.
	 */
	static boolean isBlocking()
	{
		// Only Boolean.TRUE and Boolean.FALSE are stored, so the identity test holds.
		return !blocking.isEmpty() && blocking.elementAt( 0 ) == Boolean.TRUE;
	}

	/**
	 * A message is showing or waiting.
	 */
	static boolean hasPending()
	{
		return !ids.isEmpty();
	}

	static void reset()
	{
		ids.removeAllElements();
		texts.removeAllElements();
		blocking.removeAllElements();
		age = 0;
		lines = null;
	}

	/**
	 * The first message in a box across the screen: a blocking one in the middle with a blinking
	 * mark at its foot, any other near the top.
	 */
	static void paint( Graphics g )
	{
		if ( ids.isEmpty() )
			return;

		BitmapFont font = MenuFlow.bodyFont;
		int width = GameMain.bufferWidth - 20;
		// Wrapped once per message and kept until next or reset.
		if ( lines == null )
			lines = TextUtil.wrapLines( (String) texts.elementAt( 0 ), font, width - 12 );

		boolean block = isBlocking();
		int lineHeight = font.getHeight();
		// 6 px padding above and below. Example: 3 lines of 12 px give 48, or 56 with the blocking
		// mark.
		int height = lines.length * lineHeight + 12;
		if ( block )
			height += 8;
		int x = 10;
		int y = block ? ( GameMain.bufferHeight - height ) / 2 : 10;

		g.setColor( 0x102040 );
		g.fillRect( x, y, width, height );
		g.setColor( 0xFFFFFF );
		// MIDP drawRect covers width + 1 pixels, so the - 1 keeps the border inside the fill.
		g.drawRect( x, y, width - 1, height - 1 );
		for ( int i = 0; i < lines.length; i++ )
			font.drawString( g, lines[ i ], GameMain.halfBufferWidth, y + 6 + i * lineHeight, Graphics.TOP | Graphics.HCENTER );

		if ( block )
			sprite.draw( g, GameMain.halfBufferWidth, y + height - 4 );
	}
}
