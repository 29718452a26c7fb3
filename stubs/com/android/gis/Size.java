// Stand-in for the GIS engine (com.android.gis): a size in device pixels.
package com.android.gis;

public class Size {
	public int width;
	public int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
