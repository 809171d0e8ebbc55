/*
 * Lets the user pick a colour in a dialog. The constructor paints both panels with the colour
 * handed in, then wires the picker view so that each touch updates mNewColor and repaints the new
 * panel. A press on either panel runs onClick. It hands mNewColor to the outer listener only for
 * the new panel, and it dismisses in both cases.
 */
package com.synotra.paintpro;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Picks a colour for the brush or the background. The old panel shows the colour handed in and
 * closes the dialog without change; the new panel shows the colour being picked, and a press on
 * it hands that colour to the listener.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final View mNewPanel;
	/**
	 * Starts as the colour handed in, so pressing the new panel before any touch hands back that
	 * same colour.
	 */
	private int mNewColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mNewColor = initialColor;
		setContentView(R.layout.dialog_color_picker);
		setTitle(R.string.dialog_color_picker);

		View oldPanel = findViewById(R.id.old_color_panel);
		mNewPanel = findViewById(R.id.new_color_panel);
		oldPanel.setBackgroundColor(initialColor);
		mNewPanel.setBackgroundColor(initialColor);
		oldPanel.setOnClickListener(this);
		mNewPanel.setOnClickListener(this);

		ColorPickerView picker = (ColorPickerView) findViewById(R.id.color_picker_view);
		picker.setColor(initialColor);
		picker.setOnColorChangedListener(new OnColorChangedListener() {
			public void onColorChanged(int color) {
				mNewColor = color;
				mNewPanel.setBackgroundColor(color);
			}
		});
	}

	public void onClick(View v) {
		if (v == mNewPanel)
			mListener.onColorChanged(mNewColor);
		dismiss();
	}
}
