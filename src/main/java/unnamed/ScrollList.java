/*
 * Lays out Widgets in a row or a column, clipped to viewExtent pixels along that axis, and tracks
 * the selected item and the first visible one. Recomputing width or height through totalExtent
 * also sets padding: 10 pixels at each end when items overflow, 0 otherwise. selectNext and
 * selectPrevious move the selection and shift firstVisible so it fits. paint places items from
 * firstVisible while they fit and draws arrows where items are hidden.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollList extends Widget {
    public int selectedIndex = 0;
    private int firstVisible = 0;
    private Vector items = new Vector(10, 10);
    private int viewExtent = 0;
    private boolean horizontal = true;
    private int itemGap = 0;
    private int padding = 10;

    public ScrollList(boolean horizontal, int viewExtent) {
        this.horizontal = horizontal;
        this.viewExtent = viewExtent;
        width = getWidth2();
        height = getHeight2();
    }

    public final synchronized Widget itemAt(int idx) {
        return (Widget) items.elementAt(idx);
    }

    public final synchronized int getWidth2() {
        width = horizontal ? totalExtent() : maxItemExtent();
        return width;
    }

    public final synchronized int getHeight2() {
        height = horizontal ? maxItemExtent() : totalExtent();
        return height;
    }

    // sum of item sizes along the scroll axis, capped at the view extent
    private int totalExtent() {
        int n = 0;
        for (int i = 0; i < items.size(); i++) {
            n += mainSize(i) + itemGap;
        }
        int total = n - itemGap;
        if (total > viewExtent) {
            total = viewExtent;
            padding = 10;
        } else {
            padding = 0;
        }
        return total;
    }

    private int maxItemExtent() {
        int maxSize = 0;
        for (int i = 0; i < items.size(); i++) {
            if (crossSize(i) > maxSize) {
                maxSize = crossSize(i);
            }
        }
        return maxSize;
    }

    private int mainSize(int idx) {
        return horizontal ? ((Widget) items.elementAt(idx)).getWidth2()
                : ((Widget) items.elementAt(idx)).getHeight2();
    }

    private int crossSize(int idx) {
        return horizontal ? ((Widget) items.elementAt(idx)).getHeight2()
                : ((Widget) items.elementAt(idx)).getWidth2();
    }

    public final synchronized void addItem(Widget v) {
        System.out.println("addItem");
        items.addElement(v);
        width = getWidth2();
        height = getHeight2();
    }

    public final synchronized Widget selectedItem() {
        if (items.size() > 0) {
            return (Widget) items.elementAt(selectedIndex);
        }
        return null;
    }

    public final synchronized boolean selectNext() {
        if (selectedIndex < items.size() - 1) {
            selectedIndex++;
            // The loop ends once the selected item plus both paddings fits within viewExtent, or
            // once the selected item is the first visible one.
            while (firstVisible < selectedIndex && !fitsOnScreen()) {
                firstVisible++;
            }
            return true;
        }
        return false;
    }

    /**
     * fitsOnScreen is false whenever the selection lies before firstVisible, so the loop lowers
     * firstVisible until it equals the new selection; since the selection moved by one, that is at
     * most one step.
     */
    public final synchronized boolean selectPrevious() {
        if (selectedIndex > 0) {
            selectedIndex--;
            while (firstVisible > selectedIndex && !fitsOnScreen()) {
                firstVisible--;
            }
            return true;
        }
        return false;
    }

    /**
     * Measures both paddings plus items from firstVisible through the selection. With padding 10
     * and 30 pixel items, firstVisible 0 and the selection at 2 need 20 + 90 = 110 pixels.
     */
    private boolean fitsOnScreen() {
        if (selectedIndex < firstVisible) {
            return false;
        }
        int t = 2 * padding;
        for (int i = firstVisible; i <= selectedIndex; i++) {
            t += mainSize(i) + itemGap;
        }
        t -= itemGap;
        return t <= viewExtent;
    }

    /**
     * Items are placed one after another starting at the padding offset, and placement stops
     * before the first item that would cross viewExtent minus padding. Each item's clip is set to
     * its own bounds before it paints.
     */
    public synchronized void paint(Graphics g) {
        saveClip(g);
        if (horizontal) {
            g.setClip(x + padding, y, width - 2 * padding, height);
        } else {
            g.setClip(x, y + padding, width, height - 2 * padding);
        }
        int i = firstVisible;
        int k = padding;
        for (; i < items.size(); i++) {
            if (k > viewExtent - padding - mainSize(i)) {
                break;
            }
            Widget item = (Widget) items.elementAt(i);
            if (horizontal) {
                item.setPosition(x + k, y);
            } else {
                item.setPosition(x, y + k);
            }
            item.setSelected(i == selectedIndex);
            g.setClip(item.x, item.y, item.getWidth2(), item.getHeight2());
            item.paint(g);
            k += mainSize(i) + itemGap;
        }
        restoreClip(g);
        // The leading arrow appears when items are scrolled off the start, and the trailing arrow
        // when the loop stopped before the last item.
        if (firstVisible != 0) {
            System.out.println("first_visible_item != 0");
            if (horizontal) {
                drawLeftArrow(0, x + 8, x + 1, g);
            } else {
                drawUpArrow(0, y + 8, y + 1, g);
            }
        }
        if (i < items.size()) {
            if (horizontal) {
                drawLeftArrow(0, x + width - 8, x + width - 1, g);
            } else {
                drawUpArrow(0, y + height - 8, y + height - 1, g);
            }
        }
    }

    /**
     * Draws a triangle with its tip at xb and its base at xa, 10 pixels tall, so the order of the
     * two arguments sets which way it points; drawUpArrow does the same vertically.
     */
    private void drawLeftArrow(int color, int xa, int xb, Graphics g) {
        int cy = y + height / 2;
        g.setColor(color);
        g.drawLine(xb, cy, xa, cy - 5);
        g.drawLine(xb, cy, xa, cy + 5);
        g.drawLine(xa, cy + 5, xa, cy - 5);
    }

    private void drawUpArrow(int color, int ya, int yb, Graphics g) {
        int cx = x + width / 2;
        g.setColor(color);
        g.drawLine(cx, yb, cx - 5, ya);
        g.drawLine(cx, yb, cx + 5, ya);
        g.drawLine(cx + 5, ya, cx - 5, ya);
    }
}
