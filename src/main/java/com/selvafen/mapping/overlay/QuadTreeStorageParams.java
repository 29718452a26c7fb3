/*
 * Carries the bounding rectangle that QuadTreeStorage hands to its QuadTree when it is built.
 */
package com.selvafen.mapping.overlay;

import com.android.gis.Rect2D;

public class QuadTreeStorageParams {
	public Rect2D rect;
}
