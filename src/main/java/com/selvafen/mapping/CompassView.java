package com.selvafen.mapping;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Compass control: shows its image turned by the map angle that MapView hands it.
 */
public class CompassView extends ImageView {

	private int angle = 0;

	public CompassView(Context context) {
		super(context);
	}

	public void setAngle(int angle) {
		this.angle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saved and restored around the draw so that the turn does not carry over to later drawing
		// on this canvas.
		canvas.save();
		// Turns about the view's middle, so the image spins in place.
		canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
