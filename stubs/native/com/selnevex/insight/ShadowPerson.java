/*
 * Stand-in for the native half of Person (the maker's face-analysis engine can't be had): a
 * Robolectric shadow that answers Person's natives from the snapshot ShadowInSight took of the
 * tracked face when getCurrentPerson was called.
 */
package com.selnevex.insight;

import android.graphics.Point;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps snapshots from add in a static map under pointers counted up from 0x1000 until
 * destroyPerson removes them, and any lookup of a pointer the map does not hold throws
 * IllegalStateException. The getters return new rects, points and cloned arrays, and eye gaze can
 * be clamped into the frame's width and height.
 */
@Implements(Person.class)
public class ShadowPerson {

	/** One native person record */
	static class Snapshot {
		String mID;
		int mAge;
		float mGender, mMood, mYaw, mPitch, mRoll;
		Rect mFace;
		Point mLeftEye, mRightEye, mHeadGaze, mEyeGaze;
		int mWidth, mHeight;
		long mTime, mAttentionSpan;
		boolean mReturning;
		int[] mClothingColors;
		float[] mEmotions, mActionUnits;
		Point[] mTrackingPoints;
	}

	private static final Map<Long, Snapshot> sRecords = new ConcurrentHashMap<>();
	private static final AtomicLong sNextPtr = new AtomicLong(0x1000);

	/** Keeps the snapshot under a new pointer */
	static long add(Snapshot snapshot) {
		long ptr = sNextPtr.getAndIncrement();
		sRecords.put(ptr, snapshot);
		return ptr;
	}

	private static Snapshot get(long ptr) {
		Snapshot s = sRecords.get(ptr);
		if (s == null)
			throw new IllegalStateException("No person at " + ptr);
		return s;
	}

	@Implementation
	protected void destroyPerson(long ptr) {
		if (sRecords.remove(ptr) == null)
			throw new IllegalStateException("No person at " + ptr);
	}

	@Implementation
	protected String getIDPerson(long ptr) { return get(ptr).mID; }

	@Implementation
	protected int getAgePerson(long ptr) { return get(ptr).mAge; }

	@Implementation
	protected float getGenderPerson(long ptr) { return get(ptr).mGender; }

	@Implementation
	protected boolean isReturningCustomerPerson(long ptr) { return get(ptr).mReturning; }

	@Implementation
	protected Rect getFaceRectPerson(long ptr) { return new Rect(get(ptr).mFace); }

	@Implementation
	protected int[] getClothingColorsPerson(long ptr) { return get(ptr).mClothingColors.clone(); }

	@Implementation
	protected float getMoodPerson(long ptr) { return get(ptr).mMood; }

	@Implementation
	protected float getHeadYawPerson(long ptr) { return get(ptr).mYaw; }

	@Implementation
	protected float getHeadPitchPerson(long ptr) { return get(ptr).mPitch; }

	@Implementation
	protected float getHeadRollPerson(long ptr) { return get(ptr).mRoll; }

	@Implementation
	protected Point getEyeGazePerson(long ptr, boolean clampToScreen) {
		Snapshot s = get(ptr);
		if (!clampToScreen)
			return new Point(s.mEyeGaze);
		return new Point(Math.max(0, Math.min(s.mWidth - 1, s.mEyeGaze.x)), Math.max(0, Math.min(s.mHeight - 1, s.mEyeGaze.y)));
	}

	@Implementation
	protected Point getRightEyePerson(long ptr) { return new Point(get(ptr).mRightEye); }

	@Implementation
	protected Point getLeftEyePerson(long ptr) { return new Point(get(ptr).mLeftEye); }

	@Implementation
	protected Point getHeadGazePerson(long ptr) { return new Point(get(ptr).mHeadGaze); }

	@Implementation
	protected long getTimePerson(long ptr) { return get(ptr).mTime; }

	@Implementation
	protected long getAttentionSpanPerson(long ptr) { return get(ptr).mAttentionSpan; }

	@Implementation
	protected float[] getEmotionsPerson(long ptr) { return get(ptr).mEmotions.clone(); }

	@Implementation
	protected float[] getActionUnitsPerson(long ptr) { return get(ptr).mActionUnits.clone(); }

	@Implementation
	protected Point[] getTrackingPointsPerson(long ptr) {
		Point[] points = get(ptr).mTrackingPoints;
		return points == null ? null : points.clone();
	}
}
