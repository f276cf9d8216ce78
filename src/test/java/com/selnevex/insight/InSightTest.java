/*
 * Exercises InSight directly on a 64x48 RGB frame holding one bright rectangle FACE, covering
 * licensing, tracking, per-frame results, still-image analysis and eye-gaze calibration. Each test
 * gets a fresh instance constructed in setup with the redistribution type. Tracking calls must
 * follow init, and results such as the current person exist only after a tracked frame. The
 * assertions pin down the geometry expected from the host: mask points inside FACE, gaze at its
 * centre (30, 20), and face rectangles clipped to a region of interest.
 */
package com.selnevex.insight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InSightTest {
	private static final int W = 64, H = 48;
	private static final Rect FACE = new Rect(20, 10, 40, 30);

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private InSight mInSight;
	private final byte[] mFrame = TestHost.rgb(W, H, FACE);

	@Before
	public void construct() {
		mInSight = new InSight(RuntimeEnvironment.getApplication());
		mInSight.construct("/data/insight", InSight.REDISTRIBUTION);
	}

	@Test
	public void licenceIsRefusedAndTheInstanceIsReleasedOnce() {
		assertNotNull(mInSight.getVersion());
		// No key is accepted, so the instance stays unauthenticated with 0 credits.
		assertFalse(mInSight.authenticate("ANY-KEY"));
		assertFalse(mInSight.isAuthenticated());
		assertEquals(0, mInSight.getRemainingCredits());
		// destroy, close and finalize in a row must not fail, and below a second close on another
		// instance must do nothing harmful.
		mInSight.destroy();
		mInSight.close();
		mInSight.finalize();

		InSight other = new InSight(RuntimeEnvironment.getApplication());
		other.construct("/data/insight", InSight.DEVELOPER);
		other.close();
		other.close();
	}

	@Test
	public void tracksAFaceUntilReset() {
		// process before init fails and leaves a nonzero error code, which a later successful
		// process clears to 0 with an empty description.
		assertFalse(mInSight.process(W, H, mFrame));
		assertNotEquals(0, mInSight.getErrorCode());
		assertTrue(mInSight.init(W, H, mFrame));
		assertTrue(mInSight.isInit());
		assertTrue(mInSight.process(W, H, mFrame));
		assertEquals(0, mInSight.getErrorCode());
		assertEquals("", mInSight.getErrorDescription());
		// A 10x10 region at the corner misses FACE (x 20..40, y 10..30), so processing fails with
		// a description; the left 30 columns overlap FACE and succeed.
		assertFalse(mInSight.processRoi(W, H, mFrame, new Rect(0, 0, 10, 10)));
		assertFalse(mInSight.getErrorDescription().isEmpty());
		assertTrue(mInSight.processRoi(W, H, mFrame, new Rect(0, 0, 30, 48)));
		mInSight.resetMaskPoints();
		assertNull(mInSight.getMaskPoints());
		mInSight.reset();
		assertFalse(mInSight.isInit());
		// The region from x = 30 intersected with FACE gives (30, 10, 40, 30), the face rectangle
		// expected after initRoi.
		assertTrue(mInSight.initRoi(W, H, mFrame, new Rect(30, 0, 64, 48)));
		assertEquals(new Rect(30, 10, 40, 30), mInSight.getCurrentPerson().getFaceRect());
	}

	@Test
	public void givesTheResultsOfTheTrackedFrame() {
		assertNull(mInSight.getCurrentPerson());
		mInSight.init(W, H, mFrame);
		InSight.Emotions e = mInSight.getEmotions();
		// The seven emotion scores form a distribution that sums to 1 within 1e-4.
		assertEquals(1, e.mNeutral + e.mHappy + e.mSurprised + e.mAngry + e.mDisgusted + e.mAfraid + e.mSad, 1e-4);
		assertNotNull(mInSight.getMotionUnits());
		Point[] points = mInSight.getMaskPoints();
		assertEquals(points.length, mInSight.getMaskPoints3D().length);
		for (Point p : points)
			assertTrue(FACE.contains(p.x, p.y));
		assertEquals(1.0, mInSight.getMaskQuality(), 1e-9);
		// The head's z position is expected to equal the face width, 40 - 20 = 20.
		assertEquals(FACE.width(), mInSight.getHeadPose().mPosition.mZ, 0);
		// (30, 20) is FACE's centre: ((20 + 40) / 2, (10 + 30) / 2).
		assertEquals(new Point(30, 20), mInSight.getHeadGaze());
		assertEquals(new Point(30, 20), mInSight.getEyeGaze());
		InSight.EyeLocation eyes = mInSight.getEyeLocations();
		assertTrue(eyes.mLeftEye.x < eyes.mRightEye.x);

		Person person = mInSight.getCurrentPerson();
		assertEquals(FACE, person.getFaceRect());
		assertEquals(7, person.getEmotions().length);
		assertEquals(12, person.getActionUnits().length);
		assertArrayEquals(points, person.getTrackingPoints());
		assertEquals(eyes.mLeftEye, person.getLeftEye());
		assertEquals(eyes.mRightEye, person.getRightEye());
		assertEquals(new Point(30, 20), person.getHeadGaze());
		assertEquals(new Point(30, 20), person.getEyeGaze(true));
		assertEquals(0, person.getAttentionSpan());
		assertFalse(person.isReturningCustomer());
		assertNotNull(person.getID());
		person.getAge();
		person.getGender();
		person.getMood();
		person.getHeadYaw();
		person.getHeadPitch();
		person.getHeadRoll();
		person.getTime();
		person.getClothingColors();
		// Closing a person twice must not fail.
		person.close();
		person.close();
	}

	@Test
	public void analysesStillImages() {
		// Converting to BGR and back swaps the channels twice and restores the frame; RGB to RGB
		// leaves it unchanged; 7 is not a known type, so null is returned with an error code.
		byte[] bgr = mInSight.convert(W, H, mFrame, InSight.BGR);
		assertArrayEquals(mFrame, mInSight.convert(W, H, bgr, InSight.BGR));
		assertArrayEquals(mFrame, mInSight.convert(W, H, mFrame, InSight.RGB));
		assertNull(mInSight.convert(W, H, mFrame, 7));
		assertNotEquals(0, mInSight.getErrorCode());

		assertArrayEquals(new Rect[] {FACE}, mInSight.getFaces(W, H, mFrame));
		// An all-zero frame has no bright region, so no face is found.
		assertEquals(0, mInSight.getFaces(W, H, new byte[W * H * 3]).length);
		assertEquals(FACE, mInSight.getFace(W, H, mFrame));
		assertNotNull(mInSight.getAge(W, H, mFrame));
		assertNotNull(mInSight.getGender(W, H, mFrame));
		// With age and gender estimation turned off both getters return null.
		mInSight.useAge(false);
		mInSight.useGender(false);
		assertNull(mInSight.getAge(W, H, mFrame));
		assertNull(mInSight.getGender(W, H, mFrame));

		InSight.ImageQuality quality = new InSight.ImageQuality();
		float score = mInSight.getImageQuality(W, H, mFrame, quality);
		assertTrue(quality.mFaceDetected);
		assertTrue(score > 0 && score <= 1);
		// Without a face the score is 0 and mFaceDetected is cleared on the same object that the
		// earlier call set.
		assertEquals(0, mInSight.getImageQuality(W, H, new byte[W * H * 3], quality), 0);
		assertFalse(quality.mFaceDetected);
	}

	@Test
	public void calibratesTheEyeGaze() throws Exception {
		mInSight.init(W, H, mFrame);
		// A single calibration point at (40, 20) makes calibrate map onto it, so eye gaze then
		// reports that point instead of the face centre.
		InSight.CalibInfo info = mInSight.addCalibrationPoint(new Point(40, 20));
		assertEquals(new PointF(40, 20), mInSight.calibrate()[0]);
		assertEquals(new Point(40, 20), mInSight.getEyeGaze());
		assertEquals(new PointF(40, 20), mInSight.calibrateCalibArr(new InSight.CalibInfo[] {info})[0]);

		assertTrue(mInSight.correctEyeGaze(W, H, mFrame, 2, new Point(30, 25)));
		assertEquals(0, mInSight.getEyeGazeError(new Point(30, 25)), 0);
		// (30, 30) lies 5 pixels below the corrected point (30, 25), which is the expected gaze
		// error.
		assertEquals(5, mInSight.getEyeGazeError(new Point(30, 30)), 1e-9);

		String file = mFolder.newFile().getPath();
		// The calibration round-trips through a temporary file, and reading a file that does not
		// exist fails.
		assertTrue(mInSight.serializeCalibration(file, info));
		InSight.CalibInfo read = new InSight.CalibInfo();
		assertTrue(mInSight.deserializeCalibration(file, read));
		assertEquals(info.mScreenPos, read.mScreenPos);
		assertEquals(info.mCalibPlanePos, read.mCalibPlanePos);
		assertFalse(mInSight.deserializeCalibration(file + ".missing", read));
	}
}
