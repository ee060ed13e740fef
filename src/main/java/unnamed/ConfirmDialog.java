package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Yes/no question, shown as soon as it is built. Commands go to the shared launcher, which
 * confirm drains every 200 ms.
 */
public final class ConfirmDialog extends Form {

    private final Command yesCommand = new Command(
            UiStrings.yes[AppState.languageIndex], Command.SCREEN, 1);

    private final Command noCommand = new Command(
            UiStrings.no[AppState.languageIndex], Command.SCREEN, 2);

    public ConfirmDialog(String question) {
        super("NavFunPro");
        append(new StringItem("", question));
        addCommand(yesCommand);
        addCommand(noCommand);
        setCommandListener(AppState.launcher);
        AppState.show(this);
    }

    /**
     * Returns true on Yes, false on No or once the app lifecycle reads 0. The previous screen is not
     * restored; every caller shows its own screen again.
     */
    public final boolean confirm() {
        while (AppState.lifecycle.value != 0) {
            Command userCommand = AppState.launcher.takePendingCommand();
            if (userCommand == yesCommand) {
                return true;
            }
            if (userCommand == noCommand) {
                return false;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        return false;
    }
}
