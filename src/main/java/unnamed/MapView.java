/*
 * Renders the whole map screen into one offscreen image that render returns. It paints tile
 * images, the recorded track, the user's own marker, item markers, status icons, the scale bar,
 * the coordinate and info panels, and the centre pencil icon. zoomIn and zoomOut change the shared
 * zoom level and view centre in AppState.settings, then shift each visible item's tile coordinate
 * by one level. Every third consecutive zoom-in does a full recompute instead. Marker drawing
 * records the item nearest the screen centre for getSelected, while select sets the target used by
 * the info panel and the route overlay.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {
	private int width;
	private int height;
	/**
	 * Offscreen image that every draw method paints into and render returns; it is created once at
	 * the constructor's size, so width and height must keep matching it.
	 */
	private Image buffer;

	private final static Font fnt = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Item found within 10 pixels of the screen centre by the last drawMarkers pass, or null;
	 * written and read only while holding lock.
	 */
	private MapItem selected = null;
	private Object lock = new Object();
	private Marker overlay;
	public Format info = new Format();
	public Image pencilIcon;
	public Image pencilIconSelected;
	/**
	 * Counts incremental zoom-in shifts since the last full reload; zoomOutStep decrements it, and
	 * zoomInStep resets it to zero if it went negative.
	 */
	private int pendingZoomSteps = 0;
	/**
	 * True when the own-position marker fell near the screen centre in the last drawOwnMarker
	 * call; that write happens under this object's monitor.
	 */
	public boolean centerHit = false;
	/**
	 * Set by drawInfoBox and cleared early in each render, so paintCompass draws the arrow only
	 * over a frame that actually showed the info box.
	 */
	private boolean infoShown = false;
	/**
	 * scaleZoom and scaleTileY remember which zoom and tile row the cached scaleLabel and
	 * scaleBarWidth were computed for; -1 forces a recompute.
	 */
	private int scaleZoom = -1;
	private int scaleTileY = -1;
	private String scaleLabel = "";
	private int scaleBarWidth = 1;
    /**
     * Holds the rounded distance shown on the last computed scale bar; drawScaleBar scales it by
     * powers of two to preview other zoom levels.
     */
    public double metersPerPixel = 1.0;

	/**
	 * Setup order matters: the own-position marker is built from the current GPS fix first, then
	 * reloadAll computes tile coordinates for every item and that marker at the stored zoom, and
	 * the track log is set to the same zoom.
	 */
	public MapView(int in_width, int in_height) throws Exception {
		this.width = in_width;
		this.height = in_height;
		buffer = Image.createImage(width, height);
		
		overlay = new Marker(
				AppState.settings.email, AppState.settings.userName, AppState.gps.getCurrentPosition(),
				AppState.settings.zoomLevel);
		reloadAll();
		AppState.trackLog.setZoom(AppState.settings.zoomLevel);
		info.target = AppState.selectedItem;
		pencilIcon = Image.createImage("/icons/pencil.png");
		pencilIconSelected = Image.createImage("/icons/pencil2.png");
	}

	/**
	 * Reads both arrow coordinates inside one block synchronized on info so they form a matching
	 * pair; -1 means no arrow position is set.
	 */
	public final void paintCompass(Graphics g) {
		int cx = -1;
		int cy = -1;
		synchronized(info) {
			cx = info.arrowX;
			cy = info.arrowY;
		}
		if ((cx != -1) && infoShown) {
			System.out.println("compass_x="+cx);
			g.drawImage(AppState.compassIcon, cx, cy, Graphics.VCENTER | Graphics.HCENTER);
		}
	}
	
	public final void refreshOverlay() throws Exception {
		overlay.setPosition(AppState.gps.getCurrentPosition(), AppState.settings.zoomLevel);
	}

	/**
	 * Full recompute of every item's and the own marker's tile coordinate for the current zoom,
	 * holding the items monitor while iterating.
	 */
	private void reloadAll() throws Exception {
		synchronized (AppState.items) {
			for (Enumeration ei = AppState.items.elements(); ei.hasMoreElements();) {
				MapItem e = (MapItem) ei.nextElement();
				e.setState(AppState.settings.zoomLevel);
			}
		}
		overlay.setState(AppState.settings.zoomLevel);
	}

	/**
	 * Example trace from zero: the first call sets the count to 1 and the second to 2, and both
	 * shift visible items in place. The third call reaches 3, resets to 0 and calls reloadAll, so
	 * invisible items also get fresh coordinates.
	 */
	private void zoomInStep() throws Exception {
		if (pendingZoomSteps < 0) {
			pendingZoomSteps = 0;
		}
		pendingZoomSteps++;
		if (pendingZoomSteps > 2) {
			pendingZoomSteps = 0;
			reloadAll();
			System.out.println("Complete update");
			return;
		}
		synchronized (AppState.items) {
			for (Enumeration ei = AppState.items.elements(); ei.hasMoreElements();) {
				MapItem e = (MapItem) ei.nextElement();
				if (e.isVisible()) {
					e.getBounds().zoomIn();
				}
			}
		}
		if (overlay.isVisible()) {
			overlay.fix.zoomIn();
		}
	}

	/**
	 * Shifts only visible items and the own marker; unlike zoomInStep it never falls back to
	 * reloadAll.
	 */
	private void zoomOutStep() throws Exception {
		pendingZoomSteps--;
		synchronized (AppState.items) {
			for (Enumeration ei = AppState.items.elements(); ei.hasMoreElements();) {
				MapItem e = (MapItem) ei.nextElement();
				if (e.isVisible()) {
					e.getBounds().zoomOut();
				}
			}
		}
		if (overlay.isVisible()) {
			overlay.fix.zoomOut();
		}
	}

	/**
	 * Replaces the shared view centre with a new one at the current zoom, sized to this view.
	 */
	public final void setCenter(double lat, double longi) throws Exception {
		AppState.settings.mapView = new TileCenter(lat, longi, AppState.settings.zoomLevel, width,
				height);
	}

	public static void panBy(int dx, int dy) {
		AppState.settings.mapView.scroll(dx, dy);
	} // fn panBy

	/**
	 * Checks that the shifted zoom stays within 1..20; for example, level 19 with delta 2 gives
	 * 21, which returns false.
	 */
	public static boolean isZoomValid(int zoomDelta) {
		int zoom = AppState.settings.zoomLevel + zoomDelta;
		return (zoom >= 1) && (zoom <= 20);
	}

	public final int zoomIn() throws Exception {
		// The level is incremented before the centre, the items and the track log are updated, so
		// each of them works from the new zoom; at 20 nothing changes and the current level is
		// returned.
		if (AppState.settings.zoomLevel < 20) {
			System.out.println("zoom in");
			AppState.settings.zoomLevel++;
			AppState.settings.mapView.zoomIn();
			zoomInStep();
			AppState.trackLog.reloadTiles();
		}
		return AppState.settings.zoomLevel;
	} // fn zoomIn

	public final int zoomOut() throws Exception {
		// Mirrors zoomIn with a floor of 1; the track log refreshes its images instead of
		// reloading tiles.
		if (AppState.settings.zoomLevel > 1) {
			System.out.println("zoom out");
			AppState.settings.zoomLevel--;
			AppState.settings.mapView.zoomOut();
			zoomOutStep();
			AppState.trackLog.refreshImages();
		}
		return AppState.settings.zoomLevel;
	} // fn zoomOut

	/**
	 * An existing route overlay takes the info area unless hideRoute is set; otherwise the compass
	 * and speed box is drawn.
	 */
	private void drawInfo(boolean hideRoute) {
		if ((AppState.routeOverlay != null) && !hideRoute) {
			AppState.routeOverlay.draw(buffer.getGraphics(), 0, 0);
		} else {
			drawInfoBox();
		}
	}

	/**
	 * Layout: the compass image sits top-left inside a 1-pixel frame, speed and bearing are
	 * stacked to its right, and a target-distance row goes below when a target is set. For
	 * example, a 40-pixel compass gives frameSize 42, so the text panels start at x=44. infoShown
	 * is set even when there is no compass image.
	 */
	private void drawInfoBox() {
		infoShown = true;
		Graphics g = buffer.getGraphics();
		g.setColor(0x759b);
		g.setFont(fnt);
		if (info.compassImage == null) {
			return;
		}
		int frameSize = info.compassImage.getWidth() + 2;
		AppState.fillPanel(g, 0, 0, frameSize, frameSize);
		g.drawImage(info.compassImage, 1, 1, Graphics.TOP | Graphics.LEFT);
		// The panel width comes from the speed text alone plus 4 pixels of padding.
		int panelWidth = 4 + fnt.stringWidth(info.speedText);
		AppState.fillPanel(g, frameSize + 2, 0, panelWidth, fnt
				.getHeight() * 2);
		g.setColor(0xffffff);
		g.drawString(info.speedText, frameSize + 4, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString(info.bearingText, frameSize + 4, fnt.getHeight(), Graphics.TOP
				| Graphics.LEFT);
		// Places the degree sign one pixel past the end of the bearing text on the second row.
		AppState
				.drawDegreeSign(g, frameSize + 5
						+ fnt.stringWidth(info.bearingText), fnt.getHeight() + 1);
		if (info.target != null) {
			int y2 = fnt.getHeight() * 2 + 3;
			// The row is wide enough for the distance text, the compass icon and 6 pixels of
			// padding; the icon is right-aligned inside it.
			panelWidth = 6 + fnt.stringWidth(info.targetDistance) + AppState.compassIcon.getWidth();
			g.setColor(0x759b);
			AppState.fillPanel(g, frameSize + 2, y2, panelWidth, fnt.getHeight());
			g.setColor(0xffffff);
			g.drawString(info.targetDistance, frameSize + 4, y2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(AppState.compassIcon, frameSize + panelWidth - AppState.compassIcon.getWidth(),
					y2 + fnt.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
		}
	} // fn drawInfoBox

	/**
	 * Here y is a distance from the bottom edge, and the box grows upward from it. With height
	 * 320, y=20, font height 12 and both rows enabled, boxHeight is 36 and the box top is
	 * 320-20-36=264.
	 */
	private void drawCoordinates(Format info, int y) {
		Graphics g = buffer.getGraphics();
		int boxHeight = 0;
		// The panel width is fixed by a template coordinate string, so the box does not change
		// size as the values change.
		int textWidth = fnt.stringWidth("N 000 00.000  ") + 4;
		if (AppState.settings.dashboardAltitude) {
			boxHeight += fnt.getHeight();
		}
		if (AppState.settings.dashboardCoordinates) {
			boxHeight += fnt.getHeight() * 2;
		}
		g.setColor(0x759b);
		y = height - y - boxHeight;
		AppState.fillPanel(g, width - textWidth - 4, y, textWidth + 4,
				boxHeight);
		g.setColor(0xffffff);
		g.setFont(fnt);
		if (AppState.settings.dashboardAltitude) {
			g.drawString(info.altitudeText, width - textWidth + 2, y, Graphics.TOP
					| Graphics.LEFT);
			y += fnt.getHeight();
		}
		if (AppState.settings.dashboardCoordinates) {
			g.drawString(info.latText, width - textWidth + 2, y, Graphics.TOP
					| Graphics.LEFT);
			AppState.drawDegreeSign(g, info.lonWidth + width - textWidth
					+ 2, y + 1);
			y += fnt.getHeight();
			g.drawString(info.lonText, width - textWidth + 2, y, Graphics.TOP
					| Graphics.LEFT);
			AppState.drawDegreeSign(g, info.latWidth + width - textWidth
					+ 2, y + 1);
		}
	} // fn drawCoordinates

	/**
	 * Clears the tile loader's queue first, so only tiles requested by this pass get loaded. Each
	 * missing tile is queued by getImage, which returns null, and the loading image is drawn in
	 * its place. The loops stop at the screen edge or after as many tiles as the zoom level has
	 * across or down.
	 */
	private void drawTiles() {
		// render tiles into offscreen buffer
		Graphics g = buffer.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		int iy = 0;
		int ix = 0;
		int tile_y = AppState.settings.mapView.topTiles;
		int tile_x = AppState.settings.mapView.leftTiles;
		iy = AppState.settings.mapView.startOffsetY;
		int ty = TileCoordinate.tilesDown(AppState.settings.zoomLevel);
		int tx = TileCoordinate.tilesAcross(AppState.settings.zoomLevel);

		AppState.tileLoader.clearQueue();
		for (; iy < height && tile_y < AppState.settings.mapView.topTiles + ty; iy += TileCoordinate.tileHeight(), tile_y++) {
			tile_x = AppState.settings.mapView.leftTiles;
			ix = AppState.settings.mapView.startOffsetX;
			for (; ix < width && tile_x < AppState.settings.mapView.leftTiles + tx; ix += TileCoordinate.tileWidth(), tile_x++) {
				Image img = AppState.tileLoader.getImage(tile_x, tile_y, AppState.settings.zoomLevel, AppState.settings.mapType);
				if (img == null) {
					img = MapTile.getLoadingImage();
				}
				g.drawImage(img, ix, iy, Graphics.TOP | Graphics.LEFT);
			}
		}
	} // fn drawTiles

	public final MapItem getSelected() {
		synchronized (lock) {
			return selected;
		}
	}

	/**
	 * Screen position is the start offset, plus the tile difference times the tile size, plus the
	 * offset within the tile. With 256-pixel tiles, startOffsetX -100, an item one tile right of
	 * leftTiles and xWithinTile 30, dx is 186. Only items strictly inside the screen are drawn. If
	 * several are near the centre, the last one iterated wins, and its details are drawn top-left
	 * unless hideDetails is set.
	 */
	private boolean drawMarkers(boolean hideDetails) {
		MapItem newSelected = null;
		Graphics g = buffer.getGraphics();
		int iy = AppState.settings.mapView.startOffsetY;
		int tile_y = AppState.settings.mapView.topTiles;
		int ix = AppState.settings.mapView.startOffsetX;
		int tile_x = AppState.settings.mapView.leftTiles;
		synchronized (AppState.items) {
			for (Enumeration ei = AppState.items.elements(); ei.hasMoreElements();) {
				MapItem itm = (MapItem) ei.nextElement();
				if (itm.isVisible()) {
					TileCoordinate v = itm.getBounds();
					int dx = ix
							+ (v.tileX - tile_x) * TileCoordinate.tileWidth()
							+ v.xWithinTile;
					int dy = iy
							+ (v.tileY - tile_y) * TileCoordinate.tileHeight()
							+ v.yWithinTile;
					if (dx > 0 && dx < width && dy > 0 && dy < height) {
						itm.drawHighlighted(g, dx, dy, true);
						if (itm == info.target) {
							g.drawImage(AppState.selectionIcon, dx + 6, dy - 6, Graphics.VCENTER | Graphics.HCENTER);
						}
						if (isNearCenter(dx, dy)) {
							newSelected = itm;
						}
					} // if item within view
				} // if item should be drawn
			} // for each item
		}
		boolean detailsDrawn = false;
		if (newSelected != null && !hideDetails) {
			// The details width leaves room for the GPS icon at the right edge plus an 8-pixel
			// margin.
			newSelected.drawAt(g, 0, 0, width-AppState.gpsFixIcon.getWidth()-8);
			detailsDrawn = true;
		}

		synchronized (lock) {
			selected = newSelected;
		}
		return detailsDrawn;
	}

	/**
	 * Uses the same position formula as drawMarkers on the own marker's fix and draws nothing
	 * while no position is known; centerHit is still republished each call.
	 */
	private boolean drawOwnMarker() {
		boolean newCenter = false;
		Graphics g = buffer.getGraphics();
		if (overlay.position != null) {
			int iy = AppState.settings.mapView.startOffsetY;
			int tile_y = AppState.settings.mapView.topTiles;
			int ix = AppState.settings.mapView.startOffsetX;
			int tile_x = AppState.settings.mapView.leftTiles;
			TileCoordinate v = overlay.fix;
			int dx = ix + (v.tileX - tile_x) * TileCoordinate.tileWidth() + v.xWithinTile;
			int dy = iy + (v.tileY - tile_y) * TileCoordinate.tileHeight() + v.yWithinTile;
			g.drawImage(overlay.getIcon(), dx, dy, Graphics.VCENTER | Graphics.HCENTER);
			if (isNearCenter(dx, dy)) {
				newCenter = true;
			}
		} // if valid position
		synchronized (this) {
			centerHit = newCenter;
		}
		return false;
	}

	/**
	 * Mode 0 draws nothing, mode 1 the no-fix icon and any other value the fix icon, right-aligned
	 * at y; it returns the next free y, 2 pixels below the icon.
	 */
	private int drawTopBar(int mode, int y) {
		if (mode == 0) {
			return y;
		}
		Image icon = mode == 1 ? AppState.gpsNoFixIcon : AppState.gpsFixIcon;
		Graphics g = buffer.getGraphics();
		g.drawImage(icon, width, y, Graphics.RIGHT | Graphics.TOP);
		return y + icon.getHeight() + 2;
	}

	private int drawBottomBar(int y) {
		Graphics g = buffer.getGraphics();
		// Shows the waiting icon only while the buddy tracker is logged in and its last record
		// status is empty.
		Image icon = AppState.buddyTracker.loggedIn && AppState.buddyTracker.getLastRecordStatus().equals("") ?
				AppState.waitingIcon : AppState.sourceIcon;
		g.drawImage(icon, width, y, Graphics.RIGHT | Graphics.TOP);
		return y + icon.getHeight() + 2;
	}
	
	// selects an item; icon 2 builds a route overlay to it, icon 1 or no item clears the route
	public final void select(MapItem selectedItem, int clickedIcon) {
		if (clickedIcon == 2 && selectedItem != null) {
			try {
				AppState.routeOverlay = new RouteOverlay(width-AppState.gpsFixIcon.getWidth()-8,
						selectedItem.getInfo());
			} catch (Exception ex) {
				AppState.showError("Error setting up google directions "+ex.getMessage());
				ex.printStackTrace();
			}

		}
		// This also clears the route when icon 2 is clicked with no item, because the null check
		// comes first.
		if (selectedItem == null || clickedIcon == 1) {
			AppState.routeOverlay = null;
		}
		AppState.selectedItem = selectedItem;
		info.target = selectedItem;
	}
	
	/**
	 * Returns the info-panel target set by select, not the centre item reported by getSelected.
	 */
	public final MapItem getSelection() {
		return info.target;
	}

	/**
	 * Paint order matters: tiles, own marker, markers, bars, scale, coordinates, info panel,
	 * pencil. showCenter hides the own marker and the top item details.
	 */
	public final Image render(int bottomMargin, int iconToDraw, boolean showScale,
			boolean showCenter, boolean hide) throws Exception {
		drawTiles();
		int y_menu = 0;
		// The track is painted only when a track id is set, before any marker, so markers cover
		// it.
		if (!AppState.settings.trackId.equals("")) {
			AppState.trackLog.drawTrack(buffer.getGraphics(), width, height);
		}
		boolean centerHit = false;
		if (!showCenter) {
			centerHit = drawOwnMarker();
		}
		// showCenter doubles as hideDetails, so centre mode never shows item details.
		boolean markerInfo = drawMarkers(showCenter);
		y_menu = drawTopBar(iconToDraw, y_menu);
		drawBottomBar(y_menu);
		if (showScale && AppState.settings.dashboardScale && AppState.settings.showDashboard == 1) {
			drawScaleBar(bottomMargin, buffer.getGraphics(), 0);
		}
		// info is refreshed before the coordinate panel reads its text fields.
		info.update(false);
		if ((AppState.settings.dashboardCoordinates || AppState.settings.dashboardAltitude) && AppState.settings.showDashboard == 1)
			drawCoordinates(info, bottomMargin);

		infoShown = false;
		// The info panel is drawn only when no item details or own-marker centre hit occupy the
		// top-left area. Clearing selected here makes getSelected return null whenever the panel
		// is shown.
		if ((AppState.routeOverlay != null
				|| (AppState.settings.dashboardCompass && AppState.settings.showDashboard == 1))
				&& !markerInfo && !centerHit) {
			drawInfo(hide);
			synchronized (lock) {
				selected = null;
			}
		}
		if (showCenter) {
			Graphics g = buffer.getGraphics();
			g.drawImage(pencilIconSelected, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			// The normal pencil is anchored by its bottom-left corner at the screen centre, while
			// the selected variant is centred.
			buffer.getGraphics().drawImage(pencilIcon, width/2, height/2, Graphics.BOTTOM
				| Graphics.LEFT);
		}
    	return buffer;
	} // fn render

	/**
	 * Converts the current view centre to longitude and latitude and builds a default name from
	 * the count of existing PoiMarker items plus one; with three such markers it gets suffix 4.
	 * The new waypoint is added, saved and given tile coordinates only when the edit screen
	 * returns true and produced one.
	 */
	public static boolean addPoi() throws Exception {
		double lng = TileCoordinate.tileToLongitude(AppState.settings.mapView.tileX,
				AppState.settings.mapView.offsetX, AppState.settings.zoomLevel);
		double lat = TileCoordinate.tileToLatitude(AppState.settings.mapView.tileY,
				AppState.settings.mapView.offsetY, AppState.settings.zoomLevel);
		int i = 1;
		synchronized (AppState.items) {
			for (Enumeration ei = AppState.items.elements(); ei.hasMoreElements();) {
				MapItem e = (MapItem) ei.nextElement();
				if (e instanceof PoiMarker) {
					i++;
				}
			}
		}
		String name = UiStrings.waypointPrefix[AppState.languageIndex] + i;
		EditScreen screen = new EditScreen(lng, lat, name);
		boolean result = screen.runLoop();
		if (result) {
			if (screen.waypoint != null) {
				AppState.items.addPoint(screen.waypoint);
				AppState.items.save();
				screen.waypoint.setState(AppState.settings.zoomLevel);
			}
		}
		return result;
	} // fn addPoi

	/**
	 * Draws a horizontal bar with 3-pixel upward ticks at both ends and the label just above its
	 * left end.
	 */
	private static void drawLabel(Graphics g, int x, int y, int width,
			String label) {
		g.drawLine(x, y, x + width, y);
		g.drawLine(x, y, x, y - 3);
		g.drawLine(x + width, y, x + width, y - 3);
		g.drawString(label, x, y - 4, Graphics.BOTTOM | Graphics.LEFT);
	} // fn drawLabel

	/**
	 * Draws a white copy one pixel right and down, then the black copy, so the label stays
	 * readable over any tile.
	 */
	private void drawScaleLabel(int bottomMargin, Graphics g, int width,
			String label) {
		g.setColor(0xffffff);
		drawLabel(g, 4, this.height - 3 - bottomMargin, width, label);
		g.setColor(0x0);
		drawLabel(g, 3, this.height - 4 - bottomMargin, width, label);
	} // fn drawScaleLabel

	/**
	 * -1 never equals a valid zoom, so the next drawScaleBar call with delta 0 recomputes.
	 */
	public final void resetScale() {
		scaleZoom = -1;
	}

	/**
	 * With delta 0 the cached bar is reused and recomputed only when the tile row or zoom changed.
	 * A nonzero delta previews another zoom level by halving metersPerPixel per zoom-in step or
	 * doubling it per zoom-out step, keeping the bar width. For example, 2 with delta 1 gives the
	 * label 1.0 plus the unit.
	 */
	public final void drawScaleBar(int bottomMargin, Graphics g, int zoomDelta) throws Exception {
		int sw = scaleBarWidth;
		String label = scaleLabel;
		if (zoomDelta != 0) {
			double dist = metersPerPixel;
			String unitLabel = UiStrings.km[AppState.languageIndex];
			if (AppState.settings.distanceUnit == 1) {
				unitLabel = UiStrings.mi[AppState.languageIndex];
			}
			if (zoomDelta > 0) {
				dist /= MathUtil.pow(2.0, zoomDelta);
			} else if (zoomDelta < 0) {
				dist *= MathUtil.pow(2.0, -zoomDelta);
			}
			sw = scaleBarWidth;
			label = dist + " " + unitLabel;
		} else {
			if (AppState.settings.mapView.tileY != scaleTileY || AppState.settings.zoomLevel != scaleZoom) {
				scaleTileY = AppState.settings.mapView.tileY;
				scaleZoom = AppState.settings.zoomLevel;
				// Equator length = 40075 km
				// distPerPixel = 40075*cos(lat)/pow(2,x+z)
				label = UiStrings.km[AppState.languageIndex];
				double lat = TileCoordinate.tileToLatitude(scaleTileY,
						TileCoordinate.tileHeight() / 2, scaleZoom);
				// Worked example: at latitude 0, zoom 1 and 256-pixel tiles this gives
				// 40075/(2*256), about 78.3 km per pixel.
				double distPerPixel = 40075 * Math.abs(Math.cos(lat / 180 * Math.PI))
						/ (MathUtil.pow(2.0, (scaleZoom + zoomDelta)) * TileCoordinate.tileWidth());
				if (AppState.settings.distanceUnit == 1) {
					distPerPixel /= 1.609344;
					label = UiStrings.mi[AppState.languageIndex];
				}
				double dist = distPerPixel;
				// The target is half the screen width, for example 120 pixels at 0.5 km per pixel
				// is 60 km. That rounds to 50, so the bar is drawn 100 pixels wide.
				dist *= (width / 2);
				double displayDist = roundScale(dist);
				sw = (int) (displayDist / distPerPixel);
				label = displayDist + " " + label;
				scaleBarWidth = sw;
				scaleLabel = label;

        metersPerPixel = displayDist;

			}
		}
		drawScaleLabel(bottomMargin, g, sw, label);
	} // fn drawScaleBar

	/**
	 * Picks the largest of 1, 2 or 5 times a power of ten that does not exceed dist. For example,
	 * 60 gives power 10 and 50<=60, so the result is 50. For 17, 20 is too large, so the result is
	 * 10.
	 */
	private static double roundScale(double dist) throws Exception {
		double power = MathUtil.pow(10.0, (int) Math.floor(MathUtil.log10(dist)));
		double fiveTimes = 5.0 * power;
		double twoTimes = 2.0 * power;
		double displayDist = power;
		if (fiveTimes <= dist)
			displayDist = fiveTimes;
		else if (twoTimes <= dist)
			displayDist = twoTimes;
		return displayDist;
	}

	/**
	 * Inclusive 21-by-21 pixel box around the screen centre.
	 */
	private boolean isNearCenter(int x, int y) {
		return x >= (width / 2 - 10) && x <= (width / 2 + 10)
				&& y >= (height / 2 - 10) && y <= (height / 2 + 10);
	}

} // class MapView
