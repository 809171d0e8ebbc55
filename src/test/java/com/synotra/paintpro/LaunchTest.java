/*
 * Checks the first screen: the ad view, the drawing view in its slot, thirteen toolbar children
 * and the info toast. It also checks that the what's-new dialog comes before the start dialog, on
 * the first launch only.
 */
package com.synotra.paintpro;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends PaintProHarness {

	@Test
	public void launchShowsTheScreenTheToastAndWhatsNewOnlyOnce() {
		launch();
		assertTrue(activity.findViewById(R.id.ad) instanceof AdView);
		// The drawing view must be the first child of the view slot.
		assertSame(activity.mMyView, ((ViewGroup) activity.findViewById(R.id.view)).getChildAt(0));
		ViewGroup toolbar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.hsv)).getChildAt(0);
		assertEquals(13, toolbar.getChildCount());
		assertTrue(toasted(R.string.toast_info));
		assertEquals(asList(string(R.string.whatsnew), string(R.string.app_name)), dialogTitles());
		AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.start_text), shadowOf(start).getMessage().toString());

		// Resetting clears the list of shown dialogs, so the second launch's titles are checked
		// alone and what's-new is absent from them.
		ShadowDialog.reset();
		launch();
		assertEquals(asList(string(R.string.app_name)), dialogTitles());
	}
}
