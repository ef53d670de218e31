package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.tortevia.holidayframeitlite.R;
import com.tortevia.holidayframeitlite.holidayframeitlite;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric stands in for the phone. It starts the activity as the launcher does,
 * loads the photo named by -Dphoto through Load and the gallery, if one is given, and writes a
 * picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreImages.class, "media");
		ActivityController<holidayframeitlite> controller = Robolectric.buildActivity(holidayframeitlite.class).setup();
		holidayframeitlite activity = controller.get();
		String photo = System.getProperty("photo", "");
		if (!photo.isEmpty())
		{
			activity.findViewById(R.id.zoomin).performClick();
			Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, new File(photo).getAbsolutePath());
			Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		}
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File out = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		controller.pause().stop().destroy();
		System.out.println("Screen written to " + out);
	}
}
