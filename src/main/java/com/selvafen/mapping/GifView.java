/*
 * A view that plays an android.graphics.Movie, decoded from a raw resource or passed in, scaled
 * down to fit the measure limits and centered. While it is unpaused, each onDraw derives the frame
 * time from uptime modulo the movie duration and invalidates again, which keeps the animation
 * running. Pausing freezes mCurrentAnimTime, and resuming shifts mMovieStart so playback continues
 * from the same frame. Visibility callbacks track isVisible, which gates that self-invalidation.
 */
package com.selvafen.mapping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View implements Observer {

	/**
	 * Used in place of a zero movie duration so the modulo in updateAnimTime never divides by
	 * zero.
	 */
	private static final int DEFAULT_MOVIEW_DURATION = 1000;
	private Movie mMovie;
	private long mMovieStart;
	private int mCurrentAnimTime = 0;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;

	private volatile boolean isPaused = false;
	private float mScale;
	private boolean isVisible = true;
	private float mLeft;
	private float mTop;
	/**
	 * Held for callers through setObject and getObject; this class never reads it.
	 */
	private Object obj;

	public GifView(Context context, int drawableId) {
		super(context);
		init(drawableId);
	}

	public GifView(Context context, AttributeSet attrs, int drawableId) {
		super(context, attrs);
		init(drawableId);
	}

	private void init(int drawableId) {
		// -1 means no movie, and onMeasure then falls back to the suggested minimum size.
		if (drawableId != -1) {
			mMovie = decodeMovie(drawableId);
		}
	}

	/**
	 * Decodes the raw resource and closes its stream.
	 */
	private Movie decodeMovie(int drawableId) {
		InputStream stream = getResources().openRawResource(drawableId);
		try {
			return Movie.decodeStream(stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	public void setObject(Object obj) {
		this.obj = obj;
	}

	public Object getObject() {
		return obj;
	}

	public void setMovieResource(int drawableId) {
		this.mMovie = decodeMovie(drawableId);
		requestLayout();
	}

	public void setMovie(Movie movie) {
		this.mMovie = movie;
		requestLayout();
	}

	public Movie getMovie() {
		return this.mMovie;
	}

	public void setMovieTime(int time) {
		this.mCurrentAnimTime = time;
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.isPaused = paused;
		if (!isPaused) {
			// Example: paused at 300 ms and resumed at uptime 10000, the start becomes 9700, so
			// the next frame computes (now - 9700) % dur and resumes from 300.
			this.mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimTime;
		}
		invalidate();
	}

	public boolean isPaused() {
		return this.isPaused;
	}

	public MapView.LayoutParams getMapViewLayoutParams() {
		ViewGroup.LayoutParams lytParams = getLayoutParams();
		if (lytParams != null && (lytParams instanceof MapView.LayoutParams)) {
			return (MapView.LayoutParams) lytParams;
		} else {
			return null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The scale is the inverse of the larger overflow ratio, so the movie only ever shrinks;
		// example: 400x200 in an at-most 200x200 spec gives scaleW 2 and scaleH 1, so mScale is
		// 0.5 and the size is 200x100.
		if (mMovie != null) {
			int movieWidth = mMovie.width();
			int movieHeight = mMovie.height();
			float scaleW = 1;
			int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
			if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				if (movieWidth > maximumWidth) {
					scaleW = (float) movieWidth / maximumWidth;
				}
			}
			float scaleH = 1;
			int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
			if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				if (movieHeight > maximumHeight) {
					scaleH = (float) movieHeight / maximumHeight;
				}
			}
			mScale = 1f / Math.max(scaleW, scaleH);
			mMeasuredMovieWidth = (int) (movieWidth * mScale);
			mMeasuredMovieHeight = (int) (movieHeight * mScale);
			setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Offsets in view pixels that center the scaled movie within the actual bounds.
		mLeft = (getWidth() - mMeasuredMovieWidth) / 2.0f;
		mTop = (getHeight() - mMeasuredMovieHeight) / 2.0f;
		isVisible = getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie != null) {
			// Unpaused draws advance the clock and schedule another frame, which forms the
			// animation loop; paused draws repeat the frozen frame.
			if (!isPaused) {
				updateAnimTime();
				drawMovieFrame(canvas);
				invalidateView();
			} else {
				drawMovieFrame(canvas);
			}
		}
	}

	private void updateAnimTime() {
		long now = SystemClock.uptimeMillis();
		// A zero start marks the first frame, so the clock is anchored lazily at the first draw.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int dur = mMovie.duration();
		if (dur == 0) {
			dur = DEFAULT_MOVIEW_DURATION;
		}
		mCurrentAnimTime = (int) ((now - mMovieStart) % dur);
	}

	private void drawMovieFrame(Canvas canvas) {
		mMovie.setTime(mCurrentAnimTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(mScale, mScale);
		// The canvas is scaled, so the offsets are divided by mScale to land the frame at mLeft
		// and mTop in view pixels.
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		isVisible = visibility == View.VISIBLE;
		invalidateView();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		isVisible = visibility == View.VISIBLE;
		invalidateView();
	}

	/**
	 * Skipping invalidate while hidden stops the loop; a change back to visible calls this again
	 * and restarts it.
	 */
	private void invalidateView() {
		if (isVisible) {
			invalidate();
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
