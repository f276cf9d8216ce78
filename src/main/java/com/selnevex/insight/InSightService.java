/*
 * Bound Android service that owns one InSight instance and runs its construction, tracker
 * initialization and per-frame processing on AsyncTask background threads, then reports each
 * completion to a caller's callback on the main thread. A client binds, obtains the service
 * through InSightBinder, calls construct first, and then feeds frames to initialize or
 * processFrame after convertFrame has filled their mRGB. The shared mProcessing flag is set under
 * the service lock and cleared in onPostExecute, so an initialize or processFrame call made while
 * another such task is pending returns at once with no callback. onDestroy closes the native
 * instance.
 */
package com.selnevex.insight;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class InSightService extends Service {

	
	/**
	 * mData holds the input bytes in the color space given to convertFrame; mRGB receives the
	 * converted bytes, and only mRGB is read by the init and process tasks.
	 */
	public static class Frame {
		public int mWidth;
		public int mHeight;
		public byte[] mData;		
		public byte[] mRGB;		
	};
	
	private static final String TAG = "InSightService";
	
	private final IBinder mBinder = new InSightBinder();
	
	private InSight mInSight = null;
	
	private boolean mConstructed = false;
	/**
	 * True from the moment initialize or processFrame accepts a frame until that task's
	 * onPostExecute runs; one flag serves both task kinds, so at most one init or process task is
	 * in flight.
	 */
	private boolean mProcessing = false;
	
	public boolean isConstructed() {
		return mConstructed;
	}	
	
	/**
	 * Needs the construct task to have run, because mInSight stays null until then; any earlier
	 * mRGB is overwritten.
	 */
	public void convertFrame(Frame frame, int colorSpace) {
		frame.mRGB = mInSight.convert(frame.mWidth, frame.mHeight, frame.mData, colorSpace);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		Log.i(TAG, "Starting InSightService");
		return START_NOT_STICKY;
	}


	@Override
	public void onDestroy() {		
		Log.i(TAG, "Ending InSightService");
		if (mInSight != null) {
			mInSight.close();
		}
		// After this, getInSight returns null, and a later convertFrame or task would dereference
		// null.
		mInSight = null;
	}	
	
	public class InSightBinder extends Binder {
		public InSightService getService() {
			return InSightService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Binding InSightService");
		return mBinder;
	}
	
	
	public interface InSightConstructCallback {
		public void onInSightConstructed();
	}
	
	public interface InSightInitCallback {
		public void onInSightInitialized();
	}
	
	public interface InSightProcessCallback {
		public void onInSightProcessed();
	}
	
	private class InSightConstructTask extends AsyncTask<Void, Void, Void> {
		private InSightConstructCallback mCb;
		private String mDataPath;
		private String mLicenseKey;
		
		public InSightConstructTask(InSightConstructCallback callback, String dataPath, String licenseKey) {	
			mCb = callback;
			mDataPath = dataPath;
			mLicenseKey = licenseKey;
		}
		
		@Override
		protected Void doInBackground(Void... unused) {
			// A construct started again while the first still ran finds the library already built.
			if (mConstructed) {
				return null;
			}
			
			mInSight = new InSight(InSightService.this);
			
			Log.i(TAG, "Constructing InSight");
			// The license type is always REDISTRIBUTION, whatever the caller passes.
			mInSight.construct(mDataPath, InSight.REDISTRIBUTION);
			
			Log.i(TAG, "Authenticating InSight");
			boolean authSuccess = mInSight.authenticate(mLicenseKey);
			Log.i(TAG, "InSight authentication : " + String.valueOf(authSuccess));

			// Set even when authentication fails, so isConstructed reports only that construction
			// ran, not that the key was accepted.
			mConstructed = true;
			
			return null;
		}

		protected void onPostExecute(Void unused) {
			// Catching NullPointerException lets a null callback pass silently, but it also
			// swallows any such exception thrown inside the callback itself.
			try {
				mCb.onInSightConstructed();
			} catch (NullPointerException e) {}
		}		
	}
	
	private class InSightInitTask extends AsyncTask<Frame, Void, Void> {
		
		private InSightInitCallback mCb;
		
		public InSightInitTask(InSightInitCallback callback) {		
			mCb = callback;
		}
		
		@Override
		protected Void doInBackground(Frame... frames) {

			// A failed init is only logged; onPostExecute still clears the flag and fires the
			// callback, so callers must check isInit themselves.
			if (!mInSight.init(frames[0].mWidth, frames[0].mHeight, frames[0].mRGB)) {
				Log.w(TAG, "InSight initialization failed : "  + mInSight.getErrorDescription());
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			// Runs on the main thread after doInBackground, so the next initialize or processFrame
			// is accepted only once this task has fully finished.
			mProcessing = false;
			
			try {
				mCb.onInSightInitialized();
			} catch (NullPointerException e) {}
		}		
	}
	
	private class InSightProcessTask extends AsyncTask<Frame, Void, Void> {
		
		private InSightProcessCallback mCb;
		
		public InSightProcessTask(InSightProcessCallback callback) {
			mCb = callback;
		}
		
		@Override
		protected Void doInBackground(Frame... frames) {

			if (!mInSight.process(frames[0].mWidth, frames[0].mHeight, frames[0].mRGB)) {
				Log.w(TAG, "Frame processing failed : " + mInSight.getErrorDescription());
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			mProcessing = false;	
			
			try {
				mCb.onInSightProcessed();
			} catch (NullPointerException e) {}
		}		
	}
	
	public void construct(InSightConstructCallback callback, String dataPath, String licenseKey) {
		InSightConstructTask task = new InSightConstructTask(callback, dataPath, licenseKey);
		task.execute();		
	}
	
	public void initialize(Frame frame, InSightInitCallback callback) {
		
		// The check and the set happen under one lock, so two threads calling at once cannot both
		// start a task.
		synchronized (this) {
			if (mProcessing) {
				return;
			} else
				mProcessing = true;
		}
		
		Log.i(TAG, "Starting initialization");
		InSightInitTask task = new InSightInitTask(callback);
		task.execute(frame);		
	}
	
	public void processFrame(Frame frame, InSightProcessCallback callback) {
		synchronized (this) {
			if (mProcessing) {
				return;
			} else				
				mProcessing = true;
		}
		
		Log.i(TAG, "Starting frame processing");
		InSightProcessTask task = new InSightProcessTask(callback);
		task.execute(frame);	
	}
	
	public InSight getInSight() {
		return mInSight;
	}
}
