import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: About shows name, version and credits; with cheats on, the corner tap unlocks and shows the build tag. */
public class AboutTest
{
	private static String text() throws Exception
	{
		return new String(((char[][]) Driver.field(MenuScreen.class, "textLayout"))[0]);
	}

	@Test
	public void textsAndCheatCorner() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		MicroEmu.APP_PROPS.put("MIDlet-Version", "3.4.5");
		MicroEmu.APP_PROPS.put("Glu-Cheats-Enable", "true");
		Driver.toMainMenu(false);
		assertTrue(GameMain.cheatsEnabled);
		// Selects the menu item with this text id; the state then has to be 28.
		Driver.choose(570360197);
		assertEquals(28, MenuFlow.state);
		String[] lines = text().split("\n");
		assertTrue(lines[0].length() > 0);
		assertEquals("Version 3.4.5", lines[1]);
		assertEquals("Placeholder art and sound.", lines[3]);
		assertEquals("Thanks for playing!", lines[5]);
		assertFalse(text().contains("%"));
		// Cell (2, 3) is still 0 before the tap, so the later loop shows that the tap opened it.
		assertEquals(0, ProgressStore.getCell(2, 3));
		// As without the descriptor property: the corner does nothing.
		GameMain.cheatsEnabled = false;
		Driver.tap(235, 5);
		Driver.key(Driver.DOWN);
		assertFalse(Renderer.unlockAll || KeyHandler.cheatTriggered);
		GameMain.cheatsEnabled = true;
		Driver.tap(235, 5);
		assertTrue(Renderer.unlockAll);
		// Every cell of the 3 by 4 grid has to be set after the unlock.
		for (int c = 0; c < 3; c++)
			for (int r = 0; r < 4; r++)
				assertNotEquals(0, ProgressStore.getCell(c, r));
		// A key with the touch in the corner arms the build tag for the next visit.
		Driver.key(Driver.SOFT_RIGHT);
		ObjectRegistry.moveTo(120, 300);
		Driver.choose(570360197);
		assertTrue(text().startsWith("Build:\n"));
		assertTrue(text().contains("$Name:"));
		Driver.key(Driver.SOFT_RIGHT);
		// The build tag is armed for one visit only, so the normal text is back.
		Driver.choose(570360197); // shown once
		assertTrue(text().contains("Version 3.4.5"));
	}
}
