package com.selvafen.mapping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.gis.DataSource;
import com.android.gis.DatasetVector;
import com.android.gis.GeoPoint;
import com.android.gis.Geometry;
import com.android.gis.Point2D;
import com.android.gis.PrjCoordSys;
import com.android.gis.Recordset;
import com.android.gis.Workspace;

import org.robolectric.Robolectric;

import java.time.Duration;

/** A MapView laid out in an Activity, with the map "World" open over a dataset of three points. */
public class MapFixture {
	/**
	 * Set up so that the MapView gets a window and is laid out once it is made the content.
	 */
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final MapView mapView = new MapView(activity);
	public final MapController controller = mapView.getController();
	public final Workspace workspace = new Workspace();
	public final DataSource dataSource = new DataSource();
	public final DatasetVector points = dataSource.CreateDatasetVector("points", 1,
			new PrjCoordSys(PrjCoordSys.GEOGRAPHIC), "name");
	private long time = SystemClock.uptimeMillis();
	private long downTime;

	public MapFixture() {
		// The scheme and the pending shapes are shared by every MapView.
		MapScheme.getInstance().setMapScheme(MapScheme.Status.NORMAL, MapScheme.Mode.LOCK, MapScheme.Action.UNKNOW);
		// Drops pending shapes left by an earlier test.
		mapView.getMapEditor().finishEdit();
		activity.setContentView(mapView);
		add(points, new GeoPoint().make(0, 0), new GeoPoint().make(2, 2), new GeoPoint().make(-2, 1));
		workspace.addMap("World");
		controller.attachWorkspace(workspace);
		controller.openBasemapFromWorkspace("World");
		controller.addLayerToBasemap(points, 0, "base");
		// The zoom levels double from 1/5e8, so levels[6] is 64/5e8, or 1.28e-7.
		controller.setMinScale(1 / 5e8);
		// The engine is reached only through static API calls that every MapView shares, so angle,
		// shove, gestures, centre and zoom are set afresh for each fixture.
		controller.setAngle(0);
		controller.setShoveAngle(0);
		controller.setRotate(false);
		controller.setShove(false);
		controller.setCenter(new Point2D(0, 0));
		controller.setZoom(mapView.getZoomLevels()[6]);
		// Runs the tasks already due, among them the layout.
		idle(0);
	}

	public static void add(DatasetVector dataset, Geometry... geometries) {
		Recordset recordset = dataset.QueryByGeneral("");
		for (Geometry geometry : geometries) {
			recordset.addNew(geometry);
		}
		recordset.update();
	}

	/** Runs the main looper's tasks due within the next millis. */
	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// Event times follow the looper clock, so a gap passed to touch is the gap the view sees.
		time = SystemClock.uptimeMillis();
	}

	/** Dispatches to the MapView an event of the pointers at (x, y) pairs, millis after the last. */
	public boolean touch(long millis, int action, float... xy) {
		idle(millis);
		// Values come in (x, y) pairs, and a trailing odd value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer i keeps id i in every event, so a finger's position can be followed across
			// events.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			// The down time is kept for every later event of the gesture, as the platform expects.
			downTime = time;
		}
		MotionEvent event = MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		boolean handled = mapView.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/** Takes the MapView out of its window and puts it back. */
	public void reattach() {
		ViewGroup parent = (ViewGroup) mapView.getParent();
		parent.removeView(mapView);
		parent.addView(mapView);
		idle(0);
	}

	/** A press and release at one place. */
	public void tap(float x, float y) {
		touch(0, MotionEvent.ACTION_DOWN, x, y);
		touch(50, MotionEvent.ACTION_UP, x, y);
		idle(500);
	}

	public static int pointer(int action, int index) {
		// pointer(ACTION_POINTER_DOWN, 1) is 5 | 1 << 8, which is 0x105.
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}
}
