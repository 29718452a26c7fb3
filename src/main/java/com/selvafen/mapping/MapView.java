/*
 * Stacks a map rendering surface at child index 0 and puts the overlay, callout, editor, zoom and
 * location controls above it, then forwards map operations such as center, scale, angle, layers
 * and workspace to that surface, mostly doing nothing when it is absent. Touches go to the
 * children first and then along a chain chosen by the MapScheme status and mode. A custom
 * LayoutParams places children in one of three ways: by FrameLayout gravity, stretched over the
 * whole view, or anchored to a map point that Projection converts to pixels, so a fresh layout
 * moves them with the map. invalidate throttles redraws through a Handler that also restores the
 * controls' stacking order. A fixed compass bitmap is drawn over all children and turned by the
 * map angle, and its box is hit-tested on taps.
 */
package com.selvafen.mapping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.gis.API;
import com.android.gis.Dataset;
import com.android.gis.Geometry;
import com.android.gis.LayerSet;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.Rect2D;
import com.android.gis.Selection;
import com.android.gis.Size;
import com.android.gis.Size2D;
import com.android.gis.ThemeLabel;
import com.android.gis.TrackingLayer;
import com.android.gis.Workspace;
import com.selvafen.mapping.overlay.IStorage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

public class MapView extends FrameLayout implements IMapView,IMapConstants,Observable {
	/**
	 * Scratch matrix and point buffer for rotateTouchEvent, reused on each call so no allocation
	 * happens per event.
	 */
	private final Matrix mRotateMatrix =  new Matrix();
	private final float[] mRotatePoints =  new float[2];
	/**
	 * Shared by all instances and looked up by reflection on first use in rotateTouchEvent, then
	 * kept.
	 */
	private static Method sMotionEventTransformMethod;
	/**
	 * Holds the last screen point computed from a child's map point in onMeasure or onLayout.
	 */
	private Point mPoint =  new Point();
	private MapViewHandler handler;
	private final GestureDetector mSimpleDetector;
	private final static int MAPVIEW_INVALIDATE_CODE = 0x21;


	/**
	 * The fixed-compass drawing helpers are created in onAttachedToWindow and nulled in
	 * onDetachedFromWindow. The bitmap is loaded lazily from assets.
	 */
	private Matrix fixCompassMatrix = null;
	private Bitmap fixCompassBitmap = null;
	private Paint fixCompassPaint = null;
	private Rect fixCompassRect = null;
	/**
	 * Offset of the fixed compass in dp. drawFixCompass converts it to pixels on each draw.
	 */
	private android.graphics.Point fixCompassPoint = new  android.graphics.Point(10,10);
	/**
	 * Created on attach and stopped and dropped on detach, so it is null while the view is
	 * detached.
	 */
	private AnimRotate animRotate = null;

	private MapSurfaceView mapCanvas; 
	private OverlayView overlayView;
	private CallOut callOut = null;
	private CompassView compass = null;
	private ZoomCtrlView zoomView = null;
	private LocationView locView = null;
	private MapEditView editorView = null;
	private Projection mProjection;

	private final MapController mController;
	private final MapEditor mapEditor;
	private final MapScheme mapScheme;

	public MapView(Context context) {
		this(context, null);
	}

