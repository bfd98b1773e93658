import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** Job 6: the level list, a free ride with no challenge, its end after the third bail, the stats merged. */
public class PracticeTest
{
	/** The run that ProgressStore hosts. */
	static RacingCanvas run() throws Exception
	{
		// The loader field is private, so it is read by reflection.
		Field f = ProgressStore.class.getDeclaredField("loader");
		f.setAccessible(true);
		return (RacingCanvas) f.get(Driver.field(ProgressStore.class, "instance"));
	}

	@Test
	public void freeRideEndsAfterThirdBailAndMergesStats() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.toMainMenu(false);
		Driver.choose(570360116);
		Driver.untilState(20);
		assertEquals(570360214, Driver.selectedId());
		Driver.key(Driver.FIRE);
		Driver.play();
		assertTrue(RacingCanvas.freeRide);
		assertNull(run().challenge);
		// Each popup is dismissed after 10 ticks, until none is pending.
		while (Popups.hasPending()) // the goals summary and the free-ride popup
		{
			Driver.ticks(10);
			Driver.key(Driver.FIRE);
		}
		// Down drops in and flips at the first lip (a best height). Then held action pumps the ride
		// into the air, opens the boost picker and takes its trick: landing mid-trick is a bail.
		KeyHandler.onKey(Driver.DOWN, true);
		Driver.until("a flip", () -> Effects.getScore() + Effects.getBonus() > 0);
		KeyHandler.onKey(Driver.DOWN, false);
		KeyHandler.onKey(Driver.FIRE, true);
		String over = Resources.getText(570360134);
		// At most 6000 ticks of 30, until the game-over text is queued.
		for (int i = 0; i < 6000 && !((Vector<?>) Driver.field(Popups.class, "texts")).contains(over); i++)
			Driver.tick(30);
		KeyHandler.onKey(Driver.FIRE, false);
		assertTrue(Popups.isBlocking());
		Stats stats = run().stats;
		// The third bail ends the free ride.
		assertEquals(3, stats.totals[1]);
		// 20 more ticks and still 101: the blocking popup holds the run.
		Driver.ticks(20);
		assertEquals(101, MenuFlow.state); // the popup waits for a key
		int[] stored = new int[3];
		ProgressStore.loadStats(stored);
		assertTrue(Effects.getScore() > 0);
		assertTrue(Tricks.bestHeight >= 1000);
		// The stats are stored before the popup's key: score, counters[6] and best height.
		assertArrayEquals(new int[] { Effects.getScore(), stats.counters[6], Tricks.bestHeight }, stored);
		Driver.key(Driver.FIRE);
		assertEquals(103, MenuFlow.state);
		assertEquals(-14, Driver.field(MenuScreen.class, "state"));
		Driver.key(Driver.FIRE);
		assertEquals(20, MenuFlow.state);
	}
}
