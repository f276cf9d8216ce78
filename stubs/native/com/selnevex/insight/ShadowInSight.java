/*
 * Stand-in for the native half of InSight (the maker's face-analysis engine can't be had): a
 * Robolectric shadow that answers every native method of InSight from the frames it is given.
 * Its face is the bounding box of the pixels brighter than the frame's mean luminance; every
 * result is worked out from that box and the pixels in it. The licence is always refused.
 */
package com.selnevex.insight;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Keeps one State per constructed instance in a static map under pointers counted up from 1, and
 * every method taking a pointer throws IllegalStateException for one the map does not hold,
 * including after destroyInSight. A frame is stored only through track, which the init, process
 * and correctEyeGaze calls use; process calls fail with ERROR_NOT_INITIALIZED until an init call
 * has found a face, and a frame with no face clears the held face. The face-based getters read
 * that stored frame and give null while no face is held, whereas getFace, getAge, getGender,
 * getImageQuality and convert work on the frame they are passed. Calibration sets a gaze offset
 * that eyeGaze adds to the face centre, and getCurrentPerson hands a snapshot of the tracked face
 * to ShadowPerson.
 */
@Implements(InSight.class)
public class ShadowInSight {
	static final int ERROR_NO_FACE = 1;
	static final int ERROR_NOT_INITIALIZED = 2;
	static final int ERROR_BAD_IMAGE = 3;
	static final int ERROR_NO_CALIBRATION = 4;
	static final int ERROR_LICENCE = 5;

	/** The state of one native instance */
	static class State {
		String mDataPath;
		int mWidth, mHeight;
		byte[] mRGB;
		Rect mFace;
		boolean mTracking, mMaskCleared;
		long mTrackingSince, mFrameTime;
		int mTrackings;
		int mErrorCode;
		String mErrorDescription = "";
		boolean mUseAge = true, mUseGender = true;
		List<InSight.CalibInfo> mCalibration = new ArrayList<>();
		int mGazeX, mGazeY;
	}

	private static final Map<Long, State> sInstances = new ConcurrentHashMap<>();
	private static final AtomicLong sNextPtr = new AtomicLong(1);

	@RealObject
	private InSight mRealInSight;

	/** The data path the instance was constructed with */
	public String getDataPath() {
		return state(ReflectionHelpers.<Long>getField(mRealInSight, "mInSightPTR")).mDataPath;
	}

	private static State state(long ptr) {
		State s = sInstances.get(ptr);
		if (s == null)
			throw new IllegalStateException("No InSight instance at " + ptr);
		return s;
	}

	private static boolean succeed(State s) {
		s.mErrorCode = 0;
		s.mErrorDescription = "";
		return true;
	}

	private static boolean fail(State s, int code, String description) {
		s.mErrorCode = code;
		s.mErrorDescription = description;
		return false;
	}

	private static int luminance(byte[] rgb, int i) {
		return (299 * (rgb[i] & 0xff) + 587 * (rgb[i + 1] & 0xff) + 114 * (rgb[i + 2] & 0xff)) / 1000;
	}

	/** The bounding box of the pixels of area brighter than its mean luminance, or null */
	static Rect findFace(int width, int height, byte[] rgb, Rect area) {
		if (rgb == null || width <= 0 || height <= 0 || rgb.length < width * height * 3)
			return null;
		Rect a = new Rect(area);
		if (!a.intersect(0, 0, width, height))
			return null;
		long sum = 0;
		for (int y = a.top; y < a.bottom; y++)
			for (int x = a.left; x < a.right; x++)
				sum += luminance(rgb, (y * width + x) * 3);
		long mean = sum / ((long)a.width() * a.height());
		Rect face = null;
		for (int y = a.top; y < a.bottom; y++)
			for (int x = a.left; x < a.right; x++)
				if (luminance(rgb, (y * width + x) * 3) > mean) {
					if (face == null)
						face = new Rect(x, y, x + 1, y + 1);
					else
						face.union(x, y, x + 1, y + 1);
				}
		return face;
	}

