package com.selnevex.insight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Frames holding a bright rectangle on a dark ground, and waiting for the host's main thread */
public class TestHost {
	/** Idles the main looper until done holds, as AsyncTasks run on their own thread */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 s, idling the main looper so posted callbacks run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more so that a timeout fails the test.
		assertTrue("timed out", done.getAsBoolean());
	}

	public static byte[] rgb(int width, int height, Rect bright) {
		// Pixels outside the rectangle keep Java's zero default; inside they get 230 on every
		// channel.
		byte[] rgb = new byte[width * height * 3];
		for (int y = bright.top; y < bright.bottom; y++)
			Arrays.fill(rgb, (y * width + bright.left) * 3, (y * width + bright.right) * 3, (byte)230);
		return rgb;
	}

	/** Writes an NV21 frame into data: luminance 235 in bright (none when null), 16 elsewhere, grey chroma */
	public static void nv21(byte[] data, int width, int height, Rect bright) {
		// The first width*height bytes are luminance, the rest chroma; 128 is grey chroma.
		Arrays.fill(data, 0, width * height, (byte)16);
		Arrays.fill(data, width * height, data.length, (byte)128);
		// With null the loop condition is false at once, so the frame stays all dark.
		for (int y = bright == null ? 0 : bright.top; bright != null && y < bright.bottom; y++)
			Arrays.fill(data, y * width + bright.left, y * width + bright.right, (byte)235);
	}
}
