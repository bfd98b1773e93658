import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The trial's rules: plays left from store 3, the gate at state 29/33, the clock only while a run is played. */
public class TrialRulesTest
{
	@Test
	public void playsLeftComeFromStoreThreeElseTheFullLimit() throws Exception
	{
		MicroEmu.init();
		MicroEmu.clearRms();
		GameMain.featureFlags[2] = true;
		GameMain.demoPlayLimit = 200;
		GameMain.refreshDemoPlays(); // no store 3 yet: the full limit; then the stored count, 0 included
		assertEquals(200, GameMain.demoPlaysLeft);
		Storage.write(3, 1, new byte[] { 0 });
		GameMain.refreshDemoPlays();
		assertEquals(0, GameMain.demoPlaysLeft);
	}

	static String shown() throws Exception
	{
		return (String) ((Object[]) Driver.field(MenuScreen.class, "items"))[0];
	}

	@Test
	public void gateBranchesAndClock() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		String[][] props = { { "Wap-Type", "2" }, { "Demo-Enabled", "true" }, { "Demo-Play-Limit", "0" },
				{ "Demo-Time-Limit", "30" }, { "Demo-Game-Limit", "1" }, { "Cheats-Enable", "true" } };
		for (String[] p : props)
			MicroEmu.APP_PROPS.put("Glu-" + p[0], p[1]);
		Driver.toMainMenu(false);
		Driver.choose(-3); // the buy item asks; "no" goes back to the main menu
		assertEquals(32, MenuFlow.state);
		Driver.choose(570360222);
		assertEquals(18, MenuFlow.state);
		Driver.choose(570360197);
		Driver.tap(GameMain.bufferWidth - 5, 5); // the about page's unlock opens every stage
		Driver.key(Driver.SOFT_RIGHT);

		// Game-Limit 1: the third stage and the second level are locked, the second stage is open.
		Driver.choose(570360175);
		Driver.choose(570360109);
		assertEquals(35, MenuFlow.state);
		assertEquals(GameMain.demoUnavailableText, MenuFlow.messageText);
		Driver.key(Driver.SOFT_RIGHT);
		Driver.choose(570360175);
		Driver.key(Driver.RIGHT);
		Driver.choose(570360195);
		assertEquals(35, MenuFlow.state);
		Driver.key(Driver.SOFT_RIGHT);
		Driver.choose(570360175);
		Driver.choose(570360164);
		assertEquals(33, MenuFlow.state);
		assertFalse(shown().contains("Plays left")); // Play-Limit 0: unlimited

		// The info page's clock check: under a second left ends the trial with the time-up text.
		Driver.key(Driver.SOFT_RIGHT);
		assertEquals(19, MenuFlow.state);
		// With 29500 of the 30000 ms used, 500 ms are left. That is under a second, so confirming
		// the info page ends the trial at once.
		GameMain.demoTimeUsed = 29500; // spent by earlier runs of this session
		Driver.key(Driver.FIRE);
		assertEquals(35, MenuFlow.state);
		assertEquals(GameMain.demoTimeExpText, MenuFlow.messageText);

		// Game-Limit 0 (as the descriptor's 0 reads): every stage is open, practice still is not.
		GameMain.demoGameLimit = 0;
		Driver.key(Driver.SOFT_RIGHT);
		Driver.choose(570360116);
		Driver.key(Driver.FIRE);
		assertEquals(35, MenuFlow.state);
		Driver.key(Driver.SOFT_RIGHT);
		Driver.choose(570360175);
		Driver.key(Driver.RIGHT);
		Driver.choose(570360195);
		assertEquals(33, MenuFlow.state);

		// The clock runs in a run, not in the in-game menu nor under the veil after a pause.
		Driver.key(Driver.FIRE);
		// With plays unlimited, starting from the info page writes no play count to store 3.
		assertFalse(Storage.exists(3));
		Driver.until("run", () -> { Driver.key(Driver.FIRE); return MenuFlow.state == 101; });
		int t = GameMain.demoTimeUsed;
		Driver.ticks(10);
		// Ten played ticks add 300 ms, so each tick counts 30 ms on the trial clock.
		assertEquals(t + 300, GameMain.demoTimeUsed);
		Driver.key(Driver.SOFT_LEFT);
		assertEquals(31, MenuFlow.state);
		t = GameMain.demoTimeUsed;
		Driver.ticks(30);
		// The in-game menu holds the clock: thirty ticks add nothing.
		assertEquals(t, GameMain.demoTimeUsed);
		Driver.choose(570360268);
		assertEquals(101, MenuFlow.state);
		// Calling startApp again acts as a resume. The clock must stay still until a key press
		// lets the run go on.
		MIDletBridge.getMIDletAccess(Driver.midlet).startApp();
		Driver.stopLoop();
		t = GameMain.demoTimeUsed;
		Driver.ticks(30);
		assertEquals(t, GameMain.demoTimeUsed);
		Driver.key(Driver.FIRE);
		Driver.ticks(10);
		// Once play goes on, the same ticks count again.
		assertTrue(GameMain.demoTimeUsed > t);
	}
}
