import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 15: the trial's texts, plays (store 3), time limit, locked content and the buy prompt's URL. */
public class TrialTest
{
	static String shown() throws Exception
	{
		return (String) ((Object[]) Driver.field(MenuScreen.class, "items"))[0];
	}

	@Test
	public void trialLimitsEndInTheBuyPromptAndItsUrl() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		String url = "http://buy.example/skate";
		String[][] props = { { "Wap-Type", "push" }, { "Demo-Enabled", "true" }, { "Demo-Play-Limit", "1" },
				{ "Demo-Time-Limit", "3" }, { "Demo-Game-Limit", "1" }, { "Demo-URL", url } };
		for (String[] p : props)
			MicroEmu.APP_PROPS.put("Glu-" + p[0], p[1]);
		Driver.toMainMenu(false);
		assertEquals(1, GameMain.demoPlaysLeft);
		assertEquals("Buy Full Game", MenuFlow.textSlots[3]);
		// The buy item, id -3, leads the main menu's list.
		assertEquals(-3, ((int[]) Driver.menuData()[0])[0]);

		// Locked content: practice is not in the trial.
		Driver.choose(570360116);
		Driver.key(Driver.FIRE);
		assertEquals(35, MenuFlow.state);
		assertTrue(shown().startsWith("Not in the demo."));
		Driver.key(Driver.SOFT_RIGHT);
		assertEquals(18, MenuFlow.state);

		// The first stage: the info page, then one play is used and kept in store 3.
		Driver.choose(570360175);
		Driver.key(Driver.FIRE);
		assertEquals(33, MenuFlow.state);
		assertTrue(shown(), shown().contains("Plays left: 1") && shown().contains("Time left: 3 s")
				&& shown().contains("Only the first two"));
		Driver.key(Driver.FIRE);
		// The single play is spent when the run is confirmed, and the count 0 is written to store
		// 3 at once.
		assertEquals(0, GameMain.demoPlaysLeft);
		assertEquals(0, Storage.read(3, 1)[0]);
		Driver.ticks(20);
		assertEquals(0, GameMain.demoTimeUsed); // the loading page does not count
		Driver.until("run", () -> { Driver.key(Driver.FIRE); return MenuFlow.state == 101; });
		Driver.untilState(35);
		// The limit is given in seconds and the clock counts milliseconds, so 3 s ends the run
		// past 3000.
		assertTrue(GameMain.demoTimeUsed > 3000);
		assertTrue(shown().startsWith("Time is up."));

		// No plays left: the stage goes to the end message and the run never starts.
		Driver.key(Driver.SOFT_RIGHT);
		Driver.choose(570360175);
		Driver.key(Driver.FIRE);
		assertEquals(35, MenuFlow.state);
		assertTrue(shown().startsWith("No plays left."));
		// Fifty ticks show that the end message stays and no run starts by itself.
		Driver.ticks(50);
		assertEquals(35, MenuFlow.state);
		Driver.key(Driver.FIRE);
		assertEquals(32, MenuFlow.state);

		// The buy prompt: yes opens the URL and the MIDlet ends.
		assertEquals("Full Game", MenuFlow.textSlots[1]);
		Driver.choose(570360215);
		MIDletBridge.getMIDletAccess(Driver.midlet).startApp();
		// This waits up to 500 × 10 ms = 5 s for the MIDlet to end before checking the URL.
		for (int i = 0; i < 500 && !MicroEmu.destroyed; i++)
			Thread.sleep(10);
		assertEquals(url, GameMain.exitUrl);
		assertEquals(url, MicroEmu.opened.toString());
		assertTrue(MicroEmu.destroyed);
	}
}
