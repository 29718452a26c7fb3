package com.selvafen.mapping.overlay;

import android.graphics.Canvas;

import com.android.gis.Geometry;
import com.android.gis.Point2D;
import com.android.gis.Rect2D;
import com.selvafen.mapping.OverlayView;

/**
 * <i>Overlay</i>的基类。定义其子类与<i>{@link OverlayView}</i>相关的API。
 */
public abstract class Overlay {

	public static enum OverlayType{
		/**点覆盖物*/
		OVERLAY_POINT,
		/**线覆盖物*/
		OVERLAY_LINE,
		/**面覆盖物*/
		OVERLAY_REGION,
		/**文字覆盖物*/
		OVERLAY_TEXT
	}
	
	protected SyncList<Point2D> point2Ds=new SyncList<Point2D>();
	protected OverlayStyle overlayStyle;
	protected OverlayType overlayType;	
	/**
	 * Global counter shared by every overlay; ids rise from 0 in creation order and are not
	 * persisted.
	 */
	private static int overlayCount=0;
	protected int overlayID=-1;
	protected Rect2D rectBound;
	protected double minShowScale;
	protected OverlayView overlayView;
	protected Object obj;
	
	protected Overlay() {
		// The id is set at construction and is what QuadTree and remove(Overlay) match on;
		// DataSetStorage gives an overlay that it reads or adds its record's id instead.
		overlayID=overlayCount++;
		overlayStyle=new OverlayStyle();
	}
	
	void attachOverlayView(OverlayView view){
		this.overlayView=view;
	}
	
	protected static void attachDynamicView(Overlay overlay,OverlayView view){
		overlay.attachOverlayView(view);
	}
	
	/**
	 * 将相应的{@link com.android.gis.Geometry}类型的对象转换为当前覆盖物<i>Overlay</i>所支持的对象
	 * @param geometry
	 * @return
	 */
	protected abstract boolean fromGeometry(Geometry geometry);
	
	/**
	 * 绘制覆盖物
	 * @param canvas 屏幕2D画布
	 * @param view 屏幕视图，用于数据转换
	 */
	protected abstract void draw(Canvas canvas, OverlayView view);
	
	/**
	 * Releases drawing resources; the next draw makes them again.
	 */
	protected abstract void recyleResource();
	
	public void setOverlayStyle(OverlayStyle style){
		this.overlayStyle=style;
	}
	public OverlayStyle getOverlayStyle(){
		return overlayStyle;
	}
	
	public void setObject(Object obj){
		this.obj=obj;
	}
	public Object getObject(){
		return obj;
	}
	public OverlayType getOverlayType() {
		return overlayType;
	}
	public int getOverlayID(){
		return overlayID;
	}
	/**
	 * 获得覆盖物对象所在的图幅范围
	 * @return
	 */
	public Rect2D getBounds(){
		// Null until fromGeometry succeeds.
		return rectBound;
	}
	
	public void setMinShowScale(double minShowScale){
		this.minShowScale=minShowScale;
	}
	
	public double getMinShowScale(){
		return minShowScale;
	}
}
