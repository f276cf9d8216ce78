package com.selnevex.insightdemo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.selnevex.insight.InSight;
import com.selnevex.insight.InSightService;

public class InSightDemo extends Activity {
	private static final String TAG = "InSightDemo";

	private Preview mPreview;
	private Camera mCamera;

	/* Engine members */
	private InSightService mInSightService = null;
	private boolean mInitialized = false;
	private boolean mStopInSight = false;
	public InSightService.Frame mFrame = null;

	// Callback class for the construct command
	InSightService.InSightConstructCallback mConstructedCallback = new InSightService.InSightConstructCallback() {
		@Override
		public void onInSightConstructed() {
			Log.d(TAG, "InSight constructed. InSightConstructCallback called");
			// deactivate waiting to start
			findViewById(R.id.waiting_text).setVisibility(View.GONE);
			// activate the settings and start buttons
			findViewById(R.id.settings_button).setEnabled(true);
			findViewById(R.id.init_button).setEnabled(true);
		}
	};
	
	// Callback class for the initialize command
	// Some post-initialization logic can be defined in this class
	InSightService.InSightInitCallback mPostInit = new InSightService.InSightInitCallback() {
		@Override
		public void onInSightInitialized() {
			// Paused or stopped while initializing: the screen is already reset and Start
			// initializes again.
			if (mStopInSight) {
				return;
			}
			// hide the face guide from the preview
			findViewById(R.id.face_guide).setVisibility(View.GONE);
			findViewById(R.id.waiting_text).setVisibility(View.GONE);

			Log.i(TAG, "InSight initialized");
			// Set before the buffer is handed back, so the next preview frame goes to processFrame
			// rather than initialize again.
			mInitialized = true;
			// add the buffer back into the camera
			mCamera.addCallbackBuffer(mFrame.mData);
			// activate the "Stop" button
			findViewById(R.id.stop_button).setEnabled(true);
		}
	};

	// Callback class for the ProcessFrame command
	InSightService.InSightProcessCallback mPostProcess = new InSightService.InSightProcessCallback() {
		@Override
		public void onInSightProcessed() {
			// Once stopped, the buffer is deliberately not returned, which starves the camera and
			// halts the frame loop until initialize() adds it again.
			if (!mStopInSight) {
				Log.i(TAG, "Frame processed");
				// pass data to the canvas: preview surface >> gui surface
				mPreview.getSurface().retrieveParams(mInSightService.getInSight());
				// redraw the GUI 
				mPreview.getSurface().postInvalidate();
				
				// hand the buffer back to the camera
				mCamera.addCallbackBuffer(mFrame.mData);
			}
		}
	};

