/*
 * Turns strings into word-wrapped lines of StringBuffers and paints the newest lines that fit
 * inside a framed box. addText replaces emoticon codes with high characters, wraps the result, and
 * then recomputes the scroll offset; it is synchronized with paint so painting never sees a
 * half-built line. Each line begins with the colour-code character in force when the line was
 * started. Because drawChar both measures and draws, and updates colorCode as it meets colour
 * characters, a wrapped line carries on in the colour of the text before it. The view keeps at
 * most 35 lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingTextView extends Widget {

    public Font font;
    private int lineHeight, textOffset, iconOffset;
    private int scrollOffset = 0;
    private boolean autoScroll = true;
    private Vector lines = new Vector(35);
    private char colorCode = '\ufffe';

    public Canvas canvas;

    public ScrollingTextView(Canvas tn, int x,int y, int width, int height, String txt, Font font) throws Exception {
        System.out.println("m0");
        this.font = font;
        // Lines are as tall as the larger of the font and the emoticons; for example, a 12 px font
        // with 16 px icons gives lineHeight 16, textOffset 2 and iconOffset 0.
        lineHeight = Math.max(font.getHeight(), AppState.emoticonSet.maxHeight);
        textOffset = (lineHeight - font.getHeight()) / 2;
        iconOffset = (lineHeight - AppState.emoticonSet.maxHeight) / 2;
        canvas = tn;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        System.out.println("m1");

        addText(txt);
    }
    public final synchronized void addText(String str) throws Exception {
        str = AppState.emoticonSet.replaceCodes(str);
        wrapText(str);
        updateScroll();
    }

    // Starts a new line with the current colour code; keeps at most 35 lines
    private void newLine() {
        StringBuffer sb = new StringBuffer();
        sb.append(colorCode);
        lines.addElement(sb);
        if (lines.size() > 35) {
            lines.removeElementAt(0);
        }
    }

    /**
     * pixelX is the pen position on the current line, and x + 3 marks the start of a line. A word
     * that doesn't fit goes onto a fresh line, with wordStart left unchanged so the same word is
     * tried again. A word too long for even an empty line is split character by character through
     * wrapFrom. Every call begins with a new black line.
     */
    private void wrapText(String n) {
        int pixelX;
        int r;
        colorCode = 0xfffe;
        newLine();
        String word;
        pixelX = x + 3;
        wordEnd = 0;
        wordStart = 0;
        while ((r = findWordEnd(n)) != 2) {
            word = n.substring(wordStart, wordEnd);
            if (r == 1) {
                pixelX = x + 3;
                newLine();
            }
            // A separating space is added only when the word isn't the first on its line.
            String text = ((pixelX == x + 3) ? "" : "" + (char)32) + word;
            if (fitsLine(text, pixelX)) {
                pixelX = appendText(text, pixelX, (StringBuffer) lines.lastElement());
                wordStart = wordEnd;
            }
            else {
                if (pixelX == x + 3) {
                    wordEnd = wrapFrom(wordStart, n, (StringBuffer) lines.lastElement());
                    pixelX = x + 3;
                    newLine();
                    wordStart = wordEnd;
                }
                else {
                    pixelX = x + 3;
                    newLine();
                }
            }
        }
    }
    private int wordStart = 0;
    private int wordEnd = 0;

    // Returns 2 at end of text, 1 if a line break preceded the word, else 0
    private int findWordEnd(String text) {
        boolean gotNewline = false;
        int a = wordStart;
        try {
            while (text.charAt(a) == ' ' || text.charAt(a) == '\n' || text.charAt(a) == '\t' || text.charAt(a) == '\r' || text.charAt(a) == '/') {
                if (text.charAt(a) == '\n' || text.charAt(a) == '\r') gotNewline = true;
                a++;
            }
        } catch (Exception e) {
            return 2;
        }
        wordStart = a;
        try {
            while (text.charAt(a) != ' ' && text.charAt(a) != '\n' && text.charAt(a) != '\t' && text.charAt(a) != '\r') {
                a++;
            }
        } catch (Exception e) {
            // The last word runs to the end of the string.
            a = text.length();
        }
        wordEnd = a;
        if (gotNewline) {
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Passing a null line only measures the text; a real line also gets each character appended.
     */
    private int appendText(String text, int x, StringBuffer line) {
        char c;
        int a;
        for (a=0; a < text.length(); a++) {
            c = text.charAt(a);
            x = drawChar(c, x, 0, null, false);
            if (line != null) line.append(c);
        }
        return x;
    }

    private boolean fitsLine(String text, int x) {
        int n;
        n = appendText(text, x, null);
        // Text fits only if it ends strictly before 3 px from the view's right edge.
        if (n < this.x + width - 3) return true;
        else return false;
    }

    /**
     * Copies characters starting at wrapStart while each one still ends before the right margin.
     * It returns the index of the first character that did not fit, which becomes the next word
     * start.
     */
    private int wrapFrom(int wrapStart, String text,StringBuffer line) {
        int a = 3 + x;
        char c;
        int n, d;
        for (d=wrapStart; d < text.length() && a < x + width - 3; d++ ) {
            c = text.charAt(d);
            n = drawChar(c, a, 0, null, false);
            if (n < x + width - 3) {
                if (line != null) line.append(c);
            }
            if (n < x + width - 3) a = n;
            else break;
        }
        return d;
    }

    private void drawTextLeft(StringBuffer s, int thisY, Graphics g) {
        char c;
        int a, cx = x + 3;
        for (a=0; a<s.length(); a ++) {
            c = s.charAt(a);
            cx = drawChar(c, cx, thisY, g, true);
        }
    }

    /**
     * The pen moves left before each character is drawn, so the first character lands at the right
     * edge and each later one sits to its left.
     */
    private void drawTextRight(StringBuffer s, int thisY, Graphics g) {
        char c;
        int a, cx = x + width - 3;
        for (a=0; a<s.length(); a ++) {
            c = s.charAt(a);
            cx -= font.charWidth(c);
            drawChar(c, cx, thisY, g, true);
        }
    }

    // U+FFFF switches to blue, U+FFFE back to black; other high chars are icons
    private int drawChar(char c, int x, int y, Graphics g, boolean draw) {
        if (c == '\uffff') {
            colorCode = '\uffff';
            if (g != null) g.setColor(255);
            return x;
        }
        else if (c == '\ufffe') {
            colorCode = '\ufffe';
            if (g != null) g.setColor(0);
            return x;
        }
        else if (c <= 0xfffd && c >= (char) (-2 - AppState.emoticonSet.getCount())) {
            return x + AppState.emoticonSet.drawEmoticon((char) (-c - 1 - 2), g, x, y + iconOffset, draw);
        }
        else {
            if (draw) g.drawChar(c, x, y + textOffset, Graphics.LEFT | Graphics.TOP);
            return x + font.charWidth(c);
        }
    }

    private synchronized void updateScroll() {
        if (autoScroll) {
            // Shows the newest lines; for example, height 100 and lineHeight 16 give 6 visible
            // rows, so 10 lines give an offset of 4.
            scrollOffset = lines.size() - (height - 2) / lineHeight;
            if (scrollOffset < 0) scrollOffset = 0;
        }
    }

    /**
     * Draws line i left-aligned whatever the rightAligned setting is.
     */
    public final synchronized void drawLine(Graphics g, int yy, int i) {
        drawTextLeft((StringBuffer) lines.elementAt(i), yy, g);
    }

    public final synchronized void paint(Graphics g) {
        super.paint(g);
        g.setColor(AppState.display.getColor(0));
        g.fillRect(x, y, width, height);
        g.setFont(font);
        int yy = 2 + y;
        int ii = scrollOffset;
        g.setColor(AppState.display.getColor(1));
        g.drawRect(x, y, width-1, height-1);
        // Painting starts 2 px inside the frame and stops at the box bottom or when the lines run
        // out.
        while (yy < height + y && ii < lines.size()) {
            if (AppState.rightAligned) drawTextRight((StringBuffer) lines.elementAt(ii), yy, g);
            else drawTextLeft((StringBuffer) lines.elementAt(ii), yy, g);
            yy += lineHeight;
            ii ++;
        }
    }
}
