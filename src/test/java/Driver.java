import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet in MicroEmulator as its host does, then stops its loop thread and runs the
 * same per-tick calls as GameMain.runLoop, so that a test steps the game frame by frame.
 */
final class Driver
{
	/**
	 * The key codes handed to KeyHandler.onKey.
	 */
	static final int FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static thawk11 midlet;

	static Image screen;

	/** A fresh start: empty record stores unless keepStores, the descriptor's properties as given. */
	static void start(boolean keepStores) throws Exception
	{
		MicroEmu.init();
		if (!keepStores)
			MicroEmu.clearRms();
		midlet = new thawk11();
		MIDletBridge.setCurrentMIDlet(midlet);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		// startApp resumes the loop thread, so it is stopped at once; from here on, only tick
		// moves the game.
		stopLoop();
		// A 480 by 640 image as the back buffer that tick paints into.
		screen = Image.createImage(480, 640);
	}

	/** Stops the loop thread that startApp or resume started; the test ticks instead. */
	static void stopLoop() throws InterruptedException
	{
		Thread loop = GameMain.gameThread;
		// Waits at most 5 s for the thread to end.
		GameMain.pause(true);
		if (loop != null)
			loop.join(5000);
		// Cleared after the pause, so loading goes on while the test ticks.
		Resources.resourcesPaused = false;
	}

	/** One frame as GameMain.runLoop runs it, painted into the back buffer. */
	static void tick(int ms)
	{
		// The same order as the game loop: touch, keys, state, then paint.
		ObjectRegistry.tick();
		KeyHandler.updateFrame();
		MenuFlow.updateState(ms);
		Graphics g = screen.getGraphics();
		MenuFlow.paint(g);
		KeyHandler.paintKeys(g);
	}

	static void ticks(int n)
	{
		for (int i = 0; i < n; i++)
			tick(30);
	}

	/** Ticks until the condition holds; fails after about 30 game seconds. */
	static void until(String what, BooleanSupplier condition) throws InterruptedException
	{
		// 1000 ticks of 30 ms is 30 game seconds.
		for (int i = 0; i < 1000; i++)
		{
			if (condition.getAsBoolean())
				return;
			tick(30);
			if (MenuFlow.state == 12)
				Thread.sleep(5); // the loader thread is working
		}
		throw new AssertionError("never reached: " + what + " (state " + MenuFlow.state + ")");
	}

	static void untilState(int state) throws InterruptedException
	{
		until("state " + state, () -> MenuFlow.state == state);
	}

	/** From the state that starts a run: its loading page to 100%, then a key into play. */
	static void play() throws InterruptedException
	{
		untilState(100);
		until("loaded", () -> MenuFlow.state == 100 && MenuScreen.progress == 100);
		key(FIRE);
		if (MenuFlow.state != 101)
			throw new AssertionError("not playing: state " + MenuFlow.state);
	}

	/** A key press and its release, each followed by a frame. */
	static void key(int code)
	{
		KeyHandler.onKey(code, true);
		tick(30);
		KeyHandler.onKey(code, false);
		tick(30);
	}

	/** A touch at back-buffer coordinates, as GameCanvas hands it on. */
	static void tap(int x, int y)
	{
		ObjectRegistry.press(x, y);
		tick(30);
		ObjectRegistry.release(x, y);
		tick(30);
	}

	/** MenuFlow's current menu: {ids, config, ...}; config[3] is the selected item's index. */
	static Object[] menuData() throws ReflectiveOperationException
	{
		return (Object[]) field(MenuFlow.class, "menuData");
	}

	/** A private static field of the game's classes. */
	static Object field(Class<?> owner, String name) throws ReflectiveOperationException
	{
		// getDeclaredField only finds fields declared in owner itself.
		java.lang.reflect.Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static int selectedId() throws ReflectiveOperationException
	{
		Object[] data = menuData();
		// data[0] holds the item ids, and data[1] the config whose index 3 is the selection.
		return ((int[]) data[0])[((int[]) data[1])[3]];
	}

	/** Moves the cursor down to the item with this text id and selects it. */
	static void choose(int textId) throws Exception
	{
		// At most 12 steps down before giving up.
		for (int i = 0; i < 12 && selectedId() != textId; i++)
			key(DOWN);
		if (selectedId() != textId)
			throw new AssertionError("no item " + textId + " in state " + MenuFlow.state);
		key(FIRE);
	}

	/** From a fresh start to the main menu: language, sound answer, logo, loading, splash pages. */
	static void toMainMenu(boolean soundOn) throws Exception
	{
		start(false);
		untilState(4);
		key(FIRE);
		untilState(32);
		// Down moves to the other answer to the sound question before fire.
		if (soundOn)
			key(DOWN);
		key(FIRE);
		until("main menu", () -> MenuFlow.state == 18);
	}
}
