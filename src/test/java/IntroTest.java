import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: "yes" to the sound question, the logo states, the loading bar, the splash page, the main menu. */
public class IntroTest
{
	private static final StringBuilder seen = new StringBuilder();
	/**
	 * Starts at 0, which is never a flow state here, so the first state seen is always noted.
	 */
	private static int last;

	/** Notes each new state; 13 with the bar's value, 14 with MenuScreen's mode (4: a splash page). */
	private static void note()
	{
		int s = MenuFlow.state;
		if (s != last)
			seen.append(',').append(s).append(s == 13 ? "@" + MenuScreen.progress : s == 14 ? "@" + MenuScreen.mode : "");
		last = s;
	}

	@Test
	public void soundYesThenLogoLoadingSplashAndMainMenu() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.start(false);
		Driver.untilState(4);
		Driver.key(Driver.FIRE);
		Driver.untilState(32);
		// The question's text holds both lines, split at '|' into slots 1 and 2.
		assertEquals(Resources.getText(570360140), MenuFlow.textSlots[1] + "|" + MenuFlow.textSlots[2]);
		assertFalse(Sound.soundOn);
		// "Yes" is the second answer: DOWN moves to it from the first.
		Driver.key(Driver.DOWN);
		Driver.key(Driver.FIRE);
		assertTrue(Sound.soundOn);

		Driver.until("loading", () ->
		{
			note();
			if (MenuFlow.state == 11)
				Resources.resourcesPaused = true; // holds the loader thread before its first item
			return MenuFlow.state == 12;
		});
		assertEquals(",9,10,11,12", seen.toString());
		// Ticks while the loader is held, so before is the bar's value with no item loading.
		Driver.tick(30);
		int before = MenuScreen.progress;
		Resources.resourcesPaused = false;
		// Lets the loader run until at least one item is done (5 seconds at most), then holds it
		// again.
		long end = System.currentTimeMillis() + 5000;
		while (Resources.loadProgress == 0 && System.currentTimeMillis() < end)
			Thread.yield();
		Resources.resourcesPaused = true;
		Driver.tick(30);
		assertEquals(12, MenuFlow.state);
		// The bar must move after one item, yet stay short of 100.
		assertTrue(before + " -> " + MenuScreen.progress, MenuScreen.progress > before && MenuScreen.progress < 100);

		Resources.resourcesPaused = false;
		// last stays 12, so 12 is not noted again; only the later states are listed.
		seen.setLength(0);
		Driver.until("main menu", () ->
		{
			note();
			return MenuFlow.state == 18;
		});
		assertEquals(",13@100,14@4,17,18", seen.toString());
	}
}
