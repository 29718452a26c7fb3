/*
 * A map popup bubble: a RelativeLayout holding an inner LinearLayout (either the caller's content
 * view or a fixed 120x40 empty image) plus, unless customized, a small triangle pointer bitmap
 * whose shape and position follow the MapView.LayoutParams alignment. initLayout rebuilds
 * everything from the current fields, and each setter calls it again. It reads the alignment from
 * the layout params present at that moment, so the pointer and gradient only appear once MapView
 * params are set. A touch down outside the view's hit rectangle hides it, and the pointer bitmap
 * is recycled when customizing, on dispose and on finalization.
 */
package com.selvafen.mapping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CallOut extends RelativeLayout implements Observer {

	private LinearLayout mainLayout;
	private Context mContext = null;
	private View mContectView = null;
	/**
	 * Gradient start and end colors for the bubble and pointer; setBackground replaces both and
	 * rebuilds.
	 */
	int backgoundStartColor = Color.rgb(79, 79, 79);
	int backgoundEndColor = Color.rgb(19, 19, 19);
	/**
	 * Cached from getLayoutParams in initLayout; drawPointer and defaultLayout return early while
	 * it is null.
	 */
	private MapView.LayoutParams callOutParams = null;
	private Bitmap bmpPointer = null;
	private boolean isCustomize = false;
	/**
	 * Only stored and returned here; nothing in this class reads it for layout.
	 */
	private int topOffset = 0;
	RectF bound = new RectF();
	private Paint paint = null;

	public CallOut(Context context) {
		super(context);
		mContext = context;
		mainLayout = new LinearLayout(mContext);
		initLayout();
	}

	public CallOut(Context context, View contentView) {
		super(context);
		mContext = context;
		mContectView = contentView;
		mainLayout = new LinearLayout(mContext);
		initLayout();
	}

	public void setContentView(View contentView) {
		mContectView = contentView;
		initLayout();
	}

	/**
	 * Only ACTION_DOWN is examined, and a press whose coordinates fall outside getHitRect hides
	 * the callout; it always returns false, so the event is never consumed here.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int eventPointerAction = action & MotionEvent.ACTION_MASK;
		if (eventPointerAction == MotionEvent.ACTION_DOWN) {
			Rect outRect = new Rect();
			getHitRect(outRect);
			if (!outRect.contains((int) event.getX(),
					(int) event.getY())) {
				setVisibility(View.GONE);
			}
		}
		return false;
	}

	/**
	 * Rebuilds all children from scratch; called after every setter, and by MapView when it opens
	 * the callout with new params, so each change rebuilds the bubble.
	 */
	boolean initLayout() {
		// Params of any other type leave the previously cached value in place.
		ViewGroup.LayoutParams p = getLayoutParams();
		if (p instanceof MapView.LayoutParams)
			callOutParams = (MapView.LayoutParams) getLayoutParams();
		// Both layouts are emptied first so mainLayout and the content view have no parent when
		// re-added; adding a view that still has a parent throws.
		removeAllViews();
		mainLayout.removeAllViews();
		if (mContectView == null) {
			defaultView();
		} else {
			RelativeLayout.LayoutParams lyParamsContect = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mContectView.setLayoutParams(lyParamsContect);
			mainLayout.addView(mContectView);
		}
		if (isCustomize) {
			RelativeLayout.LayoutParams paramCallOut = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Customized mode drops the gradient and padding so the content is shown bare, and
			// frees the pointer bitmap because no pointer is added.
			mainLayout.setBackgroundDrawable(null);
			mainLayout.setPadding(0, 0, 0, 0);
			addView(mainLayout, paramCallOut);
			if (null != bmpPointer) {
				bmpPointer.recycle();
				bmpPointer = null;
			}
		} else
			defaultLayout();
		return true;
	}

	/**
	 * Paints a 20x20 triangle into a reused bitmap; alignments TOP_LEFT to CENTER_LEFT take the
	 * start color and CENTER_RIGHT to BOTTOM_RIGHT the end color, matching the gradient end they
	 * touch.
	 */
	private void drawPointer() {
		if (callOutParams == null) {
			return;
		}
		// Created once and reused across rebuilds; the transparent CLEAR below wipes the triangle
		// of any earlier alignment.
		if (bmpPointer == null)
			bmpPointer = Bitmap.createBitmap(20, 20,
					Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpPointer);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (paint == null) {
			paint = new Paint();
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		Path path = new Path();
		// triangle shape depends on the callout alignment
		switch (callOutParams.alignment) {
		case MapView.LayoutParams.TOP_LEFT:
			// Example: BOTTOM_CENTER below uses (0,0), (10,15), (20,0), a triangle pointing down
			// from the bubble's bottom edge; an unknown alignment leaves the path empty so nothing
			// is drawn.
			path.moveTo(0, 10);
			path.lineTo(5, 20);
			path.lineTo(20, 20);
			paint.setColor(backgoundStartColor);
			break;
		case MapView.LayoutParams.TOP_CENTER:
			path.moveTo(10, 5);
			path.lineTo(0, 20);
			path.lineTo(20, 20);
			paint.setColor(backgoundStartColor);
			break;
		case MapView.LayoutParams.TOP_RIGHT:
			path.moveTo(20, 10);
			path.lineTo(15, 20);
			path.lineTo(0, 20);
			paint.setColor(backgoundStartColor);
			break;
		case MapView.LayoutParams.CENTER_LEFT:
			path.moveTo(20, 0);
			path.lineTo(5, 10);
			path.lineTo(20, 20);
			paint.setColor(backgoundStartColor);
			break;
		case MapView.LayoutParams.CENTER_RIGHT:
			path.moveTo(0, 0);
			path.lineTo(15, 10);
			path.lineTo(0, 20);
			paint.setColor(backgoundEndColor);
			break;
		case MapView.LayoutParams.BOTTOM_LEFT:
			path.moveTo(5, 0);
			path.lineTo(20, 0);
			path.lineTo(0, 10);
			paint.setColor(backgoundEndColor);
			break;
		case MapView.LayoutParams.BOTTOM_CENTER:
			path.moveTo(0, 0);
			path.lineTo(10, 15);
			path.lineTo(20, 0);
			paint.setColor(backgoundEndColor);
			break;
		case MapView.LayoutParams.BOTTOM_RIGHT:
			path.moveTo(0, 0);
			path.lineTo(15, 0);
			path.lineTo(20, 10);
			paint.setColor(backgoundEndColor);
			break;
		default:
			break;
		}
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * Placeholder shown when there is no content view: an ImageView with no image, fixed at 120x40
	 * pixels and vertically centered.
	 */
	private boolean defaultView() {
		LinearLayout.LayoutParams lyParamsLocatoin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lyParamsLocatoin.gravity = Gravity.CENTER_VERTICAL;
		lyParamsLocatoin.height = 40;
		lyParamsLocatoin.width = 120;
		ImageView imgBackground = new ImageView(mContext);
		imgBackground.setLayoutParams(lyParamsLocatoin);
		mainLayout.addView(imgBackground);
		return true;
	}

	private void defaultLayout() {
		// Fixed ids so the RelativeLayout rules below can place the bubble and pointer relative to
		// each other.
		int mainLayoutID = 250;
		int pointerID = 251;
		mainLayout.setId(mainLayoutID);
		mainLayout.setPadding(5, 5, 5, 5);
		GradientDrawable drawable = null;
		if (callOutParams == null) {
			return;
		}
		// Top and bottom alignments get a vertical gradient and the two center ones a horizontal
		// one, so the pointer color chosen in drawPointer matches the gradient edge it touches.
		switch (callOutParams.alignment) {
		case MapView.LayoutParams.TOP_LEFT:
		case MapView.LayoutParams.TOP_CENTER:
		case MapView.LayoutParams.TOP_RIGHT:
		case MapView.LayoutParams.BOTTOM_LEFT:
		case MapView.LayoutParams.BOTTOM_CENTER:
		case MapView.LayoutParams.BOTTOM_RIGHT:
			drawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							backgoundStartColor, backgoundEndColor });
			break;
		case MapView.LayoutParams.CENTER_LEFT:
		case MapView.LayoutParams.CENTER_RIGHT:
			drawable = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
							backgoundStartColor, backgoundEndColor });
			break;
		default:
			drawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							backgoundStartColor, backgoundEndColor });
			break;
		}
		// 设置元件内弧角
		drawable.setCornerRadius(8F);
		mainLayout.setBackgroundDrawable(drawable);
		RelativeLayout.LayoutParams paramCallOut = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Negative margins pull the bubble one pixel toward its neighbours, so it overlaps the
		// pointer's edge.
		paramCallOut.setMargins(-1, -1, -1, -1);
		RelativeLayout.LayoutParams paramPointer = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView imgPointer = new ImageView(mContext);
		imgPointer.setId(pointerID);
		// draw pointer
		drawPointer();
		// For TOP_LEFT to CENTER_LEFT the pointer is added first and the bubble placed relative to
		// it; for CENTER_RIGHT to BOTTOM_RIGHT the reverse.
		switch (callOutParams.alignment) {
		// Example: TOP_LEFT puts the pointer at the parent's left edge, then the bubble below it
		// with their left edges aligned.
		case MapView.LayoutParams.TOP_LEFT:
			paramPointer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imgPointer.setImageBitmap(bmpPointer);
			addView(imgPointer, paramPointer);
			paramCallOut.addRule(RelativeLayout.BELOW, pointerID);
			paramCallOut.addRule(RelativeLayout.ALIGN_LEFT, pointerID);
			addView(mainLayout, paramCallOut);
			break;
		case MapView.LayoutParams.TOP_CENTER:
			paramPointer.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imgPointer.setImageBitmap(bmpPointer);
			addView(imgPointer, paramPointer);
			paramCallOut.addRule(RelativeLayout.BELOW, pointerID);
			addView(mainLayout, paramCallOut);
			break;
		case MapView.LayoutParams.TOP_RIGHT:
			paramPointer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgPointer.setImageBitmap(bmpPointer);
			addView(imgPointer, paramPointer);
			paramCallOut.addRule(RelativeLayout.BELOW, pointerID);
			paramCallOut.addRule(RelativeLayout.ALIGN_RIGHT, pointerID);
			addView(mainLayout, paramCallOut);
			break;
		case MapView.LayoutParams.CENTER_LEFT:
			paramPointer.addRule(RelativeLayout.CENTER_VERTICAL);
			imgPointer.setImageBitmap(bmpPointer);
			addView(imgPointer, paramPointer);
			paramCallOut.addRule(RelativeLayout.RIGHT_OF, pointerID);
			addView(mainLayout, paramCallOut);
			break;
		// The bubble must be added before the pointer here, since the pointer's rules refer to the
		// bubble's id.
		case MapView.LayoutParams.CENTER_RIGHT:
			addView(mainLayout, paramCallOut);
			paramPointer.addRule(RelativeLayout.CENTER_VERTICAL);
			paramPointer.addRule(RelativeLayout.RIGHT_OF, mainLayoutID);
			imgPointer.setImageBitmap(bmpPointer);
			addView(imgPointer, paramPointer);
			break;
		case MapView.LayoutParams.BOTTOM_LEFT:
			addView(mainLayout, paramCallOut);
			paramPointer.addRule(RelativeLayout.ALIGN_LEFT, mainLayoutID);
			paramPointer.addRule(RelativeLayout.BELOW, mainLayoutID);
			imgPointer.setImageBitmap(bmpPointer);
			addView(imgPointer, paramPointer);
			break;
		case MapView.LayoutParams.BOTTOM_CENTER:
			addView(mainLayout, paramCallOut);
			paramPointer.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramPointer.addRule(RelativeLayout.BELOW, mainLayoutID);
			imgPointer.setImageBitmap(bmpPointer);
			addView(imgPointer, paramPointer);
			break;
		case MapView.LayoutParams.BOTTOM_RIGHT:
			addView(mainLayout, paramCallOut);
			paramPointer.addRule(RelativeLayout.ALIGN_RIGHT, mainLayoutID);
			paramPointer.addRule(RelativeLayout.BELOW, mainLayoutID);
			imgPointer.setImageBitmap(bmpPointer);
			addView(imgPointer, paramPointer);
			break;
		default:
			break;
		}
	}

	/**
	 * Stored without a rebuild, unlike the other setters.
	 */
	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}

	public int getTopOffset() {
		return topOffset;
	}

	/**
	 * Takes effect through the full rebuild, which recreates the gradient and repaints the
	 * pointer.
	 */
	public void setBackground(int startColor, int endColor) {
		backgoundStartColor = startColor;
		backgoundEndColor = endColor;
		initLayout();
	}

	public void setCustomize(boolean flag) {
		isCustomize = flag;
		initLayout();
	}

	/**
	 * The next default-mode rebuild creates a fresh bitmap through drawPointer.
	 */
	public void dispose() {
		if (null != bmpPointer) {
			bmpPointer.recycle();
			bmpPointer = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (null != bmpPointer) {
			bmpPointer.recycle();
			bmpPointer = null;
		}
		super.finalize();
	}

	/**
	 * Observer callback; only requests a relayout.
	 */
	@Override
	public void update() {
		requestLayout();
	}

}
