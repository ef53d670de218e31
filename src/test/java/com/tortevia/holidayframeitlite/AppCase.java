/*
 * Base class for the app's Robolectric tests. Before each test it registers the MediaStoreImages
 * provider under the authority "media" and builds the activity. Tests then drive it only through
 * touch events, key events and gallery results sent to the activity. Every event helper drains the
 * main looper afterwards, so work the activity posted runs before the next assertion. tick also
 * sleeps, so the activity's control thread gets time to post. The after-hook tears the activity
 * down unless a test has already done so and cleared app.
 */
package com.tortevia.holidayframeitlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.MediaStoreImages;

/** Starts the activity as the launcher does, with the MediaStore stand-in, and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase
{
	/**
	 * The colours of the four quarters that photo paints, from top-left to bottom-right; tests
	 * read them back to see how the photo was mirrored or scaled.
	 */
	static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.WHITE;

	ActivityController<holidayframeitlite> controller;
	holidayframeitlite app;
	/**
	 * The folder where the tests expect the app to keep frameit.cfg and its working copy
	 * temp.jpig.
	 */
	File workdir = new File(Environment.getExternalStorageDirectory(), "tcow/frameit");

	@Before
	public void start()
	{
		Robolectric.setupContentProvider(MediaStoreImages.class, "media");
		launch();
	}

	void launch()
	{
		// setup runs create, start, resume and makes the window visible, so the views are laid out
		// before a test measures them.
		controller = Robolectric.buildActivity(holidayframeitlite.class).setup();
		app = controller.get();
		idle();
	}

	@After
	public void end()
	{
		// A test that destroys the activity itself sets app to null, which skips this second
		// teardown.
		if (app != null) {controller.pause().stop().destroy();}
		app = null;
	}

	static void idle()
	{
		ShadowLooper.idleMainLooper();
	}

	/** Lets the control thread tick once and runs what it posted. */
	static void tick() throws InterruptedException
	{
		// The sleep gives the control thread time to post; what it posted runs only when idle
		// drains the main looper.
		Thread.sleep(400);
		idle();
	}

	/** A photo in four coloured quarters, written as a PNG. */
	File photo(int w, int h) throws Exception
	{
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		int[] colours = {TL, TR, BL, BR};
		for (int i = 0; i < 4; i++)
		{
			Paint paint = new Paint();
			paint.setColor(colours[i]);
			// Quarter i lies in column i%2 and row i/2. For 900x600, i=3 (white) spans x 450..900
			// and y 300..600. Odd sizes round down.
			c.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, paint);
		}
		// The file is named only by its size, so a second photo of the same size overwrites the
		// first.
		File f = new File(Environment.getExternalStorageDirectory(), w + "x" + h + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {b.compress(Bitmap.CompressFormat.PNG, 100, out);}
		return f;
	}

	/** Taps Load, once an enlarged button is back to its size, and answers the gallery pick with the photo, or cancels it. */
	Intent pick(File photo) throws Exception
	{
		tick();
		tap(R.id.zoomin);
		// zoomin is the Load button. If tapping it starts no activity for a result, this line
		// fails with a NullPointerException.
		Intent request = shadowOf(app).getNextStartedActivityForResult().intent;
		if (photo == null) {shadowOf(app).receiveResult(request, Activity.RESULT_CANCELED, null);}
		else
		{
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, photo.getPath());
			// The provider appends its row count as the id, and the app is expected to resolve
			// that URI back to this path.
			Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			shadowOf(app).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
		}
		idle();
		return request;
	}

	/** A finger's tap at the middle of the view. */
	void tap(int id)
	{
		View v = app.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// A tap is a drag with no offset: a down and an up at the view's centre, with no move. The
		// centre is in window coordinates.
		drag(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, 0, 0);
	}

	/** A finger put down at (x,y), moved by (dx,dy) in one step and lifted. */
	void drag(int x, int y, int dx, int dy)
	{
		// All events of one gesture share this down time, as the events of a real gesture do.
		long t = SystemClock.uptimeMillis();
		finger(t, MotionEvent.ACTION_DOWN, x, y);
		if ((dx != 0) || (dy != 0)) {finger(t, MotionEvent.ACTION_MOVE, x + dx, y + dy);}
		finger(t, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	void finger(long downTime, int action, int x, int y)
	{
		app.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
		idle();
	}

	void key(int keyCode)
	{
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	void assertAt(int id, int x, int y, int w, int h)
	{
		View v = app.findViewById(id);
		// Left and top are relative to the parent, unlike tap's window coordinates. Comparing one
		// string shows every part that differs at once, e.g. "192,406 64x64".
		assertEquals(x + "," + y + " " + w + "x" + h, v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
	}

	boolean shows(int id)
	{
		// Both INVISIBLE and GONE count as hidden.
		return app.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
