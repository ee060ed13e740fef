/*
 * A track point: a GeoPoint plus its TileCoordinate at a given zoom, with speed and distance kept
 * as floats, so doubles passed to the setters lose precision. save writes only the point, speed
 * and distance. The tile coordinate is never stored; it is recomputed from the point whenever one
 * is read or resetTiles is called with a new zoom.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Position

{
	public GeoPoint point;
	public TileCoordinate bounds = null;
	private float speed = 0.0F;

	private float distance = 0.0F;

	public final void setSpeed(double s) {
		this.speed = (float) s;
	}

	public final void setDistance(double d) {
		this.distance = (float) d;
	}

	public final double getDistance() {
		return this.distance;
	}

	public final double getSpeed() {
		return this.speed;
	}

	public Position(GeoPoint p, int z) throws Exception {
		this.point = p;
		this.bounds = new TileCoordinate(this.point.latitude, this.point.longitude, z);
	}

	public final void resetTiles(int z) throws Exception
	{
		this.bounds = new TileCoordinate(this.point.latitude, this.point.longitude, z);
	}

	public Position(DataInputStream dis, int zoomLevel) throws Exception
	{
		this.point = new GeoPoint(dis);
		this.bounds = new TileCoordinate(this.point.latitude, this.point.longitude, zoomLevel);
		// Read after the point, in the order save writes them.
		this.speed = dis.readFloat();
		this.distance = dis.readFloat();
	}

	public final void save(DataOutputStream dos) throws Exception {
		this.point.write(dos);
		dos.writeFloat(this.speed);
		dos.writeFloat(this.distance);
	}

	public final String toString() {
		return new StringBuffer().append("mc=").append(this.point.toString())
				.append(" tc=").append(this.bounds.toString()).append(" d=")
				.append(this.distance).append(" s=")
				.append(this.speed * 3600.0F).toString();
	}
}
