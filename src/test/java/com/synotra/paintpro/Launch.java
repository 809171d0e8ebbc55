/*
 * Runs the app once under Robolectric from a plain main. main runs the single test through
 * JUnitCore, prints each failure's trace and exits with 0 or 1. start builds the activity from a
 * launcher intent, drains the main looper, renders the window to a PNG and prints the toast and
 * the dialog texts.
 */
package com.synotra.paintpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: launches PaintProActivity under Robolectric as Android starts a launcher
 * activity, writes the screen to target/launch.png and prints the toast and the dialogs shown.
 * JUnit only boots Robolectric's host here. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	public static void main(String[] args) {
		// Going through JUnitCore lets the RunWith runner set up Robolectric's Android host before
		// start runs.
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		// System.exit ends the JVM with a status a script can test.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		PaintProActivity activity = Robolectric.buildActivity(PaintProActivity.class, main).setup().get();
		// Idling runs whatever the launch posted to the main looper, so the capture and the
		// printed toast and dialogs see its result.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; draw renders the whole window into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Relative to the working directory; the target folder must exist, or opening the stream
		// throws.
		File png = new File("target/launch.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("screen: " + png.getAbsolutePath());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs without a message view give an empty first part; getMessage is printed after
			// it either way.
			TextView text = (TextView) dialog.findViewById(R.id.message);
			System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": " + (text == null ? "" : text.getText()) + shadowOf((AlertDialog) dialog).getMessage());
		}
	}
}
