/*
 * Covers loading, saving and sharing pictures. load() goes through an ACTION_PICK whose result
 * points at the Gallery provider, and the provider answers the query with the uri path as the
 * image file. Save and share are checked through the toast path, the written file and the sent
 * intent. Failures come from a path with no file behind it and from a Pictures folder that can't
 * be written.
 */
package com.synotra.paintpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class FilesTest extends PaintProHarness {

	/** The gallery's part: the DATA column of a picked image is the file path in its uri. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Gives one row holding the uri path, whatever the query asks for, so a uri whose path is
		 * /tmp/a.png reads as that file.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private void load(String path) {
		// Registered under the authority gallery, so the uri built below resolves to this
		// provider.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		click(R.id.load);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Hands the activity the picked uri as a successful result, as the gallery would return
		// it.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + path)));
	}

	@Test
	public void loadedPictureIsScaledToTheScreen() throws Exception {
		launch();
		// Twice the 320x470 screen: red on the left half, blue on the right.
		Bitmap picture = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, 320, 940);
		canvas.drawColor(Color.RED);
		File file = File.createTempFile("picture", ".png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		load(file.getPath());
		// Once the 640-wide picture is halved to 320, column 80 falls in the red half and column
		// 240 in the blue half.
		assertEquals(Color.RED, pixel(80, 100));
		assertEquals(Color.BLUE, pixel(240, 100));
	}

	@Test
	public void pictureThatCannotBeReadGivesTheErrorToast() {
		launch();
		load("/no/such/picture.png");
		// A path with no file behind it must end in the loading-error toast rather than a crash.
		assertTrue(toasted(R.string.toast_loadingerror));
	}

	@Test
	public void saveWritesTheDrawingToPictures() {
		launch();
		stroke(100);
		click(R.id.save);
		// The save toast carries the full path of the written file.
		File saved = new File(ShadowToast.getTextOfLatestToast());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
		// Year, month, day of the month, hours, minutes and seconds, each field apart.
		String[] fields = saved.getName().split("[_.]");
		// A prefix, the six fields and the extension make eight parts, so the day of the month is
		// index 3, checked against today.
		assertEquals(8, fields.length);
		assertEquals(new Date().getDate(), Integer.parseInt(fields[3]));
		assertEquals(Color.RED, BitmapFactory.decodeFile(saved.getPath()).getPixel(150, 100));
	}

	@Test
	public void saveThatFailsShowsNoPath() throws Exception {
		launch();
		// Pictures stands on a folder that no one can write in, not even root.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.delete();
		// With the folder replaced by a link to /proc, the write fails, and then no toast is shown
		// at all.
		Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
		ShadowToast.reset();
		click(R.id.save);
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void shareSendsTheMediaStorePicture() {
		launch();
		stroke(100);
		click(R.id.share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertEquals(string(R.string.info_from), share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The stream is a media store uri, and no paint.png is left in the external storage root.
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "paint.png").exists());
	}
}
