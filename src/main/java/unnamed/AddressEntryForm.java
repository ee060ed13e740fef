/*
 * Shows a one-field text form as soon as it is built, and lets the caller poll for the chosen
 * command and then read the text. Commands go to the shared launcher, which waitForCommand drains
 * every 100 ms.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Enter an address */
public final class AddressEntryForm extends Form
{
  private final Command okCommand = new Command(UiStrings.ok[AppState.languageIndex], Command.SCREEN, 5); 
  private final Command searchCommand = new Command(UiStrings.search[AppState.languageIndex], Command.SCREEN, 2); 
  private final Command backCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 6); 
  
  private TextField addressField;

  /**
   * Constructor, shows the form.
   * @param prompt the label of the text field
   * @param value the initial text
   */
  public AddressEntryForm(String prompt, String value) throws Exception {
    super("NavFunPro");
    // Input is limited to 100 characters of any kind.
    addressField = new TextField(prompt, value, 100, TextField.ANY); 
    addCommand(searchCommand);
    addCommand(okCommand);
    addCommand(backCommand);
    append(addressField);
    setCommandListener(AppState.launcher);
    AppState.show(this);
  } 

  
  /** Return the entered address */
  public final String getText() {
    return addressField.getString();
  }
  
  
  /** Wait until a command selected */
  public final int waitForCommand() throws Exception {
     // Returns 0 for exit, back or when the application stops running, 1 for OK and 2 for search;
     // the exit test comes first, so it wins once the application has stopped.
     final AppLauncher l = AppState.launcher;
     while (true) {
       final Command cmd = l.takePendingCommand();
     
       // are we quitting?
       if (AppState.handleExit(cmd == backCommand, this) || AppState.lifecycle.value == 0)
         return 0;
       else if (cmd == okCommand)
         return 1;
       else if (cmd == searchCommand)
         return 2;
          
       // sleep for a short while, waiting for user response
       Thread.sleep(100); 
     } // while
  }

}
/* ----------------------------------- THE END ----------------------------------- */
