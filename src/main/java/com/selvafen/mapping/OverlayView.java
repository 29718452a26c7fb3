/*
 * A view that hands all drawing to its own OverlayManager, skipping the draw while the manager has
 * no storage. It redraws when touched or when notified as an Observer. It looks up the map by
 * expecting a MapView parent, and it frees the manager's resources when it leaves the window.
 */
package com.selvafen.mapping;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.selvafen.mapping.overlay.OverlayManager;

public class OverlayView extends View implements Observer {

	// 覆盖物管理器
	private final OverlayManager overlayManager;

	/**
	 * @param context
	 */
	public OverlayView(Context context) {
		super(context);
		// 生成Overlay管理器
		overlayManager = new OverlayManager();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (overlayManager != null && overlayManager.getStorage() != null) {
			overlayManager.draw(canvas, this);
		}
	}

	/**
	 * Only schedules a redraw; returning false leaves the event unconsumed for other handlers.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		invalidate();
		return false;
	}

	public OverlayManager getOverlayManager() {
		return overlayManager;
	}

	public MapView getMapView() {
		ViewParent parent = getParent();
		if (parent instanceof MapView) {
			return (MapView) parent;
		} else {
			return null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (overlayManager != null) {
			overlayManager.recyleResource();
		}
	}

	@Override
	public void update() {
		invalidate();
		// Besides repainting, this also asks for a new measure and layout pass.
		requestLayout();
	}
}
