import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 14: hiding the canvas or pausing the MIDlet stops the loop and the sound; showing it resumes where it was. */
public class PauseTest
{
	private static Object get(Object o, String name) throws Exception
	{
		// Fields of the object's own class only; inherited ones are not found.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The run's clock and its skater's state. */
	private static int[] run() throws Exception
	{
		Object run = get(Driver.field(ProgressStore.class, "instance"), "loader");
		// The loader is the RacingCanvas itself.
		return new int[] { ((RacingCanvas) run).stats.totals[0], (Integer) get(run, "state") };
	}

	/**
	 * Pauses as the host does while the loop runs and a sound is loaded (this machine cannot make
	 * real players, so a stand-in one is put in): the loop thread ends and the player is closed.
	 */
	@SuppressWarnings("unchecked")
	private static void paused(Runnable pause) throws Exception
	{
		StringBuilder calls = new StringBuilder();
		Hashtable<Object, Object> players = (Hashtable<Object, Object>) Driver.field(Sound.class, "players");
		// A player under key 1: after the pause the table must be empty and close must have been
		// called on it.
		players.put(1, Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] { Player.class },
				(p, m, a) -> {
					calls.append(m.getName());
					return null;
				}));
		Thread loop = GameMain.gameThread;
		// Lets the loop thread run before pausing.
		Thread.sleep(200);
		assertTrue(loop.isAlive());
		pause.run();
		// Waits up to 5 seconds; the thread must have ended, not just stopped drawing.
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertTrue(players.isEmpty());
		assertTrue(calls.toString(), calls.toString().contains("close"));
	}

	@Test
	public void pauseStopsLoopAndResumeComesBackWhereItWas() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.toMainMenu(true);
		Driver.choose(570360283);
		assertEquals(25, MenuFlow.state);

		// The MIDlet paused and started again by the host, in a menu.
		MIDletAccess host = MIDletBridge.getMIDletAccess(Driver.midlet);
		// Started first, so the pause comes from the started state as the host sends it.
		host.startApp();
		paused(host::pauseApp);
		assertEquals(25, MenuFlow.state);
		host.startApp();
		// The loop runs briefly, then is stopped so that the test drives the ticks itself; the
		// menu state must be unchanged.
		Thread.sleep(200);
		Driver.stopLoop();
		assertEquals(25, MenuFlow.state);

		// The canvas hidden and shown again, in a run waiting for its drop-in.
		Driver.key(Driver.SOFT_RIGHT);
		Driver.choose(570360196);
		Driver.key(Driver.FIRE);
		Driver.play();
		Driver.ticks(10);
		Driver.key(Driver.FIRE); // closes the run's opening summary
		// Shown first so a loop thread is running for hideNotify to stop.
		GameMain.canvas.showNotify();
		paused(GameMain.canvas::hideNotify);
		assertEquals(101, MenuFlow.state);
		// The clock while hidden: with the veil up, 10 ticks must neither move it nor change the
		// skater's state 5.
		int time = run()[0];
		GameMain.canvas.showNotify();
		Thread.sleep(200);
		Driver.stopLoop();
		assertTrue(Overlay.active);
		Driver.ticks(10);
		assertArrayEquals(new int[] { time, 5 }, run());

		// A key lowers the veil; it does no trick (the skater is still waiting to drop in).
		KeyHandler.onKey(Driver.FIRE, true);
		Driver.tick(30);
		assertFalse(Overlay.active);
		assertTrue(GameScreen.resumeRequested);
		Driver.ticks(3);
		// Held for 3 ticks before the release, yet the skater stays in state 5.
		KeyHandler.onKey(Driver.FIRE, false);
		Driver.ticks(10);
		assertTrue(run()[0] > time);
		assertEquals(5, run()[1]);
	}
}
