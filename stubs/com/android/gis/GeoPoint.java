// Stand-in for the GIS engine (com.android.gis): a point geometry, one part of one vertex.
package com.android.gis;

public class GeoPoint extends Geometry {
	@Override
	public int getType() {
		return 1;
	}

	public GeoPoint make(double x, double y) {
		parts.clear();
		parts.add(new Point2D[] { new Point2D(x, y) });
		return this;
	}

	public Point2D getPoint() {
		return getPoints(0)[0];
	}
}
