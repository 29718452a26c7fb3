// Stand-in for the GIS engine (com.android.gis): a size in map units.
package com.android.gis;

public class Size2D {
	public double width;
	public double height;

	public Size2D(double width, double height) {
		this.width = width;
		this.height = height;
	}
}
