/*
 * Runs the interactive map screen. layout creates the MapView and sizes the tile loader, ticker
 * and stored map view; until then runLoop only sleeps and repaints. Once the view exists, runLoop
 * polls commands and keys about every 50 ms. It opens help, settings, search and location forms
 * and returns 0, 1 or -1 to its caller. Direction keys pan the map and leave local mode, where the
 * view follows the GPS position; the view comes back to local mode when the centre is reached.
 * Keys 1 and 7 queue zoom steps that apply after a delay, and paintContent previews them as a
 * frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that shows a map and compass and processes keyboard and command events.
 */
public final class MainCanvas extends ScreenBase {
  /**
   * Net pending zoom steps, positive for key 1 and negative for key 7; volatile since
   * paintContent, called by the display, reads it too.
   */
  private volatile int scrollSteps = 0;

  /**
   * Counts loop passes down after the last zoom key; the queued steps apply when it reaches 0.
   */
  private int scrollDelay = 0;

  private int scrollDelayFrames = 20;

  /**
   * refreshBoard runs when frameCounter exceeds this, that is on every 21st pass of runLoop.
   */
  private int repeatDelay = 20;

  private int frameCounter = 0;

  /**
   * 0 when the GPS provider is not ready, 1 when it is ready without a fix, 2 with a fix; passed
   * to world.render.
   */
  private volatile int imageMode;

  /**
   * Rebuilt whenever the selected map item changes, labelled with the item's name or the
   * add-waypoint text; choosing it runs confirmExit like FIRE.
   */
  private Command dynamicCommand = null;
  private final Command onlineCommand = new Command(UiStrings.trackMeTitle[AppState.languageIndex],
      Command.SCREEN, 2);

  private final Command debugCommand = new Command(UiStrings.addBuddy[AppState.languageIndex],
      Command.SCREEN, 3);

  private final Command shopCommand = new Command(UiStrings.find[AppState.languageIndex],
      Command.SCREEN, 4);

  private final Command upgradeCommand = new Command(UiStrings.settings[AppState.languageIndex],
      Command.SCREEN, 6);

  private final Command helpCommand = new Command(UiStrings.help[AppState.languageIndex],
      Command.SCREEN, 9);

  private final Command exitCommand = new Command(UiStrings.exit[AppState.languageIndex],
      Command.SCREEN, 11)

  ;

  /**
   * While true, refreshBoard recentres the view on the current GPS position; a restore point
   * starts with it false.
   */
  private boolean localMode = true;

  private MapView world = null;

  private AppLauncher menuListener;

  // pairs of (hold count, pan speed)
  private int[] zoomThresholds = new int[] { 0, 4, 3, 8, 12, 16 };

  /**
   * Consecutive long-hold pan steps, used by computeSpeed to pick the pan speed.
   */
  private int idleCount;

  /**
   * Set to 20 passes on leaving local mode; automatic return to local mode waits until it counts
   * down to 0.
   */
  private int idleTimer = 0;

  /**
   * After an automatic return to local mode, panning is ignored for 10 passes; any non-direction
   * action clears it.
   */
  private int moveCooldown = 0;

  /**
   * Point to centre on at the first layout, then cleared so later layouts keep the current centre.
   */
  private MapItem restoreState = null;

  private boolean showOverlay = false;

  private boolean running = false;

  /**
   * The order matches the indices of item.getFlags() in handleItemMenu, which also compares
   * choices to these exact String objects by reference.
   */
  private String[] menuLabels = new String[] { UiStrings.setTargetStraight[AppState.languageIndex],
      UiStrings.details[AppState.languageIndex], UiStrings.edit[AppState.languageIndex],
      UiStrings.deletePrefix[AppState.languageIndex], };

  private MapItem selectedItem = null;

  /**
   * The ticker's finished state from the previous pass; a change triggers a full repaint.
   */
  public boolean lastHudVisible = false;

  public MainCanvas(
      AppLauncher listener,
      MapItem restoreAt
      )
  throws Exception {
    super();
    menuListener = listener;
    this.restoreState = restoreAt;
    if (restoreState != null) {
      this.localMode = false;
    }
    setCommandListener(listener);

    addMainCommands();

    AppState.show(this);
  }

  private void addMainCommands()
  throws Exception {
    addCommand(helpCommand);
    addCommand(exitCommand);
    addCommand(upgradeCommand);
    addCommand(shopCommand);
    // The add-buddy command is offered only while the buddy tracker reports a login.
    if (AppState.buddyTracker.loggedIn) {
      addCommand(debugCommand);
    }
    updateCommands();
  }

