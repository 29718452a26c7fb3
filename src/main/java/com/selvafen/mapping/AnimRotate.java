/*
 * Eases the map's angle toward a target on a background worker thread, moving a fifth of the
 * remaining difference per step and posting a relayout to the map view after each change.
 * startAnimating first stops and joins any running worker, then starts a new one. The volatile
 * isStopped flag and currentThread field are shared between callers and the worker, and the worker
 * clears currentThread in a finally block when its runnable ends, which is what stopAnimatingSync
 * waits for.
 */
package com.selvafen.mapping;

public class AnimRotate {

	class LayoutRunnable implements Runnable {
		@Override
		public void run() {
			mapView.requestLayout();
		}
	}

	/**
	 * Milliseconds slept before each angle step.
	 */
	private static final int DEFAULT_SLEEP_TO_REDRAW = 55;
	private final MapView mapView;
	private volatile boolean isStopped = false;

	private volatile Thread currentThread = null;

	public AnimRotate(MapView mapView) {
		this.mapView = mapView;
	}

	public boolean isAnimating() {
		if (currentThread != null && !isStopped) {
			return true;
		}
		return false;
	}

	/**
	 * The worker clears currentThread itself as it ends, so a new animation still waits for it.
	 */
	public void stopAnimating() {
		isStopped = true;
		if (currentThread != null) {
			currentThread.interrupt();
		}
	}

	/**
	 * Loops on 15 ms joins until the worker has nulled currentThread, so when it returns no worker
	 * is running; startAnimating relies on this before starting the next one.
	 */
	public void stopAnimatingSync() {
		isStopped = true;
		while (currentThread != null) {
			try {
				currentThread.join(15);
			} catch (Exception e) {
				// ignore it
			}
		}
	}

	public void startAnimating(final Runnable runnable) {
		stopAnimatingSync();
		isStopped = false;
		currentThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					// reset the animation thread
					currentThread = null;
				}
			}

		}, "Animating  Thread");
		currentThread.start();
	}

	public void startRotate() {
		startRotate(0);
	}

	/**
	 * Does nothing while an animation runs, so a second request does not replace the first one.
	 */
	public void startRotate(final int targetRotate) {
		if (isAnimating() == false) {
			startAnimating(new Runnable() {
				@Override
				public void run() {
					rotateAnimation(targetRotate);
				}
			});
		}
	}

	private void rotateAnimation(int targetRotate) {
		boolean isContinue = true;
		while (isStopped == false && isContinue == true) {
			isContinue = false;
			int mapAngle = (int) mapView.getMapAngle();
			int diffAngle = targetRotate - mapAngle;
			int absDiffAngle = Math.abs(diffAngle);
			if (absDiffAngle > 0) {
				try {
					Thread.sleep(DEFAULT_SLEEP_TO_REDRAW);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and ends the loop, but the step below still runs
					// once before the loop condition is checked again.
					Thread.currentThread().interrupt();
					isStopped = true;
				}
				// Example: target 0, angle 30 gives diff -30, so the angle becomes 30 + (-30/5) =
				// 24, then 24 - 4.8 = 19.2, cast to 19, and so on; once within 4 degrees it snaps
				// to the target, resets the shove angle to 0 and stops.
				if (absDiffAngle <= 4) {
					mapView.setAngle(targetRotate);
					mapView.setShoveAngle(0);
					// requestLayout has to run on the UI thread, so it is posted instead of being
					// called from this worker.
					mapView.post(new LayoutRunnable());
				} else {
					mapView.setAngle((int) (mapAngle + diffAngle / 5f));
					mapView.post(new LayoutRunnable());
					isContinue = true;
				}
			}
		}
	}
}
