import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: the in-game menu over a run: Resume, Restart (asks), Options, Help, Quit (asks). */
public class InGameMenuTest
{
	private static Object store() throws Exception
	{
		return Driver.field(ProgressStore.class, "instance");
	}

	private static int clock() throws Exception
	{
		// The run's clock is totals[0] in the stats of the store's private loader.
		java.lang.reflect.Field f = ProgressStore.class.getDeclaredField("loader");
		f.setAccessible(true);
		return ((RacingCanvas) f.get(store())).stats.totals[0];
	}

	private static void menu() throws Exception
	{
		Driver.key(Driver.SOFT_LEFT);
		assertEquals(31, MenuFlow.state);
		// Config index 2 is -3 for the in-game menu.
		assertEquals(-3, ((int[]) Driver.menuData()[1])[2]);
	}

	@Test
	public void inGameMenuItems() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.toMainMenu(false);
		Driver.choose(570360196);
		Driver.key(Driver.FIRE);
		Driver.play();
		Driver.ticks(10);
		Driver.key(Driver.FIRE); // closes the opening summary
		Object run = store();
		int depth = MenuFlow.stackDepth;

		// Resume, again and again: the same run goes on from where it stood; the stack stays put.
		for (int i = 0; i < 4; i++)
		{
			menu();
			int time = clock();
			Driver.ticks(10);
			// The clock stands still while the menu is open.
			assertEquals(time, clock());
			Driver.choose(570360268);
			assertEquals(101, MenuFlow.state);
			// Resume keeps the same store object, so nothing was reloaded.
			assertSame(run, store());
			assertEquals(depth, MenuFlow.stackDepth);
			Driver.ticks(5);
			// After resuming, the clock runs again.
			assertTrue(clock() > time);
		}

		// Options and Help open over the run; back returns to the in-game menu.
		menu();
		Driver.choose(570360283);
		assertEquals(25, MenuFlow.state);
		Driver.key(Driver.SOFT_RIGHT);
		assertEquals(31, MenuFlow.state);
		Driver.choose(570360081);
		assertEquals(27, MenuFlow.state);
		Driver.key(Driver.SOFT_RIGHT);
		assertEquals(31, MenuFlow.state);

		// Restart asks: "no" keeps the menu, "yes" loads the run anew.
		Driver.choose(570360185);
		assertEquals(32, MenuFlow.state);
		// Picks "no" (570360222); "yes" is 570360215.
		Driver.choose(570360222);
		assertEquals(31, MenuFlow.state);
		Driver.choose(570360185);
		Driver.choose(570360215);
		assertEquals(100, MenuFlow.state);
		// A restart builds a new store object.
		assertNotSame(run, store());
		Driver.until("loaded", () -> MenuScreen.progress == 100);
		Driver.key(Driver.FIRE);
		assertEquals(101, MenuFlow.state);
		assertEquals(depth, MenuFlow.stackDepth);
		// A clock under 100 shows that the run started over.
		assertTrue(clock() < 100);

		// Quit asks, then leaves for the main menu and releases the run.
		menu();
		Driver.choose(570360168);
		assertEquals(32, MenuFlow.state);
		Driver.choose(570360215);
		assertEquals(18, MenuFlow.state);
		// Quitting drops the store and empties the menu stack.
		assertNull(store());
		assertEquals(0, MenuFlow.stackDepth);
	}
}
