/*
 * An ImageView that shows a two-state image, pressed and normal, loaded from asset PNGs and scaled
 * through MapUtils. init builds a StateListDrawable from both bitmaps. Detaching recycles both
 * bitmaps and nulls them, and attaching again rebuilds the drawable when the normal bitmap is
 * null. Any exception while loading is caught and ignored, leaving the fields as they were.
 */
package com.selvafen.mapping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

public class LocationView extends ImageView implements Observer {

	/**
	 * Scale factor passed to MapUtils.zoomBitmap for both images.
	 */
	private static float Resolution = 0.9f;

	private StateListDrawable stateDrawable = null;

	private Bitmap btpNormal;
	private Bitmap btpPressed;

	public LocationView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		try {
			btpNormal = MapUtils.getBitmapFromAssets(context,
					"selvafen/mapping/res/zoomin_selected.png");
			btpNormal = MapUtils.zoomBitmap(btpNormal, Resolution);
			btpPressed = MapUtils.getBitmapFromAssets(context,
					"selvafen/mapping/res/zoomin_pressed.png");
			btpPressed = MapUtils.zoomBitmap(btpPressed, Resolution);
		} catch (Exception e) {
		}

		stateDrawable = new StateListDrawable();
		// The pressed entry goes first because a StateListDrawable uses the first entry whose
		// state set matches, and a pressed enabled view also matches ENABLED_STATE_SET.
		stateDrawable.addState(View.PRESSED_ENABLED_STATE_SET,
				new BitmapDrawable(btpPressed));
		stateDrawable.addState(View.ENABLED_STATE_SET, new BitmapDrawable(
				btpNormal));
		setImageDrawable(stateDrawable);
	}

	/**
	 * After a detach has recycled the bitmaps, the drawable is built again with new ones.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (btpNormal == null) {
			init(getContext());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (btpNormal != null && !btpNormal.isRecycled()) {
			btpNormal.recycle();
			btpNormal = null;
		}
		if (btpPressed != null && !btpPressed.isRecycled()) {
			btpPressed.recycle();
			btpPressed = null;
		}
	}

	/**
	 * Observer callback; only requests a relayout.
	 */
	@Override
	public void update() {
		requestLayout();
	}
}
