import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextUtil
{
	public static final StringBuffer	sharedBuffer	= new StringBuffer();

	/**
	 * Splits text into lines that fit maxWidth where a space allows. Empty text gives an empty
	 * array. A "\n\n" pair yields an empty line between its neighbours.
	 */
	public static final String[] wrapLines( String text, BitmapFont font, int maxWidth )
	{
		Vector lines = new Vector();

		int len, start, end;
		// start moves past trailing spaces and at most one line break, so lines never begin with
		// skipped whitespace.
		for ( len = text.length(), start = 0; start < len; start = skipSpaces( text, end ) )
		{
			end = findLineEnd( text, start, font, maxWidth );
			lines.addElement( text.substring( start, end ) );
		}

		String[] lineArray = new String[ lines.size() ];
		lines.copyInto( lineArray );
		return lineArray;
	}

	/**
	 * Skips the whitespace after a line, including at most one line break
	 * (a \r\n or \n\r pair counts as one break).
	 * 
	 * @param text the text
	 * @param index the index to start at
	 * @return index of the next line's first character
	 */
	private static int skipSpaces( String text, int index )
	{
		int len, i;
		for ( len = text.length(), i = index; i < len; ++i )
		{
			char ch = text.charAt( i );
			if ( ch == '\r' || ch == '\n' )
			{
				// A "\r\n" or "\n\r" pair is consumed as one break. "\n\n" leaves the second break
				// for the next line, which then comes out empty.
				i++;
				if ( i <= len - 1 )
				{
					char nextChar = text.charAt( i );
					if ( ( nextChar == '\r' || nextChar == '\n' ) && nextChar != ch )
						i++;
				}
				break;
			}
			// Space and all control characters, tabs included, are skipped. Any higher code ends
			// the skip.
			if ( ch > 32 )
				break;
		}

		return i;
	}

	/**
	 * Finds where the line starting at startIndex ends, breaking at spaces
	 * once the text gets wider than maxWidth.
	 * 
	 * @param text the text
	 * @param startIndex index of the line's first character
	 * @param font the font used for measuring
	 * @param maxWidth the maximum line width
	 * @return index after the line's last character
	 */
	private static int findLineEnd( String text, int startIndex, BitmapFont font, int maxWidth )
	{
		int len = text.length();
		boolean inSpace = false;
		boolean seenWord = false;
		boolean canBreak = false;
		boolean afterAt = false;
		int width = 0;
		int end = startIndex;
		int last = startIndex;
		int i = startIndex;
		// last is the index returned. Until a break point exists it follows the current character.
		// After that it stays on the first space of the latest run of spaces, so trailing spaces
		// are left off.
		while ( i != len )
		{
			char ch = text.charAt( i );
			// A line break always ends the line. Spaces just before it are excluded because last
			// stays on the first of them.
			if ( ch == '\r' || ch == '\n' )
			{
				if ( !inSpace )
					last = i;
				return last;
			}

			width += font.charWidth( ch );
			boolean atBreak = ch == ' ' || ch == '\t';
			// the character following '@' is treated like a space
			if ( atBreak || afterAt )
			{
				if ( seenWord )
					canBreak = true;
				if ( !inSpace || !canBreak )
					last = i;

				inSpace = true;
			}

			if ( !atBreak )
			{
				if ( inSpace )
					end = i;

				if ( !canBreak )
					last = i;

				// On overflow with a break point, the line ends before the last space run. Without
				// one, the word is split before the character that overflowed, or after it when it
				// is the line's first, so that every line holds at least one character.
				if ( width > maxWidth )
				{
					if ( canBreak )
						i = end;
					else if ( i == startIndex )
						last = i + 1;
					break;
				}
				inSpace = false;
				seenWord = true;
			}
			// Because the next character counts as a break point, a line may end right after an
			// '@' even without a space.
			afterAt = ch == '@';
			i++;
		}

		// Reaching the end inside a word means the rest of the text fits on this line.
		if ( i == len && !inSpace )
			last = i;
		return last;
	}

	/**
	 * Reused on every call. Ten characters such as "01:02:03.4" fit. Hours above 99 make the
	 * buffer grow.
	 */
	private static StringBuffer	timeBuffer	= new StringBuffer( 12 );

	/**
	 * Draws a time given in milliseconds as [hh:]mm:ss.f
	 */
	public static final void drawTime( int time, Graphics g, BitmapFont font, int x, int y, int anchor )
	{
		// Example: 3723456 ms gives frac 4, hour 1, minute 2, second 3, drawn as "01:02:03.4".
		int frac = time % 1000;
		frac /= 100;

		time /= 1000;
		int hour = time / 3600;
		int minute = ( time % 3600 ) / 60;
		int second = time % 60;

		timeBuffer.setLength( 0 );

		// append hours only when there are any
		if ( hour > 0 )
		{
			if ( hour < 10 )
				timeBuffer.append( "0" );
			timeBuffer.append( hour ).append( ":" );
		}

		// append minutes always
		if ( minute < 10 )
			timeBuffer.append( "0" );
		timeBuffer.append( minute ).append( ":" );

		// append seconds always
		if ( second < 10 )
			timeBuffer.append( "0" );
		timeBuffer.append( second );

		// append tenths of a second separated by a period
		timeBuffer.append( "." ).append( frac );

		drawText( timeBuffer, g, font, x, y, anchor );
	}

	/**
	 * Scratch array shared by all drawText calls. Text is copied through it in chunks of at most
	 * 100 characters.
	 */
	private static final char[]	chars	= new char[100];

	public static final void drawText( StringBuffer text, Graphics g, BitmapFont font, int x, int y, int anchor )
	{
		if ( anchor == 0 )
			anchor = Graphics.TOP | Graphics.LEFT;

		int len = text.length();
		int w = measureText( text, font );
		// The horizontal anchor is resolved by moving x, then swapped for LEFT so each chunk is
		// drawn from its left edge. Example: w = 60 with HCENTER gives x -= 30.
		switch ( anchor & ( Graphics.RIGHT | Graphics.LEFT | Graphics.HCENTER ) )
		{
		case Graphics.HCENTER:
			x -= w / 2;
			anchor ^= Graphics.HCENTER | Graphics.LEFT;
			break;
		case Graphics.RIGHT:
			x -= w;
			anchor ^= Graphics.RIGHT | Graphics.LEFT;
			break;
		}

		for ( int i = 0; i < len; i += 100 )
		{
			int n = Math.min( len - i, 100 );
			text.getChars( i, i + n, chars, 0 );
			font.drawChars( g, chars, 0, n, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor );
			// Advancing by the chunk width makes consecutive chunks join seamlessly.
			x += font.measureChars( chars, 0, n );
		}
	}

	/**
	 * Sum of per-character widths, 0 for an empty buffer.
	 */
	public static final int measureText( StringBuffer text, BitmapFont font )
	{
		int len = text.length();
		int ret = 0;
		for ( int i = 0; i < len; ++i )
			ret += font.charWidth( text.charAt( i ) );
		return ret;
	}

	/**
	 * Replaces every occurrence of from in text with to.
	 */
	public static final String replace( String text, String from, String to )
	{
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int pos;
		while ( ( pos = text.indexOf( from, start ) ) != -1 )
		{
			sb.append( text.substring( start, pos ) ).append( to );
			start = pos + from.length();
		}
		sb.append( text.substring( start ) );
		return sb.toString();
	}
}
