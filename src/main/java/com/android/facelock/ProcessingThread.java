package com.android.facelock;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

/**
 * This class handles all of the image processing for the FaceLock service.
 *
 */
public final class ProcessingThread extends HandlerThread implements Handler.Callback {

    /**
     * Static, so comparisons in every instance run one at a time.
     */
    private static final Object mLock = new Object();  // Synchronization
    private Handler mHandler;
    private FaceLockGallery mGallery = null;  // Gallery to hold the reference image
    private int mRotation = 0;
    private final Handler mServiceHandler;
    private FaceLockEventLog mEventLog;
    private long mOnCreateStartTimeMillis;
    private FrameResult mFrameResult;

    ProcessingThread(String name, Handler serviceHandler, FaceLockEventLog eventLog,
                     long onCreateStartTimeMillis) {
        super(name);
        mServiceHandler = serviceHandler;
        mEventLog = eventLog;
        mOnCreateStartTimeMillis = onCreateStartTimeMillis;
        mFrameResult = new FrameResult();
    }

    /**
     * Wait for thread to be setup.  The thread will be ready when the func
     * returns
     */
    public synchronized void waitUntilReady() {
        // The run() method for this thread is implicit, so we use a lock
        // to determine when the thread is ready
        mHandler = new Handler(getLooper(), this);
    }

    /**
     * Message 0 carries the frame bytes in obj, the width in arg1 and the height in arg2. Other
     * messages are left unhandled.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case 0: // detect and compare faces
                compareImage((byte[]) msg.obj, msg.arg1, msg.arg2);
                return true;
        }
        return false;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    /**
     * Set the gallery to be used for the facial comparison
     *
     * @param gallery
     */
    public void setGallery(FaceLockGallery gallery) {
        mGallery = gallery;
    }

    /**
     * Run facial comparision against the current gallery and send the result
     * to the service handler
     *
     * @param data
     * @param width
     * @param height
     */
    private void compareImage(byte[] data, int width, int height) {
        DetectAndCompareResult result = new DetectAndCompareResult();

        long before = SystemClock.elapsedRealtime();
        synchronized (mLock) {
            try {
                Bitmap image = FaceLockUtil.convertAndRotate(data, width, height, mRotation);
                result = FaceLockUtil.detectAndCompareFaces(mGallery, image);
            } catch (IllegalArgumentException e) {
                Log.e("FULProcessingThread", "convertAndRotate failed: " + e.getMessage());
                // A failed conversion becomes state 4, which the switch below reports to the
                // service as MSG_UNLOCK_STATE_ERROR.
                result.state = 4;
            }
        }
        long after = SystemClock.elapsedRealtime();
        Log.d("FULProcessingThread", "comparison time (ms): " + (after - before));

        before = SystemClock.elapsedRealtime();
        // Computed from the raw bytes, so it is set even when conversion failed.
        result.averagePixelIntensity = FaceLockUtil.getAveragePixelIntensity(data,
                width, height, 10000);
        Log.d("FULProcessingThread", "Unlock state: " + FaceLockUtil.sUnlockStateString[result.state]);

        mEventLog.updateFaceData(result);

        // One FrameResult object is reused and sent for every frame. The receiver must read it
        // before the next frame overwrites it.
        mFrameResult.faceStatus = 0;
        // States without a match keep -100 as their score. Only state 0 sends MSG_ALLOW_ACCESS.
        mFrameResult.recognitionScore = -100.0F;
        switch (result.state) {
            case 0:
                mFrameResult.faceStatus = 2;
                mFrameResult.recognitionScore = result.maxRecognitionConfidence;
                sendFrameResultMessage(TrustedFaceService.MSG_ALLOW_ACCESS, mFrameResult);
                break;
            case 1:
                mFrameResult.faceStatus = 2;
                mFrameResult.recognitionScore = result.maxRecognitionConfidence;
                sendFrameResultMessage(TrustedFaceService.MSG_NEED_FRAME, mFrameResult);
                break;
            case 2:
                sendFrameResultMessage(TrustedFaceService.MSG_NEED_FRAME, mFrameResult);
                break;
            case 3:
                mFrameResult.faceStatus = 1;
                sendFrameResultMessage(TrustedFaceService.MSG_NEED_FRAME, mFrameResult);
                break;
            case 4:
                mServiceHandler.sendEmptyMessage(TrustedFaceService.MSG_UNLOCK_STATE_ERROR);
                break;
            default:
                Log.w("FULProcessingThread", "Invalid return value");
                mServiceHandler.sendEmptyMessage(TrustedFaceService.MSG_UNLOCK_STATE_ERROR);
                break;
        }
    }

    public Handler getHandler() {
        return mHandler;
    }


    /**
     * Send the final result to the FaceLock service
     *
     * @param messageID The message id to send
     * @param frameResult FrameResult result to send
     */
    private void sendFrameResultMessage(int messageID, FrameResult frameResult) {
        // The frame result travels in the message's obj field.
        Message msg = mServiceHandler.obtainMessage(messageID, frameResult);
        mServiceHandler.sendMessage(msg);
    }

    class FrameResult {
        public int faceStatus;
        public float recognitionScore;
    }
}
