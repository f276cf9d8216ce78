/*
 * Java handle for a native person object, holding its pointer and forwarding every getter to a
 * matching native method with that pointer. InSight.getCurrentPerson returns instances from native
 * code. close, or finalize as a fallback, destroys the native object once and zeroes the pointer,
 * after which getters pass 0 to native code.
 */
package com.selnevex.insight;

import android.graphics.Point;
import android.graphics.Rect;

public class Person {
	
	/**
	 * Native address of the person object; zero means it has been released.
	 */
	private long mPersonPTR;
	
	public Person(long personPTR) {
		mPersonPTR = personPTR;
	}

	/**
	 * Zeroing after destroy makes a repeated close, or a later finalize, skip destroyPerson
	 * instead of freeing the same object twice.
	 */
	public void close() {
		if (mPersonPTR != 0) {
			destroyPerson(mPersonPTR);
			mPersonPTR = 0;
		}
	}
	
	
	/**
	 * Runs on the finalizer thread at an unspecified time, so calling close explicitly releases
	 * native memory sooner.
	 */
	@Override
	protected void finalize() {
		if (mPersonPTR != 0) {
			destroyPerson(mPersonPTR);
			mPersonPTR = 0;	
		}
	}
	
	public String getID() {
		return getIDPerson(mPersonPTR);
	}
	
	public int getAge() {
		return getAgePerson(mPersonPTR);
	}
	
	public float getGender() {
		return getGenderPerson(mPersonPTR);
	}
	
	/**
	 * OutOfMemoryError is unchecked, so this throws clause does not force callers to catch it.
	 */
	public Rect getFaceRect() throws OutOfMemoryError {
		return getFaceRectPerson(mPersonPTR);
	}
	
	public float getMood() {
		return getMoodPerson(mPersonPTR);
	}
	
	public float getHeadYaw() {
		return getHeadYawPerson(mPersonPTR);
	}
	
	public float getHeadPitch() {
		return getHeadPitchPerson(mPersonPTR);
	}
	
	public float getHeadRoll() {
		return getHeadRollPerson(mPersonPTR);
	}

	public Point getHeadGaze() {
		return getHeadGazePerson(mPersonPTR);
	}

	/**
	 * clampToScreen is passed unchanged to native code, which decides how clamping applies.
	 */
	public Point getEyeGaze(boolean clampToScreen) {
		return getEyeGazePerson(mPersonPTR, clampToScreen);
	}
	
	public Point getRightEye() throws OutOfMemoryError {
		return getRightEyePerson(mPersonPTR);
	}	
	
	public Point getLeftEye() throws OutOfMemoryError {
		return getLeftEyePerson(mPersonPTR);
	}
	
	public long getTime() {
		return getTimePerson(mPersonPTR);
	}
	
	public long getAttentionSpan() {
		return getAttentionSpanPerson(mPersonPTR);
	}
	
	public boolean isReturningCustomer() {
		return isReturningCustomerPerson(mPersonPTR);
	}
	
	public int[] getClothingColors() {
		return getClothingColorsPerson(mPersonPTR);
	}

	/**
	 * Returns a bare float array, not the InSight.Emotions object, so callers must know the native
	 * ordering of values.
	 */
	public float[] getEmotions() {
		return getEmotionsPerson(mPersonPTR);
	}
	
	public Point[] getTrackingPoints() {
		return getTrackingPointsPerson(mPersonPTR);
	}
	
	
	public float[] getActionUnits() {
		return getActionUnitsPerson(mPersonPTR);
	}
	
	public native void destroyPerson(long personPtr);
	
	public native String getIDPerson(long personPtr);
	
	public native int getAgePerson(long personPtr);
	
	public native float getGenderPerson(long personPtr);
	
	public native boolean isReturningCustomerPerson(long personPtr);
	
	public native Rect getFaceRectPerson(long personPtr);
	
	public native int[] getClothingColorsPerson(long personPtr);
	
	public native float getMoodPerson(long personPtr);
	
	public native float getHeadYawPerson(long personPtr);
	
	public native float getHeadPitchPerson(long personPtr);
	
	public native float getHeadRollPerson(long personPtr);
	
	public native Point getEyeGazePerson(long personPtr, boolean clampToScreen);
	
	public native Point getRightEyePerson(long personPtr);
	
	public native Point getLeftEyePerson(long personPtr);

	public native Point getHeadGazePerson(long personPtr);
	
	public native long getTimePerson(long personPtr);
	
	public native long getAttentionSpanPerson(long personPtr);
	
	public native float[] getEmotionsPerson(long personPtr);
	
	public native float[] getActionUnitsPerson(long personPtr);
	
	public native Point[] getTrackingPointsPerson(long personPtr);
}
