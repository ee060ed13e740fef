package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BuddyListScreen extends ScreenBase {


    private ScrollList list = null;

    private final Command select = new Command(UiStrings.whereIsThis[App.lang], Command.SCREEN, 1);
    private final Command removeBuddy = new Command(UiStrings.deletePrefix[App.lang], Command.SCREEN, 3);
    private final Command deleteAll = new Command(UiStrings.deleteAll[App.lang], Command.SCREEN, 4);
    private final Command exit = new Command(UiStrings.exit[App.lang], Command.SCREEN, 5);

    public MapItem selected = null;

    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);


    public BuddyListScreen() throws Exception
    {
        setCommandListener(App.commands);

        App.show(this);

    	addCommand(select);
        addCommand(removeBuddy);
        addCommand(deleteAll);
        addCommand(exit);
    }


    private void buildList() {
        int h = font.getHeight() + 4;

        list = new ScrollList(false, screenHeight - h);
        list.setPosition(2, h);

        for( Enumeration e = App.markers.elements(0); e.hasMoreElements(); ) {
            System.out.println("add item");
            ListItem i = (ListItem)e.nextElement();

            i.width = screenWidth - 4;

            list.addItem(i);
        }
    }



    public final int handleEvents() throws Exception {
        Command c;

        repaint();


        for( ;; ) {

            if( list != null )
            {
                c = App.commands.next();
                readKey();
                int ev = toGameAction(lastKey);

                if( App.handleExit(c == exit, this) || App.lifecycle.state == 0 ) {
                    return 0;
                }
                else if( c == select ) {
                    selected = (MapItem)list.selectedItem();

                    return 1;
                }
                else if( c == removeBuddy ) {
                    MapItem m = (MapItem)list.selectedItem();
                    ConfirmDialog d = new ConfirmDialog(UiStrings.deletePrefix[App.lang] + m.getName());
                    if( d.confirm() ) {
                        App.markers.remove(m);
                        App.markers.update();

                        screenWidth = 0;
                        repaint();
                    }

                    App.show(this);
                }
                else if( c == deleteAll )
                {
                    ConfirmDialog d = new ConfirmDialog(UiStrings.areYouSure[App.lang]);
                    if( d.confirm() )
                    {
                        for( Enumeration e = App.markers.elements(0); e.hasMoreElements(); ) {
                            MapItem m = (MapItem)e.nextElement();

                            App.markers.remove(m);
                        }
                        App.markers.update();

                        screenWidth = 0;
                        repaint();
                    }
                    App.show(this);
                }


                if( lastKey == Canvas.KEY_NUM3 )
                {
                    return 1;
                }
                else if( lastKey == Canvas.KEY_NUM9 )
                {
                    return -1;
                }


                if( ev == Canvas.FIRE )
                {
                    selected = (MapItem)list.selectedItem();

                    return 1;
                }

                if( ev == Canvas.UP ) {
                    list.selectPrevious();
                    repaint();
                }
                if( ev == Canvas.DOWN ) {
                    list.selectNext();
                    repaint();
                }



                App.backgroundTask.poll();
                App.backgroundTask.update();
            }

            Thread.sleep(200);
        }
    }


    public final void layout() throws Exception
    {
        System.out.println("w=" + screenWidth + " h=" + screenHeight);

        buildList();
    }


    public final void paintContent(Graphics g) throws Exception
    {
        g.setColor(App.display.getColor(0));
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(App.display.getColor(1));
        g.setFont(font);
        g.drawString(UiStrings.pointsOfInterest[App.lang], 1, 0, Graphics.TOP | Graphics.LEFT);

        list.paint(g);
    }

}