	/** Mean luminance, red, green and blue of the pixels in r */
	private static float[] mean(int width, byte[] rgb, Rect r) {
		float[] m = new float[4];
		if (r.isEmpty())
			return m;
		for (int y = r.top; y < r.bottom; y++)
			for (int x = r.left; x < r.right; x++) {
				int i = (y * width + x) * 3;
				m[0] += luminance(rgb, i);
				for (int c = 0; c < 3; c++)
					m[c + 1] += rgb[i + c] & 0xff;
			}
		for (int c = 0; c < 4; c++)
			m[c] /= r.width() * r.height();
		return m;
	}

	/** Takes the frame and looks for the face in area; tracking begins when start is set */
	private static boolean track(State s, int width, int height, byte[] rgb, Rect area, boolean start) {
		if (!start && !s.mTracking)
			return fail(s, ERROR_NOT_INITIALIZED, "The tracker is not initialized");
		Rect face = findFace(width, height, rgb, area);
		s.mFace = face;
		if (face == null)
			return fail(s, ERROR_NO_FACE, "No face found");
		s.mWidth = width;
		s.mHeight = height;
		s.mRGB = rgb.clone();
		s.mFrameTime = SystemClock.uptimeMillis();
		s.mMaskCleared = false;
		if (start) {
			s.mTracking = true;
			s.mTrackingSince = s.mFrameTime;
			s.mTrackings++;
		}
		return succeed(s);
	}

	private static Point point(Rect face, float fx, float fy) {
		return new Point(face.left + (int)(fx * face.width()), face.top + (int)(fy * face.height()));
	}

	private static InSight.EyeLocation eyes(Rect face) {
		InSight.EyeLocation eyes = new InSight.EyeLocation();
		eyes.mLeftEye = point(face, 0.3f, 0.4f);
		eyes.mRightEye = point(face, 0.7f, 0.4f);
		return eyes;
	}

	private static Point[] maskPoints(State s) {
		if (s.mFace == null || s.mMaskCleared)
			return null;
		InSight.EyeLocation eyes = eyes(s.mFace);
		return new Point[] {eyes.mLeftEye, eyes.mRightEye, point(s.mFace, 0.5f, 0.6f),
				point(s.mFace, 0.35f, 0.8f), point(s.mFace, 0.65f, 0.8f)};
	}

	/** Share of the face's pixels in each of seven luminance bands */
	private static float[] emotions(State s) {
		float[] bands = new float[7];
		Rect f = s.mFace;
		for (int y = f.top; y < f.bottom; y++)
			for (int x = f.left; x < f.right; x++)
				bands[luminance(s.mRGB, (y * s.mWidth + x) * 3) * 7 / 256]++;
		for (int i = 0; i < 7; i++)
			bands[i] /= f.width() * f.height();
		return bands;
	}

	/** Mean luminance (0..1) of the twelve cells of a 4x3 grid over the face */
	private static float[] motionUnits(State s) {
		float[] units = new float[12];
		Rect f = s.mFace;
		for (int i = 0; i < 12; i++) {
			Rect cell = new Rect(f.left + f.width() * (i % 4) / 4, f.top + f.height() * (i / 4) / 3,
					f.left + f.width() * (i % 4 + 1) / 4, f.top + f.height() * (i / 4 + 1) / 3);
			units[i] = mean(s.mWidth, s.mRGB, cell)[0] / 255f;
		}
		return units;
	}

	private static InSight.Point3f point3f(float x, float y, float z) {
		InSight.Point3f p = new InSight.Point3f();
		p.mX = x;
		p.mY = y;
		p.mZ = z;
		return p;
	}

	private static InSight.HeadPose headPose(State s) {
		InSight.HeadPose pose = new InSight.HeadPose();
		pose.mPosition = point3f(s.mFace.exactCenterX(), s.mFace.exactCenterY(), s.mFace.width());
		pose.mRotation = point3f(pitch(s), yaw(s), 0);
		return pose;
	}

	private static float pitch(State s) {
		return (s.mFace.exactCenterY() - s.mHeight / 2f) / (s.mHeight / 2f);
	}

	private static float yaw(State s) {
		return (s.mFace.exactCenterX() - s.mWidth / 2f) / (s.mWidth / 2f);
	}

	private static Point eyeGaze(State s) {
		return new Point(s.mFace.centerX() + s.mGazeX, s.mFace.centerY() + s.mGazeY);
	}

	private static int age(Rect face, int height) {
		return 15 + 60 * face.height() / height;
	}

