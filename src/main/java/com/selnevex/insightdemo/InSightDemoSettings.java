package com.selnevex.insightdemo;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Static fields carry the chosen camera and resolution to the main screen, which reads them
 * directly.
 */
public class InSightDemoSettings extends Activity {
	public static Camera.Size mCamResolution = null;
	/**
	 * Used both as a facing constant and as an index into the per-camera resolution lists and
	 * Camera.open.
	 */
	public static int mCamID = Camera.CameraInfo.CAMERA_FACING_FRONT;

	private Spinner mSpinner;
	private ToggleButton mButton;
	private TextView mText;
	private List<Camera.Size>[] mCamResolutions = null;
	private int mNumCameras = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		mSpinner = (Spinner)findViewById(R.id.camera_resolutions);
		mButton = (ToggleButton)findViewById(R.id.front_camera);
		// Get a list of the supported resolutions of each camera
		getCamerasResolutions();
		// Camera resolution drop down menu
		populateCameraResolutions(mCamID);
		
		// Front camera toggle button
		mButton.setChecked(mCamID == Camera.CameraInfo.CAMERA_FACING_FRONT);
		
		// if there is only one camera disable the front camera button
		if (mNumCameras <= 1) {
			mButton.setEnabled(false);
		}
		mSpinner.setOnItemSelectedListener(mResolutionSelected);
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
	}

	private void getCamerasResolutions() {
		
		if (mCamResolutions == null) {
			mNumCameras = Camera.getNumberOfCameras();
			// Only two slots are kept, so at most the first two cameras are probed.
			mNumCameras = (mNumCameras>2)?2:mNumCameras;
			// With a single camera only index 0 exists, so the front default falls back to it.
			if (mNumCameras < 2) {
				mCamID = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
			// Always two entries; with a single camera the second stays null and must not be
			// indexed.
			mCamResolutions = new List[2];
			for (int i=0; i< mNumCameras; i++) {
				// Each camera is opened only long enough to read its preview sizes; this fails if
				// another activity still holds it.
				Camera camera = Camera.open(i);
				mCamResolutions[i] = camera.getParameters().getSupportedPreviewSizes(); 
				camera.release();
			}
		}
		
	}

	private void populateCameraResolutions(int camID) {

		// Populate camera resolutions in the spinner
		List<String> strSizes = new ArrayList<String>();
		// Assumes mCamResolutions[camID] was filled; with fewer cameras than camID plus one this
		// entry is null.
		for (Camera.Size tmpSize : mCamResolutions[camID]) {
			strSizes.add(String.valueOf(tmpSize.width) + "x" + String.valueOf(tmpSize.height));
		}

		// This class provides the individual views for the drop list
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strSizes);
		myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(myAdapter);
		
	}

	AdapterView.OnItemSelectedListener mResolutionSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			// The spinner position matches the list index because the adapter was built from the
			// same list in the same order.
			InSightDemoSettings.mCamResolution = mCamResolutions[mCamID].get(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView) {

		}
	};
	
	public void switchCamera(View view){
		boolean front = ((ToggleButton)view).isChecked();
		
		// Front is only honoured when a second camera exists; otherwise the back camera is forced
		// regardless of the toggle.
		if(front && mNumCameras > 1) {
			mCamID = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		else {
			// Otherwise use the back camera
			mCamID = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		
		populateCameraResolutions(mCamID);
	}

}
