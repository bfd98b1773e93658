/*
 * Steps from a fresh start into the help screen and checks topic switching and scrolling through
 * MenuScreen's first text line and selection.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: help topics switch with left/right (wrapping round) and down/up move the scroll line. */
public class HelpTest
{
	private static String text() throws Exception
	{
		// Row 0 of MenuScreen's private textLayout is the current topic's text.
		return new String(((char[][]) Driver.field(MenuScreen.class, "textLayout"))[0]);
	}

	@Test
	public void topicsSwitchAndTextScrolls() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.toMainMenu(false);
		Driver.choose(570360081);
		assertEquals(27, MenuFlow.state);
		assertTrue(text().startsWith("Left and right"));
		Driver.key(Driver.DOWN);
		assertEquals(1, MenuScreen.selection);
		Driver.key(Driver.UP);
		Driver.key(Driver.UP);
		assertEquals(0, MenuScreen.selection);
		Driver.key(Driver.DOWN);
		Driver.key(Driver.RIGHT);
		assertTrue(text().startsWith("At the lip"));
		// Switching topic returns the scroll line to 0.
		assertEquals(0, MenuScreen.selection);
		Driver.key(Driver.LEFT);
		// The first left returns to the opening topic; the second wraps round to the last one.
		Driver.key(Driver.LEFT);
		assertTrue(text().startsWith("Each challenge"));
		Driver.key(Driver.SOFT_RIGHT);
		assertEquals(18, MenuFlow.state);
	}
}
