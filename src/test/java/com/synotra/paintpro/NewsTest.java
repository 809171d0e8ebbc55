/*
 * Tests the news check against a local HTTP server. Each test serves a temp file of news lines on
 * a free port and points the app at it through a system property. It sets the launch count so that
 * the next launch asks the server, then reads the notification posted with id 1. After each test
 * the server is stopped and the property cleared.
 */
package com.synotra.paintpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NewsTest extends PaintProHarness {
	private File mNewsFile;
	private HttpServer mServer;

	@Before
	public void startNewsServer() throws Exception {
		mNewsFile = File.createTempFile("news", ".txt");
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		mServer = NewsServer.start(0, mNewsFile);
		System.setProperty("paintpro.news.url", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/news");
	}

	@After
	public void stopNewsServer() {
		mServer.stop(0);
		System.clearProperty("paintpro.news.url");
	}

	/** Publishes a news line, makes the 7th launch and gives the notification it posted, if any. */
	private Notification publishAndLaunch(String news) throws Exception {
		// Appends, so lines published earlier in the same test are still served along with the new
		// one.
		FileWriter writer = new FileWriter(mNewsFile, true);
		writer.write(news + "\n");
		writer.close();
		// Set to 6 so that the coming launch is the seventh, the one that asks the server.
		RuntimeEnvironment.getApplication().getSharedPreferences("PaintProActivity", Context.MODE_PRIVATE)
				.edit().putInt("es.news.count", 6).commit();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing earlier notifications means a null result shows this launch posted nothing.
		manager.cancelAll();
		launch();
		// The request runs on a thread whose class name starts with ESNewsManager's; joining each
		// such thread for up to ten seconds waits for it before the notification is read.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith(ESNewsManager.class.getName()))
				thread.join(10000);
		return shadowOf(manager).getNotification(1);
	}

	@Test
	public void seventhLaunchAsksTheServerAndPostsTheNews() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The server's log goes to System.out, captured here to check the query the app sent.
		System.setOut(new PrintStream(log, true));
		Notification news;
		try {
			news = publishAndLaunch("ES;5;0;Try it;Sketch Book;com.example.sketch;3");
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().contains("news asked by ES;2;" + Build.MODEL + ";" + Build.VERSION.SDK_INT + ";com.synotra.paintpro;1;"));
		assertEquals(string(R.string.news_newapp), shadowOf(news).getContentTitle().toString());
		assertEquals("Sketch Book", shadowOf(news).getContentText().toString());
		assertEquals("market://details?id=com.example.sketch", shadowOf(news.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void seenNewsAndInstalledVersionsPostNothing() throws Exception {
		assertNotNull(publishAndLaunch("ES;5;1;Update;Sketch Book;com.example.sketch;3"));
		// A repeated line posts nothing. A line for this app's own package posts only with a
		// version higher than the installed one, and then as an update.
		assertNull(publishAndLaunch("ES;5;1;Update;Sketch Book;com.example.sketch;3"));
		assertNull(publishAndLaunch("ES;6;1;Update;PaintPro;com.synotra.paintpro;1"));
		Notification update = publishAndLaunch("ES;7;1;Update;PaintPro;com.synotra.paintpro;2");
		assertEquals(string(R.string.news_appupdate), shadowOf(update).getContentTitle().toString());
	}
}