  private void setLocalMode(boolean mode) {

    // Acts only on a real change; refresh errors are swallowed so the repaint still happens.
    if (mode != this.localMode) {
      this.localMode = mode;
      updateCommands();

      if (!this.localMode) {
        idleTimer = 20;
      } else {
        idleTimer = 0;
      }
      try {
        refreshBoard();
      } catch (Exception ex) {

      }
      repaint();
    }

  }

  private void updateCommands() {

    // The command that returns to local mode is offered only while the view is not following the
    // GPS.
    if (!localMode) {
      addCommand(onlineCommand);
    } else {
      removeCommand(onlineCommand);
    }
  }

  public final void repaintIfRunning() {
    if (running) {
      repaint();
    }
  }

  private static void drawFrame(
      Graphics g,
      int x1,
      int y1,
      int x2,
      int y2) {
    g.setColor(0);
    // Draws a black rectangle and a white one inset by one pixel; x2 and y2 are width and height
    // as drawRect expects.
    g.drawRect(x1, y1, x2, y2);
    g.setColor(0x00ffffff);
    g.drawRect(x1 + 1, y1 + 1, x2 - 2, y2 - 2);
  }

  private void drawZoomedView(
      Graphics g,
      int _scrollSteps)
  throws Exception {

    g.drawImage(world.render(0, imageMode, false, localMode, showOverlay), 0, 0,
        Graphics.LEFT | Graphics.TOP);

    int sf = MathUtil.intPow(2, _scrollSteps + 1);
    // The preview frame is centred and 2/sf of the screen wide and high; with sf=4 and width 240,
    // frameX=60 and frameW=120.
    int frameX = width / 2 - width / sf;
    int frameW = 2 * width / sf;
    drawFrame(g, frameX, height / 2 - height / sf, frameW, 2 * height / sf);
  }

