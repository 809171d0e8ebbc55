/*
 * Drives PaintProActivity under Robolectric with native graphics, so tests act through clicks and
 * touches and check rendered pixels, toasts and dialog titles. launch must come first, because it
 * stores the activity that click, stroke and pixel read. launch and click idle the main looper
 * afterwards, but touch and stroke do not.
 */
package com.synotra.paintpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launches PaintProActivity and uses it as a user would: clicks, strokes, what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PaintProHarness {
	protected PaintProActivity activity;

	protected PaintProActivity launch() {
		activity = Robolectric.buildActivity(PaintProActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Runs the tasks on the main looper that are due now, so posted work has finished before a
	 * test asserts.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A horizontal stroke on the drawing area at height y. */
	protected void stroke(float y) {
		// The path runs from x 40 to 260, so pixel(150, y) lies on it.
		touch(activity.mMyView, MotionEvent.ACTION_DOWN, 40, y);
		touch(activity.mMyView, MotionEvent.ACTION_MOVE, 150, y);
		touch(activity.mMyView, MotionEvent.ACTION_MOVE, 260, y);
		touch(activity.mMyView, MotionEvent.ACTION_UP, 260, y);
	}

	/** The colour that the drawing area shows at (x, y). */
	protected int pixel(int x, int y) {
		View view = activity.mMyView;
		// The view is redrawn into a new bitmap of its own size on every call, so x and y must be
		// inside that size or getPixel throws.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static boolean toasted(int id) {
		return ShadowToast.showedToast(string(id));
	}

	protected static List<String> dialogTitles() {
		List<String> titles = new ArrayList<String>();
		// Every shown dialog must be an AlertDialog or the cast throws, and a null title becomes
		// the text "null".
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
		return titles;
	}
}