	/** Share of red in the face's colour */
	private static float gender(float[] mean) {
		float sum = mean[1] + mean[2] + mean[3];
		return sum == 0 ? 0 : mean[1] / sum;
	}

	private static Rect whole(int width, int height) {
		return new Rect(0, 0, width, height);
	}

	@Implementation
	protected static boolean nativeInit() {
		return true;
	}

	@Implementation
	protected long constructInSight(Context context, String dataPath, int licenseType) {
		State s = new State();
		s.mDataPath = dataPath;
		long ptr = sNextPtr.getAndIncrement();
		sInstances.put(ptr, s);
		return ptr;
	}

	@Implementation
	protected void destroyInSight(long ptr) {
		if (sInstances.remove(ptr) == null)
			throw new IllegalStateException("No InSight instance at " + ptr);
	}

	@Implementation
	protected String getVersionInSight(long ptr) {
		state(ptr);
		return "InSight native stand-in 1.0";
	}

	@Implementation
	protected boolean authenticateInSight(long ptr, String key) {
		return fail(state(ptr), ERROR_LICENCE, "The licence is refused");
	}

	@Implementation
	protected boolean isAuthenticatedInSight(long ptr) {
		state(ptr);
		return false;
	}

	@Implementation
	protected int getRemainingCreditsInSight(long ptr) {
		state(ptr);
		return 0;
	}

	@Implementation
	protected boolean initInSight(long ptr, int width, int height, byte[] rgb) {
		return track(state(ptr), width, height, rgb, whole(width, height), true);
	}

	@Implementation
	protected boolean initRoiInSight(long ptr, int width, int height, byte[] rgb, Rect roi) {
		return track(state(ptr), width, height, rgb, roi, true);
	}

	@Implementation
	protected boolean isInitInSight(long ptr) {
		return state(ptr).mTracking;
	}

	@Implementation
	protected void resetMaskPointsInSight(long ptr) {
		state(ptr).mMaskCleared = true;
	}

	@Implementation
	protected void resetInSight(long ptr) {
		State s = state(ptr);
		s.mTracking = false;
		s.mFace = null;
	}

	@Implementation
	protected boolean processInSight(long ptr, int width, int height, byte[] rgb) {
		return track(state(ptr), width, height, rgb, whole(width, height), false);
	}

	@Implementation
	protected boolean processRoiInSight(long ptr, int width, int height, byte[] rgb, Rect roi) {
		return track(state(ptr), width, height, rgb, roi, false);
	}

	@Implementation
	protected InSight.Emotions getEmotionsInSight(long ptr) {
		State s = state(ptr);
		if (s.mFace == null)
			return null;
		float[] bands = emotions(s);
		InSight.Emotions e = new InSight.Emotions();
		e.mNeutral = bands[0];
		e.mHappy = bands[1];
		e.mSurprised = bands[2];
		e.mAngry = bands[3];
		e.mDisgusted = bands[4];
		e.mAfraid = bands[5];
		e.mSad = bands[6];
		return e;
	}

	@Implementation
	protected InSight.MotionUnits getMotionUnitsInSight(long ptr) {
		State s = state(ptr);
		if (s.mFace == null)
			return null;
		float[] u = motionUnits(s);
		InSight.MotionUnits m = new InSight.MotionUnits();
		m.mHmlm = u[0];
		m.mHmrm = u[1];
		m.mVmlc = u[2];
		m.mVmleb = u[3];
		m.mVmlel = u[4];
		m.mVmll = u[5];
		m.mVmlm = u[6];
		m.mVmrc = u[7];
		m.mVmreb = u[8];
		m.mVmrel = u[9];
		m.mVmrm = u[10];
		m.mVmul = u[11];
		return m;
	}

	@Implementation
	protected Point[] getMaskPointsInSight(long ptr) {
		return maskPoints(state(ptr));
	}

	@Implementation
	protected InSight.Point3f[] getMaskPoints3DInSight(long ptr) {
		Point[] points = maskPoints(state(ptr));
		if (points == null)
			return null;
		InSight.Point3f[] points3D = new InSight.Point3f[points.length];
		for (int i = 0; i < points.length; i++)
			points3D[i] = point3f(points[i].x, points[i].y, 0);
		return points3D;
	}

