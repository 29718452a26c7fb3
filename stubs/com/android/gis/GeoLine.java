// Stand-in for the GIS engine (com.android.gis): a line geometry.
package com.android.gis;

public class GeoLine extends Geometry {
	@Override
	public int getType() {
		return 3;
	}

	public GeoLine make(Point2D[] points) {
		parts.clear();
		parts.add(points.clone());
		return this;
	}
}
