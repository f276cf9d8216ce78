/*
 * Plays the demo from start to end under Robolectric with native graphics and prints each step.
 * The splash copies the models and starts the main activity, which binds to InSightService and
 * constructs InSight; then a picture named by the frame system property is fed in as camera
 * frames. Each frame is written into the last buffer the app added for the camera and delivered
 * through the preview callback. The driver then waits until the app adds another buffer, taking
 * that as the sign the frame was handled. After five frames one second apart it saves what the
 * overlay draws, taps Stop and opens Settings to list the resolutions.
 */
package com.selnevex.insightdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnevex.insight.InSightService;
import com.selnevex.insight.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The start: Robolectric is the host, and this driver does only what the device, the system and
 * the user would. Run with: mvn -q test -Dtest=RunDemo -Dframe=face.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunDemo {
	/**
	 * The first frame initialises InSight; the others are tracked.
	 */
	private static final int FRAMES = 5;

	private static void say(String line) {
		System.out.println(line);
	}

	/** The system lets the main thread run until done holds */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Unlike TestHost.waitFor, this gives up quietly after about 20 s (1000 x 20 ms), so the
		// run still prints whatever it reached.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String buttons(Activity a) {
		List<String> enabled = new ArrayList<>();
		for (int id : new int[] {R.id.settings_button, R.id.init_button, R.id.stop_button})
			if (a.findViewById(id).isEnabled())
				enabled.add(((Button)a.findViewById(id)).getText().toString());
		// Names the enabled buttons among Settings, Start and Stop, or "none".
		return "buttons enabled: " + (enabled.isEmpty() ? "none" : String.join(", ", enabled));
	}

	private static String shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}

	/** The camera's picture: the image scaled to the preview size, written as NV21 into data */
	private static void nv21(BufferedImage image, int width, int height, byte[] data) {
		// Scaling first gives one image pixel per frame pixel, whatever the picture's size.
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		scaled.createGraphics().drawImage(image, 0, 0, width, height, null);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int c = scaled.getRGB(x, y), r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
				// Luma from RGB with the BT.601 integer weights; + binds before >>, so 128 rounds
				// before the shift, and 16 is added after it. For white (255, 255, 255): 220 * 255
				// = 56100, (56100 + 128) >> 8 = 219, + 16 = 235.
				data[y * width + x] = (byte)((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
				// NV21 keeps one chroma pair for each 2x2 block, taken here from the block's
				// top-left pixel.
				if (y % 2 == 0 && x % 2 == 0) {
					// The interleaved chroma plane follows the width * height luma bytes; each of
					// its rows is width bytes long, and x is even, so i and i + 1 hold the pair
					// for columns x and x + 1.
					int i = width * height + y / 2 * width + x;
					// NV21 stores V (Cr) first and U (Cb) second, each offset to centre on 128.
					data[i] = (byte)((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
					data[i + 1] = (byte)((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
				}
			}
	}

	@Test
	public void run() throws Exception {
		// The device: a back camera at id 0 and a front camera at id 1
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}

		// The system starts the launcher activity
		ActivityController<InSightDemoSplash> splash = Robolectric.buildActivity(InSightDemoSplash.class).setup();
		ProgressBar progress = (ProgressBar)splash.get().findViewById(R.id.progress);
		say("[splash] InSightDemoSplash: " + splash.get().getString(R.string.splash_msg) + " progress " + progress.getProgress());
		// The splash starts the next activity only after the models are copied, so this waits for
		// the copy.
		waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		say("[splash] progress " + progress.getProgress() + "/" + progress.getMax() + ", models in " + InSightDemoSplash.mDataPath);

		// The system starts the activity the splash asks for and binds it to InSightService
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		Application app = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(app, InSightService.class);
		// Bound before the main activity exists, so the activity's bindService reaches this
		// service.
		InSightService service = Robolectric.buildService(InSightService.class, serviceIntent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InSightService.class), service.onBind(serviceIntent));
		// Only created, from the splash's intent, so the first screen can be printed before start
		// and resume run.
		ActivityController<InSightDemo> main = Robolectric.buildActivity(InSightDemo.class, next).create();
		InSightDemo demo = main.get();
		TextView waiting = (TextView)demo.findViewById(R.id.waiting_text_string);
		say("[main] " + next.getComponent().getShortClassName() + ": camera preview, face guide " + shown(demo, R.id.face_guide)
				+ ", waiting text \"" + waiting.getText() + "\" " + shown(demo, R.id.waiting_text) + ", " + buttons(demo));
		main.start().postCreate(null).resume().visible();
		waitFor(() -> demo.findViewById(R.id.init_button).isEnabled());
		say("[main] InSight constructed: waiting text " + shown(demo, R.id.waiting_text) + ", " + buttons(demo));

		String path = System.getProperty("frame");
		// Without a picture the run ends after construction and shows only startup.
		if (path == null || path.isEmpty()) {
			say("No camera picture given: add -Dframe=PATH (a PNG or JPEG of a face) to let the camera deliver it.");
			return;
		}
		BufferedImage image = ImageIO.read(new File(path));
		if (image == null) {
			say("Can't read " + path + " as a PNG or JPEG image.");
			return;
		}

		// The user taps Start
		demo.findViewById(R.id.init_button).performClick();
		say("[user] taps Start: \"" + waiting.getText() + "\" " + shown(demo, R.id.waiting_text) + ", " + buttons(demo));

		// The camera delivers the picture a second apart into the buffer the app handed it
		Camera camera = Preview.mCamera;
		View overlay = ((Preview)((ViewGroup)demo.findViewById(R.id.preview)).getChildAt(0)).getSurface();
		for (int f = 1; f <= FRAMES; f++) {
			// The driver relies on the app adding one buffer after each handled frame, so the last
			// entry is the buffer to fill next.
			List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
			int handed = buffers.size();
			nv21(image, demo.mFrame.mWidth, demo.mFrame.mHeight, buffers.get(handed - 1));
			shadowOf(camera).invokePreviewCallback(buffers.get(handed - 1));
			waitFor(() -> shadowOf(camera).getAddedCallbackBuffers().size() > handed);
			Person person = ReflectionHelpers.getField(overlay, "mPerson");
			// Frame 1 is used for initialisation after Start, so no person is reported for it.
			if (f == 1)
				say("[camera] frame 1 (" + path + " at " + demo.mFrame.mWidth + "x" + demo.mFrame.mHeight + "): InSight initialized, face guide "
						+ shown(demo, R.id.face_guide) + ", " + buttons(demo));
			else if (person == null)
				say("[camera] frame " + f + " processed: no face tracked");
			else
				say("[camera] frame " + f + " processed: face " + person.getFaceRect().toShortString() + ", emotions (neutral, happy, surprise, anger, disgust, fear, sadness) "
						+ Arrays.toString(person.getEmotions()) + ", attention " + person.getAttentionSpan() + " ms");
			// Moves the main looper clock on by one second, so the app sees the frames a second
			// apart.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}

		// What the overlay draws over the preview
		Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
		// In native graphics mode the bitmap holds real pixels, which are saved under target for
		// viewing.
		overlay.draw(new Canvas(drawn));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/overlay.png")) {
			drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("[overlay] " + overlay.getWidth() + "x" + overlay.getHeight() + " written to target/overlay.png");

		// The user taps Stop, then Settings
		demo.findViewById(R.id.stop_button).performClick();
		// Lets the posted work from Stop run before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		say("[user] taps Stop: face guide " + shown(demo, R.id.face_guide) + ", " + buttons(demo));
		demo.findViewById(R.id.settings_button).performClick();
		Intent settingsIntent = shadowOf(demo).getNextStartedActivity();
		// Built from the intent that the Settings button started.
		InSightDemoSettings settings = Robolectric.buildActivity(InSightDemoSettings.class, settingsIntent).setup().get();
		Spinner sizes = (Spinner)settings.findViewById(R.id.camera_resolutions);
		List<Object> listed = new ArrayList<>();
		for (int i = 0; i < sizes.getCount(); i++)
			listed.add(sizes.getItemAtPosition(i));
		say("[user] taps Settings: " + settingsIntent.getComponent().getShortClassName() + ": resolutions " + listed
				+ ", selected " + sizes.getSelectedItem() + ", front camera " + (((ToggleButton)settings.findViewById(R.id.front_camera)).isChecked() ? "on" : "off"));
	}
}
