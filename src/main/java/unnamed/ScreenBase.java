package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for canvas screens
 */
public abstract class ScreenBase extends Canvas {

  // the width and height of this screen
  public int width = 0;
  public int height = 0;

  public int keyCode;
  public boolean keyFlag;

  /**
   * 9999 means no key.
   */
  private volatile int lastKey = 9999;
  private volatile boolean keyHeld = false;
  private int repeatCount = 0;
  // set once the key has been polled
  private boolean keyHandled = false;
  // key is up, reset by polling
  private boolean keyDone = false;

  public boolean fullScreen = false;

  public abstract void layout() throws Exception;
  public abstract void paintContent(Graphics g) throws Exception;

  public final synchronized void keyPressed(int k) {
    lastKey = k;
    keyHeld = false;
    repeatCount = 0;
    keyHandled = false;
  } // end keyPressed

  public final synchronized void keyRepeated(int k) {
    // key repeats are ignored
  } // end keyRepeated

  public final synchronized void keyReleased(int k) {
    keyHeld = false;
    repeatCount = 0;
    keyDone = true;
  } // end keyReleased

  /**
   * A key's release goes to the screen current when it comes up, so a press is not held once
   * this screen is hidden.
   */
  protected final synchronized void hideNotify() {
    lastKey = 9999;
    repeatCount = 0;
    keyDone = false;
  } // end hideNotify

  /**
   * Any exception from getGameAction, such as for a code with no key, yields 0.
   */
  public final synchronized int getGameAction2(int keyCode) {
    int result = 0;
    try {
      result = getGameAction(keyCode);
    } catch (Exception ex) {
    }
    return result;
  } // end getGameAction2

  /**
   * Polls the key state: sets keyCode on the first poll of a press and
   * after more than five polls, keyFlag after more than ten polls.
   */
  public final synchronized void pollKeys() {
    // A key released after it was polled is dropped here. One released before its first poll is
    // still dispatched once below.
    if (keyDone) {
      if (keyHandled) { // reset
        lastKey = 9999;
      } // end if
    } // end if

    // on first press, increase count to 1
    if (lastKey != 9999) {
      repeatCount++;
    }

    keyCode = 9999;
    keyFlag = keyHeld;

    // if 1 or held, dispatch key
    if ((repeatCount == 1) || (repeatCount > 5) || keyHeld) {
      keyCode = lastKey;
      if (repeatCount > 10) {
        keyFlag = true;
      }
    } // end if

    // reset
    if (keyDone) {
      lastKey = 9999;
      keyDone = false;
    } // end if
    keyHandled = true;
  } // end pollKeys

  public final void paint(Graphics g) {
    boolean full = AppState.settings.fullScreen == 1;
    setFullScreenMode(full);

    try {
      // recalculate layout
      if (fullScreen) {
        // While the fullScreen field is set, layout uses a fixed 128x128 regardless of canvas
        // size.
        if ((width != 128) || (height != 128)) {
          width = 128;
          height = 128;
          layout();
        }
      } else {
        // layout() reruns only on a size change. Screens set width to 0 to force it.
        if ((width != getWidth()) || (height != getHeight())) {
          width = getWidth();
          height = getHeight();
          layout();
        }
      }

      paintContent(g);

    } catch (Exception ex) {
      // Errors from layout or content are printed and the frame is skipped. The next paint
      // retries.
      ex.printStackTrace();
    }
  } // end paint

} // end ScreenBase
