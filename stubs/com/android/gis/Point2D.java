// Stand-in for the GIS engine (com.android.gis): a point in map coordinates.
package com.android.gis;

public class Point2D {
	public double x;
	public double y;

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
