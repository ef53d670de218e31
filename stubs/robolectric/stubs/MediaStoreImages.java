package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's MediaStore images provider (authority "media"), which Robolectric
 * lacks. Each row maps an image's content URI to a file path. An insert with a DATA path adds a
 * row for that file, as a gallery knows its photos; without one, it adds a row for a new JPEG in
 * the pictures folder, named from the TITLE. A query answers the row's DATA column and opening
 * the URI opens its file.
 */
public class MediaStoreImages extends ContentProvider
{
	final List<String> paths = new ArrayList<>();

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String path = values.getAsString(MediaStore.Images.Media.DATA);
		if (path == null)
		{
			File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			pictures.mkdirs();
			path = new File(pictures, values.getAsString(MediaStore.Images.Media.TITLE) + ".jpg").getPath();
		}
		paths.add(path);
		return ContentUris.withAppendedId(uri, paths.size());
	}

	String path(Uri uri)
	{
		return paths.get((int) ContentUris.parseId(uri) - 1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Unlike MediaStore, this ignores projection, selection and sort order and always answers
		// the one DATA column of the URI's row.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		cursor.addRow(new Object[] {path(uri)});
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri)
	{
		return "image/jpeg";
	}

	/**
	 * update and delete change nothing here and report zero rows, unlike MediaStore.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
