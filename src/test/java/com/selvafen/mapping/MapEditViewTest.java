/*
 * Drives the map editor through real touch events under Robolectric and checks both the pending
 * shapes and what ends up in the datasets. Each test builds a MapFixture, adds an edit layer, sets
 * the shared MapScheme to a status, mode and action, and then taps, long-presses or drags through
 * MapFixture.touch. The results are read back as flat vertex lists with records, or compared with
 * map points taken from the view's projection. One test also calls the edit view's surface
 * callbacks directly and counts the threads inside MapEditView.run to check that its render loop
 * starts and ends with the surface.
 */
package com.selvafen.mapping;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.android.gis.DatasetVector;
import com.android.gis.GeoLine;
import com.android.gis.GeoPoint;
import com.android.gis.Layer;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.PrjCoordSys;
import com.android.gis.Recordset;
import com.android.gis.Selection;
import com.selvafen.mapping.edits.LineObj;
import com.selvafen.mapping.edits.PointAddedListener;
import com.selvafen.mapping.edits.SelectionChangedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapEditViewTest {

	/** Adds a layer over the dataset in the layer set "edit" and makes it an edit layer. */
	private static Layer editLayer(MapFixture f, DatasetVector dataset) {
		// addLayerToBasemap returns the whole layer set, and the test takes the newly added layer
		// as the first one in it.
		Layer layer = f.controller.addLayerToBasemap(dataset, 0, "edit").getLayer(0);
		f.mapView.getMapEditor().addEditLayer(layer);
		return layer;
	}

	/**
	 * Takes only part 0 of each geometry. Each point record therefore gives one entry, and each
	 * line record gives its vertices in order.
	 */
	private static ArrayList<Point2D> records(DatasetVector dataset) {
		ArrayList<Point2D> points = new ArrayList<Point2D>();
		Recordset recordset = dataset.QueryByGeneral("");
		for (recordset.moveFirst(); !recordset.isEOF(); recordset.moveNext()) {
			Point2D[] vertices = recordset.getGeometry().getPoints(0);
			points.addAll(java.util.Arrays.asList(vertices));
		}
		return points;
	}

	private static Point2D mapPoint(MapFixture f, int x, int y) {
		return f.mapView.getProjection().deviceToMapPoint(new Point(x, y));
	}

	@Test
	public void tappedPointsSavedAndFinishedLandInTheLayerAndDelPointDropsOne() throws Exception {
		final MapFixture f = new MapFixture();
		DatasetVector edits = f.dataSource.CreateDatasetVector("edits", 1, new PrjCoordSys(PrjCoordSys.GEOGRAPHIC));
		editLayer(f, edits);
		final ArrayList<Point2D> added = new ArrayList<Point2D>();
		f.mapView.getMapEditor().setPointAddedListener(new PointAddedListener() {
			@Override
			public void onPointAdded(Point2D pnt2d) {
				added.add(pnt2d);
			}
		});
		// With CREATE_POINT, each tap leaves one pending point, and savePoint keeps it before the
		// next tap.
		f.mapView.getMapScheme().setMapScheme(MapScheme.Status.EDIT, MapScheme.Mode.LOCK, MapScheme.Action.CREATE_POINT);
		f.tap(100, 100);
		f.mapView.getMapEditor().savePoint();
		f.tap(150, 220);
		f.mapView.getMapEditor().savePoint();
		f.tap(200, 300);
		f.mapView.getMapEditor().savePoint();
		f.mapView.getMapEditor().delPoint();
		// The listener saw all three tapped points, but delPoint then removed one of the pending
		// objects, leaving two.
		assertEquals(3, added.size());
		assertEquals(2, f.mapView.getMapEditor().getGraphObjs().size());
		f.mapView.getMapEditor().finishEditAndSaveAll();
		assertEquals(0, f.mapView.getMapEditor().getGraphObjs().size());
		ArrayList<Point2D> saved = records(edits);
		assertEquals(2, saved.size());
		// The second saved point matches the second tapped point, so delPoint dropped the last
		// one, the point tapped at (200, 300).
		assertEquals(added.get(0).x, saved.get(0).x, 1e-9);
		assertEquals(added.get(1).y, saved.get(1).y, 1e-9);
		// A surface destroyed and at once created again, each time, leaves one render loop, which
		// ends with it.
		MapEditView editView = null;
		// The loop keeps the last MapEditView child it finds; the test expects there to be exactly
		// one.
		for (int i = 0; i < f.mapView.getChildCount(); i++) {
			if (f.mapView.getChildAt(i) instanceof MapEditView) {
				editView = (MapEditView) f.mapView.getChildAt(i);
			}
		}
		// The surface callbacks are called by hand here, and each destroy is followed at once by a
		// create, to check that no old loop is left running next to the new one.
		editView.surfaceCreated(editView.getHolder());
		for (int i = 0; i < 5; i++) {
			assertEquals(1, renderLoops(1));
			editView.surfaceDestroyed(editView.getHolder());
			editView.surfaceCreated(editView.getHolder());
		}
		assertEquals(1, renderLoops(1));
		editView.surfaceDestroyed(editView.getHolder());
		// Once the surface is gone with no new one created, no thread may stay inside run.
		assertEquals(0, renderLoops(0));
	}

	/** Waits up to a second for that many threads in MapEditView.run, and returns how many there are. */
	private static int renderLoops(int expected) throws InterruptedException {
		// Starting at -1 guarantees at least one sample, even when zero threads are expected.
		// Twenty samples 50 ms apart give the one-second limit.
		int count = -1;
		for (int i = 0; i < 20 && count != expected; i++) {
			Thread.sleep(50);
			count = 0;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					// The break makes a thread count once, however many of its frames are in run.
					if (frame.getClassName().equals(MapEditView.class.getName()) && frame.getMethodName().equals("run")) {
						count++;
						break;
					}
				}
			}
		}
		return count;
	}

	@Test
	public void threePressesWithCreateLineFinishAsOneLineAndFinishEditWritesNothing() {
		MapFixture f = new MapFixture();
		DatasetVector lines = f.dataSource.CreateDatasetVector("lines", 3, new PrjCoordSys(PrjCoordSys.GEOGRAPHIC));
		editLayer(f, lines);
		// With CREATE_LINE, the taps do not make separate objects; they add vertices to a single
		// pending line, which is checked as a LineObj with three points.
		f.mapView.getMapScheme().setMapScheme(MapScheme.Status.EDIT, MapScheme.Mode.LOCK, MapScheme.Action.CREATE_LINE);
		f.tap(50, 50);
		f.tap(100, 80);
		f.tap(150, 60);
		assertEquals(1, f.mapView.getMapEditor().getGraphObjs().size());
		assertEquals(3, ((LineObj) f.mapView.getMapEditor().getGraphObjs().get(0)).points.size());
		// finishEdit throws the pending line away, so the dataset still has no records.
		f.mapView.getMapEditor().finishEdit();
		assertEquals(0, lines.QueryByGeneral("").getRecordCount());
		f.tap(50, 50);
		f.tap(100, 80);
		f.tap(150, 60);
		f.mapView.getMapEditor().finishEditAndSaveAll();
		assertEquals(1, lines.QueryByGeneral("").getRecordCount());
		ArrayList<Point2D> vertices = records(lines);
		assertEquals(3, vertices.size());
		// The middle vertex is stored at the map point under (100, 80), with no conversion, since
		// this dataset is geographic like the map.
		assertEquals(mapPoint(f, 100, 80).y, vertices.get(1).y, 1e-9);
	}

	@Test
	public void longPressInSelectStatusReportsTheHitLayersSelection() {
		MapFixture f = new MapFixture();
		// The fixture's base layer holds the points (0, 0), (2, 2) and (-2, 1), so a press near
		// (2, 2) can hit one of them.
		f.mapView.getMapEditor().addEditLayer(f.mapView.getLayerSet("base").getLayer(0));
		final ArrayList<Selection> reported = new ArrayList<Selection>();
		final ArrayList<Integer> magnified = new ArrayList<Integer>();
		f.mapView.getMapEditor().setSelectionChangedListener(new SelectionChangedListener() {
			@Override
			public void onSelectionChange(ArrayList<Selection> sels) {
				reported.addAll(sels);
			}

			@Override
			public void onLongPressMagnifierShow(int x, int y) {
				magnified.add(x);
			}
		});
		// In SELECT status a hit reports a selection. The CREATE_POLY action matters only for the
		// second press, which lands away from every feature.
		f.mapView.getMapScheme().setMapScheme(MapScheme.Status.SELECT, MapScheme.Mode.LOCK, MapScheme.Action.CREATE_POLY);
		Point p = f.mapView.getProjection().mapToDevicePoint(new Point2D(2, 2));
		// Five pixels off the feature still counts as a hit. The one selection holds one record,
		// whose point has x equal to 2.
		longPress(f, p.x - 5, p.y + 5);
		assertEquals(1, reported.size());
		assertEquals(1, reported.get(0).getSize());
		assertEquals(2, ((GeoPoint) reported.get(0).toRecordset().getGeometry()).getPoint().x, 1e-9);
		// Off the features, CREATE_POLY shows the magnifier, and no press makes a pending region.
		longPress(f, p.x + 60, p.y + 60);
		// The magnifier listener is told once, with the press's x, and no pending region is made.
		assertEquals(java.util.Arrays.asList(p.x + 60), magnified);
		assertEquals(0, f.mapView.getMapEditor().getGraphObjs().size());
	}

	private static void longPress(MapFixture f, int x, int y) {
		// The down and the up are one second apart on the main looper, so the view's long-press
		// handling has time to run before the release.
		f.touch(0, MotionEvent.ACTION_DOWN, x, y);
		f.idle(1000);
		f.touch(0, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void longPressThenDragOfAVertexOfAMercatorLayerWritesTheMovedVertexBackInMetres() {
		MapFixture f = new MapFixture();
		// The dataset stores Mercator coordinates while the map works in degrees, so each vertex
		// is converted with forward both when it is written and when it is checked.
		PrjCoordSys mercator = new PrjCoordSys(PrjCoordSys.MERCATOR);
		DatasetVector lines = f.dataSource.CreateDatasetVector("lines", 3, mercator);
		MapFixture.add(lines, new GeoLine().make(new Point2D[] { mercator.forward(new Point2D(0, -1)),
				mercator.forward(new Point2D(1, -1)), mercator.forward(new Point2D(1, -2)) }));
		Layer layer = editLayer(f, lines);
		f.mapView.getMapScheme().setMapScheme(MapScheme.Status.EDIT, MapScheme.Mode.LOCK, MapScheme.Action.MODIFY_GEOMETRY);
		Point vertex = f.mapView.getProjection().mapToDevicePoint(new Point2D(1, -1));
		// A press 30 pixels left of the middle vertex lies along the first segment, which runs at
		// y = -1. The test expects this press to pick the line for editing.
		longPress(f, vertex.x - 30, vertex.y);
		// While its layer is hidden the geometry under edit is not in the editor layer.
		layer.setVisible(false);
		// Because the layer is hidden, this drag pans the map, and the stored middle vertex keeps
		// its original x.
		drag(f, vertex.x, vertex.y, vertex.x + 20, vertex.y + 30);
		assertEquals(mercator.forward(new Point2D(1, -1)).x, records(lines).get(1).x, 1e-6);
		layer.setVisible(true);
		// The drag above panned the map instead.
		vertex = f.mapView.getProjection().mapToDevicePoint(new Point2D(1, -1));
		drag(f, vertex.x, vertex.y, vertex.x + 20, vertex.y + 30);
		ArrayList<Point2D> vertices = records(lines);
		// The expected vertex is the map point under the drag's end, converted to Mercator. The
		// first vertex keeps x = 0, because longitude 0 converts to 0, and the last vertex keeps
		// its y.
		Point2D moved = mercator.forward(mapPoint(f, vertex.x + 20, vertex.y + 30));
		assertEquals(moved.x, vertices.get(1).x, 1e-6);
		assertEquals(moved.y, vertices.get(1).y, 1e-6);
		assertEquals(0, vertices.get(0).x, 1e-6);
		assertEquals(mercator.forward(new Point2D(1, -2)).y, vertices.get(2).y, 1e-6);
		assertEquals(MapScheme.Action.MODIFY_GEOMETRY, f.mapView.getMapScheme().getAction());
	}

	private static void drag(MapFixture f, int x0, int y0, int x1, int y1) {
		// A down, two moves 20 ms apart through the midpoint, and an up, followed by half a second
		// of looper time for any posted work.
		f.touch(0, MotionEvent.ACTION_DOWN, x0, y0);
		f.touch(20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		f.touch(20, MotionEvent.ACTION_MOVE, x1, y1);
		f.touch(20, MotionEvent.ACTION_UP, x1, y1);
		f.idle(500);
	}
}
