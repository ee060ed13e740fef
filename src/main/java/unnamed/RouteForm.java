/*
 * Lets the user type a message, with commands to send it, insert text from a helper grid, pick a
 * recent entry, cancel or exit. waitForCommand polls the shared command handler every 100 ms. It
 * returns 2 after saving the message to recent list 2, or 1 on cancel. It returns 0 when the loop
 * ends through exit, controller state 0, or an aborted helper or recent choice. Callers then read
 * the text with getText.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class RouteForm extends Form {

	/**
	 * Static, so it is shared by all forms; it is reached as the item's default command rather
	 * than from the form menu.
	 */
	private static final Command recentCommand = new Command(UiStrings.selectRecentText[AppState.languageIndex], Command.SCREEN, 1);

	private final Command sendCommand = new Command(UiStrings.send[AppState.languageIndex], Command.SCREEN, 2);

	private final Command emoticonsCommand = new Command(UiStrings.emoticons[AppState.languageIndex], Command.SCREEN, 3);

	private final Command cancelCommand = new Command(UiStrings.cancel[AppState.languageIndex], Command.SCREEN, 5);

	private final Command exitCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 6);

	private TextField messageField;

	private PlaceGridCanvas inputHelper = new PlaceGridCanvas();

	public RouteForm() throws Exception {
		super("NavFunPro");

		messageField = new TextField(UiStrings.messageHint[AppState.languageIndex], "", 1000, TextField.ANY);

		StringItem recentItem;
		(recentItem = new StringItem("", UiStrings.selectRecentText[AppState.languageIndex], Item.HYPERLINK)).setDefaultCommand(recentCommand);

		recentItem.setItemCommandListener(AppState.launcher);
		addCommand(this.sendCommand);

		addCommand(this.emoticonsCommand);

		addCommand(this.cancelCommand);

		addCommand(this.exitCommand);

		addCommand(recentCommand);

		append(this.messageField);

		append(recentItem);

		setCommandListener(AppState.launcher);

		AppState.show(this);
	}

	public final String getText() {
		return this.messageField.getString();
	}

	public final int waitForCommand() throws Exception {
		int res = 0;
		// The field is cleared on each call, so text from an earlier use is not kept.
		this.messageField.setString("");

		AppLauncher launcher = AppState.launcher;
		Command cmd;
		// handleExit is told whether the pending command is the exit command; the loop also stops
		// when controller state is 0.
		while ((!AppState.handleExit((cmd = launcher.takePendingCommand()) == this.exitCommand, this))
				&& (AppState.lifecycle.value != 0)) {
			if (cmd == this.cancelCommand) {
				res = 1;
				break;
			}
			if (cmd == this.sendCommand) {
				AppState.recentLists.findItem(2).add(this.messageField.getString());
				res = 2;
				break;
			}
			if (cmd == this.emoticonsCommand) {
				// When the helper returns no selection, the loop ends with result 0.
				if (!insertEmoticon())
					break;
			} else if (cmd == recentCommand) {
				TileScreen recentScreen;
				int choice;
				if ((choice = (recentScreen = new TileScreen(
						UiStrings.selectRecentText[AppState.languageIndex], AppState.recentLists
								.findItem(2))).waitForChoice()) == 0)
					break;
				if (choice == 2) {
					this.messageField.setString(recentScreen.selectedValue());
				}
				AppState.show(this);
			}
			Thread.sleep(100L);
		}
		return res;
	}

	private boolean insertEmoticon() throws Exception {
		boolean inserted = false;
		AppState.show(this.inputHelper);
		String selection;
		if ((selection = this.inputHelper.waitForSelection()) != null) {
			int startPos;
			// Caret 0 is treated as no position, so the text is appended at the end and can never
			// be inserted at the start.
			if ((startPos = this.messageField.getCaretPosition()) == 0) {
				startPos = this.messageField.size();
			}
			this.messageField.insert(selection, startPos);
			inserted = true;
		}
		// The form is shown again whether or not anything was inserted.
		AppState.show(this);
		return inserted;
	}
}
