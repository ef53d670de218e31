/*
 * Checks loading a photo through the gallery pick and saving it to the public pictures folder. It
 * also covers a cancelled pick, a path that cannot be read, and Save before any photo is loaded.
 */
package com.tortevia.holidayframeitlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PhotoTest extends AppCase
{
	File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

	@Test
	public void loadShrinksTheLongerSideTo640AndShowsThePhoto() throws Exception
	{
		Intent request = pick(photo(900, 600));
		// The app must ask with a plain ACTION_PICK for any image type.
		assertEquals(Intent.ACTION_PICK, request.getAction());
		assertEquals("image/*", request.getType());
		assertEquals(640, app.bImage1.getWidth());
		// 900x600 shrinks to 640 wide and 600 × 640 / 900 = 426.67 high, truncated to 426.
		assertEquals(426, app.bImage1.getHeight());
		// (600,10) is in the right half, so the quarters must keep their places after scaling.
		assertEquals(TR, app.bImage1.getPixel(600, 10));
		assertSame(app.bImage1, ((BitmapDrawable) ((ImageView) app.findViewById(R.id.Timage)).getDrawable()).getBitmap());
		assertFalse(shows(R.id.thead) || shows(R.id.buy));
		assertTrue(shows(R.id.prev) && shows(R.id.fliph) && shows(R.id.flipv) && shows(R.id.flipdone));
		// The working copy temp.jpig is written at the scaled size.
		assertEquals(640, BitmapFactory.decodeFile(new File(workdir, "temp.jpig").getPath()).getWidth());

		pick(photo(600, 900));
		// A portrait photo has its height shrunk to 640 instead.
		assertEquals(426, app.bImage1.getWidth());
		assertEquals(640, app.bImage1.getHeight());
		pick(photo(500, 300));
		// A photo within 640 on both sides keeps its size and is not enlarged.
		assertEquals(500, app.bImage1.getWidth());
		assertEquals(300, app.bImage1.getHeight());
		// A row pointing to a file that does not exist must leave the previous bitmap in place and
		// not recycled.
		pick(new File(workdir, "none.jpg"));
		assertEquals(500, app.bImage1.getWidth());
		assertFalse(app.bImage1.isRecycled());
	}

	@Test
	public void cancelledPickChangesNothing() throws Exception
	{
		Bitmap logo = app.bImage1;
		pick(null);
		assertSame(logo, app.bImage1);
		assertEquals(0, app.ImagePicked);
		assertTrue(shows(R.id.thead) && shows(R.id.buy));
		assertFalse(shows(R.id.fliph));
		// No working copy is written until a photo loads.
		assertFalse(new File(workdir, "temp.jpig").exists());
	}

	@Test
	public void saveWritesThePhotoAsJpegIntoPictures() throws Exception
	{
		pick(photo(900, 600));
		// zoomout is the Save button.
		tap(R.id.zoomout);
		File[] saved = pictures.listFiles();
		assertEquals(1, saved.length);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reads only the header, giving the type and size without decoding pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved[0].getPath(), o);
		assertEquals("image/jpeg 640x426", o.outMimeType + " " + o.outWidth + "x" + o.outHeight);
		assertEquals("Picture Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveBeforeAnyPhotoWritesNothing() throws Exception
	{
		tap(R.id.zoomout);
		// The folder may not exist at all when nothing was saved.
		assertTrue(!pictures.exists() || pictures.list().length == 0);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
