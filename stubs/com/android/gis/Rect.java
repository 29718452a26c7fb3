// Stand-in for the GIS engine (com.android.gis): a rectangle in device pixels, y down.
package com.android.gis;

public class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
