import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Job 10: Options toggles sound and vibration; reset progress asks and is offered only from the main menu. */
public class OptionsTest
{
	private static String items() throws Exception
	{
		// The labels carry each toggle's value, so a toggle shows in this text.
		return Arrays.toString((Object[]) Driver.field(MenuScreen.class, "items"));
	}

	@Test
	public void togglesAndResetFromMainMenuOnly() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.toMainMenu(true);
		ProgressStore.setCell(1, 0, (byte) 2);
		// Stats too, so the reset has store 2 to clear.
		ProgressStore.mergeStats(700, 4, 3100);
		Driver.choose(570360283);
		// MicroEmulator has no vibrator: the item is hidden.
		assertArrayEquals(new int[] { 0, 2 }, MenuScreen.itemIndexMap);
		Driver.key(Driver.SOFT_RIGHT);
		// The mask is built when Options is entered: back first, then enter again with the flag
		// cleared.
		GameMain.vibraUnavailable = false;
		Driver.choose(570360283);
		assertEquals("[Sound On, Vibration Off, Reset Progress]", items());
		// Music stop/start can't be seen here: without an audio device Sound holds no player.
		Driver.key(Driver.FIRE);
		assertFalse(Sound.soundOn);
		Driver.key(Driver.FIRE);
		assertTrue(Sound.soundOn);
		Driver.choose(570360286);
		assertTrue(Sound.vibraOn);
		assertEquals("[Sound On, Vibration On, Reset Progress]", items());
		Driver.choose(570360228);
		assertEquals(32, MenuFlow.state);
		assertEquals("Reset", MenuFlow.textSlots[1]);
		Driver.key(Driver.FIRE); // "No" keeps the progress
		assertEquals(25, MenuFlow.state);
		assertEquals(2, ProgressStore.getCell(1, 0));
		Driver.choose(570360228);
		Driver.key(Driver.DOWN);
		Driver.key(Driver.FIRE);
		assertEquals(25, MenuFlow.state);
		assertEquals(0, ProgressStore.getCell(1, 0));
		// The reset deletes both the cells' store 1 and the stats' store 2.
		assertFalse(Storage.exists(1) || Storage.exists(2));
		// From the in-game menu the reset item is not offered.
		Driver.key(Driver.SOFT_RIGHT);
		Driver.choose(570360116);
		Driver.key(Driver.FIRE);
		Driver.play();
		Driver.key(Driver.SOFT_LEFT);
		assertEquals(31, MenuFlow.state);
		Driver.choose(570360283);
		assertEquals(25, MenuFlow.state);
		// In-game map {0, 1}: index 2, the reset, is left out.
		assertArrayEquals(new int[] { 0, 1 }, MenuScreen.itemIndexMap);
	}
}
