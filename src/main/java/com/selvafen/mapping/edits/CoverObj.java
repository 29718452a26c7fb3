/*
 * Draws a filled blue polygon through its screen points, rebuilding one reused Path on each draw
 * call and resetting it afterwards.
 */
package com.selvafen.mapping.edits;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.android.gis.Point;

import java.util.ArrayList;

/****
 * 面要素
 */
public class CoverObj extends GraphObj {
    public ArrayList<Point> points = new ArrayList<Point>();
    private Paint paint ;
    private Path path;
    public CoverObj(){
        paint= new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);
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
                // Null entries are skipped and the first non-null point starts the figure, so
                // points (0,0), (10,0), (10,10) fill a triangle that the fill closes implicitly.
                if(isFirst){
                    path.moveTo(p.x,p.y);
                    isFirst=false;
                }else{
                    path.lineTo(p.x,p.y);
                }

            }
        }
        canvas.drawPath(path,paint);
        // Resetting stops the next draw from appending to this draw's segments.
        path.reset();
    }
}
