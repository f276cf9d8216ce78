/*
 * Drives InSightService the way a bound client would: the service is created and bound through
 * Robolectric, setup runs construct, and each test feeds synthetic NV21 frames that convertFrame
 * turns into RGB before initialize or processFrame. The service's work runs off the main thread,
 * so each step is followed by waitFor, which idles the main looper until the shared counter
 * reaches the expected value. The counter counts completion callbacks; callbacks that add 100
 * belong to calls that should be dropped while an earlier one is still running.
 */
package com.selnevex.insight;

import static com.selnevex.insight.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class InSightServiceTest {
	private InSightService mService;
	private final AtomicInteger mCalls = new AtomicInteger();

	@Before
	public void construct() throws InterruptedException {
		mService = ((InSightService.InSightBinder)Robolectric.buildService(InSightService.class).create().get()
				.onBind(new Intent())).getService();
		// The construct callback increments the counter, so waiting for a count of 1 waits for
		// construction, and the key given is not accepted, as the check below shows.
		mService.construct(mCalls::incrementAndGet, "/data/insight", "KEY");
		waitFor(() -> mCalls.get() == 1);
		assertTrue(mService.isConstructed());
		assertFalse(mService.getInSight().isAuthenticated());
	}

	private InSightService.Frame frame(Rect bright) {
		InSightService.Frame frame = new InSightService.Frame();
		frame.mWidth = 64;
		frame.mHeight = 48;
		frame.mData = new byte[64 * 48 * 3 / 2];
		TestHost.nv21(frame.mData, 64, 48, bright);
		// convertFrame fills frame.mRGB from the NV21 data, three bytes per pixel: 64 * 48 * 3 =
		// 9216 bytes here.
		mService.convertFrame(frame, InSight.YUV420);
		return frame;
	}

	@Test
	public void initializesAndProcessesFramesDroppingCallsWhileBusy() throws InterruptedException {
		InSightService.Frame frame = frame(new Rect(20, 10, 40, 30));
		assertEquals(64 * 48 * 3, frame.mRGB.length);
		mService.initialize(frame, mCalls::incrementAndGet);
		// Issued while the first initialize is still running, so it must be dropped: if it ran it
		// would add 100 and the count could never equal exactly 2.
		mService.initialize(frame, () -> mCalls.addAndGet(100));
		waitFor(() -> mCalls.get() == 2);
		assertTrue(mService.getInSight().isInit());
		mService.processFrame(frame, mCalls::incrementAndGet);
		mService.processFrame(frame, () -> mCalls.addAndGet(100));
		waitFor(() -> mCalls.get() == 3);
		assertEquals(new Rect(20, 10, 40, 30), mService.getInSight().getCurrentPerson().getFaceRect());
		// The sleep and idle give any dropped call time to report late; the count staying at 3
		// shows that neither +100 callback ran.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, mCalls.get());
	}

	@Test
	public void initializeWithoutAFaceStillCallsBackAndDestroyClosesOnce() throws InterruptedException {
		// With no bright rectangle there is no face, yet initialize still calls back (count 2)
		// while leaving InSight uninitialised.
		mService.initialize(frame(null), mCalls::incrementAndGet);
		waitFor(() -> mCalls.get() == 2);
		assertFalse(mService.getInSight().isInit());
		InSight insight = mService.getInSight();
		mService.onDestroy();
		// Closing the instance again after onDestroy is expected not to fail.
		insight.close();
	}
}
