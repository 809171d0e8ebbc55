/*
 * Stand-in for the AdMob banner view, an outside ad service: a plain grey bar that says where
 * the ad would be. It loads and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	/**
	 * Ad attributes in attrs are ignored here, unlike AdMob's AdView.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad placeholder");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}
}
