/*
 * Checks the crash-report round trip. A crash on a side thread leaves a report, and the next
 * launch offers it in a dialog. Answering yes starts a send intent that carries the stack trace. A
 * report is offered only once.
 */
package com.synotra.paintpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ErrorReporterTest extends PaintProHarness {

	private static void crash() throws InterruptedException {
		// Thrown on its own thread, so the default uncaught-exception handler runs while the test
		// thread carries on; join waits until the report is written.
		Thread thread = new Thread() {
			public void run() {
				throw new IllegalStateException("paint crash");
			}
		};
		thread.start();
		thread.join();
	}

	/** Launches the app; true when it offered a crash report, which is then answered with the given button. */
	private boolean launchOffersReport(int answer) {
		ShadowDialog.reset();
		launch();
		// When a report dialog is shown, it is the first dialog of the launch, so only that one is
		// checked.
		AlertDialog first = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		if (!string(R.string.bug_title).equals(String.valueOf(shadowOf(first).getTitle())))
			return false;
		first.getButton(answer).performClick();
		idle();
		return true;
	}

	@Test
	public void crashIsOfferedByMailOnTheNextLaunch() throws Exception {
		// The first launch shows that no report is left over from before the crash.
		assertFalse(launchOffersReport(DialogInterface.BUTTON_POSITIVE));
		crash();
		assertTrue(launchOffersReport(DialogInterface.BUTTON_POSITIVE));

		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.startsWith(string(R.string.bug_detail)));
		assertTrue(body.contains("java.lang.IllegalStateException: paint crash"));
	}

	@Test
	public void reportIsOfferedOnce() throws Exception {
		launch();
		crash();
		assertTrue(launchOffersReport(DialogInterface.BUTTON_NEGATIVE));
		// Declining still removes the reports, so the next launch offers nothing.
		assertFalse(launchOffersReport(DialogInterface.BUTTON_NEGATIVE));
	}
}
