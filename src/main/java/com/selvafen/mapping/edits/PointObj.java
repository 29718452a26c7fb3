/*
 * Draws an anti-aliased red filled dot of radius 5 pixels centred on the pixel position given to
 * the constructor.
 */
package com.selvafen.mapping.edits;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.android.gis.Point2D;

public class PointObj extends GraphObj {
    public int x,y;
    public Point2D lonLat;
    public int radius;
    private Paint paint ;
    public PointObj(int x,int y){
        this.x=x;
        this.y=y;
        radius=5;
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
    }

    @Override
    protected void drawSelf(Canvas canvas) {

        // x, y and radius are public, so changes made after construction show on the next draw.
        canvas.drawCircle(x,y,radius,paint);
    }
}
