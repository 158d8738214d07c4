package rig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts a program's suite from its .jad in MicroEmulator inside the test JVM, as the emulator's
 * Headless mode does (the MIDlet and its classes come from the jar through the emulator's class
 * loader, record stores live in memory), and lets a test press keys, fire commands, paint the
 * current screen and read the program's fields by reflection.
 */
public final class Rig {
	/** Addresses the program passed to platformRequest, in order. */
	public static final List<String> requests = new ArrayList<String>();

	public final MIDlet midlet;

	private Rig(MIDlet midlet) {
		this.midlet = midlet;
	}

	/** Starts the suite of the .jad (a path relative to the module) on the default device. */
	public static Rig start(String jad) {
		return start(jad, 0, 0);
	}

	/** Starts the suite on a screen of w x h (0 x 0: the default device's screen). */
	public static Rig start(String jad, int w, int h) {
		requests.clear();
		final DisplayComponent component = new NoUiDisplayComponent();
		final InputMethod input = new J2SEInputMethod();
		final FontManager fonts = new J2SEFontManager();
		EmulatorContext context = new EmulatorContext() {
			private final DeviceDisplay display = new J2SEDeviceDisplay(this);

			public DisplayComponent getDisplayComponent() { return component; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public java.io.InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}
			public boolean platformRequest(String url) {
				requests.add(url);
				return false;
			}
		};
		Common emulator = new Common(context);
		List<String> args = new ArrayList<String>();
		args.add("--rms");
		args.add("memory");
		if (w > 0) {
			args.add("--resizableDevice");
			args.add(String.valueOf(w));
			args.add(String.valueOf(h));
		}
		args.add(jad);
		emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		if (keptStores != null) {
			emulator.setRecordStoreManager(keptStores);
		}
		emulator.initMIDlet(true);
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (m == null || MIDletBridge.getMIDletContext(m).isLauncher()) {
			throw new IllegalStateException("the suite did not start: " + jad);
		}
		Rig rig = new Rig(m);
		rig.settle();
		return rig;
	}

	private static org.microemu.RecordStoreManager keptStores;

	/** From now on every start in this JVM shares one set of in-memory record stores (for tests of data kept between starts). */
	public static void keepRecordStores() {
		if (keptStores == null) {
			keptStores = new org.microemu.util.MemoryRecordStoreManager();
		}
	}

	/** True once the program has ended (the emulator is back at its launcher). */
	public boolean destroyed() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	public DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public Displayable current() {
		return display().getCurrent();
	}

	/** Presses and releases a key (a key code: Canvas.KEY_NUM5, or the device's codes for arrows and soft keys). */
	public void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		settle();
	}

	/** The device's key code for a game action such as Canvas.FIRE. */
	public int keyFor(int gameAction) {
		return ((Canvas) current()).getKeyCode(gameAction);
	}

	/** Fires the command of that label on the current screen, as its soft key would. */
	public void command(String label) {
		Displayable d = current();
		Vector commands = (Vector) invoke(d, Displayable.class, "getCommands");
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (label.equals(c.getLabel())) {
				display().commandAction(c, d);
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("no command " + label + " on " + d);
	}

	/** Paints the current screen into an image of its size. */
	public Image paint() {
		Displayable d = current();
		Image image = Image.createImage(d.getWidth(), d.getHeight());
		invoke(d, Displayable.class, "paint", image.getGraphics());
		return image;
	}

	/** The number of pixels of the image that are not the colour rgb. */
	public static int countOther(Image image, int rgb) {
		int[] px = new int[image.getWidth() * image.getHeight()];
		image.getRGB(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int n = 0;
		for (int i = 0; i < px.length; i++) {
			if ((px[i] & 0xFFFFFF) != (rgb & 0xFFFFFF)) {
				n++;
			}
		}
		return n;
	}

	/** Waits for the program's threads and paint queue to catch up. */
	public void settle() {
		sleep(100);
		if (!destroyed()) {
			// waits for the paint on another thread, so that a program stuck in its event thread
			// fails the test instead of hanging it
			Thread paint = new Thread() {
				public void run() {
					display().serviceRepaints();
				}
			};
			paint.setDaemon(true);
			paint.start();
			try {
				paint.join(10000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			if (paint.isAlive()) {
				throw new AssertionError("the program's event thread is stuck");
			}
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A class of the program, as the emulator's class loader loaded it. */
	public Class<?> type(String name) {
		try {
			return Class.forName(name, true, midlet.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of target (an object, or a class name for a static field). */
	public Object get(Object target, String name) {
		try {
			Field f = field(target, name);
			return f.get(target instanceof String ? null : target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void set(Object target, String name, Object value) {
		try {
			Field f = field(target, name);
			f.set(target instanceof String ? null : target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls the method of that name and argument count on target (an object, or a class name for a static method). */
	public Object call(Object target, String name, Object... args) {
		Class<?> c = target instanceof String ? type((String) target) : target.getClass();
		return invoke(target instanceof String ? null : target, c, name, args);
	}

	private Field field(Object target, String name) throws NoSuchFieldException {
		for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static Object invoke(Object target, Class<?> type, String name, Object... args) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(target, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException("no method " + name + "/" + args.length + " in " + type);
	}
}
