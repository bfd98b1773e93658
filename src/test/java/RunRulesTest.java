import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** The rules the runs rest on: locked cells, challenge judging, the combo, the stored stats. */
public class RunRulesTest
{
	@Test
	public void cellsOpenAfterResults() throws Exception
	{
		MicroEmu.init();
		ProgressStore.resetProgress();
		// Row width is 4: cell (1,0) is byte 4 of store 1's record.
		assertEquals(3, ProgressStore.getCell(0, 0)); // the first two stages are always open
		assertEquals(3, ProgressStore.getCell(0, 1));
		assertEquals(0, ProgressStore.getCell(0, 2));
		assertEquals(0, ProgressStore.getCell(1, 0));
		ProgressStore.setCell(0, 1, (byte) 1);
		assertEquals(1, ProgressStore.getCell(0, 1));
		assertEquals(3, ProgressStore.getCell(0, 2)); // a result opens the next stage only
		assertEquals(0, ProgressStore.getCell(0, 3));
		ProgressStore.setCell(0, 3, (byte) 2);
		assertEquals(3, ProgressStore.getCell(1, 0)); // and across the row's end
		ProgressStore.setCell(0, 3, (byte) 1);
		assertEquals(2, ProgressStore.getCell(0, 3)); // a stage done stays done
		// The record keeps raw values: (0,0) reads 3 but is stored 0, while the opened (0,2) and
		// (1,0) are stored as 3.
		assertArrayEquals(new byte[] { 0, 1, 3, 2, 3, 0, 0, 0, 0, 0, 0, 0 }, Arrays.copyOf(Storage.read(1, 1), 12));
		Renderer.unlockAll = true; // the About unlock
		// unlockAll shows every cell open but keeps the results stored.
		assertEquals(3, ProgressStore.getCell(2, 3));
		assertEquals(1, ProgressStore.getCell(0, 1));
		Renderer.unlockAll = false;
	}

	@Test
	public void challengeJudging()
	{
		// (0,1): the goal is 1000 points in 3 minutes, judged when they run out; a bail loses the bonus.
		Challenge c = new Challenge();
		// 180000 ms is the 3 minutes.
		c.targets.totals[0] = 180000;
		c.targets.counters[0] = 1000;
		c.limits.totals[1] = 0;
		Stats s = new Stats();
		s.counters[0] = 1500;
		s.totals[1] = 1;
		// 30 ms before the clock runs out: not judged yet, so 0 despite 1500 points.
		s.totals[0] = 179970;
		assertEquals(0, c.evaluate(s)); // goal met and a bail: the run goes on
		s.totals[0] = 180000;
		// Time up, goal met, one bail: 1, the goal without the bonus.
		assertEquals(1, c.evaluate(s));
		s.counters[0] = 999;
		// 999 is under the 1000 goal: 3.
		assertEquals(3, c.evaluate(s));
		// (0,0): the goal ends the run at once, within the clock limit with the bonus.
		c = new Challenge();
		c.targets.counters[13] = 1;
		c.limits.totals[0] = 90000;
		s = new Stats();
		s.counters[13] = 1;
		s.totals[0] = 90000;
		// Goal met at exactly the 90000 ms limit, no bail limit set: 2.
		assertEquals(2, c.evaluate(s));
	}

	@Test
	public void comboMultipliesTheScore() throws Exception
	{
		MicroEmu.init();
		Sound.soundOn = false;
		RacingCanvas.assistEnabled = false;
		Scene.init();
		// applyManeuver is private, so it is called by reflection.
		Method apply = RacingCanvas.class.getDeclaredMethod("applyManeuver", Maneuver.class);
		apply.setAccessible(true);
		RacingCanvas run = new RacingCanvas();
		run.stats = new Stats();
		// Score and bonus start at 0, so each step's gain is measured alone.
		Effects.reset();
		// Base 100, 100, 100, 150 times the multiplier 1, 2, 2 (a repeat), 3.
		Maneuver[] tricks = { Maneuver.SLIDE_A, Maneuver.SLIDE_B, Maneuver.SLIDE_A, Maneuver.STANDARD };
		int[] points = { 100, 200, 200, 450 };
		int[] burst = { 0, 1, 1, 0 }; // the small burst for 2, the big one for 3 or more
		for (int i = 0; i < tricks.length; i++)
		{
			int before = Effects.getScore() + Effects.getBonus();
			apply.invoke(run, tricks[i]);
			assertEquals(points[i], Effects.getScore() + Effects.getBonus() - before);
			assertEquals(burst[i], Driver.field(Scene.class, "mode"));
		}
		assertEquals(4, run.stats.counters[4]);
		assertEquals(3, run.stats.counters[5]);
		assertEquals(1, run.stats.counters[6]);
		// The same trick over and over: 1, 1, then 0.
		run = new RacingCanvas();
		run.stats = new Stats();
		Effects.reset();
		for (int i = 0; i < 3; i++)
			apply.invoke(run, Maneuver.SLIDE_A);
		// 100, 100, then 0: 200 in all.
		assertEquals(200, Effects.getScore() + Effects.getBonus());
	}

	@Test
	public void statsMergeAndProgressReset() throws Exception
	{
		MicroEmu.init();
		ProgressStore.resetProgress();
		ProgressStore.mergeStats(500, 3, 2000);
		ProgressStore.mergeStats(300, 4, 1500);
		int[] stats = new int[3];
		ProgressStore.loadStats(stats);
		// max(500, 300) = 500, 3 + 4 = 7, max(2000, 1500) = 2000.
		assertArrayEquals(new int[] { 500, 7, 2000 }, stats); // best score and height are the max, ends add up
		assertEquals(2000, Tricks.bestHeight);
		ProgressStore.setCell(0, 1, (byte) 2);
		Renderer.unlockAll = true;
		ProgressStore.resetProgress();
		assertFalse(Storage.exists(1));
		assertFalse(Storage.exists(2));
		// The reset also turns off the About unlock.
		assertFalse(Renderer.unlockAll);
		assertEquals(0, ProgressStore.getCell(0, 2));
		ProgressStore.loadStats(stats);
		assertArrayEquals(new int[3], stats);
	}
}
