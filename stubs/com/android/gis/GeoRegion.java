// Stand-in for the GIS engine (com.android.gis): a region geometry, each part one ring.
package com.android.gis;

public class GeoRegion extends Geometry {
	@Override
	public int getType() {
		return 5;
	}

	public GeoRegion make(Point2D[] points) {
		parts.clear();
		parts.add(points.clone());
		return this;
	}

	/** Inside a ring (even-odd) counts as distance 0. */
	@Override
	double distanceTo(Point2D p) {
		for (Point2D[] ring : parts) {
			boolean inside = false;
			for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
				if ((ring[i].y > p.y) != (ring[j].y > p.y)
						&& p.x < (ring[j].x - ring[i].x) * (p.y - ring[i].y) / (ring[j].y - ring[i].y) + ring[i].x) {
					inside = !inside;
				}
			}
			if (inside) {
				return 0;
			}
		}
		return super.distanceTo(p);
	}
}