	/**
	 * init must run before MapEditor is built, because initEditorView is what assigns editorView.
	 * Swapping the order would pass null to MapEditor.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		mSimpleDetector = new GestureDetector(context,
				new SimpleListener());
		mapScheme= MapScheme.getInstance();
		mController=new MapController(this);
		mapEditor=new MapEditor(editorView);
	}
	/**
	 * Children are added in stacking order: surface at index 0, then overlay, callout, editor,
	 * zoom control and location control. Later children draw above earlier ones.
	 */
	private void init(Context context) {
		handler = new MapViewHandler(this);
		mapCanvas = new MapSurfaceView(this);
		// Wrapping a plain ViewGroup.LayoutParams uses the constructor that sets
		// OVERLAP_ALL_PARENT, so onLayout stretches the surface and overlay over the whole view.
		// Both share this one params object.
		LayoutParams fullScreenParam = new LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		addView(mapCanvas, 0, fullScreenParam);

		overlayView = new OverlayView(context);
		addView(overlayView, fullScreenParam);
		overlayView.setVisibility(View.GONE);

		callOut = new CallOut(getContext());
		callOut.setVisibility(View.GONE);
		// With the default params the callout is pinned BOTTOM_CENTER to map point (0,0) until
		// openAndGetCallOut gives it real params.
		addView(callOut, generateDefaultLayoutParams());

		initEditorView(context);
		initZoomView(context);
		initLocView(context);
	}
	private void initEditorView(Context context) {
		// OVERLAP_ALL_PARENT again, so the editor covers the whole map.
		LayoutParams fullScreenParam = new LayoutParams(
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
		editorView = new MapEditView(context);
		addView(editorView, fullScreenParam);
	}

	private void initLocView(Context context) {
		locView = new LocationView(context);
		// FRAME_LAYOUT alignment hands placement to FrameLayout: a 50 dp square at the bottom left
		// with 3 dp margins.
		LayoutParams childParams = new LayoutParams(
				new ViewGroup.LayoutParams(MapUtils.dipToPixel(context, 50),
						MapUtils.dipToPixel(context, 50)), LayoutParams.FRAME_LAYOUT);
		childParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		int margin = MapUtils.dipToPixel(context, 3);
		childParams.setMargins(margin, margin, margin, margin);
		addView(locView, childParams);
	}
	private void initZoomView(Context context) {
		zoomView = new ZoomCtrlView(context);
		// Wraps its content at the bottom right with 2 dp margins and is placed by FrameLayout
		// gravity.
		LayoutParams childParam = new LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT), LayoutParams.FRAME_LAYOUT);
		childParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		int margin = MapUtils.dipToPixel(context, 2);
		childParam.setMargins(margin, margin, margin, margin);
		addView(zoomView, childParam);
	}
	/**
	 * Shares fixCompassBitmap with drawFixCompass and loads it only if that method has not already
	 * done so. If the asset is missing, no compass view is created and compass stays null.
	 */
	private void initCompass(Context context) {
		if (fixCompassBitmap == null) {
			boolean isExist = MapUtils.checkIfInAssets(context,
					"selvafen/mapping/res", "fix_compass.png");
			if (!isExist) {
				return;
			}
			fixCompassBitmap = MapUtils.getBitmapFromAssets(context,
					"selvafen/mapping/res/fix_compass.png");
		}

		compass = new CompassView(context);
		compass.setImageBitmap(fixCompassBitmap);
		LayoutParams childParams = new LayoutParams(
				new ViewGroup.LayoutParams(MapUtils.dipToPixel(context, 50),
						MapUtils.dipToPixel(context, 50)), LayoutParams.FRAME_LAYOUT);
		childParams.gravity = Gravity.LEFT | Gravity.TOP;
		int margin = MapUtils.dipToPixel(context, 3);
		childParams.setMargins(margin, margin, margin, margin);
		addView(compass, childParams);

		// The tap turns the map back to north the short way. Above 180 it animates up to 360,
		// otherwise down to 0: 270 goes to 360 and 90 goes to 0. The shove angle is also reset.
		compass.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The cast truncates, so 180.7 becomes 180 and animates to 0.
				int currAngle = (int) getMapAngle();
				if (currAngle > 180) {
					mController.startRotateWithAnim(currAngle, 360);
				} else {
					mController.startRotateWithAnim(currAngle, 0);
				}
				mController.setShoveAngle(0);
			}
		});
	}
	/**
	 * Each bringChildToFront moves the view to the top, so the last call wins. The compass ends
	 * above the zoom control, which ends above the location view. Controls already in that order
	 * at the end are left alone: bringChildToFront lays out and invalidates again, and the
	 * deferred invalidate would run this once more, so an idle map would never settle.
	 */
	private void changeDrawOrder() {
		// top counts down from the highest index once per non-null control, so a missing control
		// uses up no slot. With 8 children and no compass, index 7 must be the zoom control and
		// index 6 the location view.
		int top = getChildCount();
		if ((compass == null || getChildAt(--top) == compass) && (zoomView == null || getChildAt(--top) == zoomView)
				&& (locView == null || getChildAt(--top) == locView)) {
			return;
		}
		if (locView != null) {
			bringChildToFront(locView);
		}
		if (zoomView != null) {
			bringChildToFront(zoomView);
		}
		if (compass != null) {
			bringChildToFront(compass);
		}
	}

	/**
	 * Holds the view weakly, so delayed messages do not keep a detached MapView reachable. A
	 * message for a collected view is dropped.
	 */
	static class MapViewHandler extends Handler {
		private WeakReference<MapView> mapView;

		public MapViewHandler(MapView view) {
			mapView = new WeakReference<MapView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			MapView view = mapView.get();
			if (view == null) {
				return;
			}
			switch (msg.what) {
			// The deferred message first restores the controls' order and then calls invalidate
			// again, which goes back through the throttle.
			case MAPVIEW_INVALIDATE_CODE:
				view.changeDrawOrder();
				view.invalidate();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * ltimeInvalidate is the System.nanoTime of the last full invalidate. InvalidateTime is
	 * 10,000,000 ns, which is 10 ms.
	 */
	long ltimeInvalidate =0;
	long InvalidateTime = 10000000;
	@Override
	public void invalidate() {
		// The surface is refreshed on every call. Only the FrameLayout invalidate is throttled.
		if(mapCanvas!=null){
			mapCanvas.refresh(false,false);
		}
		// calls closer than InvalidateTime (ns) apart are deferred through the handler
		long now = System.nanoTime();
		// ltimeSpan is in ms. If the last full invalidate was 4 ms ago, the message is delayed 10
		// - 4 = 6 ms. removeMessages keeps a single pending message, and ltimeInvalidate does not
		// change on this path, so a burst of calls still ends in one redraw about 10 ms after the
		// previous full one.
		long ltimeSpan =(now -ltimeInvalidate)/1000000;
		if(now-ltimeInvalidate < InvalidateTime){
			int interval = 10;
			handler.removeMessages(MAPVIEW_INVALIDATE_CODE);
			handler.sendEmptyMessageDelayed(MAPVIEW_INVALIDATE_CODE, interval- ltimeSpan);
			return;
		}
		ltimeInvalidate = now;
		super.invalidate();
	}

	/**
	 * Skips the throttle and asks the surface for a refresh with both flags set.
	 */
	public void forceInvalidate() {
		if(mapCanvas!=null){
			mapCanvas.refresh(true,true);
		}
		super.invalidate();
	}

	/**
	 * Children that implement Observer receive update() from notice.
	 */
	private boolean isValidView(View child) {
		if (child instanceof Observer) {
			return true;
		}
		return false;
	}

	public LocationView getLocationView() {
		return locView;
	}

	public CompassView getCompassView() {
		return compass;
	}
	public ZoomCtrlView getZoomCtrlView(){
		return zoomView;
	}

	/**
	 * These overrides only delegate. ViewGroup passes params that fail checkLayoutParams through
	 * generateLayoutParams(ViewGroup.LayoutParams), which turns them into OVERLAP_ALL_PARENT. A
	 * child added with no params gets generateDefaultLayoutParams.
	 */
	@Override
	public void addView(View child) {
		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
	}



	/**
	 * After a removal, i-- revisits the slot the next child moved into. childCount stays as it
	 * was, so later indexes can run past the shrunk end, where getChildAt returns null and the
	 * null check skips. A null tag removes nothing.
	 */
	public void removeViewByTag(String tag)
	{
		int childCount = getChildCount();
		View child= null;
		for (int i = 0; i < childCount; i++) {
			child = getChildAt(i);
			if (child != null) {
				if(tag!=null){
					if(tag.equals(child.getTag()))
					{
						removeView(child);
						i--;
					}
				}
			}
		}
	}
	/**
	 * The fixed compass is drawn after the children so it sits above them. The compass view's
	 * angle is pushed only while the map angle is neither 0 nor 360.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawFixCompass(canvas);
		if (getMapAngle() != 0 && getMapAngle() != 360) {
			if (compass != null) {
				compass.setAngle((int) getMapAngle());
			}
		}
	}
	/**
	 * Wrap content, BOTTOM_CENTER anchored at map point (0,0), no pixel offset.
	 */
	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT, null, 
				LayoutParams.BOTTOM_CENTER,0,0);
	}
	/**
	 * Children inflated from XML get BOTTOM_CENTER at map origin through the attribute
	 * constructor.
	 */
	public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MapView.LayoutParams(getContext(), attrs);
	}
	/**
	 * Anything that is not a MapView.LayoutParams fails this check and is converted by
	 * generateLayoutParams below into an OVERLAP_ALL_PARENT one.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MapView.LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MapView.LayoutParams(p);
	}
	/**
	 * Children get the event first. What they leave unhandled is offered to other handlers chosen
	 * by the scheme status and mode, stopping at the first that consumes it. NORMAL is browsing:
	 * callout, then overlay, then the gesture detector, then map panning. EDIT and SELECT route
	 * to the editor, and then to the map except in MAGNIFIER mode. Any other status leaves the
	 * event unhandled here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Children are hit-tested first. The chains below only run when no child consumed the
		// event.
		boolean isHandle = super.dispatchTouchEvent(event);
		MapScheme scheme = MapScheme.getInstance();
		int status=scheme.getStatus();
		if(status==MapScheme.Status.NORMAL){
			if (!isHandle && callOut != null){
				isHandle = callOut.handleTouchEvent(event);
			}
			if(!isHandle && overlayView != null){
				isHandle = overlayView.handleTouchEvent(event);
			}
			// The detector's result is not used. It only fires the tap and long-press callbacks,
			// and the same event still goes on to map panning.
			if (!isHandle) {
				mSimpleDetector.onTouchEvent(event);
			}
			if (!isHandle && mapCanvas != null) {
				isHandle = mapCanvas.handleTouchEvent(event);
			}
		}else if(status==MapScheme.Status.EDIT){
			int mode=scheme.getMode();
			// UNLOCK and LOCK run the same chain here: the editor first, then the map surface.
			if(mode==MapScheme.Mode.UNLOCK){
				if (!isHandle&&editorView != null) {
					isHandle = editorView.handleTouchEvent(event);
				}
				if (!isHandle && mapCanvas != null) {
					isHandle = mapCanvas.handleTouchEvent(event);
				}
			}
			else if(mode==MapScheme.Mode.LOCK)
			{
				if (!isHandle && editorView != null) {
					isHandle = editorView.handleTouchEvent(event);
				}
				if (!isHandle && mapCanvas != null) {
					isHandle = mapCanvas.handleTouchEvent(event);
				}

			}
			else if(mode==MapScheme.Mode.MAGNIFIER)
			{
				if (!isHandle && editorView != null) {
					isHandle = editorView.handleTouchEvent(event);
				}
			}
		} else if(status==MapScheme.Status.SELECT)
		{

			int mode=scheme.getMode();
			if(mode==MapScheme.Mode.MAGNIFIER)
			{
				if (!isHandle && editorView != null) {
					isHandle = editorView.handleTouchEvent(event);
				}
			}
			else
			{
				if (!isHandle && editorView != null) {
					isHandle = editorView.handleTouchEvent(event);
				}
				if (!isHandle && mapCanvas != null) {
					isHandle = mapCanvas.handleTouchEvent(event);
				}
			}
		}
		return isHandle;
	}
	/**
	 * Always false. All handling happens in dispatchTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	/**
	 * Position in dp, converted to pixels when drawn. postInvalidate can be called off the UI
	 * thread.
	 */
	void setFixCompassPosition(android.graphics.Point position) {
		fixCompassPoint = position;
		postInvalidate();
	}
	/**
	 * Like the setters below, this does nothing when the surface is absent.
	 */
	void setCenter(Point2D center){
		if (mapCanvas != null){
			mapCanvas.setCenter(center);
		}
	}
	void startTransWithAnim(Point2D startPnt,Point2D endPnt){
		if (mapCanvas != null) {
			mapCanvas.startTrans(startPnt, endPnt);
		}
	}
	void setMinScale(double dScale){
		if (mapCanvas != null){
			mapCanvas.setMinScale(dScale);
		}
	}
	void setAngle(double angle){
		if (mapCanvas != null) {
			mapCanvas.setAngle(angle);
		}
	}
	void setViewBounds(Rect2D bounds){
		if (mapCanvas != null){
			mapCanvas.setViewBounds(bounds);
		}
	}
	void refresh(){
		if (mapCanvas != null){
			mapCanvas.refresh();
		}
	}
	void setShoveAngle(double angle){
		if (mapCanvas != null){
			mapCanvas.setShoveAngle(angle);
		}
	}
	void setZoomLevel(double scale)
	{
		if (mapCanvas != null) {
			mapCanvas.setScale(scale);		
		}
	}
	void setShove(boolean bShove)
	{
		if (mapCanvas != null) {
			mapCanvas.setShove(bShove);
		}
	}
	void setRotate(boolean bRotate)
	{
		if (mapCanvas != null) {
			mapCanvas.setRotate(bRotate);
		}
	}
	void startRotateWithAnim(int start,int end)
	{
		if (mapCanvas != null) {
			mapCanvas.startRotateAnim(start, end);
		}
	}
	void attachWorkspace(Workspace workspace)
	{
		if (mapCanvas != null) {
			mapCanvas.attachWorkspace(workspace);
		}
	}

	/**
	 * Each listener slot holds one listener. Setting another replaces it, and null clears it.
	 */
	void setTransListener(TranslateListener listener){
		transListener = listener;
	}
	void setRoateListener(RotateListener listener){
		rListener = listener;
	}
	private TapListener tapListener;
	void setTapListener(TapListener tapListener){
		this.tapListener = tapListener;
	}
	private OnScrollEndListener scrollEndListener;
	void setScrollEndListener(OnScrollEndListener listener){
		this.scrollEndListener = listener;
	}
	private LongPressListener longPressListener;
	void setLongPressListener(LongPressListener longListener){
		this.longPressListener = longListener;
	}
	private MapSizeChangeListener sizeChangeListener;
	void setMapSizeChangeListener(MapSizeChangeListener sizeChangeListener){
		this.sizeChangeListener = sizeChangeListener;
	}

	/**
	 * The params decide placement. A map point with BOTTOM_CENTER puts the callout just above that
	 * point. bringToFront lifts it above everything, but the next deferred invalidate's
	 * changeDrawOrder finds the controls out of place and brings them back above it. Returns null
	 * when there is no callout.
	 */
	public CallOut openAndGetCallOut(LayoutParams params ,View contentView){
		if (callOut != null){
			callOut.setLayoutParams(params);
			callOut.setContentView(contentView);
			callOut.setVisibility(View.VISIBLE);
			callOut.bringToFront();
			return callOut;
		}
		return null;
	}

	/**
	 * Same as above, except that the callout rebuilds its own layout instead of taking a content
	 * view.
	 */
	public CallOut openAndGetCallOut(LayoutParams params){
		if (callOut != null){
			callOut.setLayoutParams(params);
			callOut.initLayout();
			callOut.setVisibility(View.VISIBLE);
			callOut.bringToFront();
			return callOut;
		}
		return null;
	}

	/**
	 * Once visible, the overlay only gets touches in NORMAL status, and only those the callout did
	 * not consume.
	 */
	public OverlayView openOverlayView(IStorage storage){
		if(overlayView != null){
			overlayView.setVisibility(View.VISIBLE);
			overlayView.getOverlayManager().setStorage(storage);
			return overlayView;
		}
		return null;
	}
	/**
	 * False when there is no surface to open the basemap in.
	 */
	boolean openBasemap(String basemapName){
		if (mapCanvas != null) {
			return mapCanvas.openBasemap(basemapName);
		}
		return false;
	}
	void closeBasemap(){
		if (mapCanvas != null){
			mapCanvas.closeBasemap();
		}
	}
	void closeWorkspace(Workspace workspace)
	{
		if (mapCanvas!= null)
		{
			mapCanvas.closeWorkspace(workspace);
		}

	}
	/**
	 * null when there is no surface.
	 */
	LayerSet addLayerToBasemap(Dataset dataset,int type,String layerSetName)
	{
		LayerSet layer = null;
		if (mapCanvas != null) 
			layer = mapCanvas.addLayer(dataset,type, layerSetName);
		return layer;
	}
	LayerSet addThemeLayerToBasemap(Dataset dataset,int type,String layerSetName,ThemeLabel Theme)
	{
		LayerSet layer = null;
		if (mapCanvas != null)
			layer = mapCanvas.addThemeLayer(dataset,type, layerSetName,Theme);
		return layer;
	}
	void stopScroller(){
		if (mapCanvas != null) {
			mapCanvas.stopScroller();
		}
	}

	public boolean isFling(){
		return mapCanvas.isFling();
	}
	//获取图层的个数
	public int getLayerSetCount(){
		if (mapCanvas != null) {
			return mapCanvas.getLayerSetCount();
		}
		return 0;
	}

	/**
	 * -1 when there is no surface.
	 */
	public int getLayerSetIndex(String layerSetName){
		if(mapCanvas != null){
			return mapCanvas.getLayerSetIndex(layerSetName);
		}
		return -1;
	}

	public LayerSet getLayerSet(int index){
		if(mapCanvas != null){
			return mapCanvas.getLayerSet(index);
		}
		return null;
	}
	@Override
	public LayerSet getLayerSet(String layerSetName){
		if(mapCanvas != null){
			return mapCanvas.getLayerSet(layerSetName);
		}
		return null;
	}
	@Override
	public TrackingLayer getTrackingLayerFromBasemap(){
		if (mapCanvas != null) {
			return mapCanvas.getTrackingLayer();
		}
		return null;
	}
	@Override
	public double getZoomLevel(){
		if (mapCanvas != null) {
			return mapCanvas.getScale();
		}
		return 0;
	}
	/**
	 * The first entry of the surface's scale levels. An empty array would throw
	 * ArrayIndexOutOfBoundsException here and in getMaxZoomLevel.
	 */
	@Override
	public double getMinZoomLevel(){
		if (mapCanvas != null) {
			double dScale[] = mapCanvas.getScaleLevels();
			return dScale[0];
		}
		return 0;
	}
	/**
	 * The last entry of the same array.
	 */
	@Override
	public double getMaxZoomLevel(){
		if (mapCanvas != null) {
			double dScale[] = mapCanvas.getScaleLevels();
			return dScale[dScale.length - 1];
		}
		return 0;
	}

	public void setCollision(boolean collision) {
		if(mapCanvas != null){
			mapCanvas.setCollision(collision);
		}
	}

	/**
	 * Reports true when there is no surface.
	 */
	public boolean isCollision(){
		if(mapCanvas != null){
			return mapCanvas.isCollision();
		}
		return true;
	}
	@Override
	public Point2D getMapCenter() {
		if (mapCanvas != null) {
			return mapCanvas.getCenter();
		}
		return null;
	}
	@Override
	public double getMapAngle() {
		if (mapCanvas != null){
			return mapCanvas.getAngle();
		}
		return 0;
	}
	@Override
	public double getShoveAngle(){
		if(mapCanvas != null){
			return mapCanvas.getShoveAngle();
		}
		return 0;
	}
	@Override
	public MapController getController() {
		return mController;
	}
	@Override
	public MapEditor getMapEditor()
	{
		return mapEditor;
	}
	@Override
	public MapScheme getMapScheme()
	{
		return mapScheme;
	}

	@Override
	public double[] getZoomLevels(){
		if (mapCanvas != null) {
			return mapCanvas.getScaleLevels();
		}
		return null;
	}
	/**
	 * followMap runs afterwards so that pinned children move to the new extent.
	 */
	@Override
	public void viewEntire() {
		if (mapCanvas != null) {
			mapCanvas.viewEntire();
			followMap();
		}
	}
	/**
	 * Redraws and lays out again the children anchored to map points, after the map moved, zoomed
	 * or turned.
	 */
	void followMap() {
		invalidate();
		// requestLayout also calls notice, so Observer children update as well.
		requestLayout();
	}
	public GL10 getGl10()
	{
		if (mapCanvas != null){
			return mapCanvas.getGl10();
		}
		return null;
	}
	/**
	 * Created on first request and then shared by onMeasure, onLayout and the gesture handlers.
	 */
	@Override
	public Projection getProjection() {
		if (null == mProjection) {
			mProjection = new Projection();
		}
		return mProjection;
	}
	/**
	 * Matrix, rect and paint are only created when missing, and detaching nulls them, so a
	 * reattach creates them again. drawFixCompass uses them without null checks, so they must
	 * exist before the first draw.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (fixCompassMatrix == null) {
			fixCompassMatrix = new Matrix();
		}
		if (fixCompassPaint == null) {
			fixCompassPaint = new Paint();
		}
		fixCompassPaint.setAntiAlias(true);
		fixCompassPaint.setFilterBitmap(true);

		if (fixCompassRect == null) {
			fixCompassRect = new Rect();
		}

		if (animRotate == null) {
			animRotate = new AnimRotate(this);
		}		
	}

	/**
	 * The editor is torn down before super. The bitmap is recycled and cleared, so a later draw
	 * reloads it from assets.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if(mapEditor!=null)
			mapEditor.destory();
		super.onDetachedFromWindow();
		if (animRotate != null) {
			animRotate.stopAnimating();
		}
		animRotate = null;
		if (fixCompassBitmap != null && !fixCompassBitmap.isRecycled()) {
			fixCompassBitmap.recycle();
		}
		fixCompassBitmap = null;
		fixCompassMatrix = null;
		fixCompassPaint = null;
		fixCompassRect = null;
	}
	/**
	 * Every layout request also notifies Observer children, which is how followMap, computeScroll
	 * and viewEntire update them.
	 */
	@Override
	public void requestLayout() {
		super.requestLayout();
		notice();
	}

	@Override
	public void notice() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isValidView(child)) {
				((Observer) child).update();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangeListener != null){
			sizeChangeListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	/**
	 * Measures every child and then works out the size the content needs. An OVERLAP_ALL_PARENT
	 * child sets the size to its own, replacing whatever came before. FRAME_LAYOUT children
	 * trigger super.onMeasure, whose measured size is replaced at the end. A pinned child widens
	 * the extent to its anchor plus part of its size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = this.getChildCount();
		int maxHeight = 0;
		int maxWidth = 0;
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// The cast holds because checkLayoutParams makes ViewGroup convert every other params
			// type.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();

			int childHeight = child.getMeasuredHeight();
			int childWidth = child.getMeasuredWidth();
			if (lp.alignment == LayoutParams.OVERLAP_ALL_PARENT) {
				maxWidth = childWidth;
				maxHeight = childHeight;
				continue;
			}
			if (lp.alignment == LayoutParams.FRAME_LAYOUT) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				continue;
			}
			// Only pinned alignments reach here. For BOTTOM_CENTER at device point (100,50) with a
			// 40x20 child, x becomes 120 and y becomes 70.
			mPoint = getProjection().mapToDevicePoint(lp.mapPoint);
			int x = mPoint.x;
			int y = mPoint.y;
			switch (lp.alignment) {
			case MapView.LayoutParams.TOP_LEFT:
				x += childWidth;
				break;
			case MapView.LayoutParams.TOP_CENTER:
				x += childWidth / 2;
				break;
			case MapView.LayoutParams.TOP_RIGHT:
				break;
			case MapView.LayoutParams.CENTER_LEFT:
				x += childWidth;
				y += childHeight / 2;
				break;
			case MapView.LayoutParams.CENTER:
				x += childWidth / 2;
				y += childHeight / 2;
				break;
			case MapView.LayoutParams.CENTER_RIGHT:
				y += childHeight / 2;
				break;
			case MapView.LayoutParams.BOTTOM_LEFT:
				x += childWidth;
				y += childHeight;
				break;
			case MapView.LayoutParams.BOTTOM_CENTER:
				x += childWidth / 2;
				y += childHeight;
				break;
			case MapView.LayoutParams.BOTTOM_RIGHT:
				y += childHeight;
				break;
			default:
				break;
			}
			x += lp.offsetX;
			y += lp.offsetY;

			maxWidth = Math.max(maxWidth, x);
			maxHeight = Math.max(maxHeight, y);
		}
		// Adds padding, raises the result to the suggested minimum, and lets resolveSize fit it to
		// the parent's spec.
		maxWidth += getPaddingLeft() + getPaddingRight();
		maxHeight += getPaddingTop() + getPaddingBottom();

		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
	}
	/**
	 * A pinned child is placed so that the corner or edge its alignment names sits on the map
	 * point. For CENTER at (200,300) with a 60x40 child, no padding and no offset, it spans
	 * 170..230 by 280..320. BOTTOM_CENTER at the same point spans 170..230 by 260..300, just above
	 * the point. An unknown alignment puts the top-left at the point.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = this.getChildCount();
		// FrameLayout lays out all children, the FRAME_LAYOUT ones by gravity and margins. It runs
		// first, so that this loop then places the others, whatever their order.
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (child == null || child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.alignment == LayoutParams.OVERLAP_ALL_PARENT) {
				// l, t, r and b are in the parent's coordinates; children take this view's own.
				child.layout(0, 0, r - l, b - t);
				continue;
			}
			if (lp.alignment == LayoutParams.FRAME_LAYOUT) {
				continue;
			}
			int childHeight = child.getMeasuredHeight();
			int childWidth = child.getMeasuredWidth();

			mPoint = getProjection().mapToDevicePoint(lp.mapPoint);
			int childLeft = mPoint.x;
			int childTop = mPoint.y;

			switch (lp.alignment) {
			case LayoutParams.TOP_LEFT:
				childLeft += getPaddingLeft();
				childTop += getPaddingTop();
				break;
			case LayoutParams.TOP_CENTER:
				childLeft += getPaddingLeft() - childWidth / 2;
				childTop += getPaddingTop();
				break;
			case LayoutParams.TOP_RIGHT:
				childLeft += getPaddingLeft() - childWidth;
				childTop += getPaddingTop();
				break;
			case LayoutParams.CENTER_LEFT:
				childLeft += getPaddingLeft();
				childTop += getPaddingTop() - childHeight / 2;
				break;
			case LayoutParams.CENTER:
				childLeft += getPaddingLeft() - childWidth / 2;
				childTop += getPaddingTop() - childHeight / 2;
				break;
			case LayoutParams.CENTER_RIGHT:
				childLeft += getPaddingLeft() - childWidth;
				childTop += getPaddingTop() - childHeight / 2;
				break;
			case LayoutParams.BOTTOM_LEFT:
				childLeft += getPaddingLeft();
				childTop += getPaddingTop() - childHeight;
				break;
			case LayoutParams.BOTTOM_CENTER:
				childLeft += getPaddingLeft() - childWidth / 2;
				childTop += getPaddingTop() - childHeight;
				break;
			case LayoutParams.BOTTOM_RIGHT:
				childLeft += getPaddingLeft() - childWidth;
				childTop += getPaddingTop() - childHeight;
				break;
			default:
				break;
			}
			childLeft += lp.offsetX;
			childTop += lp.offsetY;

			child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
		}
	}
	/**
	 * Drives fling scrolling one frame at a time. Each frame moves the map center by the
	 * scroller's change since the previous frame.
	 */
	@Override
	public void computeScroll() {
		if (mapCanvas != null && mapCanvas.mScroller != null) {
			if (mapCanvas.mScroller.computeScrollOffset()) {
				int curX = mapCanvas.mScroller.getCurrX();
				int curY = mapCanvas.mScroller.getCurrY();
				// For example, scrollerX 0 and currX 30 give offsetX 30. On a view 1080 pixels
				// wide, the screen center x moves from 540 to 570.
				int offsetX = curX - mapCanvas.scrollerX;
				int offsetY = curY - mapCanvas.scrollerY;
				// shift the screen center by the scroll delta and convert it back to map coordinates
				float cenX = mapCanvas.getWidth() / 2;
				float cenY = mapCanvas.getHeight() / 2;
				cenX += offsetX;
				cenY -= offsetY;
				Point2D newCenter = API.LS_MW_DeviceToLogicPoint(new Point((int) cenX, (int) cenY));
				mapCanvas.setLogicCenter(newCenter);
				// The current position is stored so the next frame uses only the new change.
				mapCanvas.scrollerX = curX;
				mapCanvas.scrollerY = curY;
				// Schedules the next frame, which calls computeScroll again. requestLayout
				// repositions pinned children and updates observers.
				ViewCompat.postInvalidateOnAnimation(this);
				requestLayout();
			} else if (mapCanvas.isFling() && mapCanvas.mScroller.isFinished()) {
				if (scrollEndListener != null) {
					scrollEndListener.onScrollEnd();
				}
				mapCanvas.setFling(false);
			}
		} else {
			super.computeScroll();
		}
	}
	/**
	 * Only receives events in NORMAL status that no child, callout or overlay consumed.
	 */
	private class SimpleListener extends GestureDetector.SimpleOnGestureListener {
		public void onLongPress(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if(longPressListener != null)
			{
				Point2D pnt = getProjection().deviceToMapPoint(new Point(x,y));
				longPressListener.onLongPress(pnt);
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event){
			handleTapPoint2D(event);
			handleTapGeometry(event);
			boolean isHandle = handleFixCompass(event);
			if (!isHandle) {
				isHandle = handleTapView(event);
			}
			return false;
		}
		private void handleTapPoint2D(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if(tapListener != null)
			{
				Point2D pnt = getProjection().deviceToMapPoint(new Point(x,y));
				tapListener.onTap(pnt);
			}
		}
		/**
		 * Reports the first feature of the open map within 20 dp of the tap, as the engine's hit
		 * test leaves it in the layers' selections.
		 */
		private void handleTapGeometry(MotionEvent event) {
			if (tapListener == null) {
				return;
			}
			Point2D pnt = getProjection().deviceToMapPoint(new Point((int) event.getX(), (int) event.getY()));
			// The 20 dp tolerance is converted to a map size, and only its width is passed to the
			// hit test.
			int tolerance = MapUtils.dipToPixel(getContext(), 20);
			Size2D size2D = getProjection().deviceToMapSize(new Size(tolerance, tolerance));
			if (API.LS_MW_HitTest(pnt, size2D.width, false, false)) {
				for (int i = 0; i < getLayerSetCount(); i++) {
					LayerSet layerSet = getLayerSet(i);
					for (int j = 0; j < layerSet.getLayerCount(); j++) {
						Selection selection = layerSet.getLayer(j).getSelection();
						// Layer sets and then layers are scanned in index order. Only the first
						// non-empty selection is reported.
						if (selection.getSize() != 0) {
							tapListener.onTap(selection.toRecordset().getGeometry());
							return;
						}
					}
				}
			}
		}
		/**
		 * Reports the lowest-index visible child whose hit rect contains the tap, skipping
		 * full-parent children and children with no params. FRAME_LAYOUT controls such as the zoom
		 * control count too. With no tapListener it returns false even on a hit.
		 */
		private boolean handleTapView(MotionEvent event) {
			int childCount = getChildCount();
			View child = null;
			int align;
			Rect outRect = null;
			for (int i = 0; i < childCount; i++) {
				child = getChildAt(i);
				if (child == null || child.getVisibility() != VISIBLE) {
					continue;
				}
				if(child.getLayoutParams() != null){
					align = ((LayoutParams)child.getLayoutParams()).alignment;
					if(align == LayoutParams.OVERLAP_ALL_PARENT){
						continue;
					}
					outRect = new Rect();
					child.getHitRect(outRect);
					if (outRect.contains((int)event.getX(), (int)event.getY())) {
						if(tapListener != null){
							tapListener.onTap(child);
							return true;
						}
					}
				}
			}
			return false;
		}
		/**
		 * Stops any running rotation on every tap, even outside the compass. Inside the compass
		 * box, (0,180] animates to 0 and (180,360) animates to 360, so 200 goes to 360. Any other
		 * angle, 0 included, resets the shove angle instead.
		 */
		private boolean  handleFixCompass(MotionEvent event){
			if (animRotate != null) {
				animRotate.stopAnimating();
				if (fixCompassRect != null) {
					if (fixCompassRect.contains((int) event.getX(),
							(int) event.getY())) {
						double angle = getMapAngle();
						if (angle > 0 && angle <= 180) {
							animRotate.startRotate(0);
						} else if (angle > 180 && angle < 360) {
							animRotate.startRotate(360);
						}
						else
						{
							setShoveAngle(0);
						}
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Alignment names the point of the child that sits on mapPoint: TOP_LEFT puts its top-left
	 * corner there, and BOTTOM_CENTER its bottom-center. The offsets are pixels added after
	 * anchoring.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int TOP_LEFT = 0x01;
		public static final int TOP_CENTER = 0x02;
		public static final int TOP_RIGHT = 0x03;
		public static final int CENTER_LEFT = 0x04;
		public static final int CENTER = 0x05;
		public static final int CENTER_RIGHT = 0x06;
		public static final int BOTTOM_LEFT = 0x07;
		public static final int BOTTOM_CENTER = 0x08;
		public static final int BOTTOM_RIGHT = 0x09;

		/**
		 * OVERLAP_ALL_PARENT stretches the child over the whole view. FRAME_LAYOUT leaves it to
		 * FrameLayout gravity and margins.
		 */
		static final int OVERLAP_ALL_PARENT = 0x0a;
		public static final int FRAME_LAYOUT = 0x0b;

		public Point2D mapPoint;
		public int offsetX;
		public int offsetY;
		public int alignment;

		/**
		 * A null mapPoint is replaced by (0,0).
		 */
		public LayoutParams(int width, int height, Point2D mapPoint,
				int alignment, int offsetX, int offsetY) {
			super(width, height);
			if (mapPoint != null) {
				this.mapPoint = mapPoint;
			} else {
				this.mapPoint = new Point2D(0, 0);
			}
			this.alignment = alignment;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}

		public LayoutParams(int width, int height, Point2D mapPoint,
				int alignment) 
		{
			super(width, height);
			if (mapPoint != null) {
				this.mapPoint = mapPoint;
			} else {
				this.mapPoint = new Point2D(0, 0);
			}
			this.alignment = alignment;
			offsetX = 0;
			offsetY = 0;



		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			this.mapPoint = new Point2D(0, 0);
			this.alignment = BOTTOM_CENTER;
		}

		/**
		 * Converted params fill the parent. mapPoint stays null, which is fine because onMeasure
		 * and onLayout never read it for this alignment.
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			this.alignment = OVERLAP_ALL_PARENT;
		}

		/**
		 * mapPoint stays null here, so a pinned alignment needs mapPoint set before layout. init
		 * uses this constructor with FRAME_LAYOUT.
		 */
		public LayoutParams(ViewGroup.LayoutParams source, int alignment) {
			super(source);
			this.alignment = alignment;
		}
	}

	/**
	 * One callback for each tap stage in onSingleTapUp: map point, hit geometry and child view.
	 */
	public interface TapListener{
		void onTap(Point2D point);

		void onTap(Geometry geo);

		void onTap(View childView);
	}
	public interface OnScrollEndListener{
		void onScrollEnd();
	}
	public interface LongPressListener{
		void onLongPress(Point2D point);
	}
	public interface MapSizeChangeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
	//定义event广播
	public interface TranslateListener {
		public void onTransStart();
		public void onTransEnd();

	}
	//定义roate广播
	public interface RotateListener {
		public void onRotate(int angle);
	}
	/**
	 * Its no-op methods let a subclass override only the callbacks it needs.
	 */
	public static class SimpleTapListener implements TapListener{

		@Override
		public void onTap(Point2D point) {

		}

		@Override
		public void onTap(Geometry geo) {

		}

		@Override
		public void onTap(View childView) {

		}

	}

	/**
	 * Set by setTransListener and setRoateListener. Package-private.
	 */
	TranslateListener transListener;
	RotateListener rListener;

	/**
	 * Undoes the map rotation by turning the touch by minus the map angle about the view center.
	 * At angle 90 on a 400x400 view, (300,200) maps to (200,100). A non-zero angle returns a copy
	 * from MotionEvent.obtain that its receiver should recycle. At angle 0 the input itself comes
	 * back.
	 */
	private MotionEvent rotateTouchEvent(MotionEvent ev) {
		if (getMapAngle() == 0) {
			return ev;
		}
		mRotateMatrix.setRotate(-(float)getMapAngle(), getWidth() / 2, getHeight() / 2);

		MotionEvent rotatedEvent = MotionEvent.obtain(ev);
		// Below HONEYCOMB, only the point location is rotated by hand. Newer versions call
		// MotionEvent.transform by reflection, and the Method is cached statically. If that call
		// fails, the copy is returned unrotated.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mRotatePoints[0] = ev.getX();
			mRotatePoints[1] = ev.getY();
			mRotateMatrix.mapPoints(mRotatePoints);
			rotatedEvent.setLocation(mRotatePoints[0], mRotatePoints[1]);
		} else {
			try {
				if (sMotionEventTransformMethod == null) {
					sMotionEventTransformMethod = MotionEvent.class.getDeclaredMethod(
							"transform", Matrix.class);
				}
				sMotionEventTransformMethod.invoke(rotatedEvent, mRotateMatrix);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rotatedEvent;
	}

	/**
	 * When the asset is missing, the existence check runs again on every draw. The bitmap turns
	 * about its own center by the map angle and is then moved to fixCompassPoint in pixels.
	 */
	private void drawFixCompass(Canvas canvas) {
		if (fixCompassBitmap == null) {
			boolean isExist = MapUtils.checkIfInAssets(getContext(),
					"selvafen/mapping/res", "fix_compass.png");
			if (!isExist) {
				return;
			}
			fixCompassBitmap = MapUtils.getBitmapFromAssets(getContext(),
					"selvafen/mapping/res/fix_compass.png");
		}
		if (fixCompassBitmap != null) {
			canvas.save();
			float w = fixCompassBitmap.getWidth();
			float h = fixCompassBitmap.getHeight();
			fixCompassMatrix.reset();
			fixCompassMatrix.setRotate((float) getMapAngle(), w / 2, h / 2);
			int x = MapUtils.dipToPixel(getContext(), fixCompassPoint.x);
			int y = MapUtils.dipToPixel(getContext(), fixCompassPoint.y);
			fixCompassMatrix.postTranslate(x, y);
			canvas.drawBitmap(fixCompassBitmap, fixCompassMatrix,
					fixCompassPaint);
			canvas.restore();
			// The tap box is the unrotated bitmap size at that spot. A 48x48 bitmap at (x,y)
			// covers x..x+48 by y..y+48 at any angle.
			fixCompassRect.set(x, y,  (int)(x + w),  (int)(y + h));
		}
	}



}
