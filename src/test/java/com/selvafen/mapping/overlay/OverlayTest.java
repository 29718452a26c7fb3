/*
 * Robolectric tests that draw overlays through the map's overlay view and read pixel colours at
 * map points. They also check adding, querying and removing on the two storage kinds made by
 * StorageFactory. One kind is a quad tree over a fixed rectangle; the other is a dataset in the
 * fixture's data source. Each overlay gets one colour for both fill and line, so a single pixel
 * tells which overlay was drawn there.
 */
package com.selvafen.mapping.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.android.gis.DatasetVector;
import com.android.gis.GeoLine;
import com.android.gis.GeoPoint;
import com.android.gis.GeoRegion;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.PrjCoordSys;
import com.android.gis.Rect2D;
import com.selvafen.mapping.MapFixture;
import com.selvafen.mapping.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest {

	/**
	 * The geometry is set first, then back and line colours are set alike, so points, lines and
	 * regions all show that one colour.
	 */
	private static Overlay styled(Overlay overlay, com.android.gis.Geometry geometry, int color) {
		overlay.fromGeometry(geometry);
		overlay.getOverlayStyle().setBackColor(color);
		overlay.getOverlayStyle().setLineColor(color);
		return overlay;
	}

	/**
	 * Idles after opening so the overlay view is laid out, then renders only that view into a
	 * bitmap the size of the map.
	 */
	private static Bitmap draw(MapFixture f, IStorage storage) {
		OverlayView view = f.mapView.openOverlayView(storage);
		f.idle(0);
		Bitmap frame = Bitmap.createBitmap(f.mapView.getWidth(), f.mapView.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(frame));
		return frame;
	}

	private static int pixelAt(MapFixture f, Bitmap frame, double x, double y) {
		Point p = f.mapView.getProjection().mapToDevicePoint(new Point2D(x, y));
		return frame.getPixel(p.x, p.y);
	}

	@Test
	public void quadTreeOverlaysAreDrawnInTheirStyleQueriedAndRemoved() {
		MapFixture f = new MapFixture();
		QuadTreeStorageParams params = new QuadTreeStorageParams();
		// The tree's rectangle, -10 to 10 on both axes, holds every overlay added below.
		params.rect = new Rect2D(-10, 10, 10, -10);
		IStorage storage = StorageFactory.createStorage(StorageFactory.StorageType.QUADTREE, params);
		Overlay point = styled(new PointOverlay(), new GeoPoint().make(2, 2), Color.RED);
		storage.add(point);
		// The line from (-2, -1) to (0, -1) passes through (-1, -1), where green is read.
		Overlay line = styled(new LineOverlay(), new GeoLine().make(new Point2D[] { new Point2D(-2, -1), new Point2D(0, -1) }), Color.GREEN);
		storage.add(line);
		// The square spans x -2 to -1 and y 1 to 2, so (-1.5, 1.5) is inside it.
		Overlay region = styled(new RegionOverlay(), new GeoRegion().make(new Point2D[] {
				new Point2D(-2, 1), new Point2D(-1, 1), new Point2D(-1, 2), new Point2D(-2, 2) }), Color.BLUE);
		storage.add(region);
		Bitmap frame = draw(f, storage);
		assertEquals(Color.RED, pixelAt(f, frame, 2, 2));
		assertEquals(Color.GREEN, pixelAt(f, frame, -1, -1));
		assertEquals(Color.BLUE, pixelAt(f, frame, -1.5, 1.5));
		// Nothing covers (1, 1), so the pixel stays fully transparent.
		assertEquals(0, pixelAt(f, frame, 1, 1));
		// Taken out of its window and put back, the map draws its overlays again.
		f.reattach();
		frame = draw(f, storage);
		assertEquals(Color.RED, pixelAt(f, frame, 2, 2));
		assertEquals(Color.GREEN, pixelAt(f, frame, -1, -1));
		assertEquals(Color.BLUE, pixelAt(f, frame, -1.5, 1.5));
		// Only the point at (2, 2) lies in the rectangle from 1 to 3.
		ArrayList<Overlay> found = storage.query(new Rect2D(1, 3, 3, 1));
		assertEquals(1, found.size());
		assertEquals(point, found.get(0));
		storage.remove(point);
		assertEquals(2, storage.queryAll().size());
		assertEquals(0, storage.query(new Rect2D(1, 3, 3, 1)).size());
		// Removing by id reports success once; the second try, below, returns false.
		assertTrue(storage.remove(line.getOverlayID()));
		assertEquals(region, storage.queryAll().get(0));
		assertEquals(1, storage.queryAll().size());
		assertFalse(storage.remove(line.getOverlayID()));
	}

	@Test
	public void dataSetOverlaysAreDrawnAndRemovingOneRemovesItsRecordOnly() {
		MapFixture f = new MapFixture();
		DataSetStorageParams params = new DataSetStorageParams();
		params.dataSource = f.dataSource;
		params.dataSetName = "marks";
		params.dataSetType = 1;
		// The dataset is made directly so its record count can be read after removals.
		DatasetVector marks = f.dataSource.CreateDatasetVector("marks", 1, new PrjCoordSys(PrjCoordSys.GEOGRAPHIC), "label");
		IStorage storage = StorageFactory.createStorage(StorageFactory.StorageType.DATASETS, params);
		ArrayList<Overlay> added = new ArrayList<Overlay>();
		for (int i = 0; i < 3; i++) {
			added.add(styled(new PointOverlay(), new GeoPoint().make(i, -i), Color.RED));
			storage.add(added.get(i));
		}
		Bitmap frame = draw(f, storage);
		// Drawn from the dataset, the point at (1, -1) shows as rgb(0, 250, 250), not its red
		// style.
		assertEquals(Color.rgb(0, 250, 250), pixelAt(f, frame, 1, -1));
		// The small rectangle around (1, -1) holds only the second point.
		assertEquals(1, storage.query(new Rect2D(0.5, -0.5, 1.5, -1.5)).size());
		storage.remove(added.get(1));
		ArrayList<Overlay> left = storage.queryAll();
		assertEquals(2, left.size());
		// Each overlay holds its own record's fields, and a later query leaves them as they are.
		storage.queryAll();
		// Each remaining overlay carries a field list of exactly one value.
		assertEquals(1, ((ArrayList<?>) left.get(0).getObject()).size());
		assertEquals(1, ((ArrayList<?>) left.get(1).getObject()).size());
		// The points at x 0 and 2 remain, since the one at x 1 was removed.
		assertEquals(0, ((PointOverlay) left.get(0)).point2Ds.get(0).x, 0);
		assertEquals(2, ((PointOverlay) left.get(1)).point2Ds.get(0).x, 0);
		storage.remove(left.get(1).getOverlayID());
		// One record left after two removals shows each overlay maps to a single record.
		assertEquals(1, marks.QueryByGeneral("").getRecordCount());
		storage.add(styled(new PointOverlay(), new GeoPoint().make(3, 3), Color.RED));
		// Clearing removes every record, including the one just added.
		storage.removeAll();
		assertEquals(0, marks.QueryByGeneral("").getRecordCount());
	}
}
