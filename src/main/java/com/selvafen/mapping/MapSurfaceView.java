package com.selvafen.mapping;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.android.gis.API;
import com.android.gis.Dataset;
import com.android.gis.LayerSet;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.Rect2D;
import com.android.gis.ThemeLabel;
import com.android.gis.TrackingLayer;
import com.android.gis.Workspace;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface beneath MapView's other children. The map state lives in the engine, which draws
 * each frame; this view hands it the size, the changes of view and the touch gestures. MapView
 * builds it before its controller exists, so it reaches MapView only through its fields.
 */
public class MapSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, IMapConstants {
	/** Greatest shove angle, in degrees. */
	private static final double MAX_SHOVE_ANGLE = 60;
	/** Degrees of shove for each pixel that two fingers move up together. */
	private static final double SHOVE_PER_PIXEL = 0.2;

	private final MapView mapView;
	private GL10 gl10;
	/** Runs a fling; MapView.computeScroll moves the centre by its steps since scrollerX/Y. */
	Scroller mScroller;
	int scrollerX;
	int scrollerY;
	private boolean isFling = false;
	private boolean bRotate = false;
	private boolean bShove = false;
	private VelocityTracker velocityTracker;
	/** Where the first two fingers were at the last event. */
	private final float[] lastX = new float[2];
	private final float[] lastY = new float[2];

	public MapSurfaceView(MapView mapView) {
		super(mapView.getContext());
		this.mapView = mapView;
		mScroller = new Scroller(mapView.getContext());
		// setRenderer must come before setRenderMode, which needs the render thread that
		// setRenderer starts. With RENDERMODE_WHEN_DIRTY a frame is drawn only on requestRender,
		// so every call that changes the engine's view ends in refresh.
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl10 = gl;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl10 = gl;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Kept from whichever callback ran last, so getGl10 gives null until the surface has been
		// created.
		gl10 = gl;
		API.LS_MW_Draw(gl);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		API.LS_MW_SetSize(w, h);
	}

	GL10 getGl10() {
		return gl10;
	}

	void refresh() {
		requestRender();
	}

	/** Either way one frame is asked for; the engine's stand-in keeps nothing the flags could spare. */
	void refresh(boolean bRedrawData, boolean bForce) {
		requestRender();
	}

	void attachWorkspace(Workspace workspace) {
		API.LS_MW_AttachWorkspace(workspace);
	}

	boolean openBasemap(String name) {
		boolean isOpen = API.LS_MW_OpenMap(name);
		refresh();
		return isOpen;
	}

	void closeBasemap() {
		API.LS_MW_CloseMap();
		refresh();
	}

	void closeWorkspace(Workspace workspace) {
		API.LS_MW_CloseWorkspace(workspace);
		refresh();
	}

	LayerSet addLayer(Dataset dataset, int index, String layerSetName) {
		return addThemeLayer(dataset, index, layerSetName, null);
	}

	LayerSet addThemeLayer(Dataset dataset, int index, String layerSetName, ThemeLabel theme) {
		LayerSet layerSet = API.LS_MW_AddLayer(dataset, index, layerSetName, theme);
		refresh();
		return layerSet;
	}

	int getLayerSetCount() {
		return API.LS_MW_GetLayerSets().size();
	}

	int getLayerSetIndex(String layerSetName) {
		List<LayerSet> layerSets = API.LS_MW_GetLayerSets();
		for (int i = 0; i < layerSets.size(); i++) {
			// The first set with the name wins. Of two sets with one name, the later one is
			// reachable only by index.
			if (layerSets.get(i).getName().equals(layerSetName)) {
				return i;
			}
		}
		return -1;
	}

	LayerSet getLayerSet(int index) {
		return API.LS_MW_GetLayerSets().get(index);
	}

	LayerSet getLayerSet(String layerSetName) {
		int index = getLayerSetIndex(layerSetName);
		// The -1 from a failed search becomes null instead of an out-of-range get.
		return index < 0 ? null : getLayerSet(index);
	}

	TrackingLayer getTrackingLayer() {
		return API.LS_MW_GetTrackingLayer();
	}

	void setCenter(Point2D center) {
		API.LS_MW_SetMapCenter(center);
		refresh();
	}

	Point2D getCenter() {
		return API.LS_MW_GetMapCenter();
	}

