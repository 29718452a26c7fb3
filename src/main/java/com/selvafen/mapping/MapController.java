package com.selvafen.mapping;

import android.view.animation.Animation;

import com.android.gis.API;
import com.android.gis.Dataset;
import com.android.gis.LayerSet;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.android.gis.Rect2D;
import com.android.gis.ThemeLabel;
import com.android.gis.Workspace;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Animates the map scale for zoom and fly-to. Each zoom multiplies the scale captured at its start
 * by the animated factor, so those captured fields must be set before an animator starts.
 */
public final class MapController implements IMapController,IMapConstants{

	private final MapView mapView;
	private ValueAnimator mZoomInAnimation;
	private ValueAnimator mZoomOutAnimation;
	private ValueAnimator locationAnimation;
	private ValueAnimator locationZoomAimation;
	/** 记录当前动画对象 */
	private Animator mCurrentAnimator; 
	private final Point clickPnt = new Point();
	/**地图中心点逻辑坐标(地图坐标系坐标）  */
	Point2D logicCenter = null;
	/**放大动画开始时的比例尺**/
	double startInScale;
	/**缩小动画开始时的比例尺**/
	double startOutScale;
	/**指定中心点的比例尺**/
	private double initScale;
	/**点击点的逻辑坐标(地图坐标系坐标）  */
	Point2D startClickPnt = null;
	/**当前中心点**/
	private Point2D currentPoint;
	/**初始中心点**/
	private Point2D centerPoint;
	
	/**
	 * 构造函数
	 * @param mapView  地图显示窗口 
	 */
	public MapController(final MapView mapView){
		this.mapView = mapView;
		
		// The factor runs from 1 to 2 over 500 ms, so one zoom-in doubles the scale before the end
		// callback snaps it to a level.
		mZoomInAnimation = ValueAnimator.ofFloat(1.0F, 2.0F);
		mZoomInAnimation.addListener(new MyZoomAnimatorListener());
		mZoomInAnimation.addUpdateListener(new MyZoomAnimatorUpdateListener());
		mZoomInAnimation.setDuration(ANIMATION_DURATION_SHORT);
		
		//缩小动画暂只做动画效果，不考虑逻辑中心点
		mZoomOutAnimation = ValueAnimator.ofFloat(1.0F, 0.5F);
		mZoomOutAnimation.addUpdateListener(new MyZoomOutUpdateListener());
		mZoomOutAnimation.setDuration(ANIMATION_DURATION_SHORT);
	}
	
	/**
	 * Scales from startOutScale only. The fly-to zoom reuses this class, which is why
	 * LocationAnimatorListener writes startOutScale first.
	 */
	private class MyZoomOutUpdateListener implements ValueAnimator.AnimatorUpdateListener{
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float f = (Float) animation.getAnimatedValue();
			mapView.setZoomLevel(startOutScale * f);
			
