/*
 * Runs the altitude graph screen: layout builds a GraphView over AppState.trackLog, and
 * paintContent draws it with a readout for the point under view.cursor. runLoop polls commands and
 * keys until the screen is left. It returns 1 for key 3, -1 for key 9 and 0 for every other way
 * out.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Graph of AppState.trackLog with a three-line readout of distance, altitude and speed at the cursor.
 */
public final class MapCanvas extends ScreenBase {
	private final Command helpCommand = new Command(UiStrings.help[AppState.languageIndex], Command.SCREEN, 9);

	private final Command closeCommand = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 11);

	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public GraphView view = null;
	public AppLauncher app = AppState.launcher;

	public MapCanvas() throws Exception {
		setCommandListener(app);
		addCommands();
		AppState.show(this);
	}

	private void addCommands() throws Exception {
		addCommand(this.helpCommand);
		addCommand(this.closeCommand);
	}

	public final int runLoop() throws Exception {
		repaint();
		Command command = null;
		while (true) {
			command = app.takePendingCommand();
			pollKeys();
			boolean exit = command == this.closeCommand;
			exit = AppState.handleExit(exit, this);
			if (exit) {
				return 0;
			}
			if (AppState.lifecycle.value == 0) {
				return 0;
			}
			if (command == this.helpCommand) {
				InfoForm helpForm = new InfoForm(
						UiStrings.altitudeGraphHelp[AppState.languageIndex]);
				// A false answer from the help form ends this screen; otherwise the canvas takes
				// the display back from the help form.
				if (!helpForm.awaitChoice()) {
					return 0;
				}
				AppState.show(this);
			}
			// number keys: 1 and 7 zoom, 3 and 9 leave the screen
			switch (keyCode) {
			case 51:
				return 1;
			case 57:
				return -1;
			case 49:
				// view stays null until layout finds at least two track points, so every use
				// checks for it.
				if (view != null) {
					view.zoomIn();
				}
				repaint();
				break;
			case 55:
				if (view != null) {
					view.zoomOut();
				}
				repaint();
				break;
			default:
				break;
			}
			// The codes 5 and 2 match the MIDP Canvas constants RIGHT and LEFT; right scrolls
			// forward and left scrolls back.
			switch (getGameAction2(keyCode)) {
			case 5:
				if (view != null) {
					view.scrollForward(keyFlag);
				}
				repaint();
				break;
			case 2:
				if (view != null) {
					view.scrollBack(keyFlag);
				}
				repaint();
				break;
			default:
				break;
			}

			AppState.buddyTracker.showStatusIfDue();
			AppState.buddyTracker.flushPendingMessage();
			// Buddy status and pending messages are serviced on each pass, and the 50 ms sleep
			// sets the polling rate.
			Thread.sleep(50L);
		}
	}

	public final void layout() {
		try {
			int count = AppState.trackLog.getFullSize();
			if (count > 1) {
				view = new GraphView(AppState.trackLog);
				view.setPosition(0, 0);
				view.width = width;
				// Leaves room at the bottom for the three-line readout: with a 12-pixel font the
				// graph gets height minus 40, and the panel drawn below it is 38 pixels tall.
				view.height = (height - 3 * smallFont.getHeight() - 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void paintContent(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, width, height);
		if (view == null) {
			g.setColor(0);
			g.setFont(smallFont);
			g.drawString(UiStrings.notEnoughPoints[AppState.languageIndex], 0, 0, 20);
		} else {
			view.paint(g);
			int index = view.cursor;
			double speed = AppState.trackLog.getSpeed(index);
			double altitude = AppState.trackLog.getAltitude(index);
			// Converts the kilometre value to metres before formatting.
			double distance = AppState.trackLog.getDistanceKm(index) * 1000.0D;

			// Multiplied by 3600 before formatting, the same scaling Position.toString applies to
			// speed.
			String speedText = Format.formatSpeed(speed * 3600.0D);
			String altitudeText = Format.formatAltitude((int) altitude);
			System.out.println(new StringBuffer().append("dist=").append(distance)
					.toString());
			String distanceText = Format.formatDistance(distance);
			System.out.println(new StringBuffer().append("dist_string=")
					.append(distanceText).toString());

			int widest = Math.max(smallFont.stringWidth(distanceText), smallFont
					.stringWidth(speedText));
			// The panel fits the widest of the three lines plus 2 pixels of margin on each side,
			// matching the text's x of 2.
			int panelWidth = Math.max(widest, smallFont.stringWidth(altitudeText)) + 4;
			g.setColor(30107);
			int panelHeight = 3 * smallFont.getHeight() + 2;
			int y = height - panelHeight;
			AppState.fillPanel(g, 0, y, panelWidth, panelHeight);
			g.setColor(16777215);
			g.setFont(smallFont);
			// Starts the first line one pixel below the panel's top edge.
			y++;
			g.drawString(distanceText, 2, y, 20);
			y += smallFont.getHeight();

			g.drawString(altitudeText, 2, y, 20);
			y += smallFont.getHeight();
			g.drawString(speedText, 2, y, 20);
		}
	}
}
