/*
 * Caches map tile images keyed by tile position, zoom and map type, and loads missing ones on one
 * low-priority background thread. getImage returns a cached image, or null after queuing the tile.
 * run takes queued tiles in order, skips any cached with an image under a week old, loads and
 * stores the rest, and asks the listener to repaint. loadAll fills the cache from the record
 * store, and store evicts the oldest tiles by timestamp while the cache is above both the
 * configured maximum and minTiles.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class TileLoader implements Runnable {
	private Hashtable cache = new Hashtable(); // <MapTile>
	/**
	 * Eviction floor so the tiles covering the view stay cached; it is 4 until setViewSize runs.
	 */
	private int minTiles;
	/**
	 * FIFO of tiles waiting to load, guarded by its own monitor; enqueue rejects entries equal to
	 * one already waiting.
	 */
	private Vector pending = new Vector(); // <MapTile>
	private int lastRecordId;
	private boolean running = false;
	private static int maxErrors = 20;
	private int errorCount = maxErrors;
	/**
	 * Three placeholder images returned for map type 2 instead of real tiles.
	 */
	private Image[] placeholders = new Image[3];
	public MainCanvas listener = null;
	private int loadCount = 0;

	/**
	 * The loader thread starts immediately, so the queue can be served before any view size is
	 * set.
	 */
	public TileLoader() throws Exception {
		for (int i = 0; i < 3; i++) {
			placeholders[i] = Image.createImage("/icons/raster" + (i + 1) + ".png");
		}
		minTiles = 4;
		start();
	}

	/**
	 * The running flag keeps repeated calls from starting a second loader thread.
	 */
	public final void start() {
		if (!running) {
			Thread threadRunner = new Thread(this);
			threadRunner.setPriority(Thread.MIN_PRIORITY);
			running = true;
			threadRunner.start();
		}
	}

	/**
	 * Covers the visible grid plus one extra tile on each side; for example, with 256-pixel tiles
	 * a 240x320 view gives (0+2)*(1+2)=6.
	 */
	public final void setViewSize(int width, int height) {
		minTiles = (width / TileCoordinate.tileWidth() + 2)
				* (height / TileCoordinate.tileHeight() + 2);
	} // fn setViewSize

	public final void clearListener() {
		listener = null;
	} // clearListener

	/**
	 * Replaces the cache with tiles read from the record store. Before each record it runs the
	 * garbage collector and stops once free memory drops below the maxTiles setting; tiles read so
	 * far are kept. A record that fails to parse also stops the loop, while a failure outside the
	 * loop empties the cache. The store is closed on both paths.
	 */
	public final void loadAll() {
		System.out.println("loadAll MapCache");
		synchronized (cache) {
			RecordStore rs = null;
			try {
				System.out.println("c1");
				cache.clear();
				rs = RecordStore.openRecordStore("gmNavFunPro", true);
				RecordEnumeration re = rs.enumerateRecords(null, null, true);
				while (re.hasNextElement()) {
					try {
						lastRecordId = re.nextRecordId();
						ByteArrayInputStream bais = new ByteArrayInputStream(rs
								.getRecord(lastRecordId));
						DataInputStream dis = new DataInputStream(bais);
						Runtime rt = Runtime.getRuntime();
						rt.gc();
						if (rt.freeMemory() >= AppState.settings.maxTiles) {
							MapTile tile = new MapTile();
							tile.readFrom(dis);
							cache.put(tile.getKey(), tile);
						} else {
							System.out
									.println("Not loading all tiles because out of memory");
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						break;
					}
				} // for each record store record
				rs.closeRecordStore();
				rs = null;
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("c2");
				cache.clear();
			}
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} // synchronized
	} // fn loadAll

	/**
	 * Each removal scans the whole cache for the smallest timestamp and frees its image before
	 * dropping it.
	 */
	private void evictTiles() {
		Runtime rt = Runtime.getRuntime();
		System.out.println("free bytes=" + rt.freeMemory());
		System.out.println("min_number_of_tiles=" + minTiles);
		System.out.println("MyConstants.MYSTORAGE_GENERIC.max_tiles="
				+ AppState.settings.maxTiles);
		while (cache.size() > AppState.settings.maxTiles && (cache.size() > minTiles)) {
			synchronized (cache) {
				Enumeration elements;
				MapTile oldest = (MapTile) (elements = cache.elements()).nextElement();
				while (elements.hasMoreElements()) {
					MapTile e = (MapTile) elements.nextElement();
					if (e.timestamp < oldest.timestamp) {
						oldest = e;
					}
				}
				System.out.println("remove " + oldest);
				oldest.clearImage();
				cache.remove(oldest.getKey());
				System.out.println("images.size=" + cache.size());
			} // synchronized
		} // while greater than max tiles
	} // fn evictTiles

	/**
	 * For a cached tile, the timestamp is refreshed and its image returned when it has an image or
	 * was stored within 7 days (604,800,000 ms); that can be null without queuing anything. An
	 * older entry without an image is removed and requeued, and an uncached tile is queued; both
	 * cases return null.
	 */
	public final Image getImage(int tile_x, int tile_y, int zoom, int tileType) {
		if (tileType == 2) {
			return placeholders[zoom % 3];
		}
		Image found = null;
		TileKey key = new TileKey(tile_x, tile_y, zoom, tileType);
		MapTile tile;
		Object cached = null;
		synchronized (cache) {
			cached = cache.get(key);
		}
		if (cached != null) {
			tile = (MapTile) cached;
			if (tile.getImage() != null
					|| tile.timestamp + 1000 * 60 * 60 * 24 * 7 >= System
							.currentTimeMillis()) {
				tile.timestamp = System.currentTimeMillis();
				return tile.getImage();
			}
			System.out.println("getImage (" + tile_x + "," + tile_y + ","
					+ zoom + " reload");
			synchronized (cache) {
				TileKey deleteKey = tile.getKey();
				System.out.println("c5");
				cache.remove(deleteKey);
			}
			tile = new MapTile(key);
		} else
			tile = new MapTile(key);
		enqueue(tile);
		return found;
	} // fn getImage

	private void enqueue(MapTile tile) {
		synchronized (pending) {
			for (int i = 0; i < pending.size(); i++)
				if (tile.equals(pending.elementAt(i)))
					return;
			pending.addElement(tile);
		}
	} // fn enqueue

	/**
	 * A tile needs loading unless the cache holds it with an image no older than 7 days.
	 */
	private boolean isFresh(MapTile thisTile) {
		Object fromCache = null;
		synchronized (cache) {
			fromCache = cache.get(thisTile.getKey());
		}
		if (fromCache != null) {
			MapTile withImage = (MapTile) fromCache;
			Image found = withImage.getImage();
			// 604800000
			return (found != null && (withImage.timestamp + 1000 * 60 * 60 * 24 * 7) >= System
					.currentTimeMillis());
		} // if cache
		return false;
	} // fn isFresh

	public final void clearQueue() {
		synchronized (pending) {
			pending.removeAllElements();
		}
	} // clearQueue

	/**
	 * Peeking and removing are separate steps, so run reads the head first and then drops index 0.
	 */
	private MapTile peekQueue() {
		MapTile result = null;
		synchronized (pending) {
			if (pending.size() > 0) {
				result = (MapTile) pending.elementAt(0);
			}
		}
		return result;
	} // peekQueue

	private void dequeue() {
		synchronized (pending) {
			if (pending.size() > 0)
				pending.removeElementAt(0);
		}
	} // dequeue

	/**
	 * Eviction runs before the put, and the fresh timestamp makes this tile the last candidate for
	 * eviction.
	 */
	private void store(MapTile tile) {
		evictTiles();
		tile.timestamp = System.currentTimeMillis();
		synchronized (cache) {
			cache.put(tile.getKey(), tile);
		}
	} // store

	/**
	 * Tiles are served only while licensed or within 1,800,000 ms (30 minutes) of startedAt. It
	 * pauses 100 ms after each tile and 300 ms when the queue is empty. The listener is read once
	 * into a local before loading, so clearListener during the load does not affect the repaint.
	 * Exceptions are logged before a 300 ms pause, and any other Throwable ends the loop by
	 * clearing running.
	 */
	public final void run() {
		MapTile thisTile;
		while (running)
			try {
				if (AppState.licensed
						|| System.currentTimeMillis() <= AppState.startedAt
								+ 1800000L) {
					if ((thisTile = peekQueue()) != null) {
						dequeue();
						if (!isFresh(thisTile)) {
							MainCanvas tempList = listener;
							loadCount++;
							thisTile.loadTile();
							store(thisTile);
							if (tempList != null) {
								tempList.repaintIfRunning();
							}
						}
						Thread.sleep(100);
					} else {
						Thread.sleep(300);
					}
				}
			} catch (Throwable t) {
				if (t instanceof Exception) {
					errorCount = errorCount > maxErrors ? 0 : errorCount + 1;
					t.printStackTrace();
					try {
						Thread.sleep(300);
					} catch (Exception ex) {
					}
				} else {
					running = false;
				}
			}
	} 

}