  private void drawZoomedBorders(
      Graphics g,
      int _scrollSteps)
  throws Exception {

    int sf = MathUtil.intPow(2, _scrollSteps + 1);
    int frameX = width / 2 - width / sf;
    int frameW = 2 * width / sf;
    int frameY = height / 2 - height / sf;
    int frameH = 2 * height / sf;

    g.drawImage(world.render(0, imageMode, false, localMode, showOverlay), 0, 0,
        Graphics.LEFT | Graphics.TOP);

    g.setColor(0x00ffffff);

    // Whitens the four strips outside the frame, leaving only the centre of the current image
    // visible inside it.
    g.fillRect(0, 0, width, frameY);
    g.fillRect(0, frameY + frameH, width, height - (frameY + frameH));
    g.fillRect(0, 0, frameX, height);
    g.fillRect(frameX + frameW, 0, width - (frameX + frameW), height);
    drawFrame(g, frameX, frameY, frameW, frameH);
  }
  public static boolean isExpired() {
    // 1800000 ms is 30 minutes after start; 72 * 60 * 60 * 1000 is 259200000 ms since createdAt.
    // Both apply only while AppState.licensed is false.
    if (((!AppState.licensed && System.currentTimeMillis() > AppState.startedAt + 1800000L) || (!AppState.licensed && System
        .currentTimeMillis() - AppState.settings.createdAt > 72 * 60 * 60 * 1000)) ) {
      return true;
    }
    return false;
  }
  /**
   * Run an event runLoop that allows the user to scroll around a map. Return when the user makes a selection.
   * 
   * @return -1 for the 9 key, 1 for the 3 key, and 0 if the user requested Exit
   * @throws Exception
   */
  public final int runLoop()
  throws Exception {
    // Every return path below clears the tile loader listener and this flag, which gates
    // repaintIfRunning.
    running = true;
    repaint();
    AppState.tileLoader.listener = this;
    for (;;) {
      AppState.tileLoader.start();
      if (isExpired()) {
        AppState.tileLoader.clearListener();
        running = false;
        return 0;
      }
      if (world != null) {
        // The signal-lost message appears only on the change from a fix (mode 2) to no fix, not on
        // every pass without one.
        if (!AppState.gps.isProviderReady()) {
          imageMode = 0;
        } else if (AppState.gps.hasFix) {
          imageMode = 2;
        } else {
          if (imageMode == 2) {
            AppState.showMessage(UiStrings.locationSignalLost[AppState.languageIndex]);
          }
          imageMode = 1;
        }
        frameCounter++;
        if (frameCounter > repeatDelay) {
          this.refreshBoard();
          frameCounter = 0;
        }
        Command c = menuListener.takePendingCommand();
        pollKeys();
        // Exit and lifecycle value 0 are checked before any other command, so they end the loop
        // first.
        if (AppState.handleExit(c == exitCommand, this)) {
          AppState.tileLoader.clearListener();
          running = false;
          return 0;
        }
        if (AppState.lifecycle.value == 0) {
          AppState.tileLoader.clearListener();
          running = false;
          return 0;
        }

        if (c == helpCommand) {
          InfoForm hs = new InfoForm(UiStrings.mapKeysHelp[AppState.languageIndex]);
          if (!hs.awaitChoice()) {
            AppState.tileLoader.clearListener();
            running = false;
            return 0;
          }
          AppState.show(this);
        }
        if (c == upgradeCommand) {
          SettingsForm st = new SettingsForm(menuListener);
          if (!st.runDialog()) {
            AppState.tileLoader.clearListener();
            running = false;
            return 0;
          }
          world.resetScale();
          width = 10;
          repaint();
          AppState.show(this);
        }

        // Search results of type 1 or 5 leave local mode and recentre the view on them; the item
        // store is saved only if something was added.
        if (c == shopCommand) {
          MainMenuForm smf = new MainMenuForm(
              world.metersPerPixel * 2.0
              );
          if (!smf.runMenu()) {
            AppState.tileLoader.clearListener();
            running = false;
            return 0;
          }
          Vector items = smf.items;

          for (int i = 0; i < items.size(); ++i) {
            MapItem mi = (MapItem) items.elementAt(i);
            if (mi.getType() == 1 || mi.getType() == 5) {
              setLocalMode(false);
            }
            AppState.items.addPoint(mi);
            if (mi.getType() == 1 || mi.getType() == 5) {
              world.setCenter(mi.getInfo().latitude,
                  mi.getInfo().longitude
                  );
            }
          }
          if (items.size() > 0) {
            AppState.items.save();
          }
          AppState.show(this);
          double r = world.metersPerPixel * 2.0;
          System.out.println("r=" + r + " sf.getRadius=" + smf.radius);
          // Zooms out until the search radius fits: with r=500 and radius 1800 it zooms out twice
          // (r becomes 1000, then 2000).
          while (smf.radius > r) {
            world.zoomOut();
            r *= 2.0;
          }
          repaint();
        }

        if (c == onlineCommand) {
          setLocalMode(true);
        }

        if (c == debugCommand) {
          LocationInputForm as = new LocationInputForm();
          if (!as.runDialog()) {
            AppState.tileLoader.clearListener();
            running = false;
            return 0;
          }
          AppState.show(this);
        }

        if (c != null) {
          if (c == dynamicCommand) {
            if (!confirmExit()) {
              AppState.tileLoader.clearListener();
              running = false;
              return 0;
            }
          }
        }

        MapItem sel;
        // The selection is compared by reference, and the old dynamic command is removed before
        // the new one is added.
        if ((sel = world.getSelected()) != this.selectedItem) {
          selectedItem = sel;
          if (dynamicCommand != null) removeCommand(dynamicCommand);
          dynamicCommand = selectedItem != null ? new Command(selectedItem.getName(), Command.SCREEN,
              1) : new Command(UiStrings.addWaypoint[AppState.languageIndex], Command.SCREEN, 1);

          addCommand(dynamicCommand);
        }

        // Keys 3 and 9 end the loop, returning 1 and -1.
        switch (keyCode) {
        case Canvas.KEY_NUM1:
          scrollForward();
          break;
        case Canvas.KEY_NUM3:
          AppState.tileLoader.clearListener();
          running = false;
          return 1;
        case Canvas.KEY_NUM7:
          scrollBackward();
          break;
        case Canvas.KEY_NUM9:
          AppState.tileLoader.clearListener();
          running = false;
          return -1;
        case Canvas.KEY_NUM2:
          if (AppState.routeOverlay != null) {
            showOverlay = !showOverlay;
          } else {
            // Without a route overlay, key 2 toggles showDashboard between 0 and 1.
            AppState.settings.showDashboard = AppState.settings.showDashboard == 0 ? 1 : 0;
          }
          repaint();
        }
        // Each direction pans by computeSpeed pixels, with keyFlag passed as the long-hold flag,
        // unless moveCooldown is still running.
        int a = getGameAction2(keyCode);
        switch (a) {
        case Canvas.UP:
          if (moveCooldown == 0) {
            setLocalMode(false);
            world.panBy(0,
                -computeSpeed(keyFlag)
                );
            repaint();
          }
          break;
        case Canvas.LEFT:
          if (moveCooldown == 0) {
            setLocalMode(false);
            world.panBy(
                -computeSpeed(keyFlag),
                0
                );
            repaint();
          }
          break;
        case Canvas.RIGHT:
          if (moveCooldown == 0) {
            setLocalMode(false);
            world.panBy(
                computeSpeed(keyFlag),
                0
                );
            repaint();
          }
          break;
        case Canvas.DOWN:
          if (moveCooldown == 0) {
            setLocalMode(false);
            world.panBy(0,
                computeSpeed(keyFlag)
                );
            repaint();
          }
          break;
        case Canvas.FIRE:
          if (!confirmExit()) {
            AppState.tileLoader.clearListener();
            running = false;
            return 0;
          }
          break;
        default:
          moveCooldown = 0;
          break;
        }

        // Back in local mode only when the view reports its centre was hit and idleTimer has run
        // out.
        if (!localMode && world.centerHit && idleTimer == 0) {
          setLocalMode(true);
          moveCooldown = 10;

        }
        if (idleTimer > 0) {
          --idleTimer;
        }
        if (moveCooldown > 0) {
          --moveCooldown;
        }
        AppState.ticker.advance();
        if (AppState.ticker.isFinished()) {
          // Once the ticker is finished, only its bottom strip is repainted; paintContent
          // recognises this clip and paints just the ticker.
          repaint(0, height - Ticker.lineHeight, width, Ticker.lineHeight);
        }

        if (AppState.ticker.isFinished() != lastHudVisible) {
          repaint();
        }
        lastHudVisible = AppState.ticker.isFinished();

        applyPendingScroll();

        AppState.buddyTracker.showStatusIfDue();

        AppState.buddyTracker.flushPendingMessage();
      } else {
        // No MapView exists until layout runs, so this branch only waits and forces a repaint.
        Thread.sleep(500);
        width = 10;
        repaint();
      }

      Thread.sleep(50);
      if (!AppState.licensed && System.currentTimeMillis() > AppState.startedAt + 1800000L) {
        AppState.tileLoader.clearListener();
        running = false;
        return 0;
      }

      // 864000000 ms is 10 days since createdAt; this check and the 30-minute one apply only while
      // unlicensed.
      if (!AppState.licensed && System.currentTimeMillis() - AppState.settings.createdAt > 864000000) {
        AppState.tileLoader.clearListener();
        running = false;
        return 0;
      }
    }

  }

