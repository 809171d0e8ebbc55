/*
 * Exercises drawing in PaintProActivity through PaintProHarness. It covers strokes, undo and redo
 * and their limits, new, size, effect, erase, kids mode and the menu key. Results are checked by
 * pixels of the drawing, by toasts and by view visibility. Each test launches afresh with a red
 * brush on black.
 */
package com.synotra.paintpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawingTest extends PaintProHarness {

	private void menuKey() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void strokeIsDrawnInBrushColourAndSize() {
		launch();
		stroke(100);
		// stroke(y) is checked as a line at height y that covers column 150 but not column 30;
		// rows 100 and 101 are inside it and row 105 is outside.
		assertEquals(Color.RED, pixel(150, 100));
		assertEquals(Color.RED, pixel(150, 101));
		assertEquals(Color.BLACK, pixel(150, 105));
		assertEquals(Color.BLACK, pixel(30, 100));
	}

	@Test
	public void undoAndRedoOneStroke() {
		launch();
		click(R.id.undo);
		assertTrue(toasted(R.string.undo_limit));
		stroke(100);
		click(R.id.undo);
		assertEquals(Color.BLACK, pixel(150, 100));
		click(R.id.redo);
		assertEquals(Color.RED, pixel(150, 100));
		ShadowToast.reset();
		click(R.id.redo);
		assertTrue(toasted(R.string.redo_limit));
	}

	/**
	 * Six strokes overflow a five-step window. Five undos remove the strokes from 150 down to 70.
	 * The stroke at 50 stays in red, the colour it was drawn in, though the brush is blue by then.
	 * A sixth undo hits the limit.
	 */
	@Test
	public void undoWindowHoldsFiveStrokesAndBakesTheOldestInItsColour() {
		launch();
		for (int i = 0; i < 5; i++)
			stroke(50 + 20 * i);
		activity.mTargetToColor = PaintProActivity.BRUSHCOLOR;
		activity.onColorChanged(Color.BLUE);
		stroke(150);
		for (int i = 0; i < 5; i++)
			click(R.id.undo);
		assertFalse(toasted(R.string.undo_limit));
		assertEquals(Color.RED, pixel(150, 50));
		assertEquals(Color.BLACK, pixel(150, 70));
		assertEquals(Color.BLACK, pixel(150, 150));
		click(R.id.undo);
		assertTrue(toasted(R.string.undo_limit));
	}

	@Test
	public void newStrokeDropsWhatRedoCouldBringBack() {
		launch();
		stroke(100);
		click(R.id.undo);
		stroke(150);
		// A stroke after an undo drops the undone stroke, so redo has nothing left and the stroke
		// at 100 stays gone.
		click(R.id.redo);
		assertTrue(toasted(R.string.redo_limit));
		assertEquals(Color.BLACK, pixel(150, 100));
	}

	@Test
	public void newWipesTheDrawing() {
		launch();
		stroke(100);
		click(R.id.new1);
		assertEquals(Color.BLACK, pixel(150, 100));
		click(R.id.undo);
		assertTrue(toasted(R.string.undo_limit));
	}

	@Test
	public void sizeDialogMapsTheSeekBarToTheWidth() {
		launch();
		// The pairs follow width = progress² / 4: 16/4 = 4, 64/4 = 16 and 144/4 = 36.
		float[][] progressAndWidth = { { 4, 4 }, { 8, 16 }, { 12, 36 } };
		for (float[] pair : progressAndWidth) {
			click(R.id.size);
			AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
			((SeekBar) size.findViewById(R.id.sizeSeek)).setProgress((int) pair[0]);
			size.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(pair[1], activity.mStrokeSize, 0);
		}
		stroke(100);
		// The last width, 36, is about 18 px either side of row 100, so row 117 is inside the
		// stroke and row 119 outside.
		assertEquals(Color.RED, pixel(150, 117));
		assertEquals(Color.BLACK, pixel(150, 119));
	}

	@Test
	public void sprayEffectBlursTheNextStroke() {
		launch();
		click(R.id.effect);
		AlertDialog effect = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 is the effect checked here. A plain stroke leaves row 105 black, so a red value
		// strictly between 0 and 255 there shows the blur.
		effect.getListView().performItemClick(null, 2, 2);
		effect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		stroke(100);
		int blurred = pixel(150, 105);
		assertTrue(Color.red(blurred) > 0 && Color.red(blurred) < 255);
	}

	@Test
	public void erasePaintsInTheBackgroundColour() {
		launch();
		stroke(100);
		click(R.id.erase);
		assertTrue(toasted(R.string.erase_on));
		stroke(100);
		assertEquals(Color.BLACK, pixel(150, 100));
		click(R.id.erase);
		assertTrue(toasted(R.string.erase_off));
		stroke(150);
		assertEquals(Color.RED, pixel(150, 150));
		// Picking an effect also leaves erase mode and brings the brush colour back.
		click(R.id.erase);
		click(R.id.effect);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		stroke(200);
		assertEquals(Color.RED, pixel(150, 200));
	}

	@Test
	public void otherActionsLeaveEraseMode() {
		launch();
		// Each of these buttons must turn erase off, as the erase_off toast shows. The toast is
		// reset first because turning erase on posts its own toast.
		for (int button : new int[] { R.id.new1, R.id.color, R.id.background, R.id.kids, R.id.load }) {
			click(R.id.erase);
			ShadowToast.reset();
			click(button);
			assertTrue(toasted(R.string.erase_off));
		}
		// Erase is off after the loop, so the stroke after the menu key comes out red.
		menuKey();
		stroke(100);
		assertEquals(Color.RED, pixel(150, 100));
	}

	@Test
	public void kidsModeHidesTheToolbarUntilOneMenuKeyPress() {
		launch();
		View toolbar = activity.findViewById(R.id.hsv);
		click(R.id.kids);
		assertTrue(toasted(R.string.kids_on));
		assertEquals(View.GONE, toolbar.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
		// In kids mode the menu key ends the mode and shows the toolbar, where elsewhere it
		// toggles the bars.
		menuKey();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertTrue(toasted(R.string.Kids_off));
		assertFalse(activity.mKidsMode);
	}

	@Test
	public void menuKeyHidesAndShowsTheToolbarAndAd() {
		launch();
		menuKey();
		assertEquals(View.GONE, activity.findViewById(R.id.hsv).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
		menuKey();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hsv).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
	}
}