	void setLogicCenter(Point2D center) {
		API.LS_MW_SetLogicCenter(center);
		refresh();
	}

	void setScale(double scale) {
		API.LS_MW_SetScale(scale);
		refresh();
	}

	double getScale() {
		return API.LS_MW_GetScale();
	}

	/** Each zoom level doubles the scale of the one before, up to the engine's greatest scale. */
	void setMinScale(double scale) {
		// The range spans MAX_ZOOM_LEVEL - MIN_ZOOM_LEVEL doublings. Seventeen doublings from
		// 1/5e8 reach 131072/5e8, about 2.6e-4.
		API.LS_MW_SetScaleRange(scale, scale * Math.pow(2, MAX_ZOOM_LEVEL - MIN_ZOOM_LEVEL));
		refresh();
	}

	double[] getScaleLevels() {
		double[] levels = new double[MAX_ZOOM_LEVEL - MIN_ZOOM_LEVEL + 1];
		// Starts from the scale the engine keeps, not the one passed to setMinScale. Each entry
		// doubles the last, so the final entry is the top of the range that setMinScale sets.
		levels[0] = API.LS_MW_GetMinScale();
		for (int i = 1; i < levels.length; i++) {
			levels[i] = levels[i - 1] * 2;
		}
		return levels;
	}

	void setAngle(double angle) {
		API.LS_MW_SetAngle(angle);
		refresh();
	}

	double getAngle() {
		return API.LS_MW_GetAngle();
	}

	void setShoveAngle(double angle) {
		API.LS_MW_SetShoveAngle(angle);
		refresh();
	}

	double getShoveAngle() {
		return API.LS_MW_GetShoveAngle();
	}

	void setViewBounds(Rect2D bounds) {
		API.LS_MW_SetViewBounds(bounds);
		refresh();
	}

	void viewEntire() {
		Rect2D bounds = API.LS_MW_GetBounds();
		// With no bounds from the engine, the view is left as it is.
		if (bounds != null) {
			setViewBounds(bounds);
		}
	}

	void setCollision(boolean collision) {
		API.LS_MW_SetCollision(collision);
		refresh();
	}

	boolean isCollision() {
		return API.LS_MW_IsCollision();
	}

	void setRotate(boolean bRotate) {
		this.bRotate = bRotate;
	}

	void setShove(boolean bShove) {
		this.bShove = bShove;
	}

	void stopScroller() {
		mScroller.forceFinished(true);
	}

	boolean isFling() {
		return isFling;
	}

	void setFling(boolean isFling) {
		this.isFling = isFling;
	}