  private void applyPendingScroll()
  throws Exception {
    // Two presses of key 1 make scrollSteps 2; 20 passes after the last press, zoomIn runs twice
    // and the count resets.
    if (scrollDelay > 0) {
      --scrollDelay;
      if (scrollDelay == 0) {
        if (scrollSteps > 0) {
          for (int i = 0; i < scrollSteps; ++i) {
            world.zoomIn();
          }
        } else {
          for (int i = 0; i < -scrollSteps; ++i) {
            world.zoomOut();
          }
        }
        scrollSteps = 0;
        repaint();
      }
    }
  }

  private void scrollForward() {
    // The delay restarts on every press, even when isZoomValid rejects the extra step.
    scrollDelay = scrollDelayFrames;
    if (world.isZoomValid(scrollSteps + 1)) {
      ++scrollSteps;
      repaint();
    }
  }

  private void scrollBackward() {
    scrollDelay = scrollDelayFrames;
    if (world.isZoomValid(scrollSteps - 1)) {
      --scrollSteps;
      repaint();
    }
  }

  /**
   * With pairs (0,4), (3,8), (12,16): idleCount 1 to 3 gives 4, 4 to 12 gives 8, and above 12
   * gives 16. Without a long hold the speed is 1 and the count resets.
   */
  private int computeSpeed(boolean longHold) {
    int r = 1;
    if (longHold) {
      ++idleCount;
      for (int i = 0; i < zoomThresholds.length; i += 2) {
        if (idleCount > zoomThresholds[i]) {
          r = zoomThresholds[i + 1];
        }
      }
    } else {
      idleCount = 0;
    }
    return r;
  }

  private void refreshBoard()
  throws Exception {
    // Returns at once before layout has created the view.
    if (world == null) {
      return;
    }
    world.refreshOverlay();

    if (localMode) {
      GeoPoint mp = AppState.gps.getCurrentPosition();
      if (mp != null) {
        world.setCenter(
            mp.latitude,
            mp.longitude
            );

      }
    }
    repaint();
  }

