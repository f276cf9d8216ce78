package com.selnevex.insight;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;

/**
 * Collection of Vision SDK basic functions.
 */
public class InSight {
	
	/**
	 * Set once by the static initializer from nativeInit; nothing in this class reads it
	 * afterwards.
	 */
	private static boolean mNativeInitialized = false;
	
	/** The license type. */
	public static final int DEVELOPER = 0;
	public static final int REDISTRIBUTION = 1;	
	public static final int SERVER = 2;
		
	/** The image format. */
	public static final int RGB = 0;
	public static final int BGR = 1;
	public static final int YUV = 2;
	public static final int YUV420 = 3;
	public static final int BMP = 4;

	/**
	 * Not read by any method of this class.
	 */
	private static String TAG = "InSight";
	
	/** The pointer to the C++ InSight class */
	private long mInSightPTR = 0;
	
	private Context mContext;

	public static class Point3f {
		public float mX;
		public float mY;
		public float mZ;
	};
	
	public static class HeadPose {
		public Point3f mPosition;
		public Point3f mRotation;
	}

	
	public static class ImageQuality {
		float mFaceScale;
		float mFaceCenterPosition;
		float mFaceIllumination;
		float mBackgroundIllumination;
		boolean mFaceDetected;
	}
	
	public static class EyeLocation {
		public Point mLeftEye;
		public Point mRightEye;
	}
	
	public static class CalibInfo {
		Point 		mScreenPos;
		PointF 		mCalibPlanePos;
		YuvImage	mLeftEyePatch;
		YuvImage	mRightEyePatch;
		EyeLocation mEyeLocation;
		HeadPose	mHeadPose;
	}
	
	/** The return structure for getEmotions. */
	public static class Emotions {
		public float mSurprised;
		public float mAngry;
		public float mDisgusted;
		public float mHappy;
		public float mNeutral;
		public float mSad;
		public float mAfraid;
	}
	
	/** The return structure for getMotionUnits. */
	public static class MotionUnits {
		public float mHmlm;
		public float mHmrm;
		public float mVmlc;
		public float mVmleb;
		public float mVmlel;
		public float mVmll;
		public float mVmlm;
		public float mVmrc;
		public float mVmreb;
		public float mVmrel;
		public float mVmrm;
		public float mVmul;
	}
	
	/**
	 * Create InSight from the Android application context.
	 *
	 * @param context the application context
	 *
	 */
	public InSight(Context context) {
			mContext = context;
	}
	
	private static native boolean nativeInit();

	static {
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("curl");
		System.loadLibrary("opencv_java");
		System.loadLibrary("insight-android");
		System.loadLibrary("insight-jni");
		
		mNativeInitialized = nativeInit();
	}

	/**
	 * Releases the native instance once and zeroes the pointer, so calling close again, or
	 * finalize running later, does not destroy it twice.
	 */
	public void close() {
		if (mInSightPTR != 0)
			destroyInSight(mInSightPTR);

		mInSightPTR = 0;
	}
	
	@Override
	protected void finalize() {
		if (mInSightPTR != 0) {
			destroyInSight(mInSightPTR);
			mInSightPTR = 0;
		}
	}
	
	/**
	 * Construct InSight; a native instance this object already holds is released first.
	 * @param dataPath The path containing the models files
	 * @param licenseType The type of license you have
	 */
	public void construct(String dataPath, int licenseType) {
		close();
		mInSightPTR = constructInSight(mContext, dataPath, licenseType);
	}
	
	public native long constructInSight(Context context, String dataPath, int licenseType);
	
	/**
	 * Releases the native instance once, as close does.
	 */
	public void destroy() {
			close();
	}
	
	public native void destroyInSight(long inSightPtr);
	
	/**
	 * Get the SDK release version.
	 */
	public String getVersion() {
		return getVersionInSight(mInSightPTR);
	}

	public native String getVersionInSight(long inSightPtr);
	
	/**
	 * Authenticate the SDK.
	 * @param key The authentication key
	 * @return True if authenticated
	 */
	public boolean authenticate(String key) {
		return authenticateInSight(mInSightPTR, key);
	}
	