	@Implementation
	protected Double getMaskQualityInSight(long ptr) {
		State s = state(ptr);
		if (s.mFace == null)
			return null;
		float frameMean = mean(s.mWidth, s.mRGB, whole(s.mWidth, s.mHeight))[0];
		int bright = 0;
		for (int y = s.mFace.top; y < s.mFace.bottom; y++)
			for (int x = s.mFace.left; x < s.mFace.right; x++)
				if (luminance(s.mRGB, (y * s.mWidth + x) * 3) > frameMean)
					bright++;
		return (double)bright / (s.mFace.width() * s.mFace.height());
	}

	@Implementation
	protected InSight.HeadPose getHeadPoseInSight(long ptr) {
		State s = state(ptr);
		return s.mFace == null ? null : headPose(s);
	}

	@Implementation
	protected Point getHeadGazeInSight(long ptr) {
		State s = state(ptr);
		return s.mFace == null ? null : new Point(s.mFace.centerX(), s.mFace.centerY());
	}

	@Implementation
	protected InSight.EyeLocation getEyeLocationsInSight(long ptr) {
		State s = state(ptr);
		return s.mFace == null ? null : eyes(s.mFace);
	}

	@Implementation
	protected Point getEyeGazeInSight(long ptr) {
		State s = state(ptr);
		return s.mFace == null ? null : eyeGaze(s);
	}

	@Implementation
	protected boolean correctEyeGazeInSight(long ptr, int width, int height, byte[] rgb, int mouseRadius, Point mousePos) {
		State s = state(ptr);
		if (!track(s, width, height, rgb, whole(width, height), false))
			return false;
		Point gaze = eyeGaze(s);
		if (Math.hypot(mousePos.x - gaze.x, mousePos.y - gaze.y) > mouseRadius) {
			s.mGazeX += mousePos.x - gaze.x;
			s.mGazeY += mousePos.y - gaze.y;
		}
		return true;
	}

	@Implementation
	protected Double getEyeGazeErrorInSight(long ptr, Point mousePos) {
		State s = state(ptr);
		if (s.mFace == null)
			return null;
		Point gaze = eyeGaze(s);
		return Math.hypot(mousePos.x - gaze.x, mousePos.y - gaze.y);
	}

	@Implementation
	protected Rect[] getFacesInSight(long ptr, int width, int height, byte[] rgb) {
		Rect face = getFaceInSight(ptr, width, height, rgb);
		return face == null ? new Rect[0] : new Rect[] {face};
	}

	@Implementation
	protected Rect getFaceInSight(long ptr, int width, int height, byte[] data) {
		State s = state(ptr);
		Rect face = findFace(width, height, data, whole(width, height));
		if (face == null)
			fail(s, ERROR_NO_FACE, "No face found");
		else
			succeed(s);
		return face;
	}

	@Implementation
	protected Integer getAgeInSight(long ptr, int width, int height, byte[] data) {
		Rect face = state(ptr).mUseAge ? getFaceInSight(ptr, width, height, data) : null;
		return face == null ? null : age(face, height);
	}

	@Implementation
	protected Integer getGenderInSight(long ptr, int width, int height, byte[] data) {
		Rect face = state(ptr).mUseGender ? getFaceInSight(ptr, width, height, data) : null;
		return face == null ? null : Math.round(gender(mean(width, data, face)));
	}

	@Implementation
	protected void useAgeInSight(long ptr, boolean age) {
		state(ptr).mUseAge = age;
	}

	@Implementation
	protected void useGenderInSight(long ptr, boolean gender) {
		state(ptr).mUseGender = gender;
	}

	@Implementation
	protected float getImageQualityInSight(long ptr, int width, int height, byte[] data, InSight.ImageQuality quality) {
		Rect face = getFaceInSight(ptr, width, height, data);
		quality.mFaceDetected = face != null;
		if (face == null) {
			quality.mFaceScale = quality.mFaceCenterPosition = quality.mFaceIllumination = quality.mBackgroundIllumination = 0;
			return 0;
		}
		int area = face.width() * face.height();
		quality.mFaceScale = (float)area / (width * height);
		quality.mFaceCenterPosition = 1 - (float)Math.min(1, Math.hypot(face.exactCenterX() - width / 2f,
				face.exactCenterY() - height / 2f) / Math.hypot(width / 2f, height / 2f));
		float faceLuminance = mean(width, data, face)[0];
		quality.mFaceIllumination = faceLuminance / 255;
		float frameLuminance = mean(width, data, whole(width, height))[0] * width * height;
		quality.mBackgroundIllumination = area == width * height ? 0
				: (frameLuminance - faceLuminance * area) / (width * height - area) / 255;
		return (quality.mFaceCenterPosition + Math.min(1, 4 * quality.mFaceScale)
				+ Math.abs(quality.mFaceIllumination - quality.mBackgroundIllumination)) / 3;
	}

