import static org.junit.Assert.*;

import org.junit.Test;

/** Job 17: progress cells and stats survive a restart of the MIDlet (stores 1 and 2); reset clears them. */
public class SavedDataTest
{
	/** A new MIDlet on the kept record stores, the old run's progress forgotten in memory. */
	private static void restart() throws Exception
	{
		java.lang.reflect.Field cells = ProgressStore.class.getDeclaredField("cells");
		cells.setAccessible(true);
		// Nulled so the next read loads the cells from store 1, not from memory.
		cells.set(null, null);
		// State 2, as a new JVM starts with.
		MenuFlow.state = 2;
		Driver.start(true);
		Driver.untilState(32); // language kept: straight to the sound question
	}

	@Test
	public void survivesRestartAndResetClears() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.toMainMenu(false);
		ProgressStore.setCell(0, 2, (byte) 2);
		ProgressStore.setCell(2, 1, (byte) 1);
		ProgressStore.mergeStats(900, 5, 1500);
		restart();
		assertEquals(2, ProgressStore.getCell(0, 2));
		// Opened by the result at (0,2).
		assertEquals(3, ProgressStore.getCell(0, 3));
		assertEquals(1, ProgressStore.getCell(2, 1));
		// Still locked: the result at (2,1) opens only the stage after it.
		assertEquals(0, ProgressStore.getCell(1, 0));
		int[] stats = new int[3];
		ProgressStore.loadStats(stats);
		assertArrayEquals(new int[] { 900, 5, 1500 }, stats);
		ProgressStore.resetProgress(); // what the options' reset (state 26) runs
		restart();
		assertEquals(0, ProgressStore.getCell(0, 2));
		ProgressStore.loadStats(stats);
		assertArrayEquals(new int[3], stats);
	}

	@Test
	public void cellRulesAndBadRecord() throws Exception
	{
		MicroEmu.init();
		// With no stores, loadProgress gives the defaults below.
		MicroEmu.clearRms();
		ProgressStore.loadProgress();
		assertEquals(3, ProgressStore.getCell(0, 1)); // the first two stages are always open
		assertEquals(0, ProgressStore.getCell(0, 2));
		ProgressStore.setCell(0, 3, (byte) 2);
		ProgressStore.setCell(0, 3, (byte) 1); // a full clear is never lowered
		assertEquals(2, ProgressStore.getCell(0, 3));
		assertEquals(3, ProgressStore.getCell(1, 0)); // the next stage opens, across the row's end
		GameMain.featureFlags[2] = true; // trial: changes stay in memory only
		ProgressStore.setCell(2, 0, (byte) 1);
		GameMain.featureFlags[2] = false;
		ProgressStore.loadProgress();
		// The trial change was never written, so the reload drops it; (0,3), written before,
		// stays.
		assertEquals(0, ProgressStore.getCell(2, 0));
		assertEquals(2, ProgressStore.getCell(0, 3));
		// Two bytes, shorter than the 12 cells.
		Storage.write(1, 1, new byte[] { 2, 2 }); // a short record is dropped
		ProgressStore.loadProgress();
		assertFalse(Storage.exists(1));
	}
}
