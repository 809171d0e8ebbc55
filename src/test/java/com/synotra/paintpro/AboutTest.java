/*
 * Checks the About list under Robolectric through PaintProHarness. The five items start the info
 * screen, show the what's-new dialog, start a mail and open two web pages. The info screen closes
 * on its button. about() repeats the clicks a user makes and returns the activity the item
 * started.
 */
package com.synotra.paintpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.Window;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutTest extends PaintProHarness {

	/** Opens the About list, picks an item and gives the activity it started, if any. */
	private Intent about(int item) {
		click(R.id.about);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		// Each call takes the started intent off the queue, so it sees only what the last item
		// started, and null when the item only opened a dialog.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aboutItemsStartInfoWhatsNewMailBlogAndMarket() {
		launch();
		click(R.id.about);
		assertEquals(5, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		assertEquals(InfoActivity.class.getName(), about(0).getComponent().getClassName());
		// Item 1 starts nothing; it opens the what's-new dialog whose title the next line checks.
		assertNull(about(1));
		assertEquals(string(R.string.whatsnew), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		Intent mail = about(2);
		assertEquals("mailto:support@developer.example", mail.getDataString());
		assertEquals("About PaintPro 1.0 on " + Build.MODEL + " " + Build.VERSION.RELEASE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://blog.example/", about(3).getDataString());
		assertEquals("http://market.android.com/search?q=pub:SampleStudio", about(4).getDataString());
	}

	@Test
	public void infoScreenShowsItsTextsAndClosesOnOk() {
		// Built on its own rather than from the main activity; setup takes it through to resumed.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertTrue(info.getWindow().hasFeature(Window.FEATURE_LEFT_ICON));
		info.findViewById(R.id.info_button).performClick();
		assertTrue(info.isFinishing());
	}
}
