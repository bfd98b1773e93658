import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

/** Job 8: the tutorial, crowd and bonus runs, each started from the stage list and played with keys. */
public class SpecialRunsTest
{
	/**
	 * The key code now held; hold(0) releases it before keys are sent another way.
	 */
	private static int held;

	private static Object get(Object o, String name) throws Exception
	{
		java.lang.reflect.Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class ? null : o);
	}

	private static RacingCanvas run() throws Exception
	{
		return (RacingCanvas) get(get(ProgressStore.class, "instance"), "loader");
	}

	private static int skater() throws Exception
	{
		return (Integer) get(run(), "state");
	}

	/** Holds one key down (0: none), as a thumb resting on it. */
	private static void hold(int code)
	{
		// Events are sent only on a change, so calling this every tick keeps one key down without
		// repeats.
		if (code != held && held != 0)
			KeyHandler.onKey(held, false);
		if (code != held && code != 0)
			KeyHandler.onKey(code, true);
		held = code;
	}

	/** Left or right by turns, so that the skater does not stay at one edge. */
	private static int side(int tick)
	{
		// Bit 64 of the tick flips every 64 ticks: 64 ticks left, then 64 right.
		return (tick & 64) == 0 ? Driver.LEFT : Driver.RIGHT;
	}

	/** Starts the list's stage with this name and dismisses its opening popups. */
	private static Stats play(int id) throws Exception
	{
		Driver.choose(id);
		Driver.play();
		// Up to 3 opening popups, each dismissed after 10 ticks.
		for (int i = 0; i < 3 && Popups.isBlocking(); i++)
		{
			Driver.ticks(10);
			Driver.key(Driver.FIRE);
		}
		assertFalse(Popups.isBlocking());
		return run().stats;
	}

	@Test
	public void tutorialCrowdAndBonusRuns() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		// Cheats enabled, so that the tap on the About page unlocks the stages.
		MicroEmu.APP_PROPS.put("Glu-Cheats-Enable", "true");
		Driver.toMainMenu(false);
		Driver.choose(570360197);
		Driver.tap(235, 5); // the About page's unlock
		ObjectRegistry.moveTo(120, 160);
		Driver.key(Driver.SOFT_RIGHT);
		Driver.choose(570360196);
		assertEquals(19, MenuFlow.state);

		// Tutorial: the lessons' hints show one at a time; a move of a later lesson is refused.
		Stats stats = play(570360220);
		Set<Object> hints = new LinkedHashSet<>();
		for (int i = 0; i < 3000 && MenuFlow.state == 101; i++)
		{
			// The lesson is the first one whose flag is not yet set.
			int lesson = !Hints.canDodge ? 0 : !Hints.canSlide ? 1 : !Hints.canBoost ? 2 : 3;
			int s = skater();
			// Lesson 0 first tries a stall for a while: it must not count.
			hold(s == 5 || s == 12 || lesson == 3 ? 53 : lesson == 1 || lesson == 0 && i < 300 ? side(i) : Driver.UP);
			Driver.tick(30);
			// A LinkedHashSet keeps the first-seen order, so the check below proves the hints came
			// in the order 20 to 23.
			hints.addAll((java.util.Vector<?>) get(Popups.class, "ids"));
			if (!Hints.canDodge)
				assertEquals(0, stats.counters[1]);
		}
		hold(0);
		assertEquals(103, MenuFlow.state);
		// Only the lesson hints are kept; the run's other popups are dropped.
		hints.retainAll(Arrays.asList(20, 21, 22, 23));
		assertEquals("[20, 21, 22, 23]", hints.toString());
		assertEquals(1, stats.counters[13]);
		assertEquals(2, ProgressStore.getCell(0, 0));
		Driver.key(Driver.FIRE);
		assertEquals(19, MenuFlow.state);

		// Crowd (1,1): the asked trick done gives kudos; a request left to time out gives a jeer,
		// which loses the bonus only: 5 kudos in the 5 minutes still clear the stage.
		Driver.key(Driver.RIGHT);
		stats = play(570360248);
		assertTrue(RacingCanvas.assistEnabled);
		for (int i = 0; i < 3000 && stats.counters[9] == 0; i++)
		{
			Maneuver asked = (Maneuver) get(get(CrowdTeaser.class, "tricks"), "first");
			int s = skater();
			// Keys only in skater state 4 with a trick asked: UP for kind 2, the sides otherwise.
			hold(s == 5 || s == 12 ? 53 : asked == null || s != 4 ? 0 : asked.getKind() == 2 ? Driver.UP : side(i));
			Driver.tick(30);
		}
		hold(0);
		assertEquals(1, stats.counters[9]);
		assertEquals(0, stats.totals[2]);
		// No key now: at most 400 ticks of 100 until a request times out into the jeer.
		for (int i = 0; i < 400 && stats.totals[2] == 0; i++)
			Driver.tick(100);
		assertEquals(1, stats.totals[2]);
		Method land = RacingCanvas.class.getDeclaredMethod("applyManeuver", Maneuver.class);
		land.setAccessible(true);
		for (int i = 0; i < 4000 && MenuFlow.state == 101; i++)
		{
			Maneuver asked = (Maneuver) get(get(CrowdTeaser.class, "tricks"), "first");
			if (asked != null && stats.counters[9] < 5)
				land.invoke(run(), asked); // the later asks' tricks, landed
			Driver.tick(100);
		}
		assertEquals(103, MenuFlow.state);
		assertEquals(5, stats.counters[9]);
		assertEquals(1, ProgressStore.getCell(1, 1)); // the goal, not the bonus
		Driver.key(Driver.FIRE);

		// Bonus (0,2): the skater rides alone; a right key scores 100, a wrong one and a late one
		// count as misses, and 500 points win the stage.
		Driver.key(Driver.LEFT);
		stats = play(570360109);
		// Pairs of prompt bit and key code.
		int[] keys = { 256, Driver.UP, 128, Driver.DOWN, 64, Driver.LEFT, 32, Driver.RIGHT, 16777216, Driver.FIRE };
		for (int prompt = 0; MenuFlow.state == 101; prompt++)
		{
			Driver.until("prompt", () -> Hud.isShowing() || MenuFlow.state != 101);
			int ask = (Integer) get(Hud.class, "promptKey"), time = stats.totals[0];
			// Prompt 0 gets the right key, prompt 1 the first wrong one, and prompt 2 no key at
			// all, so it is late; later prompts get the right key.
			for (int k = 0; k < keys.length && prompt != 2; k += 2)
				if ((keys[k] == ask) == (prompt != 1))
				{
					Driver.key(keys[k + 1]);
					break;
				}
			Driver.until("answer", () -> !Hud.isShowing());
			if (prompt == 2)
				assertEquals(time, stats.totals[0]); // the run stood still while the prompt showed
			if (prompt < 3)
				assertArrayEquals(new int[] { 100, Math.min(prompt, 1), prompt / 2 }, new int[] { stats.counters[10], stats.counters[12], stats.totals[3] });
		}
		assertEquals(103, MenuFlow.state);
		// Five right keys at 100 each.
		assertEquals(500, stats.counters[10]);
		assertEquals(2, ProgressStore.getCell(0, 2));
	}
}
