/*
 * Read side of the map view: it hands out its controller, projection, editor and scheme, and
 * reports the zoom level and range, center, angles, the layer set for a map name and the basemap
 * tracking layer.
 */
package com.selvafen.mapping;

import com.android.gis.LayerSet;
import com.android.gis.Point2D;
import com.android.gis.TrackingLayer;

interface IMapView {

	IMapController getController();

	IProjection getProjection();

	MapEditor getMapEditor();

	MapScheme getMapScheme();

	double getZoomLevel();

	double getMaxZoomLevel();
	
	double getMinZoomLevel();
	
	public double[] getZoomLevels();

	void viewEntire();

	Point2D getMapCenter();

	double getMapAngle();

	double getShoveAngle();

	LayerSet getLayerSet(String mapname);
	
	public TrackingLayer getTrackingLayerFromBasemap();

}
