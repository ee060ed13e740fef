/*
 * Shows a message with an animated ProgressGauge and an optional centred image, and remembers the
 * screen that was current before it. closeAndReturn waits until the gauge's delay has passed since
 * construction, stops the gauge and restores that screen. stopProgress does the same wait without
 * changing screens.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public final class SplashForm extends Form {

	private final Command backCommand = new Command(UiStrings.back[AppState.languageIndex], Command.SCREEN,
			1);
	private final Command exitCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 2);

	private ProgressGauge progress;

	public Displayable previous;

	public SplashForm(String msg, int delay, Image img) {
		super("NavFunPro");
		this.progress = new ProgressGauge(msg, delay, null);
		append(this.progress);
		if (img != null) {
			append(new ImageItem("", img, ImageItem.LAYOUT_CENTER, "powered by Yahoo and Google"));
		}

		addCommand(this.backCommand);
		addCommand(this.exitCommand);
		// Captured before show(this), or it would record this form itself.
		this.previous = AppState.display.getCurrent();
		AppState.show(this);
		setCommandListener(AppState.launcher);
	}

	public final void closeAndReturn() {
		this.progress.waitAndStop();
		AppState.show(this.previous);
	}

	public final void stopProgress() {
		this.progress.waitAndStop();
	}
}
