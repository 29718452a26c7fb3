// Stand-in for the GIS engine (com.android.gis): a rectangle in map coordinates. Map y runs up,
// so top is normally the larger y; the tests below take either order.
package com.android.gis;

public class Rect2D {
	private double left;
	private double top;
	private double right;
	private double bottom;

	public Rect2D() {
	}

	public Rect2D(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public double getLeft() {
		return left;
	}

	public void setLeft(double left) {
		this.left = left;
	}

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public double getRight() {
		return right;
	}

	public void setRight(double right) {
		this.right = right;
	}

	public double getBottom() {
		return bottom;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
	}

	public Point2D getCenter() {
		return new Point2D((left + right) / 2, (top + bottom) / 2);
	}

	/** True when the two rectangles share at least one point, edges included. */
	public boolean hasIntersection(Rect2D other) {
		return Math.min(left, right) <= Math.max(other.left, other.right)
				&& Math.min(other.left, other.right) <= Math.max(left, right)
				&& Math.min(top, bottom) <= Math.max(other.top, other.bottom)
				&& Math.min(other.top, other.bottom) <= Math.max(top, bottom);
	}

	/** True when the other rectangle lies wholly inside this one, edges included. */
	public boolean contains(Rect2D other) {
		return Math.min(left, right) <= Math.min(other.left, other.right)
				&& Math.max(other.left, other.right) <= Math.max(left, right)
				&& Math.min(top, bottom) <= Math.min(other.top, other.bottom)
				&& Math.max(other.top, other.bottom) <= Math.max(top, bottom);
	}
}