	/**
	 * Moves the centre from one map point to the other, telling MapView's translate listener at
	 * the start and the end.
	 */
	void startTrans(final Point2D from, final Point2D to) {
		ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
		animator.setDuration(ANIMATION_DURATION_SHORT);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				// Linear in f from 0 to 1, so the last step lands on the target to within
				// rounding.
				setCenter(new Point2D(from.x + (to.x - from.x) * f, from.y + (to.y - from.y) * f));
				mapView.followMap();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (mapView.transListener != null) {
					mapView.transListener.onTransStart();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mapView.transListener != null) {
					mapView.transListener.onTransEnd();
				}
			}
		});
		animator.start();
	}

	/** Turns the map from one angle to the other, telling MapView's rotate listener each step. */
	void startRotateAnim(int from, int to) {
		// ofInt steps straight between the two numbers. 350 to 10 turns back through 340 degrees
		// rather than forward 20, and every reported angle is a whole degree.
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(ANIMATION_DURATION_SHORT);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int angle = (Integer) animation.getAnimatedValue();
				setAngle(angle);
				if (mapView.rListener != null) {
					mapView.rListener.onRotate(angle);
				}
				mapView.followMap();
			}
		});
		animator.start();
	}

	/**
	 * A press stops a fling; one finger pans, two pinch, twist or shove; a release with speed
	 * flings. Every event is used.
	 */
	boolean handleTouchEvent(MotionEvent event) {
		// One tracker per gesture: it is made on the first event and released on up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopScroller();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				moveTwoFingers(event);
			} else {
				// One finger: the map point that was under it at the last event is put back under
				// it now, so the map follows the finger.
				keepUnder(deviceToMap(lastX[0], lastY[0]), event.getX(), event.getY());
			}
			mapView.followMap();
			break;
		case MotionEvent.ACTION_UP:
			// fling reads the tracker, so it must run before the tracker is recycled.
			fling();
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never flings.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		default:
			break;
		}
		// A lifted finger is left out, so the next move continues from the fingers still down.
		int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		// At most two pointers are kept. With three fingers down and index 1 lifted, pointers 0
		// and 2 are stored.
		for (int i = 0, n = 0; i < event.getPointerCount() && n < 2; i++) {
			if (i != lifted) {
				lastX[n] = event.getX(i);
				lastY[n] = event.getY(i);
				n++;
			}
		}
		return true;
	}

	private Point2D deviceToMap(float x, float y) {
		// Point holds whole pixels, so the device point is rounded and can be up to half a pixel
		// off.
		return API.LS_MW_DeviceToMapPoint(new Point(Math.round(x), Math.round(y)));
	}

	/** Moves the centre so that the map point comes under the device point. */
	private void keepUnder(Point2D mapPoint, float x, float y) {
		Point2D now = deviceToMap(x, y);
		Point2D center = getCenter();
		// If the map point is (10, 5) and the point now under the finger is (12, 5), the centre
		// moves by -2 in x, which brings (10, 5) back under it.
		setCenter(new Point2D(center.x + mapPoint.x - now.x, center.y + mapPoint.y - now.y));
	}

	private void moveTwoFingers(MotionEvent event) {
		float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
		// Pointers 0 and 1 of this event are compared with the two stored at the last event.
		float dy0 = y0 - lastY[0], dy1 = y1 - lastY[1];
		double lastDistance = Math.hypot(lastX[1] - lastX[0], lastY[1] - lastY[0]);
		double distance = Math.hypot(x1 - x0, y1 - y0);
		// Both fingers going up or down together, their distance kept: a shove.
		if (bShove && dy0 * dy1 > 0 && Math.abs(distance - lastDistance) < Math.min(Math.abs(dy0), Math.abs(dy1))) {
			// Up is negative y. Both fingers moving up 50 pixels give -(−50 + −50) / 2 × 0.2 = +10
			// degrees of shove, held within 0 to 60.
			double shove = getShoveAngle() - (dy0 + dy1) / 2 * SHOVE_PER_PIXEL;
			setShoveAngle(Math.max(0, Math.min(MAX_SHOVE_ANGLE, shove)));
			// A shove neither zooms, turns nor pans.
			return;
		}
		// Taken at the old midpoint before the scale or angle changes, since the conversion
		// depends on both. This is the point the pinch stays about.
		Point2D anchor = deviceToMap((lastX[0] + lastX[1]) / 2, (lastY[0] + lastY[1]) / 2);
		// Fingers that were at one spot last time give no ratio, so the scale is left alone.
		if (lastDistance > 0) {
			// Fingers 100 pixels apart that move to 150 multiply the scale by 1.5.
			setScale(getScale() * distance / lastDistance);
		}
		if (bRotate) {
			// Screen y grows downward, so a positive turn is clockwise. Fingers going from level
			// to upright, with the second finger below, give +90 degrees.
			double turn = Math.atan2(y1 - y0, x1 - x0) - Math.atan2(lastY[1] - lastY[0], lastX[1] - lastX[0]);
			setAngle(getAngle() + Math.toDegrees(turn));
		}
		// The new scale and angle moved the anchor off the fingers. This puts it back under the
		// new midpoint, which also pans the map with the fingers.
		keepUnder(anchor, (x0 + x1) / 2, (y0 + y1) / 2);
	}

	private void fling() {
		// Velocities are in pixels per second.
		velocityTracker.computeCurrentVelocity(1000);
		int vx = (int) velocityTracker.getXVelocity();
		int vy = (int) velocityTracker.getYVelocity();
		int minVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
		// Slower than the platform's least fling speed, a release only ends the pan.
		if (Math.hypot(vx, vy) < minVelocity) {
			return;
		}
		// computeScroll works from the scroller's moves since these values, so both start at the
		// fling's origin of 0.
		scrollerX = 0;
		scrollerY = 0;
		// computeScroll adds the x steps to the centre and takes the y steps from it, so x runs
		// against the finger and y with it, and the map follows the finger.
		mScroller.fling(0, 0, -vx, vy, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
		setFling(true);
		// invalidate asks MapView to draw, and its computeScroll steps the fling.
		mapView.invalidate();
	}
}