	private static int clamp(double v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int)v;
	}

	private static void yuvToRgb(int y, int u, int v, byte[] out, int i) {
		out[i] = (byte)clamp(y + 1.402 * (v - 128));
		out[i + 1] = (byte)clamp(y - 0.344 * (u - 128) - 0.714 * (v - 128));
		out[i + 2] = (byte)clamp(y + 1.772 * (u - 128));
	}

	@Implementation
	protected byte[] convertInSight(long ptr, int width, int height, byte[] inputData, int inputColorSpace) {
		State s = state(ptr);
		int pixels = width * height;
		byte[] rgb = new byte[pixels * 3];
		if (inputColorSpace == InSight.BMP) {
			BufferedImage image = null;
			try {
				image = inputData == null ? null : ImageIO.read(new ByteArrayInputStream(inputData));
			} catch (IOException e) {
			}
			if (image == null || image.getWidth() != width || image.getHeight() != height) {
				fail(s, ERROR_BAD_IMAGE, "Not a " + width + "x" + height + " BMP image");
				return null;
			}
			for (int p = 0; p < pixels; p++) {
				int c = image.getRGB(p % width, p / width);
				rgb[p * 3] = (byte)(c >> 16);
				rgb[p * 3 + 1] = (byte)(c >> 8);
				rgb[p * 3 + 2] = (byte)c;
			}
			succeed(s);
			return rgb;
		}
		int needed = inputColorSpace == InSight.YUV420 ? pixels + 2 * ((width + 1) / 2) * ((height + 1) / 2) : pixels * 3;
		if (inputColorSpace < InSight.RGB || inputColorSpace > InSight.YUV420 || inputData == null || inputData.length < needed) {
			fail(s, ERROR_BAD_IMAGE, "Unsupported image format " + inputColorSpace + " or size");
			return null;
		}
		for (int p = 0; p < pixels; p++) {
			int i = p * 3;
			if (inputColorSpace == InSight.RGB)
				System.arraycopy(inputData, i, rgb, i, 3);
			else if (inputColorSpace == InSight.BGR) {
				rgb[i] = inputData[i + 2];
				rgb[i + 1] = inputData[i + 1];
				rgb[i + 2] = inputData[i];
			} else if (inputColorSpace == InSight.YUV)
				yuvToRgb(inputData[i] & 0xff, inputData[i + 1] & 0xff, inputData[i + 2] & 0xff, rgb, i);
			else {
				// NV21: the Y plane, then interleaved V and U for each 2x2 block
				int c = pixels + (p / width / 2) * ((width + 1) / 2) * 2 + (p % width / 2) * 2;
				yuvToRgb(inputData[p] & 0xff, inputData[c + 1] & 0xff, inputData[c] & 0xff, rgb, i);
			}
		}
		succeed(s);
		return rgb;
	}

	@Implementation
	protected Person getCurrentPersonInSight(long ptr) {
		State s = state(ptr);
		if (s.mFace == null)
			return null;
		ShadowPerson.Snapshot p = new ShadowPerson.Snapshot();
		float[] faceMean = mean(s.mWidth, s.mRGB, s.mFace);
		InSight.EyeLocation eyes = eyes(s.mFace);
		p.mID = ptr + "-" + s.mTrackings;
		p.mAge = age(s.mFace, s.mHeight);
		p.mGender = gender(faceMean);
		p.mMood = faceMean[0] / 127.5f - 1;
		p.mYaw = yaw(s);
		p.mPitch = pitch(s);
		p.mRoll = 0;
		p.mFace = new Rect(s.mFace);
		p.mLeftEye = eyes.mLeftEye;
		p.mRightEye = eyes.mRightEye;
		p.mHeadGaze = new Point(s.mFace.centerX(), s.mFace.centerY());
		p.mEyeGaze = eyeGaze(s);
		p.mWidth = s.mWidth;
		p.mHeight = s.mHeight;
		p.mTime = s.mFrameTime;
		p.mAttentionSpan = s.mFrameTime - s.mTrackingSince;
		p.mReturning = s.mTrackings > 1;
		Rect below = new Rect(s.mFace.left, s.mFace.bottom, s.mFace.right, Math.min(s.mHeight, s.mFace.bottom + s.mFace.height()));
		float[] clothes = mean(s.mWidth, s.mRGB, below);
		p.mClothingColors = below.isEmpty() ? new int[0]
				: new int[] {0xff000000 | (int)clothes[1] << 16 | (int)clothes[2] << 8 | (int)clothes[3]};
		// neutral, happy, surprise, anger, disgust, fear, sadness
		p.mEmotions = emotions(s);
		p.mActionUnits = motionUnits(s);
		p.mTrackingPoints = maskPoints(s);
		return new Person(ShadowPerson.add(p));
	}

	@Implementation
	protected InSight.CalibInfo addCalibrationPointInSight(long ptr, Point point) {
		State s = state(ptr);
		if (s.mFace == null) {
			fail(s, ERROR_NO_FACE, "No face tracked");
			return null;
		}
		InSight.CalibInfo info = new InSight.CalibInfo();
		Point gaze = eyeGaze(s);
		info.mScreenPos = new Point(point);
		info.mCalibPlanePos = new PointF(gaze.x, gaze.y);
		info.mEyeLocation = eyes(s.mFace);
		info.mHeadPose = headPose(s);
		s.mCalibration.add(info);
		succeed(s);
		return info;
	}

	/** Sets the gaze offset from the mean difference between screen points and gaze */
	private static PointF[] calibrate(State s, List<InSight.CalibInfo> points) {
		if (points.isEmpty()) {
			fail(s, ERROR_NO_CALIBRATION, "No calibration points");
			return null;
		}
		float dx = 0, dy = 0;
		for (InSight.CalibInfo c : points) {
			dx += c.mScreenPos.x - c.mCalibPlanePos.x;
			dy += c.mScreenPos.y - c.mCalibPlanePos.y;
		}
		s.mGazeX = Math.round(dx / points.size());
		s.mGazeY = Math.round(dy / points.size());
		PointF[] corrected = new PointF[points.size()];
		for (int i = 0; i < corrected.length; i++)
			corrected[i] = new PointF(points.get(i).mCalibPlanePos.x + s.mGazeX, points.get(i).mCalibPlanePos.y + s.mGazeY);
		succeed(s);
		return corrected;
	}

	@Implementation
	protected PointF[] calibrateInSight(long ptr) {
		State s = state(ptr);
		return calibrate(s, s.mCalibration);
	}

	@Implementation
	protected PointF[] calibrateCalibArrInSight(long ptr, InSight.CalibInfo[] calibArr) {
		return calibrate(state(ptr), calibArr == null ? new ArrayList<>() : Arrays.asList(calibArr));
	}

	@Implementation
	protected boolean serializeCalibrationInSight(long ptr, String filename, InSight.CalibInfo calib) {
		state(ptr);
		if (calib == null || calib.mScreenPos == null || calib.mCalibPlanePos == null)
			return false;
		try {
			Files.write(new File(filename).toPath(), (calib.mScreenPos.x + " " + calib.mScreenPos.y + " "
					+ calib.mCalibPlanePos.x + " " + calib.mCalibPlanePos.y + "\n").getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected boolean deserializeCalibrationInSight(long ptr, String filename, InSight.CalibInfo calib) {
		state(ptr);
		try {
			String[] v = new String(Files.readAllBytes(new File(filename).toPath()), StandardCharsets.UTF_8).trim().split(" ");
			if (v.length != 4)
				return false;
			calib.mScreenPos = new Point(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
			calib.mCalibPlanePos = new PointF(Float.parseFloat(v[2]), Float.parseFloat(v[3]));
			return true;
		} catch (IOException | NumberFormatException e) {
			return false;
		}
	}

	@Implementation
	protected int getErrorCodeInSight(long ptr) {
		return state(ptr).mErrorCode;
	}

	@Implementation
	protected String getErrorDescriptionInSight(long ptr) {
		return state(ptr).mErrorDescription;
	}
}
