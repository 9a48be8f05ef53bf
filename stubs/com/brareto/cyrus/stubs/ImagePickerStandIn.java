package com.brareto.cyrus.stubs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image picker and the media store, outside programs on a device, not part of the
 * app. pick() lists an image file as a row of this small content provider, registered under the
 * media store's authority, and hands the row's uri back to the activity that asked for an
 * ACTION_PICK, as the picker would. A query on the row answers its DATA column, the file's path.
 */
public class ImagePickerStandIn extends ContentProvider {
	private static final List<String> files = new ArrayList<>();

	/** Answers the activity's pending ACTION_PICK with the given image file. */
	public static void pick(Activity activity, File image) {
		ShadowActivity shadow = Shadows.shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		if (request == null || !Intent.ACTION_PICK.equals(request.intent.getAction())) {
			throw new IllegalStateException("no image was asked for");
		}
		Robolectric.setupContentProvider(ImagePickerStandIn.class, MediaStore.AUTHORITY);
		files.add(image.getAbsolutePath());
		Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(row));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		String path = files.get((int) ContentUris.parseId(uri));
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			if (MediaStore.MediaColumns.DATA.equals(projection[i])) row[i] = path;
		}
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
