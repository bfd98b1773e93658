import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A game font. There is no glyph art, so it measures and draws with a MIDP system font and a
 * colour of its own. Control characters (below ' ', e.g. \u000b centre, \f right, \u0003 blink)
 * are zero width and never drawn.
 */
final class BitmapFont
{
	private final Font	font;

	private final int	color;

	/**
	 * ids is (image id << 32) | glyph data id; the image id picks the font. -65536L is the
	 * placeholder used before any resource is loaded.
	 */
	BitmapFont( long ids )
	{
		int imageId = (int)( ids >>> 32 );
		switch ( imageId )
		{
		case 33554828: // titles, lists and the in-game text
			font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
			color = 0xFFFFFF;
			break;
		case 33554808: // wrapped body text
			font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
			color = 0xFFFFFF;
			break;
		case 33554701: // locked entries
			font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
			color = 0x404040;
			break;
		default:
			font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
			color = 0xFFFFFF;
			break;
		}
	}

	int getHeight()
	{
		return font.getHeight();
	}

	int getLineHeight()
	{
		return font.getHeight();
	}

	int charWidth( char ch )
	{
		if ( ch < ' ' )
			return 0;
		return font.charWidth( ch );
	}

	int measure( char ch )
	{
		return charWidth( ch );
	}

	int measureChars( char[] chars, int off, int len )
	{
		int width = 0;
		for ( int i = off; i < off + len; i++ )
			width += charWidth( chars[ i ] );
		return width;
	}

	int measure( char[] chars )
	{
		return measureChars( chars, 0, chars.length );
	}

	int stringWidth( String text )
	{
		return measure( text.toCharArray() );
	}

	/**
	 * Word-wraps text to maxWidth. '\n' (or "\r\n") ends a line; a line too wide breaks after
	 * its last word that fits, or inside a word with no space before it. The spaces at a break
	 * belong to no line. Returns { chars, line starts, line lengths, line widths }, the last three
	 * holding one number per line (as chars); the chars are the text's own.
	 */
	char[][] layout( String text, int maxWidth )
	{
		char[] chars = text.toCharArray();
		int n = chars.length;
		StringBuffer starts = new StringBuffer();
		StringBuffer lengths = new StringBuffer();
		StringBuffer widths = new StringBuffer();

		int start = 0;
		while ( start < n )
		{
			int end = start;
			int width = 0;
			int breakEnd = -1;
			int breakWidth = 0;
			boolean overflow = false;

			for ( ; end < n && chars[ end ] != '\n' && chars[ end ] != '\r'; end++ )
			{
				char ch = chars[ end ];
				int w = charWidth( ch );
				if ( ch == ' ' )
				{
					// A run of spaces breaks at its first space.
					if ( end > start && chars[ end - 1 ] != ' ' )
					{
						breakEnd = end;
						breakWidth = width;
					}
				}
				else if ( width > 0 && width + w > maxWidth )
				{
					overflow = true;
					break;
				}
				width += w;
			}

			int next;
			if ( overflow )
			{
				if ( breakEnd > start )
				{
					end = breakEnd;
					width = breakWidth;
				}
				next = end;
				while ( next < n && chars[ next ] == ' ' )
					next++;
			}
			else
			{
				next = end + 1;
				if ( end < n && chars[ end ] == '\r' && next < n && chars[ next ] == '\n' )
					next++;
			}

			starts.append( (char)start );
			lengths.append( (char)( end - start ) );
			widths.append( (char)width );
			start = next;
		}

		return new char[][] { chars, starts.toString().toCharArray(), lengths.toString().toCharArray(),
				widths.toString().toCharArray() };
	}

	/**
	 * Centred on x, top at y.
	 */
	void drawString( Graphics g, char[] text, int x, int y )
	{
		draw( g, text, 0, text.length, x, y, Graphics.HCENTER | Graphics.TOP );
	}

	void drawString( Graphics g, String text, int x, int y, int anchor )
	{
		char[] chars = text.toCharArray();
		draw( g, chars, 0, chars.length, x, y, anchor );
	}

	/**
	 * Draws chars[off..off+len) inside the given clip (within the current one), then restores the
	 * clip.
	 */
	void drawChars( Graphics g, char[] chars, int off, int len, int x, int y, int clipX, int clipY, int clipW, int clipH,
			int anchor )
	{
		int oldX = g.getClipX();
		int oldY = g.getClipY();
		int oldW = g.getClipWidth();
		int oldH = g.getClipHeight();

		g.clipRect( clipX, clipY, clipW, clipH );
		draw( g, chars, off, len, x, y, anchor );
		g.setClip( oldX, oldY, oldW, oldH );
	}

	/**
	 * Any MIDP anchor, VCENTER included; no horizontal bit means LEFT, no vertical bit TOP.
	 */
	private void draw( Graphics g, char[] chars, int off, int len, int x, int y, int anchor )
	{
		char[] visible = new char[ len ];
		int count = 0;
		for ( int i = off; i < off + len; i++ )
		{
			if ( chars[ i ] >= ' ' )
				visible[ count++ ] = chars[ i ];
		}

		if ( ( anchor & Graphics.HCENTER ) != 0 )
			x -= measureChars( visible, 0, count ) / 2;
		else if ( ( anchor & Graphics.RIGHT ) != 0 )
			x -= measureChars( visible, 0, count );

		if ( ( anchor & Graphics.VCENTER ) != 0 )
			y -= font.getHeight() / 2;
		else if ( ( anchor & Graphics.BOTTOM ) != 0 )
			y -= font.getHeight();
		else if ( ( anchor & Graphics.BASELINE ) != 0 )
			y -= font.getBaselinePosition();

		int oldColor = g.getColor();
		g.setColor( color );
		g.setFont( font );
		g.drawChars( visible, 0, count, x, y, Graphics.TOP | Graphics.LEFT );
		g.setColor( oldColor );
	}
}
