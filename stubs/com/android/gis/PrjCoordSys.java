// Stand-in for the GIS engine (com.android.gis): a coordinate system, either geographic
// (longitude and latitude in degrees) or projected (spherical Mercator, in metres).
package com.android.gis;

public class PrjCoordSys {
	public static final int GEOGRAPHIC = 4326;
	public static final int MERCATOR = 3857;
	private static final double EARTH_RADIUS = 6378137;

	private final int type;

	public PrjCoordSys(int type) {
		this.type = type;
	}

	public int getHandle() {
		return type;
	}

	/** Metres that one unit of this system spans, at the equator for degrees. */
	double metresPerUnit() {
		return type == GEOGRAPHIC ? EARTH_RADIUS * Math.PI / 180 : 1;
	}

	/** Longitude and latitude to this system. */
	public Point2D forward(Point2D lonLat) {
		if (type == GEOGRAPHIC) {
			return new Point2D(lonLat.x, lonLat.y);
		}
		return new Point2D(EARTH_RADIUS * Math.toRadians(lonLat.x),
				EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lonLat.y) / 2)));
	}

	/** This system to longitude and latitude. */
	public Point2D inverse(Point2D point) {
		if (type == GEOGRAPHIC) {
			return new Point2D(point.x, point.y);
		}
		return new Point2D(Math.toDegrees(point.x / EARTH_RADIUS),
				Math.toDegrees(2 * Math.atan(Math.exp(point.y / EARTH_RADIUS)) - Math.PI / 2));
	}
}
