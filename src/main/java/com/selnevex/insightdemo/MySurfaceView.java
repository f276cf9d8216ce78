package com.selnevex.insightdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.selnevex.insight.InSight;
import com.selnevex.insight.Person;

/*
 * Transparent surfaceview which is drawn according to the incoming Person objects
 * and displays/animates related face tracking information.
 */
class MySurfaceView extends SurfaceView
{
	private Person mPerson;
	private Bitmap mStatsPanel;

	private int mCamW, mCamH;
	private int mViewW, mViewH;
	private Paint mPaint;
	private Context mContext;
	private final int KBLUE = Color.rgb(0, 116, 162);

	private float mPixelDensity = getResources().getDisplayMetrics().density;
	private int mBarXOffset = (int)(65 * mPixelDensity);
	private int mBarW = (int)(40 * mPixelDensity);
	private int mBarH = (int)(6 * mPixelDensity);
	private int mPosY_EmoNeutral = (int)(20 * mPixelDensity);
	private int mPosY_EmoHappy = (int)(33 * mPixelDensity);
	private int mPosY_EmoSurprise = (int)(46 * mPixelDensity);
	private int mPosY_EmoAnger = (int)(59 * mPixelDensity);
	private int mPosY_EmoDisgust = (int)(73 * mPixelDensity);
	private int mPosY_EmoFear = (int)(86 * mPixelDensity);
	private int mPosY_EmoSadness = (int)(99 * mPixelDensity);
	private int mPosY_AttentionTime = (int)(118 * mPixelDensity);

	
    public MySurfaceView(Context context, Camera camera)
    {
    	super(context);    	
    	mContext = context;
    	setWillNotDraw(false);
    	
    	//Load demo graphics
        mStatsPanel = BitmapFactory.decodeResource(getResources(), R.drawable.stats_bkg);
        mPaint = new Paint();	
    }
    
	/*
	 * Get InSight current person
	 */
	public void retrieveParams(InSight insight)
	{
		mPerson = insight.getCurrentPerson();
	}
    
