/*
 * A non-interactive gauge with a maximum of 30 whose own thread advances its value by one every
 * 300 ms, wrapping to 0, until done is set. waitAndStop blocks until durationMs has passed since
 * construction and then stops the animation.
 */
package unnamed;

import javax.microedition.lcdui.Gauge;

public final class ProgressGauge extends Gauge implements Runnable {
	private boolean done = false;
	private int tick = 0;
	private long durationMs;
	private long startTime;
	private ProgressListener listener;

	public ProgressGauge(String labelText, int durationMs,
			ProgressListener listener) {
		super(labelText, false, 30, 0);
		this.listener = listener;
		this.durationMs = durationMs;
		startTime = System.currentTimeMillis();
		new Thread(this).start();
	}

	public final void run() {
		if (listener != null) {
			// With a listener, the thread ends at once and the gauge never animates.
			done = true;
		}
		while (!done) {
			setValue(tick);
			tick = ((tick + 1) % 30);
			try {
				Thread.sleep(300L);
			} catch (InterruptedException e) {
			}
		}
	}

	public final void waitAndStop() {
		while (System.currentTimeMillis() < startTime + durationMs) {
			try {
				Thread.sleep(300L);
			} catch (Exception e) {
			}
		}
		done = true;
	}
}
