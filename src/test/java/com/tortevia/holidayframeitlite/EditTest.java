/*
 * Exercises the editing tools on a loaded photo: flips, stepping through and placing art items and
 * frames, resizing and rotating an item, and undo. Assertions read the on-screen bitmap bImage1
 * through px, in its 640x426 pixel space. Drags and taps use window coordinates. Some tests also
 * read the saved working file temp.jpig, which is compared only within near's tolerance.
 */
package com.tortevia.holidayframeitlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;

public class EditTest extends AppCase
{
	/**
	 * Expected colours of art items 1 and 2 and of frames 1 and 3.
	 */
	static final int ITEM1 = 0xFF1E88E5, ITEM2 = 0xFF43A047, FRAME1 = 0xFF388E3C, FRAME3 = 0xFFC2185B;

	/** A 900x600 photo loaded (640x426 on screen at 2 x 0.906 photo pixels a screen pixel), the flip controls put away. */
	void load() throws Exception
	{
		pick(photo(900, 600));
		tap(R.id.flipdone);
	}

	int px(int x, int y)
	{
		return app.bImage1.getPixel(x, y);
	}

	static boolean near(int expected, int actual)
	{
		// Each colour channel may differ by up to 39, so a re-encoded pixel still matches; alpha
		// is not compared.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
			&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	int tempPixel(int x, int y)
	{
		// Decodes the whole file on every call. A missing file makes decodeFile return null, and
		// getPixel then throws.
		return BitmapFactory.decodeFile(new File(workdir, "temp.jpig").getPath()).getPixel(x, y);
	}

	@Test
	public void flipsMirrorThePhotoAndDoneHidesThem() throws Exception
	{
		pick(photo(900, 600));
		tap(R.id.fliph);
		// After a horizontal flip, the top-left corner shows the old top-right quarter; (630,415)
		// lies near the bottom-right of the 640x426 bitmap.
		assertEquals(TR, px(10, 10));
		assertEquals(BL, px(630, 415));
		tap(R.id.flipv);
		// With both flips the photo is turned half round, so the top-left now shows the old
		// bottom-right quarter.
		assertEquals(BR, px(10, 10));
		assertEquals(TL, px(630, 415));
		// Undo takes back only the last flip.
		tap(R.id.undo);
		assertEquals(TR, px(10, 10));
		tap(R.id.flipdone);
		assertFalse(shows(R.id.fliph) || shows(R.id.flipv) || shows(R.id.flipdone));
	}

	@Test
	public void flipVFlipsThePlacedItemToo() throws Exception
	{
		load();
		tap(R.id.pickart);
		tap(R.id.putd);
		assertEquals(ITEM1, px(340, 230));
		// Menu switches to flip mode after the item is placed. The vertical flip must carry the
		// item to the mirrored row, 425 - 230 = 195.
		key(KeyEvent.KEYCODE_MENU);
		tap(R.id.flipv);
		assertEquals(ITEM1, px(340, 425 - 230));
	}

	@Test
	public void artStepsThroughItemsMovesAndStampsItsOpaquePixels() throws Exception
	{
		load();
		tap(R.id.pickart);
		assertEquals(app.ART, app.Mode);
		assertEquals(1, app.ImageNumber);
		assertTrue(shows(R.id.imimage));
		tap(R.id.prev);
		// Prev from item 1 wraps to the last item, 10; the two nexts then go 10, 1, 2.
		assertEquals(10, app.ImageNumber);
		tap(R.id.next);
		tap(R.id.next);
		assertEquals(2, app.ImageNumber);
		// The item's view ends with its top-left at the finger's end point, (100-40, 300+30).
		drag(100, 300, -40, 30);
		View item = app.findViewById(R.id.imimage);
		assertEquals("60,330", item.getLeft() + "," + item.getTop());
		// Its overlay is the item at the view's scale: 80x40 photo pixels show as 40x44.
		assertEquals("40x44", item.getWidth() + "x" + item.getHeight());
		tap(R.id.putd);
		// Item 2, a triangle 80x40, lands at photo pixel (120, 299): its corner stays the photo's.
		assertEquals(BL, px(121, 300));
		assertEquals(ITEM2, px(160, 335));
		// The placed item must also reach the saved working copy.
		assertTrue(near(ITEM2, tempPixel(160, 335)));
	}

	@Test
	public void sizeAndRotateDragsZoomAndTurnTheItemAndPlaceFirstReturnsToMove() throws Exception
	{
		load();
		tap(R.id.pickart);
		tap(R.id.resize);
		// A 150 px drag to the right sets zoomX to 1.5, so the item bitmap is 72 = 48 × 1.5 wide.
		drag(100, 300, 150, 0);
		assertEquals(1.5f, app.zoomX, 0.001f);
		assertEquals(72, app.DropImage.getWidth());
		drag(10, 300, 300, 0);
		drag(10, 300, 300, 0);
		assertEquals(3f, app.zoomX, 0.001f);
		Bitmap before = app.bImage1.copy(Bitmap.Config.ARGB_8888, false);
		// After Size, the first Place press only returns ARTMode to MOVE; sameAs checks that no
		// pixel of the photo changed.
		tap(R.id.putd);
		assertEquals(app.MOVE, app.ARTMode);
		assertTrue(before.sameAs(app.bImage1));
		tap(R.id.rotate);
		assertEquals(app.ROTATE, app.ARTMode);
		drag(100, 300, 30, -10);
		assertEquals(40f, app.rotImage, 0.001f);
		// The turned item's bitmap is taller than the zoomed 48 px height.
		assertTrue(app.DropImage.getHeight() > 48 * app.zoomY);
	}

	@Test
	public void framesStepWrapIgnoreTouchesAndStamp() throws Exception
	{
		load();
		tap(R.id.pickframe);
		assertEquals(app.FRAME, app.Mode);
		assertTrue(shows(R.id.frimage));
		// The frame is scaled to the photo's on-screen size.
		assertEquals(640, app.bFrame.getWidth());
		assertEquals(426, app.bFrame.getHeight());
		assertEquals(FRAME1, app.bFrame.getPixel(0, 0));
		// Three nexts from frame 1 wrap back to 1, so there are three frames; prev from 1 wraps to
		// 3.
		tap(R.id.next);
		tap(R.id.next);
		tap(R.id.next);
		assertEquals(1, app.FrameNumber);
		tap(R.id.prev);
		assertEquals(3, app.FrameNumber);
		// The D-pad right and left keys step through frames like Next and Prev.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, app.FrameNumber);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(3, app.FrameNumber);
		int x = app.mCurX;
		// In frame mode drags are ignored, so mCurX stays put.
		drag(100, 300, 20, 20);
		assertEquals(x, app.mCurX);
		// Size and Rotate do nothing in frame mode; ARTMode stays MOVE.
		tap(R.id.resize);
		tap(R.id.rotate);
		assertEquals(app.MOVE, app.ARTMode);
		tap(R.id.putd);
		assertEquals(FRAME3, px(0, 0));
		assertEquals(TL, px(200, 100));
		// A 500x300 photo keeps its size, and the frame must be scaled to it, so frame 3's colour
		// reaches the corner at (499,299).
		pick(photo(500, 300));
		tap(R.id.putd);
		assertEquals(FRAME3, px(499, 299));
	}

	@Test
	public void undoGivesBackThePhotoBeforeThePlacedItem() throws Exception
	{
		load();
		tap(R.id.pickart);
		tap(R.id.putd);
		assertEquals(ITEM1, px(340, 230));
		tap(R.id.undo);
		assertEquals(BR, px(340, 230));
		// After a flip, Undo gives back the flipped photo, not the one before the flip.
		key(KeyEvent.KEYCODE_MENU);
		tap(R.id.fliph);
		key(KeyEvent.KEYCODE_MENU);
		// A snapshot taken after the flip: the state Undo must return to.
		Bitmap flipped = app.bImage1.copy(Bitmap.Config.ARGB_8888, false);
		tap(R.id.pickart);
		tap(R.id.putd);
		tap(R.id.undo);
		assertTrue(flipped.sameAs(app.bImage1));
	}

	@Test
	public void undoGivesBackThePhotoBeforeThePlacedFrame() throws Exception
	{
		load();
		tap(R.id.pickframe);
		tap(R.id.putd);
		assertEquals(FRAME1, px(0, 0));
		assertTrue(near(FRAME1, tempPixel(2, 2)));
		tap(R.id.undo);
		assertEquals(TL, px(0, 0));
	}

	@Test
	public void bottomRowStaysFlushWithTheBottomEdge() throws Exception
	{
		// The first tap hides the ads. After a tick, the bottom row must end at y=470, the bottom
		// edge of the 320x470 window.
		drag(160, 300, 0, 0);
		tick();
		for (int id : new int[] {R.id.pickart, R.id.zoomout})
		{
			View v = app.findViewById(id);
			assertEquals(470, v.getTop() + v.getHeight());
		}
	}
}
