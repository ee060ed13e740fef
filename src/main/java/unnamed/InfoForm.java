/*
 * Shows a message under a localized help label on a form with OK and exit commands. The
 * constructor makes the launcher the command listener and displays the form at once. awaitChoice
 * then polls the launcher for the command the user picked.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class InfoForm extends Form
{
    private final Command okCommand = new Command(
            UiStrings.ok[AppState.languageIndex], Command.SCREEN, 1);

    private final Command exitCommand = new Command(
            UiStrings.exit[AppState.languageIndex], Command.SCREEN, 5);

    public InfoForm(String msg) {
        super("NavFunPro");
        addCommand(okCommand);
        addCommand(exitCommand);
        append(new StringItem(UiStrings.help[AppState.languageIndex], msg));
        setCommandListener(AppState.launcher);
        AppState.show(this);

    }

    /**
     * Polls every 100 ms and returns true on OK, false on exit or once AppState.lifecycle
     * reads 0.
     */
    public final boolean awaitChoice() throws Exception {
        Command userCommand;
        // Commands are compared by identity, so only this form's own instances end the wait; any
        // other command, or none, just sleeps another 100 ms.
        while ((userCommand = AppState.launcher.takePendingCommand()) != exitCommand
                && AppState.lifecycle.value != 0) {
            if (userCommand == okCommand) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
