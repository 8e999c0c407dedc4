/*
 * Robolectric tests for startgame when the package is not installed. A local HTTP server serves
 * fixed bytes. The success test expects a dialog to show, the bytes to land in external storage
 * under download/<package>, and an installer intent to start with the stored credentials. The
 * failure cases, unmounted storage and a malformed URL, must start no activity.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameUpdateDownloadTest {

	/**
	 * No activity is registered under this package, so startgame is expected to take the download
	 * path.
	 */
	private static final String APP = "com.example.missing";
	private static final byte[] APK = "not really an apk, but bytes all the same".getBytes();
	private AppActivity activity;
	private HttpServer server;
	private String url;

	@Before
	public void startAppAndServer() throws Exception {
		activity = Robolectric.setupActivity(AppActivity.class);
		AppActivity.account = "player";
		AppActivity.password = "secret";
		// Port 0 lets the system pick a free port, which is read back when building url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			// Declaring the exact length makes the server send a fixed-length body rather than a
			// chunked one.
			exchange.sendResponseHeaders(200, APK.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(APK);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsMissingGameAndOpensInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppActivity.gameUpdate.startgame(APP, url);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		Intent started = null;
		// The start arrives only after background work, so the loop polls up to 200 times at 25
		// ms, about 5 s in all. Each pass idles the main looper so that UI work posted to it gets
		// to run.
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(started);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/" + APP);
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertFalse(dialog.isShowing());
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("application/vnd.android.package-archive", started.getType());
		// The installer must point at the saved file through a file URI, with the APK MIME type
		// checked just above.
		assertEquals("file://" + apk, started.getDataString());
		assertEquals("player", started.getStringExtra("account"));
		assertEquals("secret", started.getStringExtra("password"));
	}

	@Test
	public void mistakesOpenNoInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		AppActivity.gameUpdate.startgame(APP, url);
		// The download is joined before checking, so the failure result is final.
		awaitDownloadThreads();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/" + APP).exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Idling lets any queued dismissal run. The dialog must be closed after the failure.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A string that is not a URL must also end without starting any activity.
		AppActivity.gameUpdate.startgame(APP, "no url at all");
		awaitDownloadThreads();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static void awaitDownloadThreads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches threads whose class is nested in GameUpdate. join waits at most 5 s for each
			// one.
			if (t.getClass().getEnclosingClass() == GameUpdate.class) {
				t.join(5000);
			}
		}
	}
}
