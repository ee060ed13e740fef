/*
 * Runs a low-priority background thread that sleeps, asks the shared buddy tracker for a message
 * and, when one arrives, shows it, appends it to the registered text view and repaints that view's
 * canvas. The sleep grows with the time since the last message or markActivity call, so polling
 * slows while idle. The listener is read and replaced only under a private lock; the repaint
 * happens after the lock is released. The loop ends once the lifecycle value is 0.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class ActivityPoller implements Runnable {
    private ScrollingTextView listener = null;
    private Object lock = new Object();
    private volatile long lastActivity = System.currentTimeMillis();

    public ActivityPoller() {
        Thread thread = new Thread(this);
        thread.start();
        thread.setPriority(Thread.MIN_PRIORITY);
    }

    public final void markActivity() {
        this.lastActivity = System.currentTimeMillis();
    }

    public final void setListener(ScrollingTextView listener) {
        synchronized (this.lock) {
            this.listener = listener;
        }
    }

    public final void run() {
        // The lifecycle is checked only between polls, so the thread may finish one more sleep and
        // fetch after shutdown begins.
        while (AppState.lifecycle.value != 0) {
            try {
                Thread.sleep(getPollInterval());
                String message = null;
                try {
                    message = AppState.buddyTracker.fetchMessages();
                } catch (Exception ignored) {
                }
                if (message != null) {
                    markActivity();
                    Canvas canvas = null;
                    synchronized (this.lock) {
                        AppState.showMessage(message);
                        if (this.listener != null) {
                            this.listener.addText(message);
                            canvas = this.listener.canvas;
                        }
                    }
                    if (canvas != null) {
                        canvas.repaint();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Polls more slowly the longer no message has arrived.
    private long getPollInterval() {
        long idle = System.currentTimeMillis() - this.lastActivity;
        // Example: 45 seconds idle is not under 20000 but is under 60000, so the next poll waits
        // 10 seconds.
        return idle < 20000L ? 3000L : (idle < 60000L ? 10000L : 30000L);
    }
}
