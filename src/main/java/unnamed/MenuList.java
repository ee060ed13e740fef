package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical drop-down list of chat partners. While selecting is false it paints open, as a
 * ScrollList on top of whatever lies below; once an entry is chosen it collapses to that one row.
 */
public final class MenuList extends ScrollList {

    /** True while the chosen entry is shown alone; the first UP or DOWN opens the list again. */
    public boolean selecting = false;

    /**
     * @param viewExtent the most pixels the open list may take downwards
     */
    public MenuList(int viewExtent) {
        super(false, viewExtent);
    }

    public synchronized void paint(Graphics g) {
        if (!selecting) {
            // The open list covers the log view, so its area is cleared first.
            g.setColor(AppState.display.getColor(Display.COLOR_BACKGROUND));
            g.fillRect(x, y, width, height);
            super.paint(g);
            return;
        }
        Widget item = selectedItem();
        if (item == null) {
            return;
        }
        // Only the chosen entry, in the first row, with its selection frame.
        saveClip(g);
        item.setPosition(x, y);
        item.setSelected(true);
        g.setClip(x, y, item.getWidth2(), item.getHeight2());
        item.paint(g);
        restoreClip(g);
    }
}
