/*
 * Sets up MicroEmulator once per JVM so the MIDlet's classes can run in tests with no window. An
 * emulator context supplies a display component with no UI and the J2SE display, fonts and input.
 * An emulator subclass answers app properties from a map, keeps record stores in memory and notes
 * exits and platform requests in static fields for the tests to check. `init` must run before
 * `clearRms`, and `flush` lets a test wait until queued display work has run.
 */
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Hosts the MIDlet's classes in MicroEmulator's MIDP implementation, with record stores in memory. */
public final class MicroEmu
{
	public static final Map<String, String> APP_PROPS = new HashMap<>();
	public static final StringBuilder opened = new StringBuilder();
	public static boolean destroyed;
	private static RecordStoreManager rms;

	public static synchronized void init() throws Exception
	{
		// A device already set means an earlier call finished, so later calls from other tests
		// keep the same device and record stores.
		if (DeviceFactory.getDevice() != null)
			return;
		EmulatorContext ctx = new EmulatorContext()
		{
			private final DisplayComponent dc = new NoUiDisplayComponent();
			private final InputMethod im = new J2SEInputMethod();
			private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
			private final FontManager fm = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return dc; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			public InputStream getResourceAsStream(String n) { return MicroEmu.class.getResourceAsStream(n); }
			public boolean platformRequest(String url) { return false; }
		};
		MicroEmulator emu = new MicroEmulator()
		{
			// Reads `rms` at call time, since it is only assigned after `setMicroEmulator`.
			public RecordStoreManager getRecordStoreManager() { return rms; }
			public Launcher getLauncher() { return null; }
			// Tests fill or clear `APP_PROPS` before starting the MIDlet; an absent key gives
			// null, as `HashMap.get` does.
			public String getAppProperty(String k) { return APP_PROPS.get(k); }
			public InputStream getResourceAsStream(String n) { return MicroEmu.class.getResourceAsStream(n); }
			// `MainMenuTest` polls this flag after the "Yes" to exit.
			public void notifyDestroyed(MIDletContext c) { destroyed = true; }
			public void destroyMIDletContext(MIDletContext c) {}
			public int checkPermission(String p) { return 1; }
			// Each URL is appended with no separator; returning false means no URL is ever
			// actually opened.
			public boolean platformRequest(String u) { opened.append(u); return false; }
		};
		MIDletBridge.setMicroEmulator(emu);
		rms = new MemoryRecordStoreManager();
		// `init` needs the emulator, which is why it runs after `setMicroEmulator`.
		rms.init(emu);
		// The host as the README runs it: a resizable device at 480x640, full screen.
		DeviceFactory.setDevice(DeviceImpl.create(ctx, MicroEmu.class.getClassLoader(),
				DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		// Display and paintable areas are both set to the same 480x640 rectangle at the origin.
		display.setDisplayRectangle(new Rectangle(0, 0, 480, 640));
		display.setDisplayPaintable(new Rectangle(0, 0, 480, 640));
	}

	public static void clearRms()
	{
		// `rms` is null until `init` has run.
		rms.deleteStores();
	}

	/** setCurrent, repaint and key events are queued on the emulator's event thread: waits for it. */
	public static void flush(Display d) throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		// `callSerially` runs only after the events already queued, so a count-down means they are
		// done.
		d.callSerially(done::countDown);
		if (!done.await(5, TimeUnit.SECONDS))
			throw new AssertionError("event queue stuck");
	}
}
