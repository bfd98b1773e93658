import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: a challenge run from the loading page to the result page, its cell saved, the next stage open. */
public class ChallengeRunTest
{
	@Test
	public void stageRunIsJudgedSavedAndOpensTheNext() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.toMainMenu(false);
		Driver.choose(570360196);
		Driver.untilState(19);
		Driver.key(Driver.DOWN); // (0,1): 1000 points in 3 minutes; a bail loses the bonus
		assertEquals(570360164, Driver.selectedId());
		Driver.key(Driver.FIRE);
		Driver.untilState(100);
		// One tick after the loading page appears, the bar is partway.
		Driver.tick(30);
		assertTrue(MenuScreen.progress > 0 && MenuScreen.progress < 100); // the bar moves
		Driver.until("loaded", () -> MenuScreen.progress == 100);
		Driver.key(Driver.FIRE);
		assertEquals(101, MenuFlow.state);
		Driver.ticks(10);
		Driver.key(Driver.FIRE); // closes the goals summary
		assertFalse(Popups.hasPending());
		// Drop in with up held: the first flip at the lip runs its power bar.
		Driver.key(Driver.FIRE);
		KeyHandler.onKey(Driver.UP, true);
		// Either the bar is running now, or the flip has already scored.
		Driver.until("a flip", () -> Tricks.isActive() || Effects.getScore() + Effects.getBonus() > 0);
		boolean barRan = Tricks.isActive();
		KeyHandler.onKey(Driver.UP, false); // any release clears every held key
		// Fire tapped pumps the skater high, picks boost tricks and drops in again after each bail:
		// the run goes on to its 3 minutes with the goal reached and the bonus lost.
		int midScore = 0;
		// 15000 ticks of 30 ms is 450 s, which outlasts the 3-minute run. Fire is pressed on even
		// ticks and released on odd ones.
		for (int i = 0; i < 15000 && MenuFlow.state == 101; i++)
		{
			KeyHandler.onKey(Driver.FIRE, (i & 1) == 0);
			Driver.tick(30);
			// Tick 3000 is 90 s into the run, about halfway.
			if (i == 3000)
				midScore = Effects.getScore();
		}
		assertEquals(103, MenuFlow.state);
		assertTrue(midScore > 0 && Effects.getScore() > Math.max(midScore, 1000));
		// MenuScreen's private state on the result page.
		assertEquals(-13, Driver.field(MenuScreen.class, "state"));
		int result = 1;
		assertEquals(result, MenuScreen.optionStyle);
		// The same value is shown as the option style and saved as the stage's cell.
		assertEquals(result, ProgressStore.getCell(0, 1));
		assertEquals(3, ProgressStore.getCell(0, 2));
		byte[] saved = Storage.read(1, 1);
		// Bytes 1 and 2 of the stored record mirror cells (0, 1) and (0, 2).
		assertEquals(result, saved[1]);
		assertEquals(3, saved[2]);
		Driver.ticks(5);
		Driver.key(Driver.FIRE);
		assertEquals(19, MenuFlow.state);
		assertEquals(570360109, Driver.selectedId()); // the cursor on the next stage
		// The flip goes on while its power bar runs.
		assertTrue("the flip's power bar never ran", barRan);
	}
}
