/*
 * Checks the first screen in a 320x470 portrait window: full screen, the ad header and buy banner
 * above the photo, the five bottom buttons, the hidden top row, the store link, and the control
 * thread that shrinks pressed buttons and stops with the activity.
 */
package com.tortevia.holidayframeitlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import org.junit.Test;

public class StartTest extends AppCase
{
	@Test
	public void startShowsAdsPhotoAndBottomRowAndRunsTheControlThread() throws Exception
	{
		tick();
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertAt(R.id.thead, 0, 0, 320, 60);
		assertEquals(0xFF0000FF, ((ColorDrawable) app.findViewById(R.id.thead).getBackground()).getColor());
		assertAt(R.id.buy, 0, 62, 320, 78);
		assertAt(R.id.Timage, 0, 60, 320, 410);
		int[] bottom = {R.id.pickart, R.id.pickframe, R.id.undo, R.id.zoomin, R.id.zoomout};
		// Five 64 px buttons fill x 0..320, with their bottoms at 406+64 = 470, the window's
		// bottom edge.
		for (int i = 0; i < 5; i++) {assertAt(bottom[i], 64 * i, 406, 64, 64); assertTrue(shows(bottom[i]));}
		for (int id : new int[] {R.id.prev, R.id.next, R.id.putd, R.id.resize, R.id.rotate}) {assertFalse(shows(id));}
		assertTrue(shows(R.id.thead) && shows(R.id.buy) && shows(R.id.Timage));
		assertTrue(workdir.isDirectory());

		Thread thread = app.theCTLThread;
		assertTrue(thread.isAlive());
		controller.pause().stop();
		// The thread must end within a second of pause and stop; if the join times out, the next
		// assertion fails.
		thread.join(1000);
		assertFalse(thread.isAlive());
		controller.destroy();
		// Cleared so the after-hook does not destroy the activity again.
		app = null;
	}

	@Test
	public void buyBannerOpensTheFullVersionsStorePage()
	{
		tap(R.id.buy);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals("market://details?id=com.example.holidayframeit", shown.getDataString());
	}

	@Test
	public void firstFingerUpHidesTheAdsAndShowsTheTopRow() throws Exception
	{
		drag(160, 300, 0, 0);
		tick();
		assertFalse(shows(R.id.thead) || shows(R.id.buy));
		for (int id : new int[] {R.id.prev, R.id.next, R.id.putd, R.id.resize, R.id.rotate}) {assertTrue(shows(id));}
		// With the ads gone, the image view takes the whole window.
		assertAt(R.id.Timage, 0, 0, 320, 470);
	}

	@Test
	public void pressedButtonGrowsAndTheControlThreadShrinksItWhileNotPaused() throws Exception
	{
		drag(160, 300, 0, 0);
		// While paused, the control thread shrinks nothing, so the enlarged button stays enlarged.
		controller.pause();
		idle();
		tap(R.id.zoomin);
		tick();
		// The pressed zoomin grows from 64x64 at (192,406) to 80x117, flush right (240+80 = 320)
		// and flush with the bottom (353+117 = 470).
		assertAt(R.id.zoomin, 240, 353, 80, 117);
		controller.resume();
		tick();
		assertAt(R.id.zoomin, 192, 406, 64, 64);
	}
}
