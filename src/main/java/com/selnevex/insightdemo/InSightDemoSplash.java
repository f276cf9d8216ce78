package com.selnevex.insightdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InSightDemoSplash extends Activity {
	private ProgressBar mProgress;
	private final int SPLASH_DISPLAY_LENGHT = 2 * 1000; // set 2 seconds

	private final static String TAG = "InSightDemoSplash";
	public static String mDataPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mProgress = (ProgressBar)findViewById(R.id.progress);

		// no WiFi detected
		if (!InSightDemoSplash.hasWifi(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No WiFi detected!")
			.setCancelable(false)
			.setPositiveButton("Exit Demo", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			Dialog alert = builder.create();
			alert.show();
		}
		// Start loading the models
		else {
			InSightLoaderTask task = new InSightLoaderTask();
			task.execute();		
		}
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

	public static boolean hasWifi(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected())
		{
			// A connection counts as WiFi here only when connected and not roaming; the network
			// type itself is not checked.
			return !info.isRoaming(); // doesn't apply on the roaming networks
		}
		else
		{
			return false;
		}
	}


	class InSightLoaderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			// Splash screen pause time
			try {
				// Fixed two second pause before copying, so the splash is shown even when every
				// file already exists.
				Thread.sleep(SPLASH_DISPLAY_LENGHT);
			} catch (Exception e) {
			}

			// The list of all needed model/calibration files followed by the list of their respective names
			/**Note: all these files are needed to be in raw sub-folder*/
			int[]      resIdArray = 
				{R.raw.cs12, // "cs12.c"
						R.raw.cs11, // "cs11.c"
						R.raw.cs7, // "cs7.c"
						R.raw.cs10, // "cs10.p"
						R.raw.cs9, // "cs9.p"
						R.raw.cs2, // "cs2.c"
						R.raw.cs4, // "cs4.c"
						R.raw.cs5, // "cs5.p"
						R.raw.emn0, // "emn0.s"
						R.raw.ftr0, //"ftr0.s"
						R.raw.haarcascade_frontalface_default, // "haarcascade_frontalface_default"
						R.raw.haarcascade_frontalface_alt, // "haarcascade_frontalface_alt"
						R.raw.bv_ricardo,
						R.raw.mouth_up_mid_v_new, // "DFM/mouth_up_mid_v_new.dfm"
						R.raw.mouth_low_mid_v_new, // "DFM/mouth_low_mid_v_new.dfm"
						R.raw.mouth_left_h, // "DFM/mouth_left_h.dfm"
						R.raw.mouth_left_v, // "DFM/mouth_left_v.dfm" 
						R.raw.mouth_right_h, // "DFM/mouth_right_h.dfm",
						R.raw.mouth_right_v, // "DFM/mouth_right_v.dfm",
						R.raw.n_g_r_brow, // "DFM/n_g_r_brow.dfm",
						R.raw.n_g_l_brow, // "DFM/n_g_l_brow.dfm"
						R.raw.n_g_r_cheek, // "DFM/n_g_r_cheek.dfm"
						R.raw.n_g_l_cheek, // "DFM/n_g_l_cheek.dfm"
						R.raw.reset, // "DFM/reset.dfm",
						R.raw.default_markers, // "mesh/default_markers.bmark",
						R.raw.generic}; // "mesh/generic.mesh"

			// Must stay the same length and order as resIdArray: entry j is written from resource
			// j, so a missing or swapped name copies data under the wrong path.
			String[] fileNameArray = 
				{"cs12.c", // R.raw.cs12,
						"cs11.c", // R.raw.cs11,
						"cs7.c", // R.raw.cs7,
						"cs10.p", // R.raw.cs10
						"cs9.p", // R.raw.cs9
						"cs2.c", // R.raw.cs2,
						"cs4.c",
						"cs5.p",
						"emn0.s", // R.raw.emn0,
						"ftr0.s", // R.raw.ftr0,
						"haar/haarcascade_frontalface_default.xml", // R.raw.haarcascade_frontalface_default,
						"haar/haarcascade_frontalface_alt.xml", // R.raw.haarcascade_frontalface_alt,
						"DFM/bv_ricardo.list",
						"DFM/mouth_up_mid_v_new.dfm", //R.raw.mouth_up_mid_v_new,
						"DFM/mouth_low_mid_v_new.dfm", // R.raw.mouth_low_mid_v_new,
						"DFM/mouth_left_h.dfm", // R.raw.mouth_left_h,
						"DFM/mouth_left_v.dfm", // R.raw.mouth_left_v,
						"DFM/mouth_right_h.dfm", // R.raw.mouth_right_h,
						"DFM/mouth_right_v.dfm", // R.raw.mouth_right_v,
						"DFM/n_g_r_brow.dfm", // R.raw.n_g_r_brow,
						"DFM/n_g_l_brow.dfm", // R.raw.n_g_l_brow,
						"DFM/n_g_r_cheek.dfm", // R.raw.n_g_r_cheek,
						"DFM/n_g_l_cheek.dfm", // R.raw.n_g_l_cheek,
						"DFM/reset.dfm", // R.raw.reset,
						"mesh/default_markers.bmark", // R.raw.default_markers
						"mesh/generic.mesh"}; // R.raw.generic

			// update progress bar
			mProgress.setMax(resIdArray.length);

			// obtain the working directory
			File outputDir = getDir("data", Context.MODE_PRIVATE);
			// the subfolders named in fileNameArray
			File dfmDir = new File (outputDir + "/DFM");
			File haarCascadeDir = new File (outputDir + "/haar");
			File meshDir = new File (outputDir + "/mesh");

			// make directory if the path does not exist
			if(!haarCascadeDir.exists())
			{
				haarCascadeDir.mkdirs();
			}
			if (!meshDir.exists()) {
				meshDir.mkdirs();
			}
			if (!dfmDir.exists()) {
				dfmDir.mkdirs();
			}
			// Published before the copy finishes; the main screen passes this path to construct,
			// and it only runs after onPostExecute.
			mDataPath = outputDir.getAbsolutePath();

			for (int j=0; j<resIdArray.length; j++) {
				try {
					// Called once per file, skipped or copied, so the bar reaches its max of
					// resIdArray.length.
					publishProgress();
					// create new filestream from raw resources and output streams to output folder
					InputStream is = getResources().openRawResource(resIdArray[j]);
					File file = new File(outputDir, fileNameArray[j]);
					// check for duplicate files
					if (!file.exists()) {
						FileOutputStream os = new FileOutputStream(file);
						// transfer bytes from the inputfile to the outputfile
						byte[] buffer = new byte[4096];
						int bytesRead;
						while ((bytesRead = is.read(buffer)) != -1)
						{
							os.write(buffer, 0, bytesRead);
						}
						// close the streams
						is.close();
						os.close();
						Log.i(TAG, "Loading " + fileNameArray[j] + " to " + outputDir.getAbsolutePath());
					} else {
						is.close();
						try {
							// Short pause for already present files so the progress bar still
							// visibly advances.
							Thread.sleep(50);
						} catch (Exception e) {
						}
					}
				} catch (IOException e)
				{
					e.printStackTrace();
					// A failed file is logged and its partial copy removed, so the next launch
					// copies it again; the demo still launches, and the library may then fail on
					// the missing file.
					new File(outputDir, fileNameArray[j]).delete();
					Log.e(TAG, "Failed to load " + fileNameArray[j] + ". Exception thrown: " + e);
				}
			}			
			Log.i(TAG, "mDataPath " + mDataPath);
			// run the demo
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... params)
		{
			mProgress.incrementProgressBy(1);
		}

		@Override
		protected void onPostExecute (Void nothing)
		{
			Log.i(TAG, "Models succesfully loaded! Launching demo...");
			// Launched only after every file has been attempted, so the data path is set and the
			// copies are in place.
			Intent mainIntent = new Intent(InSightDemoSplash.this, InSightDemo.class);
			InSightDemoSplash.this.startActivity(mainIntent);
			InSightDemoSplash.this.finish();
		}
	}
}
