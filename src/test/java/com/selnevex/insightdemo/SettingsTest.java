/*
 * Checks InSightDemoSettings against shadow cameras: the spinner lists the preview sizes, choosing
 * one sets the shared InSightDemoSettings.mCamResolution that Preview then applies, and the front
 * toggle switches the static camera id. The tests set and clear these static settings themselves,
 * since statics carry over between tests.
 */
package com.selnevex.insightdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.ToggleButton;

import com.selnevex.insight.InSightService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void listsSizesSetsTheResolutionAndSwitchesCamera() {
		InSightDemoTest.addCameras();
		InSightDemoSettings.mCamID = Camera.CameraInfo.CAMERA_FACING_FRONT;
		InSightDemoSettings settings = Robolectric.setupActivity(InSightDemoSettings.class);
		Spinner spinner = (Spinner)settings.findViewById(R.id.camera_resolutions);
		SpinnerAdapter sizes = spinner.getAdapter();
		// Two preview sizes are expected, listed as 320x240 then 640x480.
		assertEquals(2, sizes.getCount());
		assertEquals("320x240", sizes.getItem(0));
		assertEquals("640x480", sizes.getItem(1));

		spinner.setSelection(1);
		// The selection is reported through the main looper, so the loop must idle before the
		// shared resolution changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(640, InSightDemoSettings.mCamResolution.width);
		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(320, InSightDemoSettings.mCamResolution.width);
		InSightService.Frame frame = new InSightService.Frame();
		// Preview applies the chosen 320x240 and sizes its NV21 buffer to 320 * 240 * 3 / 2 =
		// 115200 bytes.
		new Preview(settings, frame).setCamera(Camera.open(0));
		assertEquals(320 * 240 * 3 / 2, frame.mData.length);

		settings.findViewById(R.id.front_camera).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, InSightDemoSettings.mCamID);
		// Switching cameras replaces the adapter with one for the other camera's sizes.
		assertNotSame(sizes, spinner.getAdapter());
		assertEquals(2, spinner.getAdapter().getCount());
		// Cleared so that later tests get the default size.
		InSightDemoSettings.mCamResolution = null;
	}

	@Test
	public void oneCameraFallsBackToItAndDisablesTheFrontToggle() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		// Only camera 0 exists, with the default facing 0, which is back-facing.
		ShadowCamera.addCameraInfo(0, back);
		InSightDemoSettings.mCamID = Camera.CameraInfo.CAMERA_FACING_FRONT;
		InSightDemoSettings settings = Robolectric.setupActivity(InSightDemoSettings.class);
		ToggleButton front = (ToggleButton)settings.findViewById(R.id.front_camera);
		assertFalse(front.isEnabled());
		assertFalse(front.isChecked());
		// The requested front camera is missing, so the settings fall back to the back camera and
		// disable the toggle.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, InSightDemoSettings.mCamID);
	}
}
