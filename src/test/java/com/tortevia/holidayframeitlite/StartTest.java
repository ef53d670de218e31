package com.tortevia.holidayframeitlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;

public class StartTest extends AppCase
{
	void assertAt(int id, int x, int y, int w, int h)
	{
		View v = app.findViewById(id);
		assertEquals(x + "," + y + " " + w + "x" + h, v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
	}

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
		for (int i = 0; i < 5; i++) {assertAt(bottom[i], 64 * i, 406, 64, 64); assertTrue(shows(bottom[i]));}
		for (int id : new int[] {R.id.prev, R.id.next, R.id.putd, R.id.resize, R.id.rotate}) {assertFalse(shows(id));}
		assertTrue(shows(R.id.thead) && shows(R.id.buy) && shows(R.id.Timage));
		assertTrue(workdir.isDirectory());

		Thread thread = app.theZThread;
		assertTrue(thread.isAlive());
		controller.pause().stop();
		thread.join(1000);
		assertFalse(thread.isAlive());
		controller.destroy();
		app = null;
	}
}
