package unnamed;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the stand-ins and the real MIDlet headless, once per test class (each class runs in its
 * own JVM), and drives it as a user would: through the app's own command listener and keys.
 */
public abstract class AppHarness {

	@BeforeClass
	public static void startApp() throws Exception {
		standin.StubServer.start();
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"com.valtetor.eMSNLite.Main.MSN"});
		waitFor(SettingsForm2.class);
	}

	static Displayable current() {
		return AppState.display == null ? null : AppState.display.getCurrent();
	}

	/** Waits up to 20 s for a screen of type c to be current. */
	@SuppressWarnings("unchecked")
	static <T> T waitFor(Class<T> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			Displayable d = current();
			if (c.isInstance(d)) {
				return (T) d;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + c.getSimpleName() + " became current; current is " + current());
	}

	/** Waits for a form of type c and for its run to start, which blanks its text field just after showing it. */
	static <T> T formReady(Class<T> c) throws Exception {
		T f = waitFor(c);
		Thread.sleep(300);
		return f;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The commands that d offers now. */
	static Vector commands(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	/** Chooses the command labelled label on the current screen, as the host would; waits up to 5 s for a screen still adding it. */
	static void command(String label) throws Exception {
		String seen = "";
		for (int tries = 0; tries < 50; tries++, Thread.sleep(100)) {
			Displayable d = current();
			Vector commands = commands(d);
			seen = d + ", only";
			for (int i = 0; i < commands.size(); i++) {
				Command c = (Command) commands.elementAt(i);
				seen += " [" + c.getLabel() + "]";
				if (c.getLabel().equals(label)) {
					AppState.launcher.commandAction(c, d);
					return;
				}
			}
		}
		throw new AssertionError("no command " + label + " on " + seen);
	}

	/** Waits for a screen of type c, then chooses label on it. */
	static void command(Class c, String label) throws Exception {
		waitFor(c);
		command(label);
	}

	/**
	 * Fills the login form and connects with the built-in location device; returns the map screen.
	 */
	static MainCanvas connect(String email, String nickname, String password) throws Exception {
		SettingsForm2 form = waitFor(SettingsForm2.class);
		form.latitudeField.setString(email);
		form.nicknameField.setString(nickname);
		form.passwordField.setString(password);
		command("Connect");
		for (int i = 0; i < 300; i++) {
			if (current() instanceof MainCanvas) {
				return (MainCanvas) current();
			}
			if (current() instanceof LocationForm) {
				command("Ok");
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no map screen after Connect; current is " + current());
	}

	/** Presses and releases a key once a canvas screen is current; the host hands each to the screen current then. */
	static void key(int keyCode) throws Exception {
		waitFor(ScreenBase.class);
		DisplayAccess host = MIDletBridge.getMIDletAccess(AppState.midlet).getDisplayAccess();
		host.keyPressed(keyCode);
		Thread.sleep(150);
		host.keyReleased(keyCode);
		Thread.sleep(150);
	}

	/** Fails unless d is current now and for the next second. */
	static void staysCurrent(Displayable d) throws Exception {
		for (int i = 0; i < 10; i++, Thread.sleep(100)) {
			assertSame(d, current());
		}
	}

	/** True while the app's own thread (AppLauncher.run) is alive. */
	static boolean appRunning() {
		return running(AppLauncher.class);
	}

	/** True while a thread runs c's run method. */
	static boolean running(Class c) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(c.getName()) && e.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}
}
