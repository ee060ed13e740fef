/*
 * Shows the chat screen: a recipient menu of type-0 markers across the top after a "to" prefix,
 * and a scrolling message log below it. layout() must run before run() does any work, because
 * run() only sleeps until both the menu and the log view exist. run() polls the pending command
 * and key codes every 100 ms, opens dialogs, and returns 0 when the screen should close, or 1 or
 * -1 for the 3 and 9 keys. Sent text goes to the log view, AppState's message log and the buddy
 * tracker. AppState.selectedName stores the chosen recipient so a later layout() can restore it.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * \class MessageScreen
 * \brief This class is responsible for displaying the screen that shows the chat messages.
 * \ingroup messaging
 */

public final class MessageScreen extends ScreenBase {
    private final Command backCommand   = new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 11);
    private final Command confirmCommand = new Command(UiStrings.help[AppState.languageIndex], Command.SCREEN, 9);
    private final Command exitCommand   = new Command(UiStrings.addBuddy[AppState.languageIndex], Command.SCREEN, 1);
    private static Font font = Font.getDefaultFont();

    private MenuList menu;
    private ScrollingTextView logView = null;

    public MessageScreen() {
        setCommandListener(AppState.launcher);
        AppState.show(this);
        addCommand(exitCommand);
        addCommand(confirmCommand);
        addCommand(backCommand);
    }

    /**
     * \brief This is the method which lays out the chat screen.
     *
     * \throws Exception
     *
     * \ingroup messaging
     */

    public final void layout() throws Exception {
        boolean gotOne = false;
        Marker next;
        String help;
        int menuWidth;
        Marker current;
        // The menu starts just right of the prefix text, plus 2 px of gap, and its entries get the
        // remaining width less 3 px.
        int n = font.stringWidth(UiStrings.toPrefix[AppState.languageIndex]) + 2;
        int input;
        menuWidth = width - n - 3;
        menu = new MenuList(height);
        menu.setPosition(n, 0);
        current = null;
        // Each type-0 point becomes a menu entry; current records the one whose label matches the
        // last chosen recipient.
        Enumeration x = AppState.items.pointsOfType(0);
        while(x.hasMoreElements()) {
            gotOne = true;
            next = (Marker) x.nextElement();
            next.width = menuWidth;
            menu.addItem(next);
            if (next.label.equals(AppState.selectedName)) {
                current = next;
            }
        }
        // Move the menu back to the previously selected entry
        if (current != null) while (menu.selectedItem() != current) menu.selectNext();
        // With no markers at all, the log opens with the add-buddy hint instead of the
        // send-message hint.
        help = ((gotOne) ? UiStrings.sendMessageHint : UiStrings.chatHelpAddBuddy)[AppState.languageIndex];
        
        // The log starts 2 px below the one-marker-high menu row and fills the rest of the screen.
        int yy = Marker.defaultHeight + 2;
        System.out.println("yy=" + yy);
        logView = new ScrollingTextView(this, 2, yy, width - 4, height - yy, help, Font.getDefaultFont());
        // Holding the shared message vector's lock keeps the size and elementAt calls consistent
        // while past messages are copied into the new view.
        synchronized(AppState.messages) {
            for (input = 0; input < AppState.messages.size(); input++) {
                String text = (String) AppState.messages.elementAt(input);
                logView.addText(text);
            }
        }
        // From here on, the activity poller reports to this log view.
        AppState.activityPoller.setListener(logView);
    }

    
    public final void paintContent(Graphics g)  throws Exception {
        g.setColor(AppState.display.getColor(0));
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.setColor(AppState.display.getColor(1));
        g.drawString(UiStrings.toPrefix[AppState.languageIndex], 
                     2, (Marker.defaultHeight - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        logView.paint(g);
        menu.paint(g);
    }

    public final int run() throws Exception {
        repaint();
        RouteForm textEntry;
        for(;;) {
            // Waits until layout() has built the menu and log, so nothing below touches a null
            // view.
            if (logView == null || menu == null) {
                Thread.sleep(100);
                continue;
            }
            Command c = AppState.launcher.takePendingCommand();
            pollKeys();
            // handleExit gets true only for the command stored in backCommand; if it reports an
            // exit, the screen closes with 0.
            if (AppState.handleExit(c == this.backCommand, this)) {
                return 0;
            }
            if (AppState.lifecycle.value == 0) return 0;
            // Shows the keys help; cancelling that form closes this screen too.
            if (c == confirmCommand) {
                InfoForm f = new InfoForm(UiStrings.sendMessageKeysHelp[AppState.languageIndex]);
                if (!f.awaitChoice()) {
                    return 0;
                }
                else AppState.show(this);
            }
            // Opens the location input form; cancelling it closes the screen, and otherwise the
            // chat screen is shown again.
            if (c == exitCommand) {
                boolean ok;
                LocationInputForm f = new LocationInputForm();
                ok = f.runDialog();
                if (!ok) return 0;
                width = 0;
                AppState.show(this);
            }
            // Digit keys 3 and 9 leave the screen with distinct return codes before any navigation
            // is handled.
            switch (keyCode) {
                case Canvas.KEY_NUM3:
                    return 1;
                case Canvas.KEY_NUM9:
                    return -1;
            }
            switch (getGameAction2(keyCode)) {
                case UP:
                    // While an entry is chosen, the first UP or DOWN only cancels the choice and
                    // does not move the selection.
                    if (menu.selecting) {
                        menu.selecting = false;
                    }
                    else {
                        menu.selectPrevious();
                        repaint();
                    }
                    repaint();
                    break;
                case DOWN:
                    if (menu.selecting) {
                        menu.selecting = false;
                        repaint();
                        break;
                    }
                    else {
                        menu.selectNext();
                        repaint();
                        repaint();
                    }
                    break;
                case FIRE:

                    // The first FIRE fixes the highlighted recipient and stores its label for
                    // later layouts; the second FIRE opens text entry for that recipient.
                    if (!menu.selecting) {
                        System.out.println("select current");
                        menu.selecting = true;
                        AppState.selectedName = ((Marker) menu.selectedItem()).label;
                        repaint();
                    }
                    else {
                        int resp;
                        textEntry = new RouteForm();
                        resp = textEntry.waitForCommand();
                                
                        System.out.println("r=" + resp);
                        // A response of 0 closes the screen; 2 sends the entered text; any other
                        // value just returns to the chat.
                        if (resp == 0) return 0;
                        String t;
                        if (resp == 2) {
                            String text = textEntry.getText();
                            // Blue text for the message body, back to black afterwards
                            t = ">>" + UiStrings.iSay[AppState.languageIndex] + " " + 
                                        '\uffff' + text +
                                        " " + '\ufffe';
                            logView.addText(t);
                            AppState.logMessage(t);
                            AppState.activityPoller.markActivity();
                            // The message goes to the highlighted marker, which is the one chosen
                            // by the first FIRE press, because UP and DOWN can't move the
                            // selection while it is chosen.
                            AppState.buddyTracker.sendMessage(text, (Marker) menu.selectedItem());
                        }
                        AppState.show(this);
                        repaint();
                    }
                    break;
            }
            AppState.buddyTracker.showStatusIfDue();
            // When the tracker delivers a pending incoming message, the screen is repainted so the
            // log shows it.
            if (AppState.buddyTracker.flushPendingMessage()) {
                width = 0;
                repaint();
            }
            Thread.sleep(100);
        }
    }
}
