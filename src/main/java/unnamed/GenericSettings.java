/*
 * Holds the application's persisted preferences as public fields and turns them into and out of a
 * flat binary record for PersistentRecord. PersistentRecord calls readFrom after loading a stored
 * record, resetDefaults when none can be read, and writeTo when saving. The two stream methods
 * must visit the fields in exactly the same order and with the same types, because the record
 * carries no field names or lengths. A new field has to go at the same position in both, and a
 * record stored before that change will then fail to read and fall back to defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GenericSettings extends PersistentRecord
{
	public TileCenter mapView;
	public int zoomLevel;
	public int mapType;
	public int locationDevice;
	public String trackId;
	public String destinationName;
	/**
	 * Volatile, so a new interval written on one thread is seen by other threads that read it
	 * without locking.
	 */
	public volatile int recordingInterval;
	public int showDashboard;
	public boolean dashboardCompass;
	public boolean dashboardScale;
	public boolean dashboardCoordinates;
	public boolean dashboardAltitude;
	public String languageCode;
	public String gpsDeviceUrl;
	public String userName;
	public String password;
	public String email;
	public String phone;
	public int searchRadius;
	public String notes;
	public int distanceUnit;
	public int showContactDirection;
	public int maxTrackPoints;
	public int onlineMode;
	/**
	 * Starts at 12 even before any load, and resetDefaults sets the same value.
	 */
	public int maxTiles = 12;
	public int fullScreen;
	public String mapPrefix;
	public String earthPrefix;
	public long createdAt;

	public GenericSettings()
	{
		super("NavFunProgeneric");
	}

	public final void readFrom(DataInputStream in)
			throws Exception {
		this.zoomLevel = in.readInt();
		// Reads its own fields straight from the stream, so it must come right after zoomLevel
		// here, just as mapView.write comes right after it in writeTo.
		this.mapView = new TileCenter(in, 10, 10);
		this.mapType = in.readInt();
		this.locationDevice = in.readInt();
		this.trackId = in.readUTF();
		this.destinationName = in.readUTF();
		this.recordingInterval = in.readInt();
		this.showDashboard = in.readInt();
		this.dashboardCompass = in.readBoolean();
		this.dashboardScale = in.readBoolean();
		this.dashboardCoordinates = in.readBoolean();
		this.dashboardAltitude = in.readBoolean();
		this.languageCode = in.readUTF();
		this.gpsDeviceUrl = in.readUTF();
		this.userName = in.readUTF();
		this.password = in.readUTF();
		this.email = in.readUTF();
		this.phone = in.readUTF();
		this.searchRadius = in.readInt();
		this.notes = in.readUTF();
		this.distanceUnit = in.readInt();
		this.showContactDirection = in.readInt();
		this.maxTrackPoints = in.readInt();
		this.onlineMode = in.readInt();
		this.maxTiles = in.readInt();
		this.fullScreen = in.readInt();
		this.mapPrefix = in.readUTF();
		this.earthPrefix = in.readUTF();
		this.createdAt = in.readLong();
	}

	public final void resetDefaults() throws Exception
	{
		this.zoomLevel = 10;
		// Uses zoomLevel, so the zoom has to be assigned on the line above first.
		this.mapView = new TileCenter(40.763191d, -73.98307d, this.zoomLevel, 10, 10);
		this.mapType = 0;
		this.locationDevice = 0;
		this.trackId = "";
		this.destinationName = "";
		// Defaults fit their form fields: 10 in the 2-digit interval field, 100 in the 4-digit
		// track points field.
		this.recordingInterval = 10;
		this.showDashboard = 1;
		this.dashboardCompass = true;
		this.dashboardScale = true;
		this.dashboardCoordinates = true;
		this.dashboardAltitude = true;
		this.languageCode = "";
		this.gpsDeviceUrl = "";
		this.userName = "";
		this.password = "";
		this.email = "";
		this.phone = "";
		this.searchRadius = 0;
		this.notes = "";
		this.distanceUnit = 0;
		this.showContactDirection = 1;
		this.maxTrackPoints = 100;
		this.onlineMode = 1;
		this.maxTiles = 12;
		this.fullScreen = 0;
		this.mapPrefix = "";
		this.earthPrefix = "";
		// Stamped with the current time only when defaults are applied; readFrom restores the
		// stored value instead.
		this.createdAt = System.currentTimeMillis();
	}

	/**
	 * Fails if mapView or any string field is null, or if a string encodes to more than 65535
	 * bytes, which is the limit of writeUTF. resetDefaults gives every string an empty value and
	 * builds a mapView.
	 */
	public final void writeTo(DataOutputStream out)
			throws Exception
	{
		out.writeInt(this.zoomLevel);
		this.mapView.write(out);
		out.writeInt(this.mapType);
		out.writeInt(this.locationDevice);
		out.writeUTF(this.trackId);
		out.writeUTF(this.destinationName);
		out.writeInt(this.recordingInterval);
		out.writeInt(this.showDashboard);
		out.writeBoolean(this.dashboardCompass);
		out.writeBoolean(this.dashboardScale);
		out.writeBoolean(this.dashboardCoordinates);
		out.writeBoolean(this.dashboardAltitude);
		out.writeUTF(this.languageCode);
		out.writeUTF(this.gpsDeviceUrl);
		out.writeUTF(this.userName);
		out.writeUTF(this.password);
		out.writeUTF(this.email);
		out.writeUTF(this.phone);
		out.writeInt(this.searchRadius);
		out.writeUTF(this.notes);
		out.writeInt(this.distanceUnit);
		out.writeInt(this.showContactDirection);
		out.writeInt(this.maxTrackPoints);
		out.writeInt(this.onlineMode);
		out.writeInt(this.maxTiles);
		out.writeInt(this.fullScreen);
		out.writeUTF(this.mapPrefix);
		out.writeUTF(this.earthPrefix);
		out.writeLong(this.createdAt);
	}
}
