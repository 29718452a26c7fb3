/*
 * Control surface of the map view: centering, zooming in or out (optionally fixed at a point),
 * direct or animated translation and rotation, shove and rotate switches, the minimum scale and
 * view bounds, and refresh. It also registers translate, rotate, tap, long-press, size-change and
 * scroll-end listeners, and handles workspaces and basemaps through the com.android.gis types,
 * including adding a dataset as a layer to a named basemap. Only the contract is declared here.
 */
package com.selvafen.mapping;

import android.graphics.Point;

import com.android.gis.Dataset;
import com.android.gis.LayerSet;
import com.android.gis.Point2D;
import com.android.gis.Rect2D;
import com.android.gis.Workspace;

interface IMapController {

	void setFixCompassPosition(Point point);
	
	void setCenter(Point2D point);

	void startTransWithAnim(Point2D source, Point2D dest);

	void startRotateWithAnim(int oldRotate, int newRotate);

	void setTranslateListener(MapView.TranslateListener listener);

	void setRotateListener(MapView.RotateListener listener);

	void setZoom(double rate);

	void setAngle(double rotate);

	void setShoveAngle(double direction);

	void setShove(boolean isShove);

	void setRotate(boolean isRotate);

	void setMinScale(double scale);

	void setViewBounds(Rect2D bound);

	void refresh();

	boolean zoomIn();

	boolean zoomInFixing(int x, int y);

	boolean zoomOut();

	boolean zoomOutFixing(int x, int y);

	void attachWorkspace(Workspace workspace);

	boolean openBasemapFromWorkspace(String mapName);

	void closeBasemapFromWorkspace();
	
	void closeWorkspace(Workspace workspace);

	LayerSet addLayerToBasemap(Dataset xDataset, int lIndex, String basemapName);

	void setTapListener(MapView.TapListener listener);
	
	void setLongPressListener(MapView.LongPressListener listener);

	void setMapSizeChangeListener(MapView.MapSizeChangeListener listener);

	public void setScrollEndListener(MapView.OnScrollEndListener listener);
}
