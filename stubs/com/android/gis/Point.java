// Stand-in for the GIS engine (com.android.gis): a device point in pixels.
package com.android.gis;

public class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
