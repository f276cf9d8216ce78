package com.selnevex.insightdemo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.selnevex.insight.InSightService;

import java.io.IOException;

/*
 * Camera preview surface with the transparent MySurfaceView overlay on top of it.
 */
class Preview extends FrameLayout implements SurfaceHolder.Callback
{
	/**
	 * Tag for the failure logged when the preview cannot start.
	 */
	private static final String TAG = "Preview";

	/** The camera shown, read by MySurfaceView for its preview size **/
	public static Camera mCamera;

	private InSightService.Frame mFrame;
	private SurfaceHolder mHolder;
	private boolean mSurfaceCreated = false;
	private MySurfaceView mSurface;

	/**
	 * Frame's size and buffer stay unset until setCamera gives them a camera's preview size.
	 */
	public Preview(Context context, InSightService.Frame frame)
	{
		super(context);
		mFrame = frame;

		SurfaceView cameraView = new SurfaceView(context);
		mHolder = cameraView.getHolder();
		mHolder.addCallback(this);
		addView(cameraView);

		// The overlay is transparent and sits above the camera surface
		mSurface = new MySurfaceView(context, mCamera);
		// Keeps the overlay drawing over the camera picture, as the camera view is added first and
		// sits underneath.
		mSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
		mSurface.setZOrderMediaOverlay(true);
		addView(mSurface);
	}

	public MySurfaceView getSurface()
	{
		return mSurface;
	}

	/*
	 * Show the given camera, or stop the preview for null
	 */
	public void setCamera(Camera camera)
	{
		// Null only stops the preview; the camera is not released here, so whoever opened it keeps
		// that duty.
		if (camera == null) {
			if (mCamera != null)
				mCamera.stopPreview();
			mCamera = null;
			return;
		}
		mCamera = camera;

		//Use the camera resolution chosen in settings, if any
		if (InSightDemoSettings.mCamResolution != null) {
			// The chosen size is applied before the buffer is sized, so the buffer matches the
			// frames the camera sends.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(InSightDemoSettings.mCamResolution.width, InSightDemoSettings.mCamResolution.height);
			camera.setParameters(parameters);
		}

		// One NV21 buffer of the preview size, cycled between the camera and InSight
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Sizes come from the camera's parameters read back after the change, not from the
		// settings. NV21 holds a full luminance plane plus interleaved chroma at quarter
		// resolution, 1.5 bytes per pixel: 640x480 gives 460800 bytes.
		mFrame.mWidth = size.width;
		mFrame.mHeight = size.height;
		mFrame.mData = new byte[size.width * size.height * 3 / 2];

		// Before the surface exists, surfaceCreated starts the preview instead.
		if (mSurfaceCreated)
			startPreview();
	}

	private void startPreview()
	{
		try {
			// The display must be attached before startPreview, or no picture is shown.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			// A failure is only logged; the preview stays off until the next setCamera or
			// surfaceCreated.
			Log.e(TAG, "Camera preview failed: " + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mSurfaceCreated = true;
		if (mCamera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Cleared first so a later setCamera does not start a preview on a destroyed surface.
		mSurfaceCreated = false;
		if (mCamera != null)
			mCamera.stopPreview();
	}
}
