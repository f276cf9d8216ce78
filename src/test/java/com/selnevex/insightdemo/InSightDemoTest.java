/*
 * Runs the InSightDemo activity against an InSightService bound through Robolectric, with two
 * shadow cameras and the front camera selected. Setup waits until construction enables Start.
 * Tests then stand in for the camera by writing an NV21 picture into the activity's own frame
 * buffer and invoking the preview callback, and they read the overlay's tracked person by
 * reflection. The flow checked is Start, an initialising frame, tracking frames, then Stop or
 * pause, with the screen state and the service's InSight instance compared at each step.
 */
package com.selnevex.insightdemo;

import static com.selnevex.insight.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevex.insight.InSight;
import com.selnevex.insight.InSightService;
import com.selnevex.insight.Person;
import com.selnevex.insight.ShadowInSight;
import com.selnevex.insight.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InSightDemoTest {
	private static final Rect SQUARE = new Rect(200, 100, 300, 220);

	private ServiceController<InSightService> mService;
	private ActivityController<InSightDemo> mController;
	private InSightDemo mDemo;

	/**
	 * Registers ids 0 and 1 with facing equal to the id, so 0 is the back camera and 1 the front
	 * one; the settings and splash tests reuse it.
	 */
	static void addCameras() {
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	@Before
	public void startDemo() throws InterruptedException {
		addCameras();
		InSightDemoSettings.mCamID = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// With no resolution chosen Preview keeps the camera's default preview size, which the
		// first test expects to be 640x480.
		InSightDemoSettings.mCamResolution = null;
		InSightDemoSplash.mDataPath = "/data/insight";
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, InSightService.class);
		mService = Robolectric.buildService(InSightService.class, intent).create();
		// Makes bindService return this service's binder, so the activity and the test share one
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InSightService.class), mService.get().onBind(intent));
		mController = Robolectric.buildActivity(InSightDemo.class).setup();
		mDemo = mController.get();
		waitFor(() -> view(R.id.init_button).isEnabled());
	}

	private View view(int id) {
		return mDemo.findViewById(id);
	}

	private MySurfaceView overlay() {
		// The preview container's first child is the Preview, and its getSurface is the overlay
		// drawn over the camera.
		return ((Preview)((ViewGroup)view(R.id.preview)).getChildAt(0)).getSurface();
	}

	private Person person() {
		// The overlay's mPerson is the person it draws; null means no face is being tracked.
		return ReflectionHelpers.getField(overlay(), "mPerson");
	}

	/** The camera delivers a frame with a bright square, or a dark one for null */
	private void frame(Rect bright) {
		TestHost.nv21(mDemo.mFrame.mData, mDemo.mFrame.mWidth, mDemo.mFrame.mHeight, bright);
		// The data passed is the very buffer Preview sized for the current preview.
		shadowOf(Preview.mCamera).invokePreviewCallback(mDemo.mFrame.mData);
	}

	private void startTracking() throws InterruptedException {
		view(R.id.init_button).performClick();
		frame(SQUARE);
		// The first frame after Start initialises InSight, which enables Stop; the second is
		// tracked and hands the overlay a person.
		waitFor(() -> view(R.id.stop_button).isEnabled());
		frame(SQUARE);
		waitFor(() -> person() != null);
	}

	private void assertStoppedScreen() {
		assertTrue(view(R.id.settings_button).isEnabled());
		assertTrue(view(R.id.init_button).isEnabled());
		assertFalse(view(R.id.stop_button).isEnabled());
		assertEquals(View.VISIBLE, view(R.id.face_guide).getVisibility());
	}

	@Test
	public void constructsInSightWithTheSplashDataPath() {
		assertEquals(View.GONE, view(R.id.waiting_text).getVisibility());
		assertTrue(view(R.id.settings_button).isEnabled());
		assertFalse(view(R.id.stop_button).isEnabled());
		assertEquals(640 * 480 * 3 / 2, mDemo.mFrame.mData.length);
		InSight insight = mService.get().getInSight();
		assertEquals("/data/insight", ((ShadowInSight)Shadow.extract(insight)).getDataPath());
		assertFalse(insight.isAuthenticated());
	}

	@Test
	public void startTracksTheFaceAndTheOverlayDrawsIt() throws InterruptedException {
		view(R.id.init_button).performClick();
		assertEquals("Initializing InSight...", ((TextView)view(R.id.waiting_text_string)).getText().toString());
		assertFalse(view(R.id.init_button).isEnabled());
		assertFalse(view(R.id.settings_button).isEnabled());

		frame(SQUARE);
		waitFor(() -> view(R.id.stop_button).isEnabled());
		assertEquals(View.GONE, view(R.id.face_guide).getVisibility());
		// Advances the main looper clock by 125 s, which the overlay is expected to show as 2:05
		// in minutes and seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125000));
		frame(SQUARE);
		waitFor(() -> person() != null);
		assertEquals(SQUARE, person().getFaceRect());

		final List<String> drawn = new ArrayList<>();
		// The canvas records only circles (by whole radius) and text, which is enough to check
		// what the overlay draws.
		overlay().draw(new Canvas(Bitmap.createBitmap(overlay().getWidth(), overlay().getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				drawn.add("circle " + (int)radius);
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		// Half the face width scaled from the 640-pixel frame to the overlay width, multiplied
		// before dividing to keep integer precision: for a 1280-wide overlay, 100 * 1280 / 640 / 2
		// = 100.
		int radius = SQUARE.width() * overlay().getWidth() / 640 / 2;
		assertTrue(drawn.toString(), drawn.contains("circle " + radius));
		assertTrue(drawn.toString(), drawn.contains("2:05"));

		// A dark frame loses the face and the overlay's person returns to null.
		frame(null);
		waitFor(() -> person() == null);
	}

	@Test
	public void stopResetsTheScreenAndProcessesNoMoreFrames() throws InterruptedException {
		startTracking();
		view(R.id.stop_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStoppedScreen();
		assertNull(person());

		// After Stop, a frame with a different square must not be processed, so the service's
		// current person still holds SQUARE.
		frame(new Rect(0, 0, 50, 50));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SQUARE, mService.get().getInSight().getCurrentPerson().getFaceRect());
	}

	@Test
	public void pauseReleasesTheCameraAndResumeKeepsInSight() throws InterruptedException {
		startTracking();
		Camera camera = Preview.mCamera;
		InSight insight = mService.get().getInSight();
		// Pausing is expected to release the camera, clear Preview.mCamera and return the screen
		// to its stopped state.
		mController.pause();
		assertNull(Preview.mCamera);
		assertTrue(shadowOf(camera).isReleased());
		assertStoppedScreen();

		mController.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(Preview.mCamera);
		// Resume opens a new camera, but the service keeps the same InSight instance.
		assertNotSame(camera, Preview.mCamera);
		assertSame(insight, mService.get().getInSight());

		mController.pause().stop().destroy();
		assertEquals(InSightService.class.getName(), shadowOf(mDemo).getNextStoppedService().getComponent().getClassName());
		mService.destroy();
		// Once the service is destroyed, the instance's native handle field is zero.
		assertEquals(0L, (long)ReflectionHelpers.getField(insight, "mInSightPTR"));
	}
}
