package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class SettingsForm2 extends Form {
  private final Command saveCommand = new Command(UiStrings.connect[AppState.languageIndex], Command.SCREEN, 1);

  private final Command cancelCommand = new Command(UiStrings.resetLocationDevice[AppState.languageIndex],
      Command.HELP, 2);

  private final Command exitCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 5);

  public TextField latitudeField;

  public TextField longitudeField;

  public TextField notesField;

  public TextField pinField;

  public TextField serverField;

  private MapItem pendingTrack = null;

  public SettingsForm2() throws Exception {
    super("NavFunPro");
    this.addCommand(saveCommand);
    this.addCommand(cancelCommand);
    this.addCommand(exitCommand);

    latitudeField = new TextField(UiStrings.emailAddress[AppState.languageIndex], AppState.settings.email, 80, TextField.URL);
    longitudeField = new TextField(UiStrings.nickname[AppState.languageIndex], AppState.settings.userName, 80, TextField.URL);
    notesField = new TextField(UiStrings.passwordPrompt[AppState.languageIndex], AppState.settings.password, 80, TextField.PASSWORD);
    System.out.println("pincode=" + AppState.settings.phone);
    pinField = new TextField(UiStrings.pincodeHint[AppState.languageIndex], AppState.settings.phone, 4, TextField.NUMERIC);
    serverField = new TextField(UiStrings.licenseKeyHint[AppState.languageIndex], AppState.settings.notes, 80, TextField.ANY);

    append(latitudeField);
    append(longitudeField);
    append(notesField);
    append(pinField);
    append(serverField);

    setCommandListener(AppState.launcher);
    AppState.show(this);
  }

  public final boolean runEditLoop() throws Exception {
    boolean continueRunning = true;
    AppLauncher router = AppState.launcher;

    while (continueRunning != false) {
      Command c = router.takePendingCommand();

      if (AppState.lifecycle.value == 0 || AppState.handleExit(c == exitCommand, this)) {
        continueRunning = false;
        break;
      }

      if (c == saveCommand) {
        if (submitForm() == false) {
          AppState.show(this);
        } else {
          continueRunning = verifyConnection();
          if (continueRunning == false) {
            break;
          }

          continueRunning = ensureLoggedIn();
          if (continueRunning == false) {
            break;
          }

          runSteps();

          updateStoredLogin(false);

          continueRunning = false;
          break;
        }
      }
      if (c == cancelCommand) {
        AppState.settings.destinationIndex = 0;
        AppState.showMessage(UiStrings.locationDeviceReset[AppState.languageIndex]);
      }

      Thread.sleep(200);
    }
    return continueRunning;
  }

  // shows screen s_in and returns the next screen, or a negative value to stop
  private int runStep(int s_in) throws Exception {
    switch (s_in) {
    case 0:
      MainCanvas canvas = new MainCanvas(AppState.launcher, pendingTrack);
      pendingTrack = null;

      int iscd = canvas.runLoop();

      if (iscd == 0) {
        if (MainCanvas.isExpired()) {
          AppState.showMessage(UiStrings.trialExpired[AppState.languageIndex]);
        }
        return -1;
      }

      if (iscd == -1) {
        return 4;
      }

      if (iscd == 1) {
        if (AppState.buddyTracker.loggedIn) {
          return 1;
        }
        return 3;
      }
      break;

    case 1:
      MessageScreen messageScreen = new MessageScreen();

      int ismsg = messageScreen.run();
      if (ismsg == 0) {
        return -1;
      }
      return s_in + ismsg;

    case 2:
      MapScreen mapScreen = new MapScreen();

      int isbk = mapScreen.runLoop();
      if (mapScreen.selected != null) {
        pendingTrack = mapScreen.selected;
        return 0;
      }
      if (isbk == 0) {
        return -1;
      }

      return s_in + isbk;

    case 3:
      BuddyListScreen buddyList = new BuddyListScreen();
      int iscd2 = buddyList.handleEvents();
      if (buddyList.selected != null) {
        pendingTrack = buddyList.selected;
        return 0;
      }
      if (iscd2 == 0) {
        return -1;
      }

      if (iscd2 == -1) {
        if (AppState.buddyTracker.loggedIn == true) {
          return 2;
        } else {
          return 0;
        }
      }
      if (iscd2 == 1) {
        return 4;
      }

      break;

    case 4:
      MapCanvas mapCanvas = new MapCanvas();
      int isnx = mapCanvas.runLoop();
      if (isnx == 0) {
        return -1;
      }
      if (isnx == 1) {
        return 0;
      }
      if (isnx == -1) {
        return 3;
      }
      break;

    }
    return 0;

  }

  private void runSteps() throws Exception {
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
    if (AppState.settings.originName.equals("") == false) {
      System.out.println("2");

      ConfirmDialog prompt = new ConfirmDialog(UiStrings.continuePreviousTrack[AppState.languageIndex]);
      boolean isok = prompt.confirm();
      if (isok == true) {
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
        RecordStore.deleteRecordStore("NavFunProtracks");
      } catch (Exception e) {
      }

      AppState.settings.originName = "";
      AppState.settings.save();
    } else {
      AppState.trackLog.restore();
      AppState.buddyTracker.startTracking();
    }
  }

  private static boolean verifyConnection() throws Exception {
    boolean isok = true;

    AppState.gps.initProvider();
    if (AppState.settings.destinationIndex == 1) {
      return isok;
    }

    SplashForm splash = new SplashForm(UiStrings.checkingLocationDevice[AppState.languageIndex], 1000,
        null);
    Thread.sleep(2000);

    splash.closeAndReturn();

    if (AppState.gps.getCurrentPosition() == null) {
      AppState.showMessage(UiStrings.locationDeviceNotReady[AppState.languageIndex]);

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
    if (AppState.settings.mapTypeIndex == 0) {
      emailAddress = latitudeField.getString();
      String pincode = serverField.getString();

      AppState.buddyTracker.verifyCredentials(pincode, emailAddress);
      return true;
    }

    // autosave
    try {
      emailAddress = latitudeField.getString();
      password = notesField.getString();
      String pincode = serverField.getString();

      AppState.settings.email = emailAddress;
      AppState.settings.password = password;
      AppState.settings.notes = pincode;
      AppState.settings.userName = longitudeField.getString();

      AppState.settings.phone = pinField.getString();

      AppState.settings.save();

      SplashForm splash1 = new SplashForm(UiStrings.connecting[AppState.languageIndex], 0,
          null);

      isok = AppState.buddyTracker.login(emailAddress, password, pincode);

      splash1.stopProgress();
      if (isok == false) {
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
