import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: the main menu by keys and by touch; back asks to quit; Exit asks and "yes" ends the MIDlet. */
public class MainMenuTest
{
	/** A back-buffer y inside the row of the visible item with this text id. */
	private static int rowOf(int textId) throws Exception
	{
		// ids is the full item list; itemIndexMap gives each visible row its index into it, so
		// hidden items are never matched.
		int[] ids = (int[]) Driver.menuData()[0];
		for (int i = 0; i < MenuScreen.itemIndexMap.length; i++)
			if (ids[MenuScreen.itemIndexMap[i]] == textId)
				for (int y = 0; y < GameMain.bufferHeight; y++)
					if (TouchArea.contains((TouchArea) MenuScreen.menuItems.elementAt(i), 120, y))
						return y;
		throw new AssertionError("no row for " + textId);
	}

	@Test
	public void movesSelectsAsksToQuitAndExits() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		// Set on first, so that the check below proves the "no" answer turned it off.
		Sound.soundOn = true;
		Driver.toMainMenu(false);
		assertFalse(Sound.soundOn); // job 3: "no" turns the sound off

		assertEquals(570360196, Driver.selectedId());
		Driver.key(Driver.DOWN);
		assertEquals(570360116, Driver.selectedId());
		Driver.key(Driver.UP);
		assertEquals(570360196, Driver.selectedId());
		Driver.choose(570360081); // Help
		assertEquals(27, MenuFlow.state);
		// The right soft key is back: Help (27) returns to the main menu (18).
		Driver.key(Driver.SOFT_RIGHT);
		assertEquals(18, MenuFlow.state);

		// Touch: the first tap on About's row selects it, a tap on the selected row opens it.
		int y = rowOf(570360197);
		Driver.tap(120, y);
		assertEquals(18, MenuFlow.state);
		assertEquals(570360197, Driver.selectedId());
		Driver.tap(120, y);
		assertEquals(28, MenuFlow.state);
		Driver.key(Driver.SOFT_RIGHT);
		assertEquals(18, MenuFlow.state);

		// Back at the main menu asks to quit; "No" (the first answer) stays.
		Driver.key(Driver.SOFT_RIGHT);
		assertEquals(32, MenuFlow.state);
		assertEquals(Resources.getText(570360236), MenuFlow.textSlots[1] + "|" + MenuFlow.textSlots[2]);
		assertEquals(570360222, Driver.selectedId());
		Driver.key(Driver.FIRE);
		assertEquals(18, MenuFlow.state);

		// Exit asks; "Yes" reaches state 40, and the loop ends the MIDlet.
		Driver.choose(570360123);
		assertEquals(32, MenuFlow.state);
		Driver.key(Driver.DOWN);
		Driver.key(Driver.FIRE);
		assertEquals(40, MenuFlow.state);
		// Reaching state 40 alone does not end the MIDlet; the loop must run to act on it.
		assertFalse(MicroEmu.destroyed);
		GameMain.resume();
		// Polls for at most 500 x 10 ms, about 5 seconds.
		for (int i = 0; i < 500 && !MicroEmu.destroyed; i++)
			Thread.sleep(10);
		assertTrue(MicroEmu.destroyed);
	}
}
