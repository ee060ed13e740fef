/*
 * Scrolls text leftwards in a one-line strip. Slots 0 and 1 sit end to end and move 2 pixels per
 * advance, while slot 2 holds the next text. When a slot has scrolled fully off, it takes slot 2's
 * text and moves to after the other slot, and wraps counts this. pushLine resets wraps to 0, and
 * isFinished is true until two wraps have happened since then.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Simple ticker. */

public final class Ticker extends Widget {
	private String[]	lines = new String[3];
	private int[]		widths = new int[3];
	private int[]		offsets = new int[2];
	private static final Font	font = Font.getFont(Font.FACE_SYSTEM,
					   Font.STYLE_PLAIN,
					   Font.SIZE_SMALL);
	/**
	 * The extra pixel matches the 1-pixel gap that paint leaves above the panel.
	 */
	public final static int	lineHeight = font.getHeight() + 4 + 1;
	private int			wraps;
	
    public Ticker() {
		// With width 0, padToWidth returns its input unchanged, so each slot holds a single space
		// until the text is next filled in.
		super(0, 0, 0, lineHeight);
		// Starting with wraps at 2 lets the first pushLine replace the visible slots at once.
		fillLines(" ");
		wraps = 2;
    }

    private void fillLines(String s) {
        for (int x = 0; x < lines.length; x++) {
            lines[x] = padToWidth(s);
        }
        widths[0] = font.stringWidth(lines[0]);
        offsets[0] = 0;
        widths[1] = font.stringWidth(lines[1]);
        // Slot 1 starts exactly where slot 0 ends.
        offsets[1] = widths[0];
        widths[2] = font.stringWidth(lines[2]);
    }

    public final synchronized boolean isFinished() {
        return (wraps <= 1);
    }

    /*== repeat s until it is at least as wide as the ticker */
    private String padToWidth(String s) {
		String r = s;
		boolean	done = false;

		while (!done) {
			// The text repeats until it reaches the width: at width 100, a 30-pixel string grows
			// to 60, 90 and then stops at 120.
			if (font.stringWidth(r) < width) {
				r = r + s;
			} else {
				done = true;
			}
		}
		System.out.println("r="+r);
		return r;
    }

	public final synchronized void pushLine(String l) {
		if (l != null) {
			// Six leading spaces separate one message from the one before it.
			l = "      "+l;
			lines[2] = padToWidth(l);
			widths[2] = font.stringWidth(lines[2]);
			// With two or more wraps since the last push, the visible slots change at once;
			// otherwise the text waits in slot 2.
			if (!isFinished()) {
				fillLines(l);
			}
			wraps = 0;
		}
	}

	/*== update the ticker offsets and wrap the lines that have gone off
	     to the left, incrementing wraps. */
	public final synchronized void advance() {
        for (int i=0; i<2; i++) {
            int other = (i+1) % 2;
            offsets[i] -= 2;
            // A slot wraps only when it is fully off: offset -118 with width 120 is kept, and one
            // more step to -120 plus 120 gives -2 and wraps.
            if (offsets[i]+widths[i] < 0) {
                wraps++;
                lines[i] = lines[2];
                widths[i] = widths[2];
                // For slot 1 this uses slot 0's offset, which has already moved on this call.
                offsets[i] = offsets[other]+widths[other];
            }
        }
	}

	/*== draw the ticker at its current position */
    public final synchronized void paint(Graphics g) {
        g.setColor(0x759B);
        g.setFont(font);

        // The panel starts 1 pixel down, which leaves the gap counted in lineHeight.
        AppState.fillPanel(g, x, y+1, width, height-1);
        saveClip(g);

        // draw lines
        g.setColor(0x00ffffff);
        g.setClip(x+2,y+1,width-4,height-1);
        for (int i = 0; i < 2; ++i) {
            g.drawString(lines[i], x+offsets[i], y+3, Graphics.TOP | Graphics.LEFT);
        }

        restoreClip(g);
	}
}
