/*
 * Robolectric tests of the map view, each run against a fresh fixture that supplies the view, its
 * controller, activity, workspace and helpers to tap, touch, idle the looper and reattach the
 * view. Each test acts through the controller or synthetic touches. It then checks child positions
 * by converting map points to pixels with the view's current projection, so any change to the
 * projection shifts every layout assertion. Compass pixels are checked by drawing the whole view
 * into a native-graphics bitmap.
 */
package com.selvafen.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.gis.GeoPoint;
import com.android.gis.Geometry;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.Rect2D;
import com.android.gis.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

	/**
	 * Uses whatever projection is current, so the result changes after any pan, zoom or turn.
	 */
	private static Point2D mapPoint(MapFixture f, int x, int y) {
		return f.mapView.getProjection().deviceToMapPoint(new Point(x, y));
	}

	@Test
	public void opensAndClosesAMapOfTheWorkspace() {
		MapFixture f = new MapFixture();
		// The fixture starts with one layer set open, and closing the basemap leaves none.
		assertEquals(1, f.mapView.getLayerSetCount());
		// A map name the workspace lacks makes the open call return false.
		assertFalse(f.controller.openBasemapFromWorkspace("Nowhere"));
		f.controller.closeBasemapFromWorkspace();
		assertEquals(0, f.mapView.getLayerSetCount());
		assertTrue(f.controller.openBasemapFromWorkspace("World"));
		// With its workspace closed, even a name that opened a moment ago fails.
		f.controller.closeWorkspace(f.workspace);
		assertFalse(f.controller.openBasemapFromWorkspace("World"));
	}

	@Test
	public void projectionConvertsPointsSizesAndRectsBothWays() {
		MapFixture f = new MapFixture();
		Projection projection = f.mapView.getProjection();
		// The origin lands on the view's centre only while the fixture keeps the map centred on
		// (0, 0) and unturned.
		Point center = projection.mapToDevicePoint(new Point2D(0, 0));
		assertEquals(f.mapView.getWidth() / 2, center.x);
		assertEquals(f.mapView.getHeight() / 2, center.y);
		// Map y runs up, device y down.
		Point p = projection.mapToDevicePoint(new Point2D(2, 2));
		assertTrue(p.x > center.x && p.y < center.y);
		// After a 30 degree turn the round trip needs a tolerance, because device points are
		// rounded to whole pixels.
		f.controller.setAngle(30);
		Point2D back = projection.deviceToMapPoint(projection.mapToDevicePoint(new Point2D(2, 2)));
		assertEquals(2, back.x, 0.05);
		assertEquals(2, back.y, 0.05);
		// A width of 100 pixels survives the trip to map units and back.
		assertEquals(100, projection.mapToDeviceSize(projection.deviceToMapSize(new Size(100, 40))).width);
		// The device rectangle bounds the turned corners, so the converted-back rectangle contains
		// the original instead of equalling it.
		Rect2D rect = projection.deviceToMapRect(projection.mapToDeviceRect(new Rect2D(-1, 1, 1, -1)));
		assertTrue(rect.contains(new Rect2D(-1, 1, 1, -1)));
		Rect2D bounds = projection.getMapBounds();
		assertEquals(-2, bounds.getLeft(), 1e-9);
		assertEquals(2, bounds.getTop(), 1e-9);
		// Forward then inverse is expected to return the same x to within 1e-9.
		assertEquals(2, projection.inverse(projection.forward(new Point2D(2, 1))).x, 1e-9);
	}

	@Test
	public void zoomButtonsZoomOneStepAndStopAtTheMaxScale() {
		MapFixture f = new MapFixture();
		double[] levels = f.mapView.getZoomLevels();
		ZoomCtrlView zoom = f.mapView.getZoomCtrlView();
		assertNotNull(f.mapView.getLocationView());
		// Child 0 zooms in. From the fixture's starting level one click reaches levels[7].
		zoom.getChildAt(0).performClick();
		// Idling for 1000 ms lets the zoom finish before the level is read.
		f.idle(1000);
		assertEquals(levels[7], f.mapView.getZoomLevel(), levels[7] * 1e-9);
		// Child 1 zooms out, here back to levels[6], which shows the view starts at that level.
		zoom.getChildAt(1).performClick();
		f.idle(1000);
		assertEquals(levels[6], f.mapView.getZoomLevel(), levels[6] * 1e-9);
		// At the greatest level, zoom-in must hold still; the tolerance is 0.
		f.controller.setZoom(f.mapView.getMaxZoomLevel());
		zoom.getChildAt(0).performClick();
		f.idle(1000);
		assertEquals(f.mapView.getMaxZoomLevel(), f.mapView.getZoomLevel(), 0);
		// Taken out of its window and put back, the controls draw their buttons again.
		f.reattach();
		f.mapView.draw(new Canvas(Bitmap.createBitmap(f.mapView.getWidth(), f.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		f.mapView.getZoomCtrlView().getChildAt(1).performClick();
		f.idle(1000);
		// One zoom-out step from the greatest level lands on the second-to-last entry, so the
		// greatest level is the array's last entry.
		assertEquals(levels[levels.length - 2], f.mapView.getZoomLevel(), levels[0] * 1e-9);
	}

	@Test
	public void fixedCompassTurnsWithTheMapAndATapTurnsItBackToNorth() throws Exception {
		MapFixture f = new MapFixture();
		f.controller.setFixCompassPosition(new android.graphics.Point(100, 100));
		f.controller.setAngle(90);
		Bitmap frame = Bitmap.createBitmap(f.mapView.getWidth(), f.mapView.getHeight(), Bitmap.Config.ARGB_8888);
		f.mapView.draw(new Canvas(frame));
		// The needle's red north half points right once the map is turned by 90 degrees.
		assertEquals(Color.RED, redOrNot(frame.getPixel(130, 120)));
		assertEquals(0, redOrNot(frame.getPixel(120, 110)));
		// Each round turns the map back to 90 degrees so that the return to north runs again from
		// the start.
		for (int round = 0; round < 3; round++) {
			f.controller.setAngle(90);
			f.tap(120, 120);
			// A second tap during the turn starts it again, and it still ends at north.
			Thread.sleep(20);
			f.tap(120, 120);
			// Polls up to 60 times at 50 ms, about three seconds, for the angle to reach exactly
			// 0.
			for (int i = 0; i < 60 && f.mapView.getMapAngle() != 0; i++) {
				Thread.sleep(50);
			}
			assertEquals(0, f.mapView.getMapAngle(), 0);
		}
	}

	/**
	 * Classes a pixel as red when its red channel exceeds 150 and its green is below 100, else 0.
	 * Blended edge pixels therefore still compare exactly.
	 */
	private static int redOrNot(int pixel) {
		return Color.red(pixel) > 150 && Color.green(pixel) < 100 ? Color.RED : 0;
	}

	@Test
	public void anchoredChildrenAndTheCalloutKeepTheirMapPointsAndAnIdleMapSettles() {
		MapFixture f = new MapFixture();
		GifView gif = new GifView(f.activity, -1);
		View label = new View(f.activity);
		// A 0 by 0 view at CENTER puts its left and top on the anchor pixel itself.
		f.mapView.addView(gif, new MapView.LayoutParams(0, 0, new Point2D(2, 2), MapView.LayoutParams.CENTER));
		// A 20 by 10 view, bottom-centred with offset (0, -5): left = p.x - 20/2 = p.x - 10, and
		// top = p.y - 10 - 5 = p.y - 15, as assertAnchored checks.
		f.mapView.addView(label, new MapView.LayoutParams(20, 10, new Point2D(2, 2), MapView.LayoutParams.BOTTOM_CENTER, 0, -5));
		CallOut callOut = f.mapView.openAndGetCallOut(new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, new Point2D(-1, -1), MapView.LayoutParams.TOP_LEFT));
		f.idle(0);
		assertAnchored(f, gif, label, callOut);
		// A drag that starts on the callout leaves it open.
		int x = callOut.getLeft() + 20, y = callOut.getTop() + 30;
		// The drag starts inside the callout, 20 px right of and 30 px below its corner.
		f.touch(0, MotionEvent.ACTION_DOWN, x, y);
		f.touch(20, MotionEvent.ACTION_MOVE, x + 10, y + 15);
		f.touch(20, MotionEvent.ACTION_MOVE, x + 20, y + 30);
		// Observer children are told to lay themselves out again.
		assertTrue(gif.isLayoutRequested());
		f.touch(20, MotionEvent.ACTION_MOVE, x + 40, y + 50);
		f.touch(500, MotionEvent.ACTION_UP, x + 40, y + 50);
		f.idle(0);
		assertAnchored(f, gif, label, callOut);
		f.controller.zoomIn();
		f.idle(1000);
		assertAnchored(f, gif, label, callOut);
		f.controller.setCenter(new Point2D(1, 1));
		f.idle(0);
		assertAnchored(f, gif, label, callOut);
		// A least scale above the current one moves the map to it.
		f.controller.setMinScale(f.mapView.getZoomLevel() * 4);
		f.idle(0);
		assertEquals(f.mapView.getMinZoomLevel(), f.mapView.getZoomLevel(), 0);
		assertAnchored(f, gif, label, callOut);
		// Counts global layouts on a settled map; a second of idling with none shows the view
		// stops laying itself out.
		final int[] layouts = new int[1];
		f.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				layouts[0]++;
			}
		});
		f.idle(1000);
		assertEquals(0, layouts[0]);
		// The zoom control ends on top, in the bottom right corner.
		ZoomCtrlView zoom = f.mapView.getZoomCtrlView();
		// The zoom control is the last child, so it draws over the other children.
		assertEquals(zoom, f.mapView.getChildAt(f.mapView.getChildCount() - 1));
		// A 2 dp margin separates the control from the right and bottom edges.
		assertEquals(f.mapView.getWidth() - MapUtils.dipToPixel(f.activity, 2), zoom.getRight());
		assertEquals(f.mapView.getHeight() - MapUtils.dipToPixel(f.activity, 2), zoom.getBottom());
		// Removing by a null tag is only required not to throw.
		f.mapView.removeViewByTag(null);
		label.setTag("label");
		f.mapView.removeViewByTag("label");
		assertEquals(-1, f.mapView.indexOfChild(label));
	}

	/**
	 * Expected corners come from the projection at call time, so the checks hold after any pan,
	 * zoom or scale change.
	 */
	private static void assertAnchored(MapFixture f, View gif, View label, View callOut) {
		Point p = f.mapView.getProjection().mapToDevicePoint(new Point2D(2, 2));
		assertEquals(p.x, gif.getLeft());
		assertEquals(p.y, gif.getTop());
		assertEquals(p.x - 10, label.getLeft());
		assertEquals(p.y - 15, label.getTop());
		Point q = f.mapView.getProjection().mapToDevicePoint(new Point2D(-1, -1));
		assertEquals(q.x, callOut.getLeft());
		assertEquals(q.y, callOut.getTop());
	}

	/**
	 * Records every callback in arrival order in one list, so tests check both the count and the
	 * order.
	 */
	private static class Heard extends MapView.SimpleTapListener implements MapView.LongPressListener {
		final ArrayList<Object> taps = new ArrayList<Object>();

		@Override
		public void onTap(Point2D point) {
			taps.add(point);
		}

		@Override
		public void onTap(Geometry geo) {
			taps.add(geo);
		}

		@Override
		public void onTap(View childView) {
			taps.add(childView);
		}

		@Override
		public void onLongPress(Point2D point) {
			taps.add(point);
		}
	}

	@Test
	public void tapOnAFeatureReachesOnTapGeometryAndATapElsewhereDoesNot() {
		MapFixture f = new MapFixture();
		Heard heard = new Heard();
		f.controller.setTapListener(heard);
		Point p = f.mapView.getProjection().mapToDevicePoint(new Point2D(2, 2));
		// A tap 5 px right of the point at (2, 2) reports the tapped map point first, then the
		// geometry hit there.
		f.tap(p.x + 5, p.y);
		assertEquals(2, heard.taps.size());
		assertEquals(2, ((Point2D) heard.taps.get(0)).x, 0.2);
		assertEquals(2, ((GeoPoint) heard.taps.get(1)).getPoint().y, 1e-9);
		heard.taps.clear();
		// Tapping 60 px away on both axes hits no feature, so only the map point is reported.
		f.tap(p.x + 60, p.y + 60);
		assertEquals(1, heard.taps.size());
		assertTrue(heard.taps.get(0) instanceof Point2D);
	}

	@Test
	public void listenersHearChildTapsLongPressesAndSizeChanges() {
		MapFixture f = new MapFixture();
		Heard heard = new Heard();
		final int[] size = new int[2];
		f.controller.setTapListener(heard);
		f.controller.setLongPressListener(heard);
		f.controller.setMapSizeChangeListener(new MapView.MapSizeChangeListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				size[0] = w;
				size[1] = h;
			}
		});
		View child = new View(f.activity);
		f.mapView.addView(child, new MapView.LayoutParams(40, 40, new Point2D(-1, -1), MapView.LayoutParams.CENTER));
		f.idle(0);
		f.tap(child.getLeft() + 20, child.getTop() + 20);
		// The tapped map point is recorded first, then the child at index 1.
		assertEquals(child, heard.taps.get(1));
		heard.taps.clear();
		// Holding for 1000 ms between down and up makes a long press, which reports the map point
		// under the finger.
		f.touch(0, MotionEvent.ACTION_DOWN, 60, 70);
		f.idle(1000);
		f.touch(0, MotionEvent.ACTION_UP, 60, 70);
		assertEquals(mapPoint(f, 60, 70).x, ((Point2D) heard.taps.get(0)).x, 1e-9);
		// Placed below and right of its parent's corner, the map still fills itself.
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(200, 150);
		// The 30 and 40 px margins place the map away from its parent's corner.
		params.setMargins(30, 40, 0, 0);
		f.mapView.setLayoutParams(params);
		f.idle(0);
		assertEquals(200, size[0]);
		assertEquals(150, size[1]);
		View surface = f.mapView.getChildAt(0);
		// The first child, the drawing surface, sits at the map view's own (0, 0), not at the
		// margin, and spans its full 150 px height.
		assertEquals(0, surface.getLeft());
		assertEquals(0, surface.getTop());
		assertEquals(150, surface.getBottom());
	}

	@Test
	public void calloutIsBuiltForTheAlignmentItIsOpenedWithAndAPressOutsideHidesIt() {
		MapFixture f = new MapFixture();
		// Without content, the default bubble comes after the pointer on its left.
		CallOut callOut = f.mapView.openAndGetCallOut(calloutAt(MapView.LayoutParams.CENTER_LEFT));
		f.idle(0);
		// Child 0 with id 251 comes before the bubble, whose default content is 120 px wide.
		assertEquals(251, callOut.getChildAt(0).getId());
		assertEquals(120, ((ViewGroup) callOut.getChildAt(1)).getChildAt(0).getWidth());
		TextView content = new TextView(f.activity);
		content.setText("Here");
		// Reopening reuses the same callout object, which is why the earlier reference is still
		// checked.
		f.mapView.openAndGetCallOut(calloutAt(MapView.LayoutParams.TOP_CENTER), content);
		f.idle(0);
		// Below the point, the pointer comes first and the bubble hangs from it.
		assertEquals(251, callOut.getChildAt(0).getId());
		assertEquals(250, callOut.getChildAt(1).getId());
		// Anchored TOP_CENTER at the origin, the callout is centred across the view within 1 px,
		// and its top is the view's middle row.
		assertEquals(f.mapView.getWidth() / 2, (callOut.getLeft() + callOut.getRight()) / 2, 1);
		assertEquals(f.mapView.getHeight() / 2, callOut.getTop());
		// Opened again without content, it keeps its content over the new pointer.
		f.mapView.openAndGetCallOut(calloutAt(MapView.LayoutParams.BOTTOM_RIGHT));
		f.idle(0);
		assertEquals(content, ((ViewGroup) callOut.getChildAt(0)).getChildAt(0));
		assertEquals(251, callOut.getChildAt(1).getId());
		assertEquals(f.mapView.getHeight() / 2, callOut.getBottom());
		// A press inside the callout leaves it visible.
		f.touch(0, MotionEvent.ACTION_DOWN, callOut.getLeft() + 5, callOut.getTop() + 15);
		f.touch(20, MotionEvent.ACTION_UP, callOut.getLeft() + 5, callOut.getTop() + 15);
		assertEquals(View.VISIBLE, callOut.getVisibility());
		// A press at (10, 10), outside the callout, hides it on the down event alone.
		f.touch(500, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(View.GONE, callOut.getVisibility());
		// No fixed compass was set in this test, so the view has none.
		assertNull(f.mapView.getCompassView());
	}

	/**
	 * Wrap-content params anchored at the map origin, which lies at the view's centre.
	 */
	private static MapView.LayoutParams calloutAt(int alignment) {
		return new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				new Point2D(0, 0), alignment);
	}
}
