package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the connection URL of the external GPS device (btspp://… on a phone,
 * socket://host:port for a stand-in), prefilled with the stored one. No Bluetooth discovery.
 */
public final class InputDialog extends Form {

    private final Command okCommand = new Command(
            UiStrings.ok[AppState.languageIndex], Command.SCREEN, 2);

    private final Command cancelCommand = new Command(
            UiStrings.cancel[AppState.languageIndex], Command.SCREEN, 3);

    private final Command exitCommand = new Command(
            UiStrings.exit[AppState.languageIndex], Command.SCREEN, 4);

    private final TextField urlField;

    /** The URL entered, set when show returns 1. */
    public String value;

    /** Builds and shows the form. */
    public InputDialog() throws Exception {
        super(UiStrings.bluetoothGps[AppState.languageIndex]);
        String current = AppState.settings.gpsDeviceUrl;
        if (current == null) {
            current = "";
        }
        // TextField rejects initial text longer than its maximum size.
        urlField = new TextField(UiStrings.selectYourDevice[AppState.languageIndex], current,
                Math.max(200, current.length()), TextField.ANY);
        append(urlField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        addCommand(exitCommand);
        setCommandListener(AppState.launcher);
        AppState.show(this);
    }

    /**
     * Polls every 100 ms. Returns 1 on OK with value set from the field, 2 on cancel, and 0 on a
     * confirmed exit or once the app lifecycle reads 0.
     */
    public final int show() throws Exception {
        while (true) {
            final Command c = AppState.launcher.takePendingCommand();
            if (AppState.lifecycle.value == 0 || AppState.handleExit(c == exitCommand, this)) {
                return 0;
            }
            if (c == okCommand) {
                value = urlField.getString().trim();
                return 1;
            }
            if (c == cancelCommand) {
                return 2;
            }
            Thread.sleep(100);
        }
    }
}
