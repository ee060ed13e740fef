/*
 * Collects a name and a numeric code of up to four digits and, on save, registers them through
 * AppState.buddyTracker and persists AppState.items. The constructor shows the form and sends its
 * commands to AppState.launcher. runDialog then polls that launcher until the user saves, goes
 * back or exits.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LocationInputForm extends Form {
	private final Command saveCommand = new Command(UiStrings.addBuddy[AppState.languageIndex], Command.SCREEN, 1);
	private final Command backCommand = new Command(UiStrings.back[AppState.languageIndex], Command.SCREEN, 3);
	private final Command exitCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 5);

	public TextField nameField;
	public TextField pinField;

	public LocationInputForm() throws Exception {
		super("NavFunPro");
		addCommand(saveCommand);
		addCommand(backCommand);
		addCommand(exitCommand);
		nameField = new TextField(UiStrings.buddyNicknameHint[AppState.languageIndex], "", 49, TextField.ANY);
		pinField = new TextField(UiStrings.buddyPincodeHint[AppState.languageIndex], "", 4, TextField.NUMERIC);
		append(nameField);
		append(pinField);
		setCommandListener(AppState.launcher);
		AppState.show(this);
	}

	public final boolean runDialog() throws Exception {
		AppLauncher app = AppState.launcher;
		while (true) {
			Command command = app.takePendingCommand();
			// Returns false when the lifecycle value has dropped to 0 or when handleExit reports
			// the exit as taken; a true result from save or back tells the caller to carry on.
			if ((AppState.lifecycle.value == 0) || (AppState.handleExit(command == exitCommand, this))) {
				return false;
			}
			if ((command == saveCommand)) {
				AppState.buddyTracker.addBuddy(nameField.getString(), pinField
						.getString());
				AppState.items.save();
				return true;
			} else if (command == backCommand) {
				return true;
			}
			Thread.sleep(200L);
		}
	}
}
