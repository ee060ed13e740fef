/*
 * MIDlet entry point that hands itself, a shared lifecycle value and its Display to AppLauncher,
 * then records 1 on start, 3 on pause and 0 on destroy.
 */
package com.valtetor.eMSNLite.Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppLauncher;
import unnamed.SharedInt;

public class MSN extends MIDlet {

  private SharedInt state = new SharedInt();

  public MSN() {
    state.value = 1;
    new AppLauncher(this, state, Display.getDisplay(this));
  }

  public void startApp() {
      state.value = 1;
  }

  public void pauseApp() {
    state.value = 3;
    notifyPaused();
  }

  public void destroyApp(boolean unconditional) {
    state.value = 0;
  }
}