  public final void layout() {
    try {
      // Any Throwable here is only printed, so world may stay null and runLoop keeps waiting.
      AppState.tileLoader.setViewSize(
          width,
          height
          );
      AppState.ticker.width = width;
      AppState.ticker.setPosition(0, height - Ticker.lineHeight);

      AppState.settings.mapView.setViewSize(
          width,
          height
          );

      world = new MapView(width, height);
      if (restoreState != null) {
        world.setCenter(restoreState.getInfo().latitude,
            restoreState.getInfo().longitude
            );
        restoreState = null;
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public final void paintContent(Graphics g) {
    try {
      // While a zoom is pending, the frame preview and scale bar replace the normal map and
      // ticker.
      if (scrollSteps != 0) {
        if (scrollSteps > 0) {
          drawZoomedView(g, scrollSteps);
        } else {
          drawZoomedBorders(g, -scrollSteps);
        }
        world.drawScaleBar(0, g, scrollSteps);
        return;
      }

      // Reserves the ticker's line height in the rendered map while the ticker is finished.
      int hullOffset = AppState.ticker.isFinished() ? Ticker.lineHeight : 0;

      if (g.getClipY() >= height - Ticker.lineHeight && AppState.ticker.isFinished()) {
        AppState.ticker.paint(g);
        return;
      }

      g.drawImage(world.render(hullOffset, imageMode, true, localMode, showOverlay), 0, 0,
          Graphics.LEFT | Graphics.TOP);
      world.paintCompass(g);
      if (AppState.ticker.isFinished()) {
        AppState.ticker.paint(g);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Returns true when there is no view. A selected item opens the item menu. With nothing
   * selected, the route summary shows in local mode when a route exists; otherwise a point of
   * interest is added.
   */
  private boolean confirmExit() throws Exception {
    if (world == null) {
      return true;
    }
    // Returns false when adding a point of interest or the item menu reports exit.
    boolean retStatus = true;
    if (world.getSelected() != null) {
      retStatus = handleItemMenu(world.getSelected());
    } else {
      if (AppState.routeOverlay != null && localMode) {
        AppState.routeOverlay.showSummary();
      } else {
        retStatus = MapView.addPoi();
        if (!retStatus)
          return retStatus;
      }
      AppState.show(this);
    }
    return retStatus;
  }

  /**
   * Present a list of ways to modify the given item to the user.
   * 
   * @param item
   *        item to display a menu for
   * @return false if the user chose to exit
   * @throws Exception
   */
  private boolean handleItemMenu(
      MapItem item)
  throws Exception {
    // Flag 0 gives a single "no target" option if the item is already the selection; otherwise it
    // gives two options, straight target and directions.
    Vector options = new Vector();
    for (int i = 0; i < menuLabels.length; ++i) {
      if (item.getFlags()[i]) {
        if (i == 0) {
          if (world.getSelection() == item) {
            options.addElement(UiStrings.noTarget[AppState.languageIndex]);
          } else {
            options.addElement(menuLabels[i]);
            options.addElement(UiStrings.setTargetDirections[AppState.languageIndex]);
          }
        } else {
          options.addElement(menuLabels[i]);
        }
      }
    }
    ChoiceScreen choice = new ChoiceScreen(item.getName(), options);
    int result;
    if ((result = choice.showAndPick()) == 0) {
      return false;
    }
    if (result == 2) {
      // Reference comparison works only because the options hold these very String objects from
      // UiStrings and menuLabels.
      if (choice.getSelected() == UiStrings.noTarget[AppState.languageIndex]) {
        world.select(null, 1);
      }
      if (choice.getSelected() == UiStrings.setTargetDirections[AppState.languageIndex]) {
        world.select(item, 2);
        setLocalMode(true);
      }
      if (choice.getSelected() == menuLabels[0]) {
        world.select(item, 1);
        setLocalMode(true);
      }

      if (choice.getSelected() == menuLabels[1]) {
        item.reset();

      }

      if (choice.getSelected() == menuLabels[3]) {
        ConfirmDialog cd = new ConfirmDialog(UiStrings.deletePrefix[AppState.languageIndex]
                                                                    + item.getName());
        if (cd.confirm()) {
          // Markers are also removed from the buddy tracker before the item leaves the store.
          if (item instanceof Marker) {
            Marker flg = (Marker) item;
            AppState.buddyTracker.removeBuddy(flg);

          }
          AppState.items.removePoint(item);
        }
      }
    }
    AppState.show(this);
    return true;
  }
}
