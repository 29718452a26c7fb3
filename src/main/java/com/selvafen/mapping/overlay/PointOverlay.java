/*
 * Shows a point feature on the map canvas. fromGeometry stores the GeoPoint's single point and its
 * bounds. draw projects that point to pixels. It then either draws the style bitmap centered on
 * the point, rotated and scaled about it, or, with no bitmap, a dot in the style's back color.
 * draw reads the first stored point, so the point list must be filled first.
 */
package com.selvafen.mapping.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.gis.GeoPoint;
import com.android.gis.Geometry;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.selvafen.mapping.MapView;
import com.selvafen.mapping.OverlayView;
import com.selvafen.mapping.Projection;

/**
 * <i>PointOverlay</i>为地图中点状要素的展示
 */
public class PointOverlay extends Overlay {
	
	private Paint pntPaint;
	
	public PointOverlay() {
		overlayType=OverlayType.OVERLAY_POINT;
		pntPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	@Override
	protected boolean fromGeometry(Geometry geometry) {
		if (geometry instanceof GeoPoint) {
			GeoPoint geopnt=(GeoPoint)geometry;
			Point2D point=geopnt.getPoint();
			point2Ds.add(point);
			rectBound=geopnt.getBounds();
			return true;
		}
		return false;
	}
	@Override
	protected void draw(Canvas canvas, OverlayView overlayView) {
	    MapView mapView=overlayView.getMapView();
	    if(null!=mapView){
			if(null==pntPaint){
				pntPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
			}
			// reset clears settings from the previous draw, because the same paint is reused.
			pntPaint.reset();
			OverlayStyle style=getOverlayStyle();
			Bitmap backBitmap=style.getBackground();	
			float angle=style.getAngle();
			float scale=style.getScale();
			Projection proj=mapView.getProjection();	
			Point2D pnt2D=point2Ds.get(0);
			Point pntPixel=proj.mapToDevicePoint(pnt2D);
			if(null!=backBitmap){	
				int width=backBitmap.getWidth();
				int height=backBitmap.getHeight();
				// Integer halves center the bitmap on the point; for example, a 25 by 20 bitmap at
				// pixel (100, 50) is drawn from (88, 40).
				float x=pntPixel.x-width/2;
				float y=pntPixel.y-height/2;
				// save and restore keep this rotation and scale from reaching later overlays drawn
				// on the same canvas.
				canvas.save();
				canvas.rotate(angle, pntPixel.x, pntPixel.y);
				canvas.scale(scale, scale, pntPixel.x, pntPixel.y);
				canvas.drawBitmap(backBitmap, x, y, pntPaint);
				canvas.restore();
			}else{
				// Without a bitmap, angle and scale are not applied, and the dot is as wide as the
				// style size.
				pntPaint.setColor(style.getBackColor());
				pntPaint.setAlpha(style.getAlpha());
				pntPaint.setStrokeWidth(style.getSize());
				canvas.drawPoint(pntPixel.x, pntPixel.y, pntPaint);
			}		
	    }
	}
	@Override
	protected void recyleResource() {
		if(null!=pntPaint){
			pntPaint=null;
		}
	}
}
