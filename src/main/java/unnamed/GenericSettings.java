package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Settings kept in the record store "NavFunProgeneric".
 */
public final class GenericSettings extends PersistentRecord
{
	public TileCenter mapView;
	public int zoomLevel;
	public int originIndex;
	public int destinationIndex;
	public String originName;
	public String destinationName;
	public volatile int updateCounter;
	public int routeMode;
	public boolean voiceEnabled;
	public boolean vibrateEnabled;
	public boolean autoRotate;
	public boolean nightMode;
	public String languageCode;
	public String serverUrl;
	public String userName;
	public String password;
	public String email;
	public String phone;
	public int searchRadius;
	public String notes;
	public int maxResults;
	public int colorScheme;
	public int cacheLimit;
	public int mapTypeIndex;
	public int fontSize = 12;
	public int sortOrder;
	public String lastQuery;
	public String lastSource;
	public long createdAt;

	public GenericSettings()
	{
		super("NavFunProgeneric");
	}

	/**
	 * Field order must match writeTo exactly. A record too short for this layout throws
	 * EOFException, and load then falls back to resetDefaults.
	 */
	public final void readFrom(DataInputStream in)
			throws Exception {
		this.zoomLevel = in.readInt();
		// The 10, 10 arguments match those in resetDefaults, so loaded and default views are built
		// alike.
		this.mapView = new TileCenter(in, 10, 10);
		this.originIndex = in.readInt();
		this.destinationIndex = in.readInt();
		this.originName = in.readUTF();
		this.destinationName = in.readUTF();
		this.updateCounter = in.readInt();
		this.routeMode = in.readInt();
		this.voiceEnabled = in.readBoolean();
		this.vibrateEnabled = in.readBoolean();
		this.autoRotate = in.readBoolean();
		this.nightMode = in.readBoolean();
		this.languageCode = in.readUTF();
		this.serverUrl = in.readUTF();
		this.userName = in.readUTF();
		this.password = in.readUTF();
		this.email = in.readUTF();
		this.phone = in.readUTF();
		this.searchRadius = in.readInt();
		this.notes = in.readUTF();
		this.maxResults = in.readInt();
		this.colorScheme = in.readInt();
		this.cacheLimit = in.readInt();
		this.mapTypeIndex = in.readInt();
		this.fontSize = in.readInt();
		this.sortOrder = in.readInt();
		this.lastQuery = in.readUTF();
		this.lastSource = in.readUTF();
		this.createdAt = in.readLong();
	}

	/**
	 * Sets every field, so a record that failed partway through readFrom leaves no stale values.
	 */
	public final void resetDefaults() throws Exception
	{
		this.zoomLevel = 10;
		// Default map centre at zoom 10.
		this.mapView = new TileCenter(40.763191d, -73.98307d, this.zoomLevel, 10, 10);
		this.originIndex = 0;
		this.destinationIndex = 0;
		this.originName = "";
		this.destinationName = "";
		// Defaults fit their form fields: 10 in the 2-digit interval field, 100 in the 4-digit
		// cache field.
		this.updateCounter = 10;
		this.routeMode = 1;
		this.voiceEnabled = true;
		this.vibrateEnabled = true;
		this.autoRotate = true;
		this.nightMode = true;
		this.languageCode = "";
		this.serverUrl = "";
		this.userName = "";
		this.password = "";
		this.email = "";
		this.phone = "";
		this.searchRadius = 0;
		this.notes = "";
		this.maxResults = 0;
		this.colorScheme = 1;
		this.cacheLimit = 100;
		this.mapTypeIndex = 1;
		this.fontSize = 12;
		this.sortOrder = 0;
		this.lastQuery = "";
		this.lastSource = "";
		// Set only here, so after the first save the stored time survives later loads.
		this.createdAt = System.currentTimeMillis();
	}

	/**
	 * writeUTF throws for a string over 65535 encoded bytes; save catches and prints that, and
	 * nothing is stored.
	 */
	public final void writeTo(DataOutputStream out)
			throws Exception
	{
		out.writeInt(this.zoomLevel);
		this.mapView.write(out);
		out.writeInt(this.originIndex);
		out.writeInt(this.destinationIndex);
		out.writeUTF(this.originName);
		out.writeUTF(this.destinationName);
		out.writeInt(this.updateCounter);
		out.writeInt(this.routeMode);
		out.writeBoolean(this.voiceEnabled);
		out.writeBoolean(this.vibrateEnabled);
		out.writeBoolean(this.autoRotate);
		out.writeBoolean(this.nightMode);
		out.writeUTF(this.languageCode);
		out.writeUTF(this.serverUrl);
		out.writeUTF(this.userName);
		out.writeUTF(this.password);
		out.writeUTF(this.email);
		out.writeUTF(this.phone);
		out.writeInt(this.searchRadius);
		out.writeUTF(this.notes);
		out.writeInt(this.maxResults);
		out.writeInt(this.colorScheme);
		out.writeInt(this.cacheLimit);
		out.writeInt(this.mapTypeIndex);
		out.writeInt(this.fontSize);
		out.writeInt(this.sortOrder);
		out.writeUTF(this.lastQuery);
		out.writeUTF(this.lastSource);
		out.writeLong(this.createdAt);
	}
}