	public native boolean authenticateInSight(long inSightPtr, String key);
	
	/**
	 * Check if the SDK is authenticated
	 * @return True if authenticated
	 */
	public boolean isAuthenticated() {
		return isAuthenticatedInSight(mInSightPTR);
	}
	
	public native boolean isAuthenticatedInSight(long inSightPtr);
	
	/**
	 * Initialize the tracker once with an image.
	 * @param width Image width
	 * @param height Image height
	 * @param rgb Image data (in RGB format)
	 * @return True if the initialization was sucessful
	 */
	public boolean init(int width, int height, byte[] rgb) {
		return initInSight(mInSightPTR, width, height, rgb);
	}
	
	public native boolean initInSight(long inSightPtr, int width, int height, byte[] rgb);
	
	/**
	 * Initialize the tracker once with an image and a selected face.
	 * @param width Image width
	 * @param height Image height
	 * @param rgb Image data (in RGB format)
	 * @param roi Region of interest representing the initialization confirmed by the user.
	 * @return True if the initialization was sucessful
	 */
	public boolean initRoi(int width, int height, byte[] rgb, Rect roi) {
		return initRoiInSight(mInSightPTR, width, height, rgb, roi);
	}
	
	public native boolean initRoiInSight(long inSightPtr, int width, int height, byte[] rgb, Rect  roi);
	
	/**
	 * Check if the tracker is initialized.
	 * @return True if the tracker is initialized
	 */
	public boolean isInit() {
		return isInitInSight(mInSightPTR);
	}
	
	public native boolean isInitInSight(long inSightPtr);
	
	public void resetMaskPoints() {
		resetMaskPointsInSight(mInSightPTR);
	}
	
	public native void resetMaskPointsInSight(long inSightPtr);
	
	/**
	 * Reset the tracker and the mask estimation.	 
	 */
	public void reset() {
		resetInSight(mInSightPTR);
	}
	
	public native void resetInSight(long inSightPtr);
	
	public int getRemainingCredits() {
		return getRemainingCreditsInSight(mInSightPTR);
	}
	
	public native int getRemainingCreditsInSight(long inSightPtr);
	
	/**
	 * Process the current image
	 * @param width Image width
	 * @param height Image height
	 * @param rgb Image data (in RGB format)
	 * @return True if the processing was sucessful
	 */
	public boolean process(int width, int height, byte[] rgb) {
		return processInSight(mInSightPTR, width, height, rgb);
	}
	
	public native boolean processInSight(long inSightPtr, int width, int height, byte[] rgb);
	
	/**
	 * Process the current image
	 * @param width Image width
	 * @param height Image height
	 * @param rgb Image data (in RGB format)
	 * @param roi Region of interest representing the initialization confirmed by the user.
	 * @return True if the processing was sucessful
	 */
	public boolean processRoi(int width, int height, byte[] rgb, Rect roi) {
		return processRoiInSight(mInSightPTR, width, height, rgb, roi);
	}
	
	public native boolean processRoiInSight(long inSightPtr, int width, int height, byte[] rgb, Rect roi);
	
	/**
	 * Get the general emotions distribution
	 * @return The return object containing one field for each emotion
	 */
	public Emotions getEmotions() {
		return getEmotionsInSight(mInSightPTR);
	}	
	
	public native Emotions getEmotionsInSight(long inSightPtr);

	/**
	 * Get the motion unit parameters
	 * @return The return object containing one field for each motion unit
	 */
	public MotionUnits getMotionUnits() {
		return getMotionUnitsInSight(mInSightPTR);
	}	

	
	public native MotionUnits getMotionUnitsInSight(long inSightPtr);
	
	/**
	 * Get the interest points of the person
	 * @return A list of points.
	 */
	public Point[] getMaskPoints() {
		return getMaskPointsInSight(mInSightPTR);
	}
	
	public native Point[] getMaskPointsInSight(long inSightPtr);

	public Point3f[] getMaskPoints3D() {
		return getMaskPoints3DInSight(mInSightPTR);
	}

