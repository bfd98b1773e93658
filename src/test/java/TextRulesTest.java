/*
 * Checks the text rules the menus use: wrapping by pixel width, the line table from
 * BitmapFont.layout, the clock string drawTime builds and string replacement. Width-based tests
 * first get the font through font(), which starts the emulator before building it. They then
 * measure the expected widths with that same font, so the expectations follow its glyph widths
 * rather than fixed pixel counts.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Rules under the menus' texts: TextUtil's wrapping, time format and replace; BitmapFont.layout's line breaks. */
public class TextRulesTest
{
	/** The menus' body font. */
	private static BitmapFont font() throws Exception
	{
		MicroEmu.init();
		return new BitmapFont(144116803033891154L);
	}

	private static String wrap(String text, BitmapFont f, int width)
	{
		return Arrays.toString(TextUtil.wrapLines(text, f, width));
	}

	/** The laid-out lines as "text:width|". */
	private static String layout(String text, BitmapFont f, int width)
	{
		// Row 0 holds the characters; rows 1 to 3 hold each line's start offset, length and pixel
		// width (stored as a char). The loop rebuilds each line from a slice of row 0.
		char[][] l = f.layout(text, width);
		String s = "";
		for (int i = 0; i < l[1].length; i++)
			s += new String(l[0], l[1][i], l[2][i]) + ":" + (int) l[3][i] + "|";
		return s;
	}

	@Test(timeout = 10000)
	public void wrapLinesBreaksAtSpacesBreaksAndLongWords() throws Exception
	{
		BitmapFont f = font();
		int w = f.stringWidth("one two");
		assertEquals("[one two, three]", wrap("one two three", f, w));
		assertEquals("[one two, three]", wrap("one two   three", f, w));
		assertEquals("[a, , b]", wrap("a\n\nb", f, w));
		assertEquals("[a, b]", wrap("a\r\nb", f, w));
		assertEquals("[abc, def, gh]", wrap("abcdefgh", f, f.stringWidth("abc")));
		assertEquals("[ab@, cdefgh]", wrap("ab@cdefgh", f, f.stringWidth("ab@cd")));
		// A character wider than the line takes a line of its own.
		assertEquals("[a, b]", wrap("ab", f, 1));
		assertEquals("[]", wrap("", f, w));
	}

	@Test
	public void layoutBreaksAtWidthAndNewline() throws Exception
	{
		BitmapFont f = font();
		int w = f.stringWidth("one two");
		String three = "three:" + f.stringWidth("three") + "|";
		assertEquals("one two:" + w + "|" + three, layout("one two three", f, w));
		assertEquals("one two:" + w + "|" + three, layout("one two   three", f, w));
		assertEquals("one:" + f.stringWidth("one") + "|" + three, layout("one\nthree", f, w));
		// "\r\n" counts as one break, so only the extra "\n" adds an empty line of width 0.
		assertEquals("a:" + f.charWidth('a') + "|:0|" + three, layout("a\r\n\nthree", f, w));
		int abc = f.stringWidth("abc");
		assertEquals("abc:" + abc + "|def:" + f.stringWidth("def") + "|gh:" + f.stringWidth("gh") + "|",
				layout("abcdefgh", f, abc));
		assertEquals("", layout("", f, w));
	}

	@Test
	public void drawTimeFormatsMinutesSecondsTenths() throws Exception
	{
		BitmapFont f = font();
		// 65432 ms is 1 min 5.432 s, shown as "01:05.4" with tenths truncated; an hour field
		// appears only from an hour up, as 3723456 gives 1 h 2 min 3.4 s, and widens to three
		// digits at 100 hours.
		int[] times = { 0, 65432, 599999, 3723456, 360000000 };
		String[] shown = { "00:00.0", "01:05.4", "09:59.9", "01:02:03.4", "100:00:00.0" };
		for (int i = 0; i < times.length; i++)
		{
			TextUtil.drawTime(times[i], Image.createImage(240, 320).getGraphics(), f, 0, 0, 20);
			assertEquals(shown[i], Driver.field(TextUtil.class, "timeBuffer").toString());
		}
	}

	@Test
	public void replaceChangesEveryOccurrence()
	{
		assertEquals("x and x", TextUtil.replace("%0s and %0s", "%0s", "x"));
		assertEquals("a\nb\n\nc", TextUtil.replace("a|b||c", "|", "\n"));
		// Inserted text is not searched again, so "aa" becomes "aaaa" and the loop ends.
		assertEquals("aaaa", TextUtil.replace("aa", "a", "aa"));
		assertEquals("abc", TextUtil.replace("abc", "z", "y"));
		assertEquals("ac", TextUtil.replace("abbc", "b", ""));
	}
}
