/*
 * Tests the launcher splash and activity tracking. With no active network, the splash shows a
 * dialog whose button finishes it. With a network, it copies the bundled model files into the
 * app's private data directory, records that path in InSightDemoSplash.mDataPath and opens
 * InSightDemo. The last test checks that an activity logs its start and stop under the EasyTracker
 * tag.
 */
package com.selnevex.insightdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ProgressBar;

import com.selnevex.insight.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void withoutNetworkTheDialogExitsTheDemo() {
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash is expected to show the no-WiFi dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		InSightDemoSplash splash = Robolectric.setupActivity(InSightDemoSplash.class);
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("No WiFi detected!", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void copiesTheModelsAndOpensTheDemo() throws Exception {
		File data = RuntimeEnvironment.getApplication().getDir("data", Context.MODE_PRIVATE);
		new File(data, "DFM").mkdirs();
		// A file that already exists with other content is expected to be kept and not overwritten
		// by the copy.
		Files.write(new File(data, "DFM/reset.dfm").toPath(), "kept".getBytes());
		InSightDemoSplash splash = Robolectric.setupActivity(InSightDemoSplash.class);
		TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(InSightDemo.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The progress bar ends at 26, matching the 26 regular files found under data, the kept
		// file included.
		assertEquals(26, ((ProgressBar)splash.findViewById(R.id.progress)).getProgress());
		assertEquals(data.getAbsolutePath(), InSightDemoSplash.mDataPath);
		try (Stream<Path> files = Files.walk(data.toPath())) {
			assertEquals(26, files.filter(Files::isRegularFile).count());
		}
		assertEquals("kept", new String(Files.readAllBytes(new File(data, "DFM/reset.dfm").toPath())));
		// Raw resources are copied byte for byte into subdirectories with their extensions, e.g.
		// haarcascade_frontalface_alt to haar/haarcascade_frontalface_alt.xml.
		try (InputStream raw = splash.getResources().openRawResource(R.raw.haarcascade_frontalface_alt)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(data, "haar/haarcascade_frontalface_alt.xml").toPath()));
		}
		try (InputStream raw = splash.getResources().openRawResource(R.raw.generic)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(data, "mesh/generic.mesh").toPath()));
		}
	}

	@Test
	public void activitiesReportStartAndStopToTheTracker() {
		InSightDemoTest.addCameras();
		// Created, started and then stopped, so the tracker log holds the start entry followed by
		// the stop entry.
		ActivityController<InSightDemoSettings> controller = Robolectric.buildActivity(InSightDemoSettings.class).create().start();
		controller.stop();
		assertEquals("activityStart InSightDemoSettings", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
		assertEquals("activityStop InSightDemoSettings", ShadowLog.getLogsForTag("EasyTracker").get(1).msg);
	}
}
