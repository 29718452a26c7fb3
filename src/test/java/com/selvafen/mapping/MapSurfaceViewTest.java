/*
 * Tests MapSurfaceView as it is reached through MapView and its controller, using a MapFixture
 * whose map is centred at (0, 0) at zoom level 6. The tests cover finding layer sets by name and
 * index; the view setters and how they clamp or wrap values; zooms and animations with their
 * listeners; one-finger pans; two-finger pinch, turn and shove; and a fling driven step by step
 * through computeScroll. Expected results are checked by mapping device points and map points both
 * ways through the view's projection.
 */
package com.selvafen.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.android.gis.LayerSet;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.Rect2D;
import com.android.gis.ThemeLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapSurfaceViewTest {

	private static Point2D mapPoint(MapFixture f, float x, float y) {
		// Rounds to the nearest pixel, the same way the surface's own touch handling converts
		// device points.
		return f.mapView.getProjection().deviceToMapPoint(new Point(Math.round(x), Math.round(y)));
	}

	private static void assertNear(Point2D expected, Point2D actual, double delta) {
		assertEquals(expected.x, actual.x, delta);
		assertEquals(expected.y, actual.y, delta);
	}

	@Test
	public void layersAreFoundByNameAndIndex() {
		MapFixture f = new MapFixture();
		// The fixture already made a set called "base", so this call adds a second layer to that
		// set rather than a new set. "labels" then becomes the second set, at index 1.
		LayerSet base = f.controller.addLayerToBasemap(f.points, 0, "base");
		LayerSet labels = f.controller.addThemeLayerToBasemap(f.points, 0, "labels", new ThemeLabel());
		assertEquals(2, base.getLayerCount());
		assertEquals(2, f.mapView.getLayerSetCount());
		assertEquals(base, f.mapView.getLayerSet("base"));
		assertEquals(labels, f.mapView.getLayerSet(1));
		assertEquals(1, f.mapView.getLayerSetIndex("labels"));
		// An unknown name gives -1 from the index lookup and null from the lookup by name.
		assertEquals(-1, f.mapView.getLayerSetIndex("roads"));
		assertNull(f.mapView.getLayerSet("roads"));
		assertNotNull(f.mapView.getTrackingLayerFromBasemap());
	}

	@Test
	public void setsTheViewByCalls() {
		MapFixture f = new MapFixture();
		double[] levels = f.mapView.getZoomLevels();
		assertEquals(IMapConstants.MAX_ZOOM_LEVEL, levels.length);
		// 131072 is 2^17, so the largest zoom is the smallest one doubled 17 times, allowed to be
		// off by one smallest level.
		assertEquals(levels[0] * 131072, f.mapView.getMaxZoomLevel(), levels[0]);
		// The bounds span 8 degrees of x, so x = -4 must fall on pixel 0 and x = 4 on the right
		// edge, each within one pixel.
		f.controller.setViewBounds(new Rect2D(-4, 1, 4, -1));
		Point left = f.mapView.getProjection().mapToDevicePoint(new Point2D(-4, 0));
		Point right = f.mapView.getProjection().mapToDevicePoint(new Point2D(4, 0));
		assertEquals(0, left.x, 1);
		assertEquals(f.mapView.getWidth(), right.x, 1);
		f.mapView.viewEntire();
		// After fitting the whole data, whose x runs from -2 to 2, the point (2, 2) is expected at
		// the right edge.
		Point top = f.mapView.getProjection().mapToDevicePoint(new Point2D(2, 2));
		assertEquals(f.mapView.getWidth(), top.x, 1);
		f.controller.setZoom(levels[3]);
		assertEquals(levels[3], f.mapView.getZoomLevel(), 0);
		// Half of the lowest level is below the allowed range, so the zoom is held at the minimum.
		f.controller.setZoom(levels[0] / 2);
		assertEquals(f.mapView.getMinZoomLevel(), f.mapView.getZoomLevel(), 0);
		f.controller.setCenter(new Point2D(1, 1));
		assertNear(new Point2D(1, 1), f.mapView.getMapCenter(), 1e-9);
		f.controller.setAngle(-30);
		// An angle of -30 is read back as 330.
		assertEquals(330, f.mapView.getMapAngle(), 1e-9);
		f.controller.setShoveAngle(20);
		assertEquals(20, f.mapView.getShoveAngle(), 0);
		f.mapView.setCollision(false);
		assertEquals(false, f.mapView.isCollision());
	}

	@Test
	public void zoomsEndOnTheNextLevelAboutTheFocus() {
		MapFixture f = new MapFixture();
		double[] levels = f.mapView.getZoomLevels();
		// From between two levels, twice the scale is snapped up to the next level.
		f.controller.setZoom(levels[6] * 1.5);
		Point2D focus = mapPoint(f, 100, 120);
		f.controller.zoomInFixing(100, 120);
		f.idle(1000);
		assertEquals(levels[8], f.mapView.getZoomLevel(), levels[8] * 1e-9);
		Point under = f.mapView.getProjection().mapToDevicePoint(focus);
		assertEquals(100, under.x, 1);
		assertEquals(120, under.y, 1);
		f.controller.zoomOut();
		f.idle(1000);
		// Zooming out from level 8 lands on level 7.
		assertEquals(levels[7], f.mapView.getZoomLevel(), levels[7] * 1e-9);
	}

	@Test
	public void animationsEndAtTheirTargetsTellingTheirListeners() {
		final MapFixture f = new MapFixture();
		final ArrayList<String> heard = new ArrayList<String>();
		f.controller.setTranslateListener(new MapView.TranslateListener() {
			@Override
			public void onTransStart() {
				heard.add("start");
			}

			@Override
			public void onTransEnd() {
				heard.add("end");
			}
		});
		f.controller.setRotateListener(new MapView.RotateListener() {
			@Override
			public void onRotate(int angle) {
				heard.add("rotate " + angle);
			}
		});
		final ArrayList<Double> path = new ArrayList<Double>();
		// Each layout records the centre's x. The translate animation makes the map lay out again
		// at each step, so the middle sample lies strictly between the start and the end.
		f.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				path.add(f.mapView.getMapCenter().x);
			}
		});
		f.controller.startTransWithAnim(new Point2D(0, 0), new Point2D(3, -1));
		f.idle(1000);
		// The map is laid out again on its way.
		double halfway = path.get(path.size() / 2);
		assertTrue(halfway > 0 && halfway < 3);
		assertNear(new Point2D(3, -1), f.mapView.getMapCenter(), 1e-9);
		f.controller.startRotateWithAnim(0, 90);
		f.idle(1000);
		assertEquals(90, f.mapView.getMapAngle(), 0);
		// The translate listener hears start, then end. The rotate listener then hears each
		// animated angle, the last being 90.
		assertEquals("start", heard.get(0));
		assertEquals("end", heard.get(1));
		assertEquals("rotate 90", heard.get(heard.size() - 1));
		f.controller.setAngle(0);
		// Fly to a point and scale: the centre moves first, then the map zooms in.
		f.controller.setCenter(new Point2D(-2, 1), f.mapView.getZoomLevels()[8]);
		f.idle(2000);
		// This flight has a looser tolerance than the plain animations above.
		assertNear(new Point2D(-2, 1), f.mapView.getMapCenter(), 1e-4);
		assertEquals(f.mapView.getZoomLevels()[8], f.mapView.getZoomLevel(), 1e-12);
		// Due north, with no zoom to follow.
		f.controller.setCenter(new Point2D(-2, 3), f.mapView.getZoomLevel());
		f.idle(1000);
		assertNear(new Point2D(-2, 3), f.mapView.getMapCenter(), 1e-6);
	}

	@Test
	public void dragPansByTheFingersDistance() {
		MapFixture f = new MapFixture();
		Point2D grabbed = mapPoint(f, 100, 100);
		f.touch(0, MotionEvent.ACTION_DOWN, 100, 100);
		f.touch(200, MotionEvent.ACTION_MOVE, 110, 130);
		f.touch(200, MotionEvent.ACTION_MOVE, 130, 160);
		f.touch(200, MotionEvent.ACTION_UP, 130, 160);
		// Each move keeps the map point under the last finger position under the new one, so the
		// point grabbed at (100, 100) ends up under (130, 160).
		assertNear(grabbed, mapPoint(f, 130, 160), 1e-9);
	}

	@Test
	public void pinchZoomsAboutItsMidpoint() {
		MapFixture f = new MapFixture();
		double scale = f.mapView.getZoomLevel();
		Point2D middle = mapPoint(f, 150, 200);
		// The fingers' distance goes 100, then 150, then 200. The scale is multiplied by 1.5 and
		// then by 4/3, which doubles it, while their midpoint (150, 200) stays over the same map
		// point.
		twoFingers(f, new float[] { 100, 200, 200, 200 }, new float[] { 75, 200, 225, 200 }, new float[] { 50, 200, 250, 200 });
		assertEquals(scale * 2, f.mapView.getZoomLevel(), scale * 1e-9);
		assertNear(middle, mapPoint(f, 150, 200), 1e-9);
		assertEquals(0, f.mapView.getMapAngle(), 0);
	}

	@Test
	public void twoFingersTurnAndShoveOnlyWhenEnabled() {
		MapFixture f = new MapFixture();
		// Two fingers turn a quarter clockwise about (150, 200).
		float[] start = { 100, 200, 200, 200 }, turned = { 150, 150, 150, 250 };
		twoFingers(f, start, turned);
		assertEquals(0, f.mapView.getMapAngle(), 0);
		f.controller.setRotate(true);
		twoFingers(f, start, turned);
		assertEquals(90, f.mapView.getMapAngle(), 1e-6);
		// Two fingers move 50 pixels up together.
		float[] low = { 100, 300, 200, 300 }, high = { 100, 250, 200, 250 };
		twoFingers(f, low, high);
		assertEquals(0, f.mapView.getShoveAngle(), 0);
		f.controller.setShove(true);
		twoFingers(f, low, high);
		assertEquals(10, f.mapView.getShoveAngle(), 1e-6);
	}

	/** Two fingers go down at start (x0, y0, x1, y1), move through each of moves, and lift. */
	private static void twoFingers(MapFixture f, float[] start, float[]... moves) {
		float[] end = moves[moves.length - 1];
		f.touch(0, MotionEvent.ACTION_DOWN, start[0], start[1]);
		// The pointer index 1 is packed into the action's index bits, so the event reports the
		// second finger going down.
		f.touch(10, MapFixture.pointer(MotionEvent.ACTION_POINTER_DOWN, 1), start);
		for (float[] move : moves) {
			f.touch(200, MotionEvent.ACTION_MOVE, move);
		}
		// Lifting pointer 1 leaves it out of the stored positions, so the final one-finger up
		// continues from the first finger.
		f.touch(200, MapFixture.pointer(MotionEvent.ACTION_POINTER_UP, 1), end);
		f.touch(200, MotionEvent.ACTION_UP, end[0], end[1]);
	}

	@Test
	public void flingKeepsTheMapMovingAndEndsWithTheScrollEndListener() {
		MapFixture f = new MapFixture();
		final int[] ends = new int[1];
		f.controller.setScrollEndListener(new MapView.OnScrollEndListener() {
			@Override
			public void onScrollEnd() {
				ends[0]++;
			}
		});
		f.touch(0, MotionEvent.ACTION_DOWN, 100, 100);
		// Moves of 20 pixels every 10 ms give a release speed of about 2000 pixels a second on x,
		// which the test expects to start a fling.
		f.touch(10, MotionEvent.ACTION_MOVE, 120, 110);
		f.touch(10, MotionEvent.ACTION_MOVE, 140, 120);
		f.touch(10, MotionEvent.ACTION_UP, 140, 120);
		Point2D released = f.mapView.getMapCenter();
		assertTrue(f.mapView.isFling());
		// Up to 500 steps of 16 ms each, calling computeScroll by hand, until the scroll-end
		// listener has fired.
		for (int i = 0; i < 500 && ends[0] == 0; i++) {
			f.idle(16);
			f.mapView.computeScroll();
		}
		assertEquals(1, ends[0]);
		// The finger went right and down, so the map did too: its centre moved left and up.
		Point2D center = f.mapView.getMapCenter();
		// Both velocities are positive, and the fling runs on -vx and vy, so the centre's x falls
		// and its y rises.
		assertTrue(center.x < released.x - 0.5);
		assertTrue(center.y > released.y + 0.2);
	}
}
