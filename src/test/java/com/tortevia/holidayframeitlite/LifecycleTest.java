/*
 * Covers the activity across a restart, mode switching with the Menu key, Back, and rotation to
 * landscape. A restart is made by tearing the activity down with end and building a new one with
 * launch, with the settings file rewritten in between.
 */
package com.tortevia.holidayframeitlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LifecycleTest extends AppCase
{
	@Test
	public void restartReadsTheSettingsAndRestoresTheLastPhoto() throws Exception
	{
		pick(photo(900, 600));
		end();
		File cfg = new File(workdir, "frameit.cfg");
		// 68 bytes is 17 ints of 4 bytes each, the same layout the loop below writes back.
		assertEquals(68, cfg.length());
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(cfg)))
		{
			// This writes 3..19. The first int, 3, must become AppVer and the last, 19, must
			// become AppSettings[15], so the settings follow the version in the file.
			for (int i = 0; i < 17; i++) {out.writeInt(i + 3);}
		}
		launch();
		assertEquals(3, app.AppVer);
		assertEquals(19, app.AppSettings[15]);
		// ImagePicked 1 and a 640x426 bitmap show that the last photo was reloaded. Its red
		// top-left is checked only loosely.
		assertEquals(1, app.ImagePicked);
		assertEquals(640, app.bImage1.getWidth());
		assertEquals(426, app.bImage1.getHeight());
		assertTrue(Color.red(app.bImage1.getPixel(10, 10)) > 200 && Color.green(app.bImage1.getPixel(10, 10)) < 60);
	}

	@Test
	public void menuSwitchesToFlipModeAndBackAndBackIsPassedOn() throws Exception
	{
		pick(photo(900, 600));
		tap(R.id.flipdone);
		tap(R.id.pickframe);
		// Menu from frame mode switches to flip mode; a second Menu returns to frame mode, not to
		// art.
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(app.FLIP, app.Mode);
		assertTrue(shows(R.id.fliph) && shows(R.id.flipv) && shows(R.id.flipdone));
		assertFalse(shows(R.id.pickart) || shows(R.id.putd));
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(app.FRAME, app.Mode);
		assertFalse(shows(R.id.fliph));
		assertTrue(shows(R.id.pickart) && shows(R.id.putd));
		assertFalse(app.isFinishing());
		// The activity does not consume Back, so the default handling finishes it.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(app.isFinishing());
	}

	@Test
	public void rotationLaysEverythingOutAgainInFlipMode() throws Exception
	{
		pick(photo(900, 600));
		Configuration[] told = new Configuration[1];
		// Captures the configuration handed to callbacks registered on the activity.
		app.registerComponentCallbacks(new ComponentCallbacks()
		{
			public void onConfigurationChanged(Configuration c) {told[0] = c;}
			public void onLowMemory() {}
		});
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		// Landscape swaps the window to 470x320.
		assertEquals(470, app.ScreenWidth);
		assertEquals(320, app.ScreenHeight);
		assertEquals(app.FLIP, app.Mode);
		assertTrue(shows(R.id.fliph) && shows(R.id.flipv) && shows(R.id.flipdone));
		assertFalse(shows(R.id.zoomout));
		// zoomout is hidden but still laid out in the bottom-right corner: 376+94 = 470 and 226+94
		// = 320.
		assertAt(R.id.zoomout, 376, 226, 94, 94);
		// fliph is centred on the height: 128 + 64/2 = 160 = 320/2.
		assertAt(R.id.fliph, 0, 128, 188, 64);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, told[0].orientation);
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_MENU);
		tap(R.id.pickart);
		tap(R.id.putd);
		// The item lands where it does in portrait, so bImage1 coordinates do not depend on
		// orientation.
		assertEquals(EditTest.ITEM1, app.bImage1.getPixel(340, 230));
	}
}
