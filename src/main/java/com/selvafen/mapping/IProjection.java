/*
 * Converts between map coordinates (Point2D, Size2D, Rect2D) and device coordinates (Point, Size,
 * Rect) in both directions, and gives the current map bounds and forward and inverse point
 * transforms.
 */
package com.selvafen.mapping;

import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.Rect;
import com.android.gis.Rect2D;
import com.android.gis.Size;
import com.android.gis.Size2D;

interface IProjection {
	Point mapToDevicePoint(Point2D p);

	Point2D deviceToMapPoint(Point p);

	Size mapToDeviceSize(Size2D s);

	Size2D deviceToMapSize(Size p);

	Rect mapToDeviceRect(Rect2D rectMap);

	Rect2D deviceToMapRect(Rect rectDevice);

	Rect2D getMapBounds();

	Point2D forward(Point2D mapPoint);

	Point2D inverse(Point2D devicePoint);
}
