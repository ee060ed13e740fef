/*
 * Plots a TrackStore's altitude against distance in km over an inclusive window of sample indices,
 * with gridlines, end labels on both axes and a dotted crosshair at the cursor sample. The zoom
 * and scroll methods change only firstIndex, lastIndex, cursor and followLatest. paint then runs
 * layoutAxes, which fixes the value ranges, labels and plot rectangle, and buildPoints, which
 * needs those results to map samples to pixels. The public mutators and paint are synchronized on
 * the view, so window changes and drawing never interleave.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// a chart allows scrolling/zooming around a track/recording
public final class GraphView
        extends Widget
{
    public TrackStore series;

    private static final Font axisFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    /**
     * Inclusive window bounds; the constructor sets lastIndex to the full size, one past the last
     * sample, and layoutAxes pulls it back to the last sample while followLatest is set.
     */
    private int firstIndex = 0;
    private int lastIndex = 0;

    public int cursor;

    private double yMin;
    private double yMax;
    private double xMin;
    private double xMax;

    /**
     * While true, layoutAxes pins the window's end to the newest sample; zoomIn clears it when the
     * window stops earlier and zoomOut sets it once the whole series is shown.
     */
    private boolean followLatest = true;

    private double scaleBase;

    public String yMinLabel;
    public String xMinLabel;
    public String yMaxLabel;
    public String xMaxLabel;

    public int plotLeft;
    public int plotWidth;
    public int plotBottom;
    public int plotHeight;

    private int renderedFirst = 0;
    private int renderedLast = 0;

    private Vector points = new Vector();

    private int repeatCount = 0;
    // pairs of (repeat count threshold, step multiplier)
    private int stepTable[] = { 0, 4, 3, 8, 12, 16 };

    public GraphView(TrackStore dr)
            throws Exception {
        series = dr;
        firstIndex = 0;
        lastIndex = series.getFullSize();
        cursor = (firstIndex + lastIndex) / 2;
        scaleBase = MathUtil.log10(10.0);
    }

    /**
     * Must run after layoutAxes, since it scales each sample by the ranges and plot rectangle that
     * layoutAxes sets.
     */
    private void buildPoints() {
        points.removeAllElements();
        IntPoint lastPoint = new IntPoint(-1, -1);
        double scaleX = (double) plotWidth / (xMax - xMin);
        double scaleY = (double) plotHeight / (yMax - yMin);
        int n = 0;
        for (int idx = firstIndex; idx <= lastIndex; idx++) {
            int x = plotLeft
                    + (int) ((series.getDistanceKm(idx) - xMin) * scaleX
                            + 0.5);
            int y = plotBottom
                    - (int) ((series.getAltitude(idx) - yMin) * scaleY + 0.5);
            // Samples landing in the same pixel column merge into one point whose y is the integer
            // running mean of their rows, with n counting the samples merged so far.
            if (x != lastPoint.x) {
                n = 1;
                lastPoint = new IntPoint(x, y);
                points.addElement(lastPoint);
            } else {
                int iy = y;
                int plast = lastPoint.y;
                // Rows 100 then 110 give (100*1+110)/2 = 105 with n at 2; a third row of 120 gives
                // (105*2+120)/3 = 110.
                lastPoint.y = (plast * n + iy) / (n + 1);
                n++;
            }
        }
    }

    private void layoutAxes()
            throws Exception {
        if (followLatest) {
            lastIndex = series.getFullSize() - 1;
        }

        xMin = series.getDistanceKm(firstIndex);
        xMax = series.getDistanceKm(lastIndex);

        double min = series.getAltitude(firstIndex);
        double max = series.getAltitude(firstIndex);
        for (int i = firstIndex; i <= lastIndex; i++) {
            double val = series.getAltitude(i);
            if (val < min) {
                min = val;
            }
            if (val > max) {
                max = val;
            }
        }
        // A flat window, where min equals max, is widened by 1 on each side so delta is positive
        // and its logarithm is defined.
        while (min >= max) {
            min -= 1;
            max += 1;
        }
        min *= 0.9;
        max *= 1.1;
        double delta = max - min;
        double dLog10 = MathUtil.log10(delta) / scaleBase;
        boolean dlog10pos = (dLog10 >= 0) ? true : false;
        // Floors the magnitude and reapplies the sign, so the exponent rounds toward zero: 2.11
        // gives 2 and -1.3 gives -1.
        int dLog10Exponent = (int) Math.floor(Math.abs(dLog10));
        if (!dlog10pos) {
            dLog10Exponent = -dLog10Exponent;
        }
        // Example: altitudes 100 to 200 become 90 and 220 after the margins, so delta is 130. If
        // the logarithm comes out near 2.11, the step is 100, yMin is 0 and yMax is 300, and the
        // negated exponent is passed as the label precision.
        double step = MathUtil.pow(10.0, dLog10Exponent);
        yMin = floorTo(min, step);
        yMax = ceilTo(min + delta, step);
        yMinLabel = AppState.formatAxisValue(yMin, -dLog10Exponent);
        yMaxLabel = AppState.formatAxisValue(yMax, -dLog10Exponent);

        double dX = xMax - xMin;
        // A window covering no distance gets a 0.01 span, so the x scale in buildPoints and paint
        // has a positive divisor.
        if (dX <= 0.0) {
            dX = 0.01;
            xMax = xMin + dX;
        }

        double ddLog10 = MathUtil.log10(dX) / scaleBase;
        boolean ddLog10Pos = (ddLog10 >= 0) ? true : false;
        // One exponent more than on the y axis: a span whose logarithm is near 0.54 gives 1, and
        // one near -1.3 gives -2.
        int ddLog10Exponent = (int) Math.floor(1.0 + Math.abs(ddLog10));
        if (!ddLog10Pos) {
            ddLog10Exponent = -ddLog10Exponent;
        }
        xMinLabel = AppState.formatAxisValue(xMin, -ddLog10Exponent);
        xMaxLabel = AppState.formatAxisValue(xMax, -ddLog10Exponent);
        // The left margin holds the wider y label, a 2 pixel gap and the 3 pixel ticks. The x
        // labels are centered on the plot's ends, so half of each must fit beside the plot. The
        // bottom margin holds one text line, the ticks and a 2 pixel gap, and the top keeps one
        // line for the y maximum label.
        plotLeft = x + Math.max(axisFont.stringWidth(yMinLabel),
                axisFont.stringWidth(yMaxLabel)) + 2;
        plotLeft += 3;
        if (plotLeft < x + axisFont.stringWidth(xMinLabel) / 2 + 1) {
            plotLeft = x + axisFont.stringWidth(xMinLabel) / 2 + 1;
        }
        plotWidth = x + width - plotLeft - 1 - axisFont.stringWidth(xMaxLabel) / 2;
        plotBottom = y + height - axisFont.getHeight() - 2 - 3;
        plotHeight = plotBottom - y - axisFont.getHeight();
    }

    /**
     * Largest multiple of step not above x; the loop lowers a floor that floating-point division
     * left too high. For example, floorTo(90, 100) is 0.
     */
    private static double floorTo(final double x, double step) {
        double fl = Math.floor(x / step);
        while (fl > x / step) {
            fl--;
        }
        return fl * step;
    }

    /**
     * Counts up from the floor to the smallest multiple not below x: ceilTo(220, 100) goes from 2
     * to 3 and returns 300, while ceilTo(200, 100) stays 200.
     */
    private static double ceilTo(final double x, double step) {
        double cl = Math.floor(x / step);
        while (cl < x / step) {
            cl++;
        }
        return cl * step;
    }

    /**
     * Halves the number of samples on each side of the fixed cursor, so a window of 0..100 with
     * the cursor at 50 becomes 25..75.
     */
    public final synchronized void zoomIn() {
        int leftDistance = cursor - firstIndex;
        int rightDistance = lastIndex - cursor;
        lastIndex = cursor + rightDistance / 2;
        firstIndex = cursor - leftDistance / 2;
        // Keeps the window at least one index wide, shifting it right by one if it would start at
        // -1.
        if (firstIndex == lastIndex) {
            firstIndex--;
        }
        if (firstIndex < 0) {
            firstIndex++;
            lastIndex++;
        }
        if (lastIndex != series.getFullSize() - 1) {
            followLatest = false;
        }
    }

    public final synchronized void zoomOut() {
        int leftDistance = cursor - firstIndex;
        int rightDistance = lastIndex - cursor;
        firstIndex = cursor - leftDistance * 2;
        lastIndex = cursor + rightDistance * 2;
        if (firstIndex < 0) {
            firstIndex = 0;
        }
        int fullSize = series.getFullSize();
        if (lastIndex > fullSize - 1) {
            lastIndex = fullSize - 1;
        }
        if (lastIndex == fullSize - 1 && firstIndex == 0) {
            followLatest = true;
        }
    }

    public final synchronized void scrollForward(boolean repeated) {
        int window = lastIndex - firstIndex;
        int k;
        // Samples per pixel column, at least 1; this divides by plotWidth, so a paint must have
        // laid out a nonzero width first. A 600-sample window over 150 pixels gives 4, which
        // becomes 32 once repeatCount reaches 4.
        k = window / plotWidth;
        if (k < 1) {
            k = 1;
        }
        int step = k * stepSize(repeated);
        int fullSize = series.getFullSize();
        cursor += step;
        // Past the right edge, the end advances half a window (at least 1), clamped to the last
        // sample, and the cursor is held inside; the start is then rederived so the width is
        // unchanged.
        if (cursor > lastIndex) {
            int k2 = window / 2;
            if (k2 == 0) {
                k2 = 1;
            }
            lastIndex += k2;
            if (lastIndex > fullSize - 1) {
                lastIndex = fullSize - 1;
            }
            if (cursor > lastIndex) {
                cursor = lastIndex;
            }
        }
        firstIndex = lastIndex - window;
    }

    /**
     * Mirrors scrollForward: the start moves back half a window when the cursor passes it, clamped
     * at 0, and the end is rederived from the unchanged width.
     */
    public final synchronized void scrollBack(boolean repeated) {
        int window = lastIndex - firstIndex;
        int k;
        k = window / plotWidth;
        if (k < 1) {
            k = 1;
        }
        int step = k * stepSize(repeated);
        cursor -= step;
        if (cursor < firstIndex) {
            int k2 = window / 2;
            if (k2 == 0) {
                k2 = 1;
            }
            firstIndex -= k2;
            if (firstIndex < 0) {
                firstIndex = 0;
            }
            if (cursor < firstIndex) {
                cursor = firstIndex;
            }
        }
        lastIndex = firstIndex + window;
    }

    /**
     * Redoes layout and points when the window differs from renderedFirst and renderedLast, or
     * when new samples arrived while following. Then it draws the background, grid, labels, curve
     * and crosshair, and finally the axes, 2 pixels thick, over the curve. Exceptions are printed,
     * not rethrown.
     */
    public final synchronized void paint(Graphics g) {
        try {
            if (firstIndex != renderedFirst || lastIndex != renderedLast ||
                    (followLatest && lastIndex != series.getFullSize() - 1)) {
                layoutAxes();
                buildPoints();
            }
            int plotColor = 0xd4e8ee;
            g.setColor(plotColor);
            g.fillRect(plotLeft, plotBottom - plotHeight,
                    plotWidth, plotHeight);
            int axisColor = 0x759b;
            g.setColor(axisColor);
            g.setFont(axisFont);

            for (int i = 0; i <= 5; i++) {
                int t = (plotHeight * i) / 5;
                int ypos = (plotBottom - t);
                g.drawLine(plotLeft, ypos, plotLeft - 3, ypos);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(plotLeft, ypos, plotLeft + plotWidth, ypos);
                g.setStrokeStyle(Graphics.SOLID);
            }
            for (int i = 0; i <= 3; i++) {
                int t = (plotWidth * i) / 3;
                int xpos = (plotLeft + t);
                g.drawLine(xpos, plotBottom, xpos, plotBottom + 3);
            }

            g.setColor(0);
            g.drawString(xMinLabel, plotLeft,
                    plotBottom + 3 + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(xMaxLabel, plotLeft + plotWidth,
                    plotBottom + 3 + 1, Graphics.TOP | Graphics.HCENTER);

            g.drawString(yMinLabel, plotLeft - 3 - 1,
                    plotBottom - axisFont.getHeight() / 2, Graphics.TOP
                            | Graphics.RIGHT);
            g.drawString(yMaxLabel, plotLeft - 3 - 1,
                    plotBottom - plotHeight - axisFont.getHeight() / 2,
                    Graphics.TOP | Graphics.RIGHT);

            IntPoint currentPoint, nextPoint;
            double scaleX = (double) plotWidth / (xMax - xMin);
            g.setColor(0xff0000);
            for (int i = 0; i < points.size(); i++) {
                currentPoint = (IntPoint) points.elementAt(i);
                if (i < points.size() - 1) {
                    nextPoint = (IntPoint) points.elementAt(i + 1);
                    AppState.drawThickLine(g, currentPoint.x, currentPoint.y,
                            nextPoint.x, nextPoint.y, 2);
                }
                int cursorX = plotLeft
                        + (int) ((series.getDistanceKm(cursor) - xMin) * scaleX
                                + 0.5);
                // The crosshair is drawn only at a point in the cursor's own column; cursorX uses
                // the same rounding as buildPoints so the two columns match.
                if (currentPoint.x == cursorX) {
                    g.setColor(0);
                    g.setStrokeStyle(Graphics.DOTTED);
                    g.drawLine(plotLeft, currentPoint.y,
                            currentPoint.x, currentPoint.y);
                    g.drawLine(currentPoint.x, currentPoint.y,
                            currentPoint.x, plotBottom);
                    g.setStrokeStyle(Graphics.SOLID);
                    g.setColor(0xff0000);
                }
            }

            g.setColor(axisColor);
            g.drawLine(plotLeft, plotBottom, plotLeft, plotBottom - plotHeight);
            g.drawLine(plotLeft + 1, plotBottom, plotLeft + 1,
                    plotBottom - plotHeight);

            g.drawLine(plotLeft, plotBottom, plotLeft + plotWidth, plotBottom);
            g.drawLine(plotLeft, plotBottom - 1, plotLeft + plotWidth,
                    plotBottom - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-repeated call resets the count and gives 1. Each repeated call raises the count, and
     * the last threshold it exceeds wins, so counts 1 to 3 give 4, 4 to 12 give 8, and 13 or more
     * give 16.
     */
    private int stepSize(boolean repeat) {
        if (!repeat) {
            repeatCount = 0;
        } else {
            repeatCount++;
        }
        int step = 1;
        for (int i = 0; i < stepTable.length; i += 2) {
            if (repeatCount > stepTable[i]) {
                step = stepTable[i + 1];
            }
        }
        return step;
    }
}
