package com.selvafen.mapping.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the example Activity under Robolectric, the host that stands in for a device. */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() {
		Robolectric.buildActivity(MapExampleActivity.class).setup();
		// Runs what the Activity posted to the main looper, so the Runnable prints before the test
		// ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