			// redraw using the change point and the scale to perform the animation
			mapView.invalidate();
			mapView.requestLayout();
		}
	}
	
	protected class MyZoomAnimatorListener extends AnimatorListenerAdapter {

		@Override
		public void onAnimationStart(Animator animation) {

			MapController.this.onAnimationStart();
			super.onAnimationStart(animation);
		}

		@Override
		public void onAnimationEnd(Animator animation) {

			MapController.this.onAnimationEnd();
			super.onAnimationEnd(animation);
		}
		
	}
	
	/**
	 * Keeps the touched map point fixed under the finger while zooming. Each frame reads the
	 * point's logic coordinate before and after the scale change and shifts the logic centre by
	 * the difference.
	 */
	protected class MyZoomAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			float f = (Float) animation.getAnimatedValue();
			// This must be read before setZoomLevel. Reading it after would make the difference
			// zero, and the map would zoom about its centre instead of the touch point.
			startClickPnt=API.LS_MW_DeviceToLogicPoint(clickPnt);
			mapView.setZoomLevel(startInScale * f);
			Point2D endClickPnt = API.LS_MW_DeviceToLogicPoint(clickPnt);
			logicCenter = API.LS_MW_GetLogicCenter();
			
			// For example, if the touched point was at x=100 before scaling and maps to x=98
			// after, the centre moves by +2 so the point lands at 100 again.
			double changeX = startClickPnt.x - endClickPnt.x;
			double changeY = startClickPnt.y - endClickPnt.y;
			API.LS_MW_SetLogicCenter (
					new Point2D(logicCenter.x + changeX, logicCenter.y + changeY));
			
			// redraw using the change point and the scale to perform the animation
			mapView.invalidate();
			mapView.requestLayout();
		}
	}
	
	/**
	 * 暂未用到
	 */
	protected class MyZoomAnimationListener implements Animation.AnimationListener{

		@Override
		public void onAnimationStart(Animation animation) {
			MapController.this.onAnimationStart();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			MapController.this.onAnimationEnd();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	}
	
	/**
	 * 放大动画开始时回调
	 */
	protected void onAnimationStart() {

	}

	/**
	 * 放大动画结束时回调，将比例尺调整到对应级别并校正逻辑中心点
	 */
	protected void onAnimationEnd() {

		// The 2x end scale rarely matches a configured level, so the scale is snapped to the next
		// level and the centre is shifted again to match.
		double dEndZoomLevel=getEndScale();
		mapView.setZoomLevel(dEndZoomLevel);
		
		Point2D endClickPnt = API.LS_MW_DeviceToLogicPoint(clickPnt);
		logicCenter = API.LS_MW_GetLogicCenter();
		
		// startClickPnt, read by the last frame before its correction, is the focus's point, which
		// the correction put back under the focus. As in the update listener, the shift is the
		// point before the snap less the point after it.
		double changeX = startClickPnt.x - endClickPnt.x;
		double changeY = startClickPnt.y - endClickPnt.y;
		
		API.LS_MW_SetLogicCenter(new Point2D(logicCenter.x + changeX, logicCenter.y + changeY));
		
		// 刷新视图
		mapView.invalidate();
		mapView.requestLayout();			
	}

	/**
	 * 根据当前比例尺，判断取消动画效果后，比例尺应是多少
	 * @return
	 */
	private double getEndScale() {
		double[] levels = mapView.getZoomLevels();
		double dLastLevel = 0;
		double dZoomLevel = mapView.getZoomLevel();
		for(int i=0; i<levels.length; i++){
			dLastLevel = levels[i];
			if(dZoomLevel<=dLastLevel){
				return dLastLevel;
			}
		}
		return dZoomLevel;
	}
	
	/**
	 * 地图放大动画，并记录结束时中心点位置
	 */
	@Override
	public boolean zoomInFixing(int focusX, int focusY) {

		// The focus is stored in the shared clickPnt, which both zoom-in listeners read on every
		// frame.
		clickPnt.x=focusX;
		clickPnt.y=focusY;
		
		startInScale = mapView.getZoomLevel();
		startClickPnt = API.LS_MW_DeviceToLogicPoint(clickPnt);
		// Stops any fling first so scrolling does not move the centre while the zoom correction
		// runs.
		mapView.stopScroller();
		mCurrentAnimator = mZoomInAnimation;
		mZoomInAnimation.start();
		
		// This always returns false, while zoomOutFixing always returns true.
		return false;
	}

	/**
	 * 地图缩小动画
	 */
	@Override
	public boolean zoomOutFixing(int focusX, int focusY) {
		
		startOutScale = mapView.getZoomLevel();
		mapView.stopScroller();
		mCurrentAnimator = mZoomOutAnimation;
		mZoomOutAnimation.start();

		return true;
	}

	@Override
	public void setCenter(Point2D center) {
		if(mapView != null) {
			mapView.setCenter(center);
			mapView.followMap();
		}
	}
	
	/**
	 * 指定中心点和比例尺
	 * @param point     中心点
	 * @param scale     比例尺
	 */
	public void setCenter(Point2D point,double scale){
		currentPoint=point;
		initScale=scale;
		centerPoint=API.LS_MW_GetMapCenter();
		centerPoint=mapView.getProjection().inverse(centerPoint);
		
		// Only x is animated. The update listener takes y at the same fraction of the way between
		// both points.
		locationAnimation = ValueAnimator.ofFloat((float)centerPoint.x,(float) currentPoint.x);
		locationAnimation.addUpdateListener(new MyLocationAnimationUpdateListener());
		locationAnimation.addListener(new LocationAnimatorListener());
		locationAnimation.setDuration(ANIMATION_DURATION_SHORT);
		locationAnimation.start();		
	}
	/**
	 * The delta is captured when the listener is built, so this listener must be created after
	 * centerPoint and currentPoint are set.
	 */
	protected class MyLocationAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private float changY;
		public MyLocationAnimationUpdateListener() {
			this.changY=(float) (centerPoint.y-currentPoint.y);
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			//当前X值
			float moveXStep = (Float) animation.getAnimatedValue();
			//当前Y值
			float moveYStep=(float) (centerPoint.y-changY*animation.getAnimatedFraction());
			Point2D xy=new Point2D(moveXStep,moveYStep);			
			// Each interpolated point is projected forward again before it becomes the map centre,
			// which setCenter redraws and lays out again.
			setCenter(mapView.getProjection().forward(xy));
		} 
		
	}
	/**
	 * Runs after the fly-to ends. It only zooms in, never out.
	 */
	protected class LocationAnimatorListener extends AnimatorListenerAdapter {
		@Override
		public void onAnimationEnd(Animator animation) {
			startOutScale=mapView.getZoomLevel();
			if(startOutScale<initScale){
				// For example, a current scale of 1000 and a target of 4000 give a factor animated
				// from 1 to 4 against startOutScale.
				locationZoomAimation = ValueAnimator.ofFloat(1.0F, (float) (initScale / startOutScale));
				locationZoomAimation.addUpdateListener(new MyZoomOutUpdateListener());
				locationZoomAimation.setDuration(ANIMATION_DURATION_SHORT);
				locationZoomAimation.start();				
			}
		}
	}
	
	/**
	 * 设置最小比例尺
	 * @param dScale
	 */
	@Override
	public void setMinScale(double dScale) {
		if(mapView != null) {
			mapView.setMinScale(dScale);
			mapView.followMap();
		}
	}

	/**
	 * 地图显示比例尺
	 * @param zoomLevel   比例尺
	 */
	@Override
	public void setZoom(double zoomLevel) {
		if(mapView != null) {
			mapView.setZoomLevel(zoomLevel);
			mapView.followMap();
		}
	}

	/**
	 * 设置旋转角度
	 * @param angle
	 */
	@Override
	public void setAngle(double angle) {
		if(mapView != null) {
			mapView.setAngle(angle);
			mapView.followMap();
		}
	}
	
	/**
	 * 推屏角度
	 * @param angle    推屏角度
	 */
	@Override
	public void setShoveAngle(double angle) {
		if(mapView != null) {
			mapView.setShoveAngle(angle);
		}
	}

	/**
	 * 放大
	 */
	@Override
	public boolean zoomIn() {
		if(mapView != null) {
			// Zooms about the view centre. The result of zoomInFixing is ignored, and this always
			// returns false.
			zoomInFixing(mapView.getWidth() / 2, mapView.getHeight() / 2);
		}
		
		return false;
	}

	/**
	 * 缩小
	 */
	@Override
	public boolean zoomOut() {
		if(mapView != null) {
			zoomOutFixing(mapView.getWidth() / 2, mapView.getHeight() / 2);
		}
		
		return false;
	}
	
	/**
	 * 打开地图
	 * @param basemapName  地图名称
	 */
	@Override
	public boolean openBasemapFromWorkspace(String basemapName) {
		if(mapView != null) {
			return mapView.openBasemap(basemapName);
		}
		return false;
	}

	/**
	 * 关联地图，该函数可以把地图窗口与一个现有工作空间相连接
	 * @param workspace pie地图工作空间
	 */
	@Override
	public void attachWorkspace(Workspace workspace) {
		if(mapView != null) {
			mapView.attachWorkspace(workspace);
		}
	}

	/**
	 * 关闭地图
	 */	
	@Override
	public void closeBasemapFromWorkspace() {
		if(mapView != null){
			mapView.closeBasemap();
		}
		
	}

	/**
	 * 关闭工作空间
	 * @param workspace  工作空间
	 */
	@Override
	public void closeWorkspace(Workspace workspace) {
		if(mapView != null){
			mapView.closeWorkspace(workspace);
		}
	}

	/**
	 * 把图层数据添加到地图中
	 * @param dataset   图层数据集
	 * @param themeId   主题ID
	 * @param szLayerName 图层名称
	 */
	@Override
	public LayerSet addLayerToBasemap(Dataset dataset, int themeId, String szLayerName) {
		if(mapView != null){
			return mapView.addLayerToBasemap(dataset, themeId, szLayerName);
		}
		return null;
	}

	public LayerSet addThemeLayerToBasemap(Dataset dataset, int themeId, String szLayerName, ThemeLabel Theme) {
		if(mapView != null){
			return mapView.addThemeLayerToBasemap(dataset, themeId, szLayerName, Theme);
		}
		return null;
	}	
	/**
	 * 按地图窗口坐标位置固定指南针
	 * @param point  地图窗口坐标点(px)
	*/
	@Override
	public void setFixCompassPosition(android.graphics.Point point) {
		if(mapView!=null){
			mapView.setFixCompassPosition(point);
		}
		
	}

	/**
	 * 
	 * 设置地图单击事件
	 * @param tapListner 单击事件接口
	 *
	 */
	@Override
	public void setTapListener(MapView.TapListener tapListner) {
		if(mapView != null){
			mapView.setTapListener(tapListner);
		}
		 
	}	
	
	/**
	 * 设置地图拖拽停止时，初始中心点和移动后点变化事件
	 * @param onScrollEndListener    地图拖拽停止接口
	 */
	@Override
	public void setScrollEndListener(MapView.OnScrollEndListener onScrollEndListener) {
		if(mapView != null){
			mapView.setScrollEndListener(onScrollEndListener);
		}
	}

	/**
	 * 设置地图长按事件
	 * @param longpressListener   地图长按接口
	 */
	@Override
	public void setLongPressListener(MapView.LongPressListener longpressListener) {
		if(mapView != null){
			mapView.setLongPressListener(longpressListener);
		}
	}

	/**
	 * 设置地图发生变化事件
	 * @param mapSizeChangeListener     地图发生变化接口
	 */
	@Override
	public void setMapSizeChangeListener(MapView.MapSizeChangeListener mapSizeChangeListener) {
		if(mapView != null){
			mapView.setMapSizeChangeListener(mapSizeChangeListener);
		}
	}

	/**
	 * 设置推屏状态
	 * @param bShove   是否推屏
	 */
	@Override
	public void setShove(boolean bShove) {
		if(mapView != null){
			mapView.setShove(bShove);
		}
	}
	
	/**
	 * 设置地图旋转方式
	 * @param bRotate  旋转方式
	 */
	@Override
	public void setRotate(boolean bRotate) {
		if(mapView != null){
			mapView.setRotate(bRotate);
		}
	}

	/**
	 * 平移动画
	 * @param pnt1        动画起始地图坐标
	 * @param pnt2         动画终止地图坐标
	 */
	@Override
	public void startTransWithAnim(Point2D pnt1, Point2D pnt2) {
		if(mapView != null){
			mapView.startTransWithAnim(pnt1,pnt2);
		}
	}

	/**
	 * 平移动画监听
	 * @param translateListener 平移动画监听接口
	 */
	@Override
	public void setTranslateListener(MapView.TranslateListener translateListener) {
		if(mapView != null){
			mapView.setTransListener(translateListener);
		}
	}

	/**
	 * 设置旋转动画事件
	 * @param rotateListener   旋转事件接口
	 */
	@Override
	public void setRotateListener(MapView.RotateListener rotateListener) {
		if(mapView != null){
			mapView.setRoateListener(rotateListener);
		}
	}

	/**
	 *  旋转动画
	 * @param nLastAngle 旋转起始角度
	 * @param nCurAngle 旋转后角度
	 */
	@Override
	public void startRotateWithAnim(int nLastAngle, int nCurAngle) {
		if(mapView != null){
			mapView.startRotateWithAnim(nLastAngle,nCurAngle);
		}
		
	}

	/**
	 * 设置地图可视范围
	 * @param rect 可视范围
	 */
	@Override
	public void setViewBounds(Rect2D rect) {
		if(mapView != null){
			mapView.setViewBounds(rect);
			mapView.followMap();
		}
	}
	/**
	 * 刷新
	 */
	@Override
	public void refresh() {
		if(mapView != null){
			mapView.refresh();
		}
	}

}
