/*
 * Shows a line feature on the map canvas. fromGeometry copies the points of every part of a
 * GeoLine into the inherited point list and keeps its bounds. draw projects those points to pixels
 * and strokes them as one path, styled by the overlay's OverlayStyle. recyleResource drops the
 * paint, and draw makes a new one when it finds it null.
 */
package com.selvafen.mapping.overlay;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.android.gis.GeoLine;
import com.android.gis.Geometry;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.selvafen.mapping.MapView;
import com.selvafen.mapping.OverlayView;
import com.selvafen.mapping.Projection;

/**
 * <i>LineOverlay</i>为地图中线状要素的展示
 */
public class LineOverlay extends Overlay {
	
	private Paint linePaint=null;
	private Path path=null;
	public LineOverlay() {
		overlayType=OverlayType.OVERLAY_LINE;
		linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	protected boolean fromGeometry(Geometry geometry) {
		if (geometry instanceof GeoLine) {
			GeoLine geoline=(GeoLine)geometry;
			int segCount=geoline.getSubCount();
			Point2D[] segPoints=null;
			// Parts are appended in order into one list, so draw joins the last point of one part
			// to the first point of the next.
			for (int i=0;i<segCount;i++){
				segPoints=geoline.getPoints(i);
				for (int j=0;j<segPoints.length;j++){
					point2Ds.add(segPoints[j]);				  
				}
			}
			rectBound=geoline.getBounds();
			return true;
		}
		return false;
	}
	@Override
	protected void draw(Canvas canvas, OverlayView overlayView) {
	    MapView mapView=overlayView.getMapView();  
	    if(null!=mapView){
			Projection proj=mapView.getProjection();
			OverlayStyle style=getOverlayStyle();
			if(null==linePaint){
				linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
			}
			// reset clears any shader or color left from the previous draw, because the same paint
			// is reused for every draw.
			linePaint.reset();
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(style.getSize());
			linePaint.setAntiAlias(true);
			if(null!=style.getBackground()){
				BitmapShader bitmapShader =new BitmapShader(style.getBackground(),Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);  
				linePaint.setShader(bitmapShader);
			}else{
				linePaint.setColor(style.getLineColor());
			}
			// Alpha is set after the color so it replaces the color's own alpha channel; for
			// example, alpha 128 draws the line half transparent.
			linePaint.setAlpha(style.getAlpha());
			int count=point2Ds.size();
			if(count<=0)return;
			// Rotation and scaling are centered on the middle of the overlay bounds in device
			// pixels, so the line turns and grows around its own center; this needs rectBound,
			// which fromGeometry sets.
			Point2D pt2dCenter=this.getBounds().getCenter();
			Point ptCenter=proj.mapToDevicePoint(pt2dCenter);
			float angle=style.getAngle();
			float scale=style.getScale();
			canvas.save();
			canvas.rotate(angle, ptCenter.x, ptCenter.y);
			canvas.scale(scale, scale, ptCenter.x, ptCenter.y);
			Point pntPixel=null;
			// A single point can't form a path, so it is drawn as a dot as wide as the stroke
			// width.
			if(count==1){
				pntPixel=proj.mapToDevicePoint(point2Ds.get(0));
				canvas.drawPoint(pntPixel.x, pntPixel.y, linePaint);
			}else{
				if(null==path){
					path=new Path();
				}
				boolean isFirst=true;
				for(int i=0;i<count;i++){
					pntPixel=proj.mapToDevicePoint(point2Ds.get(i));
					if(isFirst){
						path.moveTo(pntPixel.x, pntPixel.y);
						isFirst=false;
					}else{
						path.lineTo(pntPixel.x, pntPixel.y);
					}		
				}			
				canvas.drawPath(path, linePaint);				
				// The path object is kept between draws and reset here, so the next draw starts
				// from an empty path.
				path.reset();	
			}
			canvas.restore();
	    }
	}
	@Override
	protected void recyleResource() {
		if(null!=linePaint){
			linePaint=null;
		}
	}

}
