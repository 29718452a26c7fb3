/*
 * Checks the shared MapScheme and the static MapUtils helpers. setMapScheme takes status, mode and
 * action by position; fewer values leave the rest as they were, and a fourth value is refused. The
 * angle, asset, bitmap and density helpers are checked with fixed inputs, under Robolectric's
 * default resources.
 */
package com.selvafen.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapSchemeAndUtilsTest {

	@Test
	public void setMapSchemeFillsStatusModeActionInOrderAndRefusesMoreThanThree() {
		MapScheme scheme = MapScheme.getInstance();
		scheme.setMapScheme(MapScheme.Status.EDIT, MapScheme.Mode.LOCK, MapScheme.Action.CREATE_LINE);
		// Given only two values, setMapScheme sets status and mode and keeps the action from the
		// call before, CREATE_LINE.
		scheme.setMapScheme(MapScheme.Status.SELECT, MapScheme.Mode.UNLOCK);
		assertEquals(MapScheme.Status.SELECT, scheme.getStatus());
		assertEquals(MapScheme.Mode.UNLOCK, scheme.getMode());
		assertEquals(MapScheme.Action.CREATE_LINE, scheme.getAction());
		try {
			scheme.setMapScheme(0, 10, 101, 1);
			throw new AssertionError("four values were taken");
		} catch (RuntimeException expected) {
			assertEquals(MapScheme.Status.SELECT, scheme.getStatus());
		}
	}

	@Test
	public void mapUtilsWrapAnglesAndReadBitmapsFromAssets() {
		// Angles are wrapped by whole turns: 725 becomes 5 and -30 becomes 330, while 360 is
		// returned as it is, not as 0.
		assertEquals(360, MapUtils.improveAngle(360));
		assertEquals(5, MapUtils.improveAngle(725));
		assertEquals(330, MapUtils.improveAngle(-30));
		Application context = RuntimeEnvironment.getApplication();
		assertTrue(MapUtils.checkIfInAssets(context, "selvafen/mapping/res", "fix_compass.png"));
		assertFalse(MapUtils.checkIfInAssets(context, "selvafen/mapping/res", "north.png"));
		// Scaling by 0.5 is expected to give a bitmap 24 pixels wide.
		Bitmap bitmap = MapUtils.zoomBitmap(MapUtils.getBitmapFromAssets(context, "selvafen/mapping/res/zoomin_selected.png"), 0.5f);
		assertEquals(24, bitmap.getWidth());
		assertEquals(null, MapUtils.getBitmapFromAssets(context, "selvafen/mapping/res/north.png"));
		// At the test's default density, one dip is one pixel.
		assertEquals(10, MapUtils.dipToPixel(context, 10));
	}
}
