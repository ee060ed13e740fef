/*
 * Edits one latitude or longitude as a hemisphere letter followed by fixed-width degrees, two
 * minute digits and three digits of thousandths of a minute, with one cell per character. The
 * constructor splits the value into these cells and computes the x offset of each cell. getValue
 * rebuilds a signed decimal-degree value from the same cells. handleKey and enterDigit move and
 * write through a cursor that is -1 while the widget is unselected, setSelected switches that
 * state, and paint draws the cells with the cursor cell inverted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CoordinateEditor extends Widget {
  /**
   * Pixel x offset of each cell, relative to the widget's x; paint uses it both to place the
   * characters and to place the cursor highlight.
   */
  private int[] charOffsets;
  // 0 = N/S sign, 1 = E/W sign, 2 = digit
  private int[] charKinds;
  /**
   * Cell order: index 0 is the hemisphere letter, 1..digitCount are the degrees, the next two are
   * the minutes and the last three are thousandths of a minute, so a latitude has 8 cells and a
   * longitude 9.
   */
  private char[] chars;
  private int cursor = -1;
  private static final Font font = Font.getDefaultFont();
  /**
   * x of the degree sign, drawn in the gap after the degree digits.
   */
  private int separatorX;
  private int digitCount;

  // kind 0 edits a latitude, kind 1 a longitude
  public CoordinateEditor(int kind, double value) throws Exception {
    // kind also becomes the kind code of cell 0, so 0 makes that cell toggle N/S and 1 makes it
    // toggle E/W.
    Assertions.check(kind == 0 || kind == 1, "Internal error 200710221151");

    double lat = value;
    int deg = kind == 0 ? 2 : 3;
    digitCount = deg;
    chars = new char[3 + digitCount + 3];
    if (kind == 0) {
      chars[0] = lat < 0.0 ? 'S' : 'N';
    } else {
      chars[0] = lat < 0.0 ? 'W' : 'E';
    }

    lat = Math.abs(lat);

    int deg_i = (int) Math.floor(lat);
    // Example: 4.2578125 gives deg_i 4; 60 * 0.2578125 = 15.46875 gives min_i 15; 0.46875 * 1000
    // gives sec_i 468; as a latitude this shows as N 04 15.468.
    int min_i = (int) Math.floor(60.0 * (lat - deg_i));
    int sec_i = (int) Math.floor((60.0 * (lat - deg_i) - min_i) * 1000.0);

    String deg_s = AppState.padNumber(deg_i, digitCount);
    String min_s = AppState.padNumber(min_i, 2);
    String sec_s = AppState.padNumber(sec_i, 3);

    charOffsets = new int[3 + digitCount + 3];
    charKinds = new int[3 + digitCount + 3];

    charOffsets[0] = 2;
    charKinds[0] = kind;
    // The sign cell is as wide as the widest of N, S, E and W, so toggling it never shifts the
    // digits; each digit cell is as wide as '8'.
    int xofs = charOffsets[0] + 1 * maxCharWidth();

    for (int i = 1; i <= digitCount; i++) {
      charOffsets[i] = xofs;
      charKinds[i] = 2;
      xofs += font.charWidth('8');
      chars[i] = deg_s.charAt(i - 1);
    }
    separatorX = xofs + 2;
    // The 8 pixel gap leaves room for the degree sign, and the '.' width added after the minutes
    // leaves room for the decimal point that paint draws.
    xofs += 8;

    for (int i = digitCount + 1; i <= digitCount + 2; i++) {
      charOffsets[i] = xofs;
      charKinds[i] = 2;
      xofs += font.charWidth('8');
      chars[i] = min_s.charAt(i - (digitCount + 1));
    }
    xofs += font.charWidth('.');
    for (int i = digitCount + 3; i <= digitCount + 5; i++) {
      charOffsets[i] = xofs;
      charKinds[i] = 2;
      xofs += font.charWidth('8');
      chars[i] = sec_s.charAt(i - (digitCount + 3));
    }
    width = xofs + 2;

    height = font.getHeight() + 4;
  }

  public final double getValue() {
    double sv_deg = 0.0;
    double sv_min = 0.0;
    double sv_sec = 0.0;

    int i;
    for (i = 0; i < digitCount; i++) {
      // Each group is read back digit by digit as a number; the cells from the example above give
      // 4 + (15 + 468 / 1000) / 60 = 4.2578, so precision finer than a thousandth of a minute is
      // lost.
      sv_deg = sv_deg * 10.0 + chars[1 + i] - '0';
    }
    for (i = 0; i < 2; i++) {
      sv_min = sv_min * 10.0 + chars[digitCount + 1 + i] - '0';
    }
    for (i = 0; i < 3; i++) {
      sv_sec = sv_sec * 10.0 + chars[digitCount + 3 + i] - '0';
    }
    double res = sv_deg + (sv_min + sv_sec / 1000.0) / 60.0;

    if (chars[0] == 'S' || chars[0] == 'W') {
      res = -res;
    }

    return res;
  }

  private static int maxCharWidth() {
    int res = 0;
    char[] chrs = { 'N', 'S', 'E', 'W' };
    for (int i = 0; i < chrs.length; i++) {
      res = Math.max(res, font.charWidth(chrs[i]));
    }
    return res;
  }

  private int charWidthFor(int charKind) {
    if (charKind != 2)
      return maxCharWidth();
    return font.charWidth('8');
  }

  /**
   * Only Canvas.LEFT and Canvas.RIGHT are handled: they move the cursor one cell and clamp it to
   * the first and last cell. Other codes return false, so the caller can handle them.
   */
  public final synchronized boolean handleKey(int keyCode) {
    boolean keyHandled = false;
    switch (keyCode) {
    case Canvas.LEFT:
      System.out.println("left");
      cursor--;
      if (cursor < 0) {
        cursor = 0;
      }
      keyHandled = true;
      break;
    case Canvas.RIGHT:
      System.out.println("right");
      cursor++;
      if (cursor >= charOffsets.length) {
        cursor = charOffsets.length - 1;
      }
      keyHandled = true;
      break;
    }
    return keyHandled;
  }

  public final void setSelected(boolean selected_i) {
    if (selected_i) {
      // Becoming selected puts the cursor on the sign cell; selecting again keeps the current
      // cursor.
      if (selected == 0) {
        cursor = 0;
      }
      selected = 1;
    } else {
      cursor = -1;
      selected = 0;
    }
  }

  /**
   * Needs the widget to be selected so that cursor indexes a cell. Any key from '0' to '9' counts:
   * on a sign cell it toggles the hemisphere whatever the digit, and on a digit cell it stores
   * that digit. The cursor then advances one cell and stops on the last one.
   */
  public final synchronized boolean enterDigit(int key) {
    boolean digitEntered = false;
    if (key >= '0' && key <= '9') {
      digitEntered = true;
      switch (charKinds[cursor]) {
      case 0:
        if (chars[cursor] == 'N') {
          chars[cursor] = 'S';
        } else {
          chars[cursor] = 'N';
        }
        break;
      case 1:
        if (chars[cursor] == 'W') {
          chars[cursor] = 'E';
        } else {
          chars[cursor] = 'W';
        }
        break;
      case 2:
        chars[cursor] = (char) ('0' + key - '0');
        break;
      }
      if (cursor < chars.length - 1) {
        cursor++;
      }
    }
    return digitEntered;
  }

  public final synchronized void paint(Graphics g) {
    int textColor = AppState.display.getColor(1);
    int bgColor = AppState.display.getColor(0);
    int olColor = AppState.display.getColor(1);

    g.setColor(bgColor);
    g.fillRect(x, y, width, height);

    int yofs = y;

    g.setColor(olColor);
    if (selected == 1) {
      g.drawRect(x, yofs, width - 1, height - 1);
    }
    for (int i = 0; i < charOffsets.length; i++) {
      g.setColor(textColor);
      if (i == cursor) {
        // The cursor cell is filled in the text color and its character is drawn in the background
        // color, which inverts it.
        g.fillRect(x + charOffsets[i], 2 + yofs, charWidthFor(charKinds[cursor]), font
            .getHeight());
        g.setColor(bgColor);
      }
      g.drawChar(chars[i], x + charOffsets[i], 2 + yofs, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(textColor);
    AppState.drawDegreeSign(g, x + separatorX, 2 + yofs);

    // The decimal point sits just after the second minute digit, in the gap left during layout.
    g.drawChar('.', x + charOffsets[digitCount + 2] + charWidthFor(2), 2 + yofs, Graphics.TOP
        | Graphics.LEFT);
  }
}
