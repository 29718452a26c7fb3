// Stand-in for the GIS engine (com.android.gis): a geometry made of parts, each an array of
// vertices. Its handle is what API's LS_G_ and LS_EL_ calls take.
package com.android.gis;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Geometry {
	private static final HashMap<Integer, Geometry> handles = new HashMap<Integer, Geometry>();
	private static int lastHandle = 0;

	final ArrayList<Point2D[]> parts = new ArrayList<Point2D[]>();
	private int handle = 0;

	/** 1 point, 3 line, 5 region. */
	public abstract int getType();

	public int getHandle() {
		if (handle == 0) {
			handle = ++lastHandle;
			handles.put(handle, this);
		}
		return handle;
	}

	static Geometry fromHandle(int handle) {
		return handles.get(handle);
	}

	public int getSubCount() {
		return parts.size();
	}

	public Point2D[] getPoints(int index) {
		Point2D[] part = parts.get(index);
		Point2D[] copy = new Point2D[part.length];
		for (int i = 0; i < part.length; i++) {
			copy[i] = new Point2D(part[i].x, part[i].y);
		}
		return copy;
	}

	public Rect2D getBounds() {
		double l = Double.MAX_VALUE, b = Double.MAX_VALUE;
		double r = -Double.MAX_VALUE, t = -Double.MAX_VALUE;
		for (Point2D[] part : parts) {
			for (Point2D p : part) {
				l = Math.min(l, p.x);
				r = Math.max(r, p.x);
				b = Math.min(b, p.y);
				t = Math.max(t, p.y);
			}
		}
		return new Rect2D(l, t, r, b);
	}

	Geometry copy() {
		Geometry copy = getType() == 1 ? new GeoPoint() : getType() == 3 ? new GeoLine() : new GeoRegion();
		for (int i = 0; i < parts.size(); i++) {
			copy.parts.add(getPoints(i));
		}
		return copy;
	}

	void offset(double dx, double dy) {
		for (Point2D[] part : parts) {
			for (int i = 0; i < part.length; i++) {
				part[i] = new Point2D(part[i].x + dx, part[i].y + dy);
			}
		}
	}

	/** Converts every vertex in place from one coordinate system to another. */
	void convert(PrjCoordSys from, PrjCoordSys to) {
		for (Point2D[] part : parts) {
			for (int i = 0; i < part.length; i++) {
				part[i] = to.forward(from.inverse(part[i]));
			}
		}
	}

	/** Index of the first vertex within the tolerance, counted over all parts, or -1. */
	int vertexNear(Point2D p, double tolerance) {
		int index = 0;
		for (Point2D[] part : parts) {
			for (Point2D v : part) {
				if (Math.hypot(v.x - p.x, v.y - p.y) <= tolerance) {
					return index;
				}
				index++;
			}
		}
		return -1;
	}

	void moveVertex(int index, Point2D to) {
		for (Point2D[] part : parts) {
			if (index < part.length) {
				part[index] = new Point2D(to.x, to.y);
				return;
			}
			index -= part.length;
		}
	}

	/** Distance from the point to the vertices and, for lines and regions, to the edges. */
	double distanceTo(Point2D p) {
		double best = Double.MAX_VALUE;
		for (Point2D[] part : parts) {
			for (int i = 0; i < part.length; i++) {
				Point2D a = part[i];
				Point2D b = i + 1 < part.length ? part[i + 1] : getType() == 5 ? part[0] : a;
				best = Math.min(best, segmentDistance(p, a, b));
			}
		}
		return best;
	}

	private static double segmentDistance(Point2D p, Point2D a, Point2D b) {
		double dx = b.x - a.x, dy = b.y - a.y;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2));
		return Math.hypot(p.x - a.x - t * dx, p.y - a.y - t * dy);
	}
}
