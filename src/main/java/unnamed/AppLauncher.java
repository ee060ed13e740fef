package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Runs the application on its own thread and collects the commands
 * chosen by the user.
 */

public final class AppLauncher
	implements CommandListener, Runnable, ItemCommandListener {
	/**
	 * The thread starts in the constructor, so the caller returns at once while run drives the
	 * whole session.
	 */
	public AppLauncher(MIDlet midlet, SharedInt lifecycle, Display display) {
		this.midlet = midlet;
		this.lifecycle = lifecycle;
		this.display = display;
		new Thread(this).start();
	}
	
	public final void
	run()
		{
		// Initialize the application state.
		try {
		    AppState.init(midlet, display, lifecycle, this);

		    // Blocks until the settings edit loop ends; everything after it is shutdown.
		    runLoginForm();
		    
		    AppState.gps.closeProvider();
		    
		    SplashForm f;
			f = new SplashForm(UiStrings.savingSettings[AppState.languageIndex],
					0, null);
			
			RecordStore.deleteRecordStore("gmNavFunPro");
			
			// Store settings.
		    AppState.settings.save();
            AppState.items.save();
            AppState.trackLog.closeStore();

			f.closeAndReturn();
		} catch (Throwable t) {
			t.printStackTrace();
			AppState.showError(Runtime.getRuntime().freeMemory()/1024L +" "+
					UiStrings.errorPrefix[AppState.languageIndex]+
					t.getMessage());
		}
		// Reached after a normal shutdown and after an error alike, so the MIDlet is destroyed on
		// either path; notifyDestroyed does not call destroyApp, so the threads are told here.
		lifecycle.value = 0;
		AppState.midlet.notifyDestroyed();
		}

	private static void
	runLoginForm()
		throws Exception
		{
		SettingsForm2 f = new SettingsForm2();
		f.runEditLoop();
		}

	public final void
	commandAction(Command c, Displayable d)
	{
		// Only the latest command is kept; an earlier one not yet taken is overwritten.
		synchronized (lock) {
			pendingCommand = c;
		}
	}

	public final void
	commandAction(Command c, Item item)
	{
		synchronized (lock) {
			pendingCommand = c;
		}
	}

	/**
	 * Returns and clears the pending command; null when none was chosen since the last call.
	 */
	public final Command
	takePendingCommand()
	{
		Command ret;
		synchronized (lock) {
			ret = pendingCommand;
			pendingCommand = null;
		}
		return ret;
	}

	private Object		lock = new Object();
	private Command		pendingCommand = null;
	private Display		display;
	private SharedInt	lifecycle;
	private MIDlet		midlet;
}