	public native Point3f[] getMaskPoints3DInSight(long inSightPtr);
	
	/**
	 * Get the quality of the current mask model
	 * @return The mask quality
	 */
	public Double getMaskQuality() {
		return getMaskQualityInSight(mInSightPTR);
	}
	
	public native Double getMaskQualityInSight(long inSightPtr);
		
	/**
	 * Get the current head pose
	 * @return Return the head position and orientation
	 */
	public HeadPose getHeadPose() {
		return getHeadPoseInSight(mInSightPTR);
	}
	
	public native HeadPose getHeadPoseInSight(long inSightPtr);

	/**
	 * Get the head gaze direction
	 * @return Return the gaze direction vector
	 */
	public Point getHeadGaze() {
		return getHeadGazeInSight(mInSightPTR);
	}
	
	public native Point getHeadGazeInSight(long inSightPtr);
	
	/**
	 * Get the position of the eyes.
	 * @return Return the position of the eyes
	 */
	public EyeLocation getEyeLocations() {
		return getEyeLocationsInSight(mInSightPTR);
	}
	
	public native EyeLocation getEyeLocationsInSight(long inSightPtr);

	/**
	 * Get the eye gaze direction.
	 * @return Return the gaze direction vector.
	 */
	public Point getEyeGaze() {
		return getEyeGazeInSight(mInSightPTR);
	}
	
	public native Point getEyeGazeInSight(long inSightPtr);
	
	/**
	 * Correct the gaze direction from the mouse direction
	 * @param width Image width
	 * @param height Image height
	 * @param rgb Image data (in RGB format)
	 * @param mouseRadius The radius of the mouse cursor
	 * @param mousePos The position of the mouse on screen
	 * @return True if the correction was successful
	 */
	public boolean correctEyeGaze(int width, int height, byte[] rgb, int mouseRadius, Point mousePos) {
		return correctEyeGazeInSight(mInSightPTR, width, height, rgb, mouseRadius, mousePos);
	}	
	public native boolean correctEyeGazeInSight(long inSightPtr, int width, int height, byte[] rgb, int mouseRadius, Point mousePos);
	
	/**
	 * Get the eye gaze error relative to a mouse position.
	 * @return Return the gaze error distance.
	 */
	public Double getEyeGazeError(Point mousePos) {
		return getEyeGazeErrorInSight(mInSightPTR, mousePos);
 	}

	public native Double getEyeGazeErrorInSight(long inSightPtr,  Point mousePos);
	
	/**
	 * Get the positions of all the faces in the current image
	 * @param width Image width
	 * @param height Image height
	 * @param rgb Image data (in RGB format)
	 * @return A list of rectangles corresponding to the faces
	 */
	public Rect[] getFaces(int width, int height, byte[] rgb) {
		return getFacesInSight(mInSightPTR, width, height, rgb);
	}
	
	public native Rect[] getFacesInSight(long inSightPtr, int width, int height, byte[] rgb);
	
	/**
	 * Get the position of the detected face
	 * @param width Image width
	 * @param height Image height
	 * @param data Image data (in RGB format)
	 * @return Positions of the face
	 */
	public Rect getFace(int width, int height, byte[] data) {
		return getFaceInSight(mInSightPTR, width, height, data);
	}
	
	public native Rect getFaceInSight(long inSightPtr, int width, int height, byte[] data);
	
	/**
	 * Estimate the age of the face
	 * @param width Image width
	 * @param height Image height
	 * @param data Image data (in RGB format)
	 * @return The estimated age of the face
	 */
	public Integer getAge(int width, int height, byte[] data) {
		return getAgeInSight(mInSightPTR, width, height, data);
	}
	
	public native Integer getAgeInSight(long inSightPtr, int width, int height, byte[] data);
	
	/**
	 * Estimate the gender of the face
	 * @param width Image width 
	 * @param height Image height
	 * @param data Image data (in RGB format)
	 * @return The estimated gender of the face
	 */
	public Integer getGender(int width, int height, byte[] data) {
		return getGenderInSight(mInSightPTR, width, height, data);
	}
	
