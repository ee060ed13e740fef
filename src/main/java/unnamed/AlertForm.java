package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Blocking notice form; the constructor does not return until the notice is dismissed or has timed
 * out.
 */
public final class AlertForm extends Form {
  private final Command okCommand = new Command(UiStrings.ok[AppState.languageIndex],
      Command.OK, 1);

  private final Command dialCommand = new Command(UiStrings.dial[AppState.languageIndex],
      Command.SCREEN, 2);

  /**
   * Display a text notice on a "Form".
   * 
   * @param text
   *          message text
   * @param timeout
   *          -1 to wait for the OK command, otherwise a timeout in milliseconds
   * @param phone
   *          non-null indicates that a "Dial" button should be added for the given phone number
   */
  public AlertForm(String text, int timeout, String phone) {
    super("NavFunPro");

    if (timeout == -1) {
      addCommand(okCommand);
    }
    if (phone != null) {
      addCommand(dialCommand);
    }

    append(new StringItem("", text));

    // Captured before show(this) so the same screen can be restored afterwards.
    Displayable previous = AppState.display.getCurrent();

    setCommandListener(AppState.launcher);

    AppState.show(this);

    AppLauncher cl = AppState.launcher;

    // A timed notice blocks the calling thread for the whole timeout and then restores the
    // previous screen.
    if (timeout != -1) {
      try {
        Thread.sleep(timeout);
      } catch (Exception ignore) {
      }
      AppState.show(previous);
    } else {
      // Polls every 200 ms. Dial leaves the form open; only OK ends the loop.
      for (;;) {
        Command c = cl.takePendingCommand();
        if (c == okCommand) {
          AppState.show(previous);
          break;
        }
        if (c == dialCommand) {
          try {
            System.out.println("tel:" + phone);
            AppState.midlet.platformRequest("tel:" + phone);
          } catch (Exception ignore) {
          }
        }
        try {
          Thread.sleep(200);
        } catch (Exception ignore) {
        }
      }
    }
  }
}
