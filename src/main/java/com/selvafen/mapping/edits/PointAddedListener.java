/*
 * Callback that receives a newly added point as a Point2D.
 */
package com.selvafen.mapping.edits;

import com.android.gis.Point2D;

public interface PointAddedListener {
    public void onPointAdded(Point2D pnt2d);
}
