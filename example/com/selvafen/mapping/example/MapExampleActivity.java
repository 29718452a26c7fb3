/*
 * Builds a small in-memory map and shows it in this Activity, then prints what the view ends up
 * showing. A point dataset gets three records, given as x then y in degrees in a geographic
 * system, and is added as a layer of the map "Europe" after the workspace is attached and that map
 * opened. The printing is posted to the view, so it runs only after the view has been laid out and
 * has a real size.
 */
package com.selvafen.mapping.example;

import android.app.Activity;
import android.os.Bundle;

import com.android.gis.DataSource;
import com.android.gis.DatasetVector;
import com.android.gis.GeoPoint;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.PrjCoordSys;
import com.android.gis.Recordset;
import com.android.gis.Workspace;
import com.selvafen.mapping.MapController;
import com.selvafen.mapping.MapView;

/**
 * An app's part: an Activity holding a MapView over a workspace with one map of a few cities, that
 * prints what the map shows once it is laid out.
 */
public class MapExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatasetVector cities = new DataSource().CreateDatasetVector("cities", 1,
				new PrjCoordSys(PrjCoordSys.GEOGRAPHIC), "name");
		Recordset recordset = cities.QueryByGeneral("");
		recordset.addNew(new GeoPoint().make(2.35, 48.86));
		recordset.addNew(new GeoPoint().make(13.40, 52.52));
		recordset.addNew(new GeoPoint().make(12.50, 41.90));
		recordset.update();
		Workspace workspace = new Workspace();
		workspace.addMap("Europe");

		final MapView mapView = new MapView(this);
		setContentView(mapView);
		MapController controller = mapView.getController();
		controller.attachWorkspace(workspace);
		controller.openBasemapFromWorkspace("Europe");
		controller.addLayerToBasemap(cities, 0, "cities");
		// Until layout the view's width and height are zero, so fitting the whole data and
		// converting pixels here would give no useful result.
		mapView.post(new Runnable() {
			@Override
			public void run() {
				mapView.viewEntire();
				Point2D center = mapView.getMapCenter();
				Point2D corner = mapView.getProjection().deviceToMapPoint(new Point(0, 0));
				// The zoom level is a scale fraction, so its inverse is printed as the
				// denominator; a level of 1/5e8 prints as 1:500000000.
				System.out.printf("map %dx%d px, centre (%.4f, %.4f), zoom level 1:%.0f%n", mapView.getWidth(),
						mapView.getHeight(), center.x, center.y, 1 / mapView.getZoomLevel());
				System.out.printf("pixel (0, 0) is map point (%.4f, %.4f)%n", corner.x, corner.y);
			}
		});
	}
}
