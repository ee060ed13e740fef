package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class SettingsForm2 extends Form {
  private final Command saveCommand = new Command(Strings.connect[App.language], Command.SCREEN, 1);

  private final Command cancelCommand = new Command(Strings.resetLocationDevice[App.language],
      Command.HELP, 2);

  private final Command exitCommand = new Command(Strings.exit[App.language], Command.SCREEN, 5);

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

    latitudeField = new TextField(Strings.emailAddress[App.language], App.settings.email, 80, TextField.URL);
    longitudeField = new TextField(Strings.nickname[App.language], App.settings.nickname, 80, TextField.URL);
    notesField = new TextField(Strings.passwordPrompt[App.language], App.settings.password, 80, TextField.PASSWORD);
    System.out.println("pincode=" + App.settings.pincode);
    pinField = new TextField(Strings.pincodeHint[App.language], App.settings.pincode, 4, TextField.NUMERIC);
    serverField = new TextField(Strings.licenseKeyHint[App.language], App.settings.licenseKey, 80, TextField.ANY);

    append(latitudeField);
    append(longitudeField);
    append(notesField);
    append(pinField);
    append(serverField);

    setCommandListener(App.commandRouter);
    App.showScreen(this);
  }

  public final boolean runEditLoop() throws Exception {
    boolean continueRunning = true;
    CommandRouter router = App.commandRouter;

    while (continueRunning != false) {
      Command c = router.takePendingCommand();

      if (App.appState.status == 0 || App.handleExit(c == exitCommand, this)) {
        continueRunning = false;
        break;
      }

      if (c == saveCommand) {
        if (submitForm() == false) {
          App.showScreen(this);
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
        App.settings.locationDeviceState = 0;
        App.showMessage(Strings.locationDeviceReset[App.language]);
      }

      Thread.sleep(200);
    }
    return continueRunning;
  }

  // shows screen s_in and returns the next screen, or a negative value to stop
  private int runStep(int s_in) throws Exception {
    switch (s_in) {
    case 0:
      MainCanvas canvas = new MainCanvas(App.commandRouter, pendingTrack);
      pendingTrack = null;

      int iscd = canvas.runLoop();

      if (iscd == 0) {
        if (MainCanvas.isExpired()) {
          App.showMessage(Strings.trialExpired[App.language]);
        }
        return -1;
      }

      if (iscd == -1) {
        return 4;
      }

      if (iscd == 1) {
        if (App.logic.messagingEnabled) {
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

      return s_in + isbk;

    case 3:
      BuddyListScreen buddyList = new BuddyListScreen();
      int iscd2 = buddyList.handleEvents();
      if (buddyList.selectedBuddy != null) {
        pendingTrack = buddyList.selectedBuddy;
        return 0;
      }
      if (iscd2 == 0) {
        return -1;
      }

      if (iscd2 == -1) {
        if (App.logic.messagingEnabled == true) {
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
    if (App.settings.trackName.equals("") == false) {
      System.out.println("2");

      ConfirmDialog prompt = new ConfirmDialog(Strings.continuePreviousTrack[App.language]);
      boolean isok = prompt.ask();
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
        App.trackStore.clear();
        RecordStore.deleteRecordStore("NavFunProtracks");
      } catch (Exception e) {
      }

      App.settings.trackName = "";
      App.settings.save();
    } else {
      App.trackStore.restore();
      App.logic.startSession();
    }
  }

  private static boolean verifyConnection() throws Exception {
    boolean isok = true;

    App.locationProvider.init();
    if (App.settings.locationDeviceState == 1) {
      return isok;
    }

    SplashForm splash = new SplashForm(Strings.checkingLocationDevice[App.language], 1000,
        null);
    Thread.sleep(2000);

    splash.closeAndReturn();

    if (App.locationProvider.getLocation() == null) {
      App.showMessage(Strings.locationDeviceNotReady[App.language]);

      App.logic.pause();

      LocationForm fm = new LocationForm(App.commandRouter);

      isok = fm.runSelection();

      App.logic.resume();
    }

    return isok;
  }

  private boolean submitForm() {
    String emailAddress = "";
    String password = "";
    boolean isok = true;
    if (App.settings.loginMode == 0) {
      emailAddress = latitudeField.getString();
      String pincode = serverField.getString();

      App.logic.setCredentials(pincode, emailAddress);
      return true;
    }

    // autosave
    try {
      emailAddress = latitudeField.getString();
      password = notesField.getString();
      String pincode = serverField.getString();

      App.settings.email = emailAddress;
      App.settings.password = password;
      App.settings.licenseKey = pincode;
      App.settings.nickname = longitudeField.getString();

      App.settings.pincode = pinField.getString();

      App.settings.save();

      SplashForm splash1 = new SplashForm(Strings.connecting[App.language], 0,
          null);

      isok = App.logic.login(emailAddress, password, pincode);

      splash1.dismiss();
      if (isok == false) {
        SplashForm splash2 = new SplashForm(Strings.registerNewEmail[App.language],
            3000, null);
        App.logic.register(emailAddress, password);

        splash2.dismiss();
        SplashForm splash3 = new SplashForm(Strings.connecting[App.language],
            0, null);
        isok = App.logic.login(emailAddress, password, pincode);

        splash3.dismiss();
      }

      if (!isok) {
        throw new Exception(App.formatError(1, emailAddress,
            password, "", ""));
      }
    } catch (Exception e) {
      App.showMessage(e.getMessage());
      ConfirmDialog prompt = new ConfirmDialog(Strings.continueOfflinePrompt[App.language]);
      isok = prompt.ask();

      if (isok) {
        App.showMessage(Strings.trackNotSavedNote[App.language]);
      }
    }
    return isok;
  }
}
