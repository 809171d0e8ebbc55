/*
 * Drives ColorPickerDialog from the toolbar with simulated touches and checks the result in drawn
 * pixels. The new panel applies cyan to the brush or the background. The old panel leaves both
 * colours unchanged and closes the dialog.
 */
package com.synotra.paintpro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ColorPickerTest extends PaintProHarness {

	/** Opens the picker with the given button and picks pure cyan by touch. */
	private Dialog pickCyan(int button) {
		click(button);
		Dialog picker = ShadowDialog.getLatestDialog();
		View view = picker.findViewById(R.id.color_picker_view);
		// Halfway down the hue bar is cyan; then a drag past the top right of the square.
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 1, view.getHeight() / 2f);
		// This DOWN on the square turns hue tracking off, so the MOVE sets saturation and value.
		// Past the top right, both clamp to 1, which gives pure cyan with the hue left at 180.
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_MOVE, view.getWidth() - 1, -5);
		return picker;
	}

	@Test
	public void pickedBrushColourPaintsTheNextStroke() {
		launch();
		pickCyan(R.id.color).findViewById(R.id.new_color_panel).performClick();
		stroke(100);
		assertEquals(Color.CYAN, pixel(150, 100));
	}

	@Test
	public void pickedBackgroundWipesTheDrawing() {
		launch();
		stroke(100);
		pickCyan(R.id.background).findViewById(R.id.new_color_panel).performClick();
		assertEquals(Color.CYAN, pixel(150, 100));
		assertEquals(Color.CYAN, pixel(10, 10));
	}

	@Test
	public void oldPanelLeavesBothColours() {
		launch();
		Dialog picker = pickCyan(R.id.color);
		picker.findViewById(R.id.old_color_panel).performClick();
		pickCyan(R.id.background).findViewById(R.id.old_color_panel).performClick();
		stroke(100);
		// A red brush on black is what the activity starts with, as DrawingTest also expects.
		assertEquals(Color.RED, pixel(150, 100));
		assertEquals(Color.BLACK, pixel(10, 10));
		assertEquals(false, picker.isShowing());
	}
}
