/*
 * Records crashes and offers them by mail later. Init installs the singleton as the default
 * uncaught-exception handler. uncaughtException then writes a report file into the app's files
 * folder and passes the throwable on to the handler it replaced. On a later launch,
 * CheckErrorAndSendMail gathers every such file into one mail body, deletes the files and asks
 * before starting a send intent. Init must run before any crash, since uncaughtException reads
 * mContext.
 */
package com.synotra.paintpro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes a report of an uncaught exception to the app's files folder, and on the next launch
 * offers to mail the reports it finds there. Each report is offered once.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	private static final String REPORT_SUFFIX = ".stacktrace";
	private static final String MAIL_TO = "support@developer.example";

	private static ErrorReporter sInstance;

	/**
	 * The handler in place before Init; when it is null, the crash handling stops after the file
	 * is written.
	 */
	private Thread.UncaughtExceptionHandler mPreviousHandler;
	private Context mContext;

	public static synchronized ErrorReporter getInstance() {
		if (sInstance == null)
			sInstance = new ErrorReporter();
		return sInstance;
	}

	public void Init(Context context) {
		mContext = context.getApplicationContext();
		// Every launch calls Init: the handler it replaces is kept only once.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mPreviousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void uncaughtException(Thread thread, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		String report = "Version: " + PaintProActivity.getVersionName(mContext.getPackageManager(), mContext.getPackageName())
				+ "\nDevice: " + Build.MODEL
				+ "\nAndroid: " + Build.VERSION.RELEASE
				+ "\n\n" + trace;
		try {
			// The millisecond stamp keeps the file names of separate crashes apart, and the suffix
			// is what CheckErrorAndSendMail filters on.
			File file = new File(mContext.getFilesDir(), "error-" + System.currentTimeMillis() + REPORT_SUFFIX);
			FileOutputStream out = new FileOutputStream(file);
			out.write(report.getBytes("UTF-8"));
			out.close();
		} catch (IOException ioe) {
			Log.e("ErrorReporter", ioe.toString());
		}
		// Passed on only after the write, so the report is on disk whatever the previous handler
		// does next.
		if (mPreviousHandler != null)
			mPreviousHandler.uncaughtException(thread, e);
	}

	public void CheckErrorAndSendMail(final Context context) {
		File[] reports = context.getFilesDir().listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(REPORT_SUFFIX);
			}
		});
		// listFiles gives null when the folder can't be listed; in that case, as with no reports,
		// no dialog is shown.
		if (reports == null || reports.length == 0)
			return;

		// The body starts with the bug_detail text, then adds each report after a blank line,
		// copied line by line.
		final StringBuilder body = new StringBuilder(context.getString(R.string.bug_detail));
		for (File report : reports) {
			body.append("\n\n");
			try {
				BufferedReader in = new BufferedReader(new FileReader(report));
				for (String line; (line = in.readLine()) != null; )
					body.append(line).append('\n');
				in.close();
			} catch (IOException e) {
				Log.e("ErrorReporter", e.toString());
			}
			// Deleted even when reading failed, and before the user answers, so each report is
			// offered once whether or not it is sent.
			report.delete();
		}

		new AlertDialog.Builder(context)
			.setTitle(R.string.bug_title)
			.setMessage(R.string.bug_msg)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent mail = new Intent(Intent.ACTION_SEND);
					mail.setType("message/rfc822");
					mail.putExtra(Intent.EXTRA_EMAIL, new String[] { MAIL_TO });
					mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.bug) + " " + context.getString(R.string.app_name));
					mail.putExtra(Intent.EXTRA_TEXT, body.toString());
					try {
						// When no app can handle the send, a toast says so and nothing else
						// happens.
						context.startActivity(mail);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, context.getString(R.string.bug_failed), Toast.LENGTH_SHORT).show();
					}
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}
}
