/*
 * Login form that leads into the main screens: it shows account fields prefilled from
 * AppState.settings and routes its commands through AppState.launcher. runEditLoop polls for
 * commands. On connect it runs submitForm to save and log in or go offline, verifyConnection to
 * check the location device, and ensureLoggedIn to continue or discard a stored track. It then
 * calls runSteps, which moves between the main, message, map and buddy screens until one of them
 * asks to stop. After that the stored track data is deleted and the loop ends.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class SettingsForm2 extends Form {
  private final Command connectCommand = new Command(UiStrings.connect[AppState.languageIndex], Command.SCREEN, 1);

  private final Command resetDeviceCommand = new Command(UiStrings.resetLocationDevice[AppState.languageIndex],
      Command.HELP, 2);

  private final Command exitCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 5);

  /**
   * latitudeField is filled from and saved to settings.email; the fields below map to userName,
   * password, phone (at most 4 digits) and notes.
   */
  public TextField latitudeField;

  public TextField nicknameField;

  public TextField passwordField;

  public TextField pinField;

  public TextField serverField;

  /**
   * Item picked on the map screen or the buddy list; it is handed to the next MainCanvas and then
   * cleared.
   */
  private MapItem itemToShow = null;

  public SettingsForm2() throws Exception {
    super("NavFunPro");
    this.addCommand(connectCommand);
    this.addCommand(resetDeviceCommand);
    this.addCommand(exitCommand);

    latitudeField = new TextField(UiStrings.emailAddress[AppState.languageIndex], AppState.settings.email, 80, TextField.URL);
    nicknameField = new TextField(UiStrings.nickname[AppState.languageIndex], AppState.settings.userName, 80, TextField.URL);
    passwordField = new TextField(UiStrings.passwordPrompt[AppState.languageIndex], AppState.settings.password, 80, TextField.PASSWORD);
    System.out.println("pincode=" + AppState.settings.phone);
    pinField = new TextField(UiStrings.pincodeHint[AppState.languageIndex], AppState.settings.phone, 4, TextField.NUMERIC);
    serverField = new TextField(UiStrings.licenseKeyHint[AppState.languageIndex], AppState.settings.notes, 80, TextField.ANY);

    append(latitudeField);
    append(nicknameField);
    append(passwordField);
    append(pinField);
    append(serverField);

    // Commands are delivered to AppState.launcher, and runEditLoop fetches them with
    // takePendingCommand instead of handling them here.
    setCommandListener(AppState.launcher);
    AppState.show(this);
  }

  public final boolean runEditLoop() throws Exception {
    boolean continueRunning = true;
    AppLauncher router = AppState.launcher;

    while (continueRunning) {
      Command c = router.takePendingCommand();

      // The loop ends when the lifecycle value is 0 or when handleExit, told whether exit was
      // chosen, returns true. Every way out leaves continueRunning false, so the method returns
      // false.
      if (AppState.lifecycle.value == 0 || AppState.handleExit(c == exitCommand, this)) {
        continueRunning = false;
        break;
      }

      if (c == connectCommand) {
        if (!submitForm()) {
          // submitForm returns false only when the user declines offline mode; the form is shown
          // again and waits for another command.
          AppState.show(this);
        } else {
          continueRunning = verifyConnection();
          if (!continueRunning) {
            break;
          }

          continueRunning = ensureLoggedIn();
          if (!continueRunning) {
            break;
          }

          // Blocks until a screen step returns a negative value.
          runSteps();

          // The stored track is discarded once the screens have finished.
          updateStoredLogin(false);

          continueRunning = false;
          break;
        }
      }
      if (c == resetDeviceCommand) {
        AppState.settings.locationDevice = 0;
        AppState.showMessage(UiStrings.locationDeviceReset[AppState.languageIndex]);
      }

      // Pause between command polls.
      Thread.sleep(200);
    }
    return continueRunning;
  }

  // shows the screen of the given step and returns the next step, or a negative value to stop
  private int runStep(int step) throws Exception {
    // Steps are 0 MainCanvas, 1 MessageScreen, 2 MapScreen, 3 BuddyListScreen and 4 MapCanvas. A
    // screen result of 0 stops the sequence, and a result no case matches reaches the final return
    // 0, which goes back to the main canvas.
    switch (step) {
    case 0:
      MainCanvas canvas = new MainCanvas(AppState.launcher, itemToShow);
      itemToShow = null;

      int canvasResult = canvas.runLoop();

      if (canvasResult == 0) {
        if (MainCanvas.isExpired()) {
          AppState.showMessage(UiStrings.trialExpired[AppState.languageIndex]);
        }
        return -1;
      }

      // From the main canvas, -1 opens the map canvas, and 1 opens the message screen when logged
      // in or the buddy list otherwise.
      if (canvasResult == -1) {
        return 4;
      }

      if (canvasResult == 1) {
        if (AppState.buddyTracker.loggedIn) {
          return 1;
        }
        return 3;
      }
      break;

    case 1:
      MessageScreen messageScreen = new MessageScreen();

      int messageResult = messageScreen.run();
      if (messageResult == 0) {
        return -1;
      }
      // The result is an offset from the current step: -1 goes back to step 0 and 1 goes on to
      // step 2.
      return step + messageResult;

    case 2:
      MapScreen mapScreen = new MapScreen();

      int mapScreenResult = mapScreen.runLoop();
      // A selection takes priority over the result: the item is kept and step 0 shows it.
      if (mapScreen.selected != null) {
        itemToShow = mapScreen.selected;
        return 0;
      }
      if (mapScreenResult == 0) {
        return -1;
      }

      // -1 goes to step 1 and 1 goes to step 3.
      return step + mapScreenResult;

    case 3:
      BuddyListScreen buddyList = new BuddyListScreen();
      int buddyListResult = buddyList.handleEvents();
      if (buddyList.selected != null) {
        itemToShow = buddyList.selected;
        return 0;
      }
      if (buddyListResult == 0) {
        return -1;
      }

      // -1 goes to the map screen when logged in and to the main canvas otherwise; 1 opens the map
      // canvas.
      if (buddyListResult == -1) {
        if (AppState.buddyTracker.loggedIn) {
          return 2;
        } else {
          return 0;
        }
      }
      if (buddyListResult == 1) {
        return 4;
      }

      break;

    case 4:
      MapCanvas mapCanvas = new MapCanvas();
      int mapCanvasResult = mapCanvas.runLoop();
      if (mapCanvasResult == 0) {
        return -1;
      }
      if (mapCanvasResult == 1) {
        return 0;
      }
      // 1 returns to the main canvas and -1 opens the buddy list.
      if (mapCanvasResult == -1) {
        return 3;
      }
      break;

    }
    return 0;

  }

  private void runSteps() throws Exception {
    // The sequence always starts on the main canvas.
    int step = 0;
    while (true) {
      step = runStep(step);
      if (step < 0) {
        break;
      }
    }
  }

  private boolean ensureLoggedIn() throws Exception {
    System.out.println("1");
    // A non-empty trackId means a track from an earlier session is stored. Confirming continues
    // with it and returns without restoring the log or starting tracking. Declining deletes it,
    // and then the track log is restored and tracking starts as in the no-track case. The method
    // returns true on every path.
    if (!AppState.settings.trackId.equals("")) {
      System.out.println("2");

      ConfirmDialog prompt = new ConfirmDialog(UiStrings.continuePreviousTrack[AppState.languageIndex]);
      if (prompt.confirm()) {
        System.out.println("4");
        return true;
      }
      updateStoredLogin(false);
    } else {
      System.out.println("5");
    }
    updateStoredLogin(true);

    return true;
  }

  private static void updateStoredLogin(boolean login_i) throws Exception {
    if (login_i == false) { // do not login, delete the stored tracks
      try {
        AppState.trackLog.deleteStore();
        // Failures here, such as a store that does not exist, are ignored, so the settings are
        // still cleared and saved.
        RecordStore.deleteRecordStore("NavFunProtracks");
      } catch (Exception e) {
      }

      AppState.settings.trackId = "";
      AppState.settings.save();
    } else {
      // Logging in restores the stored track log and then starts tracking.
      AppState.trackLog.restore();
      AppState.buddyTracker.startTracking();
    }
  }

  private static boolean verifyConnection() throws Exception {
    boolean isok = true;

    AppState.gps.initProvider();
    // With locationDevice 1 the check is skipped after initProvider; the reset command sets it to
    // 0, so the next connect runs the check again.
    if (AppState.settings.locationDevice == 1) {
      return isok;
    }

    SplashForm splash = new SplashForm(UiStrings.checkingLocationDevice[AppState.languageIndex], 1000,
        null);
    // Gives the provider two seconds before the first position is read.
    Thread.sleep(2000);

    splash.closeAndReturn();

    if (AppState.gps.getCurrentPosition() == null) {
      AppState.showMessage(UiStrings.locationDeviceNotReady[AppState.languageIndex]);

      // Tracking is paused while the user chooses a device and resumed afterwards. The choice
      // becomes the result, so a false from runSelection ends runEditLoop.
      AppState.buddyTracker.pause();

      LocationForm fm = new LocationForm(AppState.launcher);

      isok = fm.runSelection();

      AppState.buddyTracker.resume();
    }

    return isok;
  }

  private boolean submitForm() {
    String emailAddress = "";
    String password = "";
    boolean isok = true;
    // With onlineMode 0, the credentials from latitudeField and serverField are only passed to
    // verifyCredentials and the form is accepted, without saving or logging in.
    if (AppState.settings.onlineMode == 0) {
      emailAddress = latitudeField.getString();
      String pincode = serverField.getString();

      AppState.buddyTracker.verifyCredentials(pincode, emailAddress);
      return true;
    }

    // autosave
    try {
      emailAddress = latitudeField.getString();
      password = passwordField.getString();
      String pincode = serverField.getString();

      AppState.settings.email = emailAddress;
      AppState.settings.password = password;
      AppState.settings.notes = pincode;
      AppState.settings.userName = nicknameField.getString();

      AppState.settings.phone = pinField.getString();

      // Settings are saved before the login, so the typed values persist even when the login
      // fails.
      AppState.settings.save();

      SplashForm splash1 = new SplashForm(UiStrings.connecting[AppState.languageIndex], 0,
          null);

      isok = AppState.buddyTracker.login(emailAddress, password, pincode);

      splash1.stopProgress();
      // After a failed login the same email and password are registered and the login is tried
      // once more.
      if (!isok) {
        SplashForm splash2 = new SplashForm(UiStrings.registerNewEmail[AppState.languageIndex],
            3000, null);
        AppState.buddyTracker.register(emailAddress, password);

        splash2.stopProgress();
        SplashForm splash3 = new SplashForm(UiStrings.connecting[AppState.languageIndex],
            0, null);
        isok = AppState.buddyTracker.login(emailAddress, password, pincode);

        splash3.stopProgress();
      }

      if (!isok) {
        throw new Exception(AppState.errorMessage(1, emailAddress,
            password, "", ""));
      }
    } catch (Exception e) {
      // Any failure, including the thrown login failure, shows its message and asks whether to
      // continue offline. Yes returns true after a note, and no returns false.
      AppState.showMessage(e.getMessage());
      ConfirmDialog prompt = new ConfirmDialog(UiStrings.continueOfflinePrompt[AppState.languageIndex]);
      isok = prompt.confirm();

      if (isok) {
        AppState.showMessage(UiStrings.trackNotSavedNote[AppState.languageIndex]);
      }
    }
    return isok;
  }
}
