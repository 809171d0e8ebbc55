/*
 * Turns touches into colours on an HSV picker. mHsv holds hue in degrees and saturation and value
 * as 0..1. onDraw paints the square, the bar and the two markers from mHsv, and onTouchEvent
 * rewrites mHsv and reports the resulting colour. setOnColorChangedListener must be called before
 * the first touch, since onTouchEvent calls the listener without checking it.
 */
package com.synotra.paintpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The picker of ColorPickerDialog: a saturation/value square on the left and a hue bar on the
 * right. A touch picks an opaque colour and hands it to the listener.
 */
public class ColorPickerView extends View {
	/** Share of the width that the hue bar takes. */
	private static final float HUE_BAR_PART = 0.2f;
	/**
	 * Seven stops spread evenly down the bar with red at both ends, so hue 0 sits at the top and
	 * hue 360 at the bottom.
	 */
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };

	private final float[] mHsv = { 0, 1, 1 };
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ColorPickerDialog.OnColorChangedListener mListener;
	/** Set by the touch that starts a drag: the drag then stays on the hue bar, or on the square. */
	private boolean mTrackingHue;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		Color.colorToHSV(color, mHsv);
		invalidate();
	}

	public void setOnColorChangedListener(ColorPickerDialog.OnColorChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With a 300 px wide view, the square spans 0..240 and the bar spans 240..300.
		float barLeft = getWidth() * (1 - HUE_BAR_PART);
		int h = getHeight();
		int pureHue = Color.HSVToColor(new float[] { mHsv[0], 1, 1 });

		mPaint.setStyle(Paint.Style.FILL);
		// White-to-hue across, multiplied by white-to-black down, makes saturation rise from left
		// to right and value fall from top to bottom, which is how onTouchEvent reads a touch.
		mPaint.setShader(new ComposeShader(
				new LinearGradient(0, 0, barLeft, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP),
				new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP),
				PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0, 0, barLeft, h, mPaint);
		mPaint.setShader(new LinearGradient(0, 0, 0, h, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(barLeft, 0, getWidth(), h, mPaint);

		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.WHITE);
		// The ring sits at saturation × barLeft across and (1 − value) × height down, the inverse
		// of the touch mapping, and the bar line sits at hue/360 of the height.
		canvas.drawCircle(mHsv[1] * barLeft, (1 - mHsv[2]) * h, 6, mPaint);
		canvas.drawLine(barLeft, mHsv[0] / 360 * h, getWidth(), mHsv[0] / 360 * h, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float barLeft = getWidth() * (1 - HUE_BAR_PART);
		float x = Math.max(0, Math.min(event.getX(), barLeft));
		// x is clamped to the square and y becomes a share of the height clamped to 0..1, so a
		// drag past any edge pins to that edge.
		float y = Math.max(0, Math.min(event.getY() / getHeight(), 1));

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Decided from the raw x rather than the clamped one, so a touch at exactly
				// barLeft counts as the bar.
				mTrackingHue = event.getX() >= barLeft;
				// The touch itself picks, as the drag after it does.
			case MotionEvent.ACTION_MOVE:
				if (mTrackingHue) {
					// Kept just under 360; for example, y = 0.5 gives hue 180, which is cyan.
					mHsv[0] = Math.min(y * 360, 359.9f);
				} else {
					mHsv[1] = x / barLeft;
					mHsv[2] = 1 - y;
				}
				invalidate();
				// HSVToColor without an alpha gives a fully opaque colour.
				mListener.onColorChanged(Color.HSVToColor(mHsv));
				break;
			default:
		}
		return true;
	}
}