	/*
	 * Reset visualization
	 */
	public void reset()
	{
		mPerson = null;
		// postInvalidate may be called from any thread, so reset need not run on the UI thread.
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Clearing when no person is set keeps the surface transparent over the camera preview.
		if(mPerson != null)
			drawPerson(canvas, mPerson);
		else
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);	
	}		
	
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
    	//Store view W x H
    	mViewW = w;
    	mViewH = h;
    	
    	//Store camera W x H
    	try {
	    	// The preview size is read here only, so a camera opened after the last size change
	    	// leaves mCamW and mCamH at zero unless settings supply a resolution.
	    	final Camera.Parameters parameters = Preview.mCamera.getParameters();
	    	final Camera.Size camSize = parameters.getPreviewSize();
	    	mCamW = camSize.width;
	    	mCamH = camSize.height;
    	}
    	catch (NullPointerException e) {} //camera might be null
    }    
	
	/*
	 * Main method for drawing a person onto canvas 
	 */
	private void drawPerson(Canvas canvas, Person p)
	{		
		if(Preview.mCamera != null)	
		{
			//Get person attributes by using related methods of Person instance
			p.getID();
			final float mood = p.getMood();
			p.getAge();
			p.getGender();
			float headPitch = p.getHeadPitch();
			float headYaw = p.getHeadYaw();
			final long atSpan = p.getAttentionSpan();
			final Rect faceR = p.getFaceRect();
			p.isReturningCustomer();
			p.getClothingColors();
			final float[] emotions = p.getEmotions();

			//Get recently set tracking points coordinates
			Point[] trackingPoints = p.getTrackingPoints();			
			
			//Use the camera resolution chosen in settings, if any
			if(InSightDemoSettings.mCamResolution != null)
			{
				// The resolution chosen in settings replaces the size read in onSizeChanged on
				// every frame, so mCamW and mCamH always match the active preview.
				mCamW = InSightDemoSettings.mCamResolution.width;
				mCamH = InSightDemoSettings.mCamResolution.height;
			}
			
			//Calculate scale according to camera w x h and surfaceview w x h	
			float sX = (float)mViewW/mCamW;
			// Scales are per axis, so the overlay stretches when view and camera aspect ratios
			// differ. Example: 1280x720 view over a 640x480 preview gives sX 2.0, sY 1.5.
			float sY = (float)mViewH/mCamH;
			
			//Resize face rect according to determined camera/view scale			
			faceR.set((int)(faceR.left*sX), (int)(faceR.top*sY), (int)(faceR.right*sX), (int)(faceR.bottom*sY));
			
			//Flip face rect if the front camera is set
			if(InSightDemoSettings.mCamID == Camera.CameraInfo.CAMERA_FACING_FRONT)			
			{
				// The rect was already scaled to view pixels, so mirroring across the view width
				// maps left to mViewW - right; right is taken before faceR changes. Example: view
				// 480, rect 100..200 becomes 280..380.
				int left = mViewW - faceR.left - faceR.width();
				int right = mViewW - faceR.left;
				faceR.set(left, faceR.top, right, faceR.bottom);
			}
			
			// Yaw is negated for the back camera only; the later remap inverts it again, so
			// the laser line ends up pointing the same way for both cameras.
			if(InSightDemoSettings.mCamID == Camera.CameraInfo.CAMERA_FACING_BACK)			
				headYaw *= -1f;			

			//Draw tracking points
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.GREEN);

			if(trackingPoints != null)
			{
				for (Point tp : trackingPoints) 															
				{
					// Points are in camera pixels and scaled like the face rect; with mCamW or
					// mCamH still zero the scale is infinite or NaN.
					int px = (int)(tp.x * sX);
					int py = (int)(tp.y * sY);
					if(InSightDemoSettings.mCamID == Camera.CameraInfo.CAMERA_FACING_FRONT) //flip points also for front camera
						px = mViewW - px;
					canvas.drawCircle(px, py, 2, mPaint);
				}
			}

			//Remap mood value from -1..1 to 0..1 range
			float _mood = (1 + mood) / 2.f;
			
			//Remap head yaw & pitch from -1..1 to 0..1 range (yaw inverted)
			headYaw = 1 - (1 + headYaw) / 2;
			// Maps -1..1 onto 0..1 so the value becomes a fraction of the face rect height.
			// Example: pitch 0 gives 0.5, the rect centre.
			headPitch = (1 + headPitch) / 2;

			//Draw circle around face & display statistics panel
			mPaint.setColor(KBLUE);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);
			canvas.drawCircle(faceR.centerX(), faceR.centerY(), faceR.width()/2, mPaint);

			//Place stats panel as dependant on the face rect
			final int sx = faceR.right - (int)(faceR.width() * 0.2f);
			// The panel's top-left sits 20% of the face size inside the rect's bottom-right
			// corner, so the panel follows the face.
			final int sy = faceR.bottom - (int)(faceR.height() * 0.2f);
			canvas.drawBitmap(mStatsPanel, sx, sy, null);
						
			//Draw emotion bars
			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(16);
			mPaint.setFakeBoldText(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(KBLUE);

			// Seven values are read, in the order neutral, happy, surprise, anger, disgust, fear,
			// sadness; a shorter non-empty array throws.
			if(emotions != null && emotions.length != 0)
			{
				//Draw actual bars.. Every 0f - 1f -based emotion value is simply multiplied
				//with a fixed width value for animating the mapped emotions
				int x = sx + mBarXOffset;
				int y = sy + mPosY_EmoNeutral;
				// Bar length is the emotion value times mBarW, so values in 0..1 give 0 to 40 dp.
				canvas.drawRect(x, y, x + (int)(mBarW * emotions[0]), y + mBarH, mPaint);				
							
				y = sy + mPosY_EmoHappy;
				canvas.drawRect(x, y, x + (int)(mBarW * emotions[1]), y + mBarH, mPaint);
 
				y = sy + mPosY_EmoSurprise;
				canvas.drawRect(x, y, x + (int)(mBarW * emotions[2]), y + mBarH, mPaint);

				y = sy + mPosY_EmoAnger;
				canvas.drawRect(x, y, x + (int)(mBarW * emotions[3]), y + mBarH, mPaint);			
			
				y = sy + mPosY_EmoDisgust;
				canvas.drawRect(x, y, x + (int)(mBarW * emotions[4]), y + mBarH, mPaint);			

				y = sy + mPosY_EmoFear;
				canvas.drawRect(x, y, x + (int)(mBarW * emotions[5]), y + mBarH, mPaint);			

				y = sy + mPosY_EmoSadness;
				canvas.drawRect(x, y, x + (int)(mBarW * emotions[6]), y + mBarH, mPaint);			
			}
						
			//Map remapped head pitch&yaw values to a "laser line"
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(2);
			float fcX = faceR.left + faceR.width() / 2;
			float fcY = faceR.top + faceR.height() / 2;						
			// Yaw and pitch fractions place the line end inside the face rect, so a centred head
			// draws a zero-length line.
			float destX = faceR.left + headYaw * faceR.width();			
			float destY = faceR.top + headPitch * faceR.height();
			canvas.drawLine(fcX, fcY, destX, destY, mPaint);

			//Attention time as minutes and seconds
			mPaint.setColor(Color.BLACK);
			// atSpan is in milliseconds. Example: 125000 gives 2 minutes and 5 seconds.
			long min = atSpan / 60000;
			long sec = (atSpan / 1000) % 60;
			final String timeSt = min + ":" + (sec < 10 ? "0" : "") + sec;
			canvas.drawText(timeSt, sx + mBarXOffset, sy + mPosY_AttentionTime, mPaint);
		}
	}	    
}