	public native Integer getGenderInSight(long inSightPtr, int width, int height, byte[] data);
	
	/**
	 * Add a calibration point to the calibration object
	 * @param point the position of the calibration point on the screen
	 * @return the calibration info object
	 */
	public CalibInfo addCalibrationPoint(Point point) {
		return addCalibrationPointInSight(mInSightPTR, point);
	}
	
	public native CalibInfo addCalibrationPointInSight(long inSightPtr, Point point);
	
	/**
	 * Compute the eye gaze after calibration.
	 * @return A list of points in the calibrated plane corresponding to the individual calibration points.
	 */
	public PointF[] calibrate() {
		return calibrateInSight(mInSightPTR);
	}	
	
	public native PointF[] calibrateInSight(long inSightPtr);
	
	/**
	 * Compute the eye gaze from a list of CalibInfo after calibration.
	 * @return A list of points in the calibrated plane corresponding to the individual calibration points.
	 *    
	 */
	public PointF[] calibrateCalibArr(CalibInfo[] calibArr) {
		return calibrateCalibArrInSight(mInSightPTR, calibArr);
	}
	
	public native PointF[] calibrateCalibArrInSight(long inSightPtr, CalibInfo[] calibArr);
	
	/**
	 * Store the calibration information to a file.
	 * @return True if the calibration file has been created, false otherwise.
	 */
	public boolean serializeCalibration(String filename, CalibInfo calib) {
		return serializeCalibrationInSight(mInSightPTR, filename, calib);
	}
	
	
	public native boolean serializeCalibrationInSight(long inSightPtr, String filename, CalibInfo calib);	

	/**
	 * Load the calibration information from a file.
	 * @return True if the calibration file has been loaded, false otherwise.
	 */
	public boolean deserializeCalibration(String filename, CalibInfo calib) {
		return deserializeCalibrationInSight(mInSightPTR, filename, calib);
	}
	
	
	public native boolean deserializeCalibrationInSight(long inSightPtr, String filename, CalibInfo calib);	
	
	/**
	 * Get the error code of the last error that occurred
	 * @return  the error code
	 */
	public int getErrorCode() {
		return getErrorCodeInSight(mInSightPTR);
	}	
	
	public native int getErrorCodeInSight(long inSightPtr);
	
	/**
	 * Get the error description of the last error that occurred
	 * @return  the error description
	 */
	public String getErrorDescription() {
		return getErrorDescriptionInSight(mInSightPTR);
	}	
	
	public native String getErrorDescriptionInSight(long inSightPtr);
	
	/**
	 * Enable or disable age estimation
	 */
	public void useAge(boolean age) {
		useAgeInSight(mInSightPTR, age);
	}
	
	public native void useAgeInSight(long inSightPtr, boolean age);
	
	/**
	 * Enable or disable gender estimation
	 */
	public void useGender(boolean gender) {
		useGenderInSight(mInSightPTR, gender);
	}
	
	public native void useGenderInSight(long inSightPtr, boolean gender);
	
	public float getImageQuality(int width, int height, byte[] data, ImageQuality imgQuality) {
		return getImageQualityInSight(mInSightPTR, width, height, data, imgQuality);
	}
	
	public native float getImageQualityInSight(long inSightPtr, int width, int height, byte[] data, ImageQuality imgQuality);
	
	/**
	 * inputColorSpace is one of the image format constants such as RGB, YUV or BMP; the returned
	 * bytes are what the other methods expect as rgb.
	 */
	public byte[] convert(int width, int height, byte[] inputData, int inputColorSpace) {
		return convertInSight(mInSightPTR, width, height, inputData, inputColorSpace);
	}
	
	public native byte[] convertInSight(long inSightPtr, int width, int height, byte[] inputData, int inputColorSpace);

	/**
	 * The returned Person owns its own native pointer and must be closed independently of this
	 * instance.
	 */
	public Person getCurrentPerson() {
		return getCurrentPersonInSight(mInSightPTR);
	}
	
	public native Person getCurrentPersonInSight(long inSightPtr);
}
