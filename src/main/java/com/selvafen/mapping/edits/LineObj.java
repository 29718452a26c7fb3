/*
 * Draws an open blue polyline, 4 pixels wide, through its screen points, reusing one Path that is
 * reset after each draw.
 */
package com.selvafen.mapping.edits;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.android.gis.Point;

import java.util.ArrayList;

/****
 * 线要素
 */
public class LineObj extends GraphObj {
    public ArrayList<Point> points = new ArrayList<Point>();
    public ArrayList<Point> rectPnts = new ArrayList<Point>() ;
    private Paint paint ;
    private Path path;
    public LineObj(){
        paint= new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        path = new Path();
    }
    @Override
    protected void drawSelf(Canvas canvas) {
        int count = points.size();
        Point p = null;
        boolean isFirst = true;
        for(int i=0;i<count;i++){
            p = points.get(i);
            if(p!=null){
                // Null entries are skipped; the first non-null point only moves the pen, so (0,0),
                // (5,5), (5,10) draw two joined segments while a single point draws nothing
                // visible.
                if(isFirst){
                    path.moveTo(p.x,p.y);
                    isFirst=false;
                }else{
                    path.lineTo(p.x,p.y);
                }

            }
        }
        canvas.drawPath(path,paint);
        // Without this reset the next draw would add to the old segments.
        path.reset();

    }
}
