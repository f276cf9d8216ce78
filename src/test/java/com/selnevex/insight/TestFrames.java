package com.selnevex.insight;

import android.graphics.Rect;

import java.util.Arrays;

/** Frames holding a bright rectangle on a dark ground, as the camera and InSight take them */
public class TestFrames {
	public static byte[] rgb(int width, int height, Rect bright) {
		byte[] rgb = new byte[width * height * 3];
		for (int y = bright.top; y < bright.bottom; y++)
			Arrays.fill(rgb, (y * width + bright.left) * 3, (y * width + bright.right) * 3, (byte)230);
		return rgb;
	}

	/** Writes an NV21 frame into data: luminance 235 in bright (none when null), 16 elsewhere, grey chroma */
	public static void nv21(byte[] data, int width, int height, Rect bright) {
		Arrays.fill(data, 0, width * height, (byte)16);
		Arrays.fill(data, width * height, data.length, (byte)128);
		for (int y = bright == null ? 0 : bright.top; bright != null && y < bright.bottom; y++)
			Arrays.fill(data, y * width + bright.left, y * width + bright.right, (byte)235);
	}
}