	// Camera preview callback, request to process more frames
	private Camera.PreviewCallback mFrameCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{         
			Log.d(TAG, "New frame in");			
			// convert the camera data in the frame
			mInSightService.convertFrame(mFrame, InSight.YUV420);

			if (!mStopInSight) {
				// The first frame after Start goes to initialize; all later frames go to
				// processFrame until mInitialized is cleared by stop, onStop or onPause.
				if (!mInitialized) { // initialize and run the library
					// start initialization
					mInSightService.initialize(mFrame, mPostInit);
				} else if (mInitialized) {
					// perform the processFrame() call
					mInSightService.processFrame(mFrame, mPostProcess);
				}
			}			
		}
	};

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to InSightService, cast the IBinder and get the InSightService instance
			InSightService.InSightBinder binder = (InSightService.InSightBinder) service;
			mInSightService = binder.getService();

			Log.d(TAG, "Connected to InSightService.");		

			// The service can outlive this activity, so rebinding after a resume skips
			// construction if the library already exists; the buttons then stay as onPause left
			// them.
			if (!mInSightService.isConstructed()) { // if the library is not constructed, construct it
				mInSightService.construct(mConstructedCallback, InSightDemoSplash.mDataPath, "YOUR_LICENSE_KEY");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mInSightService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The frame must exist before Preview is built, because the preview is given the same
		// frame object the callbacks convert and return.
		mFrame = new InSightService.Frame();
		mPreview = new Preview(this, mFrame);
		setContentView(R.layout.main);
		// Stop screen timeout
		mPreview.setKeepScreenOn(true);
		// Add preview to the layout
		LinearLayout cam_preview = (LinearLayout)findViewById(R.id.preview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		cam_preview.addView(mPreview, params);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Send information to google analytics upon start of the app
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Send information to google analytics upon stop of the app
		EasyTracker.getInstance(this).activityStop(this);
		// Reset the gui
		findViewById(R.id.settings_button).setEnabled(true);
		findViewById(R.id.init_button).setEnabled(true);
		findViewById(R.id.stop_button).setEnabled(false);
		findViewById(R.id.face_guide).setVisibility(View.VISIBLE);
		// stop processing until InSight is started again
		mStopInSight = true;
		mInitialized = false;		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Launch the service
		Intent mIntent = new Intent(this,InSightService.class);
		// Started as well as bound, so the service keeps running across unbind in onPause; only
		// onDestroy stops it.
		startService(mIntent);
		// Bind to service
		Intent intent = new Intent(this, InSightService.class);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		// Opens the camera chosen in the settings screen, which is a facing constant used directly
		// as a camera index; with a single camera that is index 0.
		if (Camera.getNumberOfCameras() < 2) {
			InSightDemoSettings.mCamID = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		mCamera = Camera.open(InSightDemoSettings.mCamID);
		mPreview.setCamera(mCamera);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// unbind the InSightService
		unbindService(mServiceConnection);
		// Due to the activity being paused, the camera needs also be paused
		if (mCamera != null) {
			//stop the camera if the activity pauses
			mPreview.setCamera(null);
			// Released here so other apps can use the camera while paused; the preview is detached
			// first so it does not touch a released camera.
			mCamera.release();
			mCamera = null;

		}
		// Reset the gui
		findViewById(R.id.settings_button).setEnabled(true);
		findViewById(R.id.init_button).setEnabled(true);
		findViewById(R.id.stop_button).setEnabled(false);
		findViewById(R.id.face_guide).setVisibility(View.VISIBLE);
		// stop processing until InSight is started again
		mStopInSight = true;
		// Forces a fresh initialize on the next Start, since the camera and its buffer are
		// reopened in onResume.
		mInitialized = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//stop the service
		Intent mIntent = new Intent(this,InSightService.class);
		stopService(mIntent);
		mInSightService = null;
	}

	public void openSettings(View view) {
		Log.d(TAG, "openSettings pressed");
		Intent settingsIntent = new Intent(InSightDemo.this, InSightDemoSettings.class);
		startActivity(settingsIntent);
	}

	public void stopInSight(View view) {
		// Stop InSight from being processed
		mInitialized = false;
		// Both flags are cleared so a late process callback drops the buffer and a later Start
		// begins with initialize.
		mStopInSight = true;
		// Reset the gui
		findViewById(R.id.settings_button).setEnabled(true);
		findViewById(R.id.init_button).setEnabled(true);
		findViewById(R.id.stop_button).setEnabled(false);
		findViewById(R.id.face_guide).setVisibility(View.VISIBLE);
		mPreview.getSurface().reset();
	}

	public void initialize(View view) {
		mStopInSight = false;
		// Activated when button "Start InSight" is pressed
		Log.d(TAG, "initialize pressed");
		// Show the waiting text
		((TextView)findViewById(R.id.waiting_text_string)).setText("Initializing InSight...");
		findViewById(R.id.waiting_text).setVisibility(View.VISIBLE);
		findViewById(R.id.settings_button).setEnabled(false);
		findViewById(R.id.init_button).setEnabled(false);
		// Supplies the single buffer that the callbacks keep cycling back; it must be added before
		// preview callbacks can deliver data.
		mCamera.addCallbackBuffer(mFrame.mData);
		// Set camera request processing callback
		mCamera.setPreviewCallbackWithBuffer(mFrameCallback);	
	}
}
