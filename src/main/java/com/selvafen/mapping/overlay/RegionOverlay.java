/*
 * Turns a GeoRegion into a flat list of map points and paints them on an Android canvas.
 * fromGeometry fills the inherited point2Ds and rectBound fields, and draw reads them on each
 * frame. draw projects each point to device pixels through the MapView's Projection. It then
 * rotates and scales around the projected centre of the bounds, as set by the overlay style. One
 * point is drawn as a dot, two as a line, and three or more as a closed polygon that is filled and
 * then outlined.
 */
package com.selvafen.mapping.overlay;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.android.gis.GeoRegion;
import com.android.gis.Geometry;
import com.android.gis.Point;
import com.android.gis.Point2D;
import com.selvafen.mapping.MapView;
import com.selvafen.mapping.OverlayView;
import com.selvafen.mapping.Projection;

public class RegionOverlay extends Overlay {
	//overlay paint
	private Paint regionPaint = null;
	
	//overlay path
	private Path path = null;
	
	public RegionOverlay() {
		super();
		overlayType = OverlayType.OVERLAY_REGION;
		regionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected boolean fromGeometry(Geometry geometry) {
		if(geometry instanceof GeoRegion) {
			GeoRegion region = (GeoRegion) geometry;
			Point2D[] pArrays = null;
			int count = region.getSubCount();
			for(int i=0; i<count; ++i) {
				pArrays = region.getPoints(i);
				for(int k=0; k<pArrays.length; ++k) {
					point2Ds.add(pArrays[k]);
				}
			}
			
			rectBound = region.getBounds();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void draw(Canvas canvas, OverlayView overlayView) {
		final MapView mapView = overlayView.getMapView();
		if(mapView == null) {
			return;
		}
		
		Projection proj = mapView.getProjection();
		OverlayStyle style = this.getOverlayStyle();
		final int size = point2Ds.size();
		
		Point pntPixel = null, pntPixel2 = null;
		
		// An empty point list draws nothing and returns before canvas.save, so no restore is
		// needed on this path.
		if(size <= 0)
			return;
		//rotate and scale around the center of the bounds
		Point2D pt2dCenter = getBounds().getCenter();
		Point ptCenter = proj.mapToDevicePoint(pt2dCenter);
		float angle = style.getAngle();
		float scale = style.getScale();
		// The save is paired with restore at the end of draw, so the rotation and scale affect
		// only this overlay's drawing.
		canvas.save();
		canvas.rotate(angle, ptCenter.x, ptCenter.y);
		canvas.scale(scale, scale, ptCenter.x, ptCenter.y);
		
		// The paint is recreated here after recyleResource has set it to null.
		if(regionPaint == null) {
			regionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		regionPaint.reset();
		regionPaint.setStyle(Paint.Style.STROKE);
		regionPaint.setAntiAlias(true);
		regionPaint.setStrokeWidth(style.getSize());
		regionPaint.setAntiAlias(true);
		// A background bitmap, tiled in both directions, takes the place of the line colour for
		// the dot and line cases.
		if(style.getBackground() != null) {
			BitmapShader bitmapShader = new BitmapShader(style.getBackground(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		    regionPaint.setShader(bitmapShader);
		} else {
			regionPaint.setColor(style.getLineColor());
		}
		regionPaint.setAlpha(style.getAlpha());
		
		// The point count picks the shape: for example, 1 point gives a dot, 2 give a segment, and
		// 5 give a closed pentagon.
		if(size == 1) {
			pntPixel = proj.mapToDevicePoint(point2Ds.get(0));
			canvas.drawPoint(pntPixel.x, pntPixel.y, regionPaint);
		} else if(size == 2) {
        	pntPixel = proj.mapToDevicePoint(point2Ds.get(0));
    		pntPixel2 = proj.mapToDevicePoint(point2Ds.get(1));
    		canvas.drawLine(pntPixel.x, pntPixel.y, pntPixel2.x, pntPixel2.y, regionPaint);	
		} else {
				// Reset clears the stroke style and any shader set above, so the fill starts from
				// default paint settings.
				regionPaint.reset();
				// The path is kept between frames and cleared at the end of this branch, so each
				// draw builds it afresh.
				if(path == null)
					path = new Path();
				
				boolean isFirst = true;
				for(int i = 0; i < size; ++i) {
					pntPixel = proj.mapToDevicePoint(point2Ds.get(i));
					if(isFirst) {
						path.moveTo(pntPixel.x, pntPixel.y);
						isFirst = false;
					} else {
						path.lineTo(pntPixel.x, pntPixel.y);
					}					
				}
				path.close();
				regionPaint.setStyle(Paint.Style.FILL);				
				regionPaint.setAntiAlias(true);
				if(style.getBackground() != null) {
					BitmapShader bitmapShader = new BitmapShader(style.getBackground(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				    regionPaint.setShader(bitmapShader);
				} else {
					regionPaint.setColor(style.getBackColor());
				}
				regionPaint.setAlpha(style.getAlpha());
				//填充path
				canvas.drawPath(path, regionPaint);
				
				//draw boundar for path
				regionPaint.reset();
				regionPaint.setStyle(Paint.Style.STROKE);
				regionPaint.setAntiAlias(true);
				regionPaint.setColor(style.getLineColor());
				regionPaint.setStrokeWidth(style.getSize());
				canvas.drawPath(path, regionPaint);
				
				path.reset();
		}						
	    canvas.restore();
		
	}

	@Override
	protected void recyleResource() {
		if(regionPaint != null) {
			regionPaint = null;
		}
	}

}
