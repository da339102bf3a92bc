package com.android.facelock;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.clearcut.ClearcutLogger;

import java.io.IOException;

public class TrustedFaceService extends Service implements Camera.ErrorCallback, Camera.PreviewCallback,
        Handler.Callback {

    static final int MSG_NEED_FRAME = 0;
    static final int MSG_ALLOW_ACCESS = 1;
    static final int MSG_UNLOCK_STATE_ERROR = 2;
    private static final int MSG_BLACK_SCREEN_TIMEOUT = 3;
    private static final int MSG_DETECTION_TIMEOUT = 4;
    private static final int MSG_RECOGNITION_TIMEOUT = 5;
    private static final int MSG_WATCHDOG_TIMEOUT = 6;
    private static final int MSG_INITIALIZE_ERROR = 7;
    private static final int MSG_SEND_CLOSE = 8;

    /**
     * Indexed by the MSG_ constants, so the order must match their values 0 to 8.
     */
    private static final String[] sMessageStrings = {"MSG_NEED_FRAME", "MSG_ALLOW_ACCESS", "MSG_UNLOCK_STATE_ERROR",
        "MSG_BLACK_SCREEN_TIMEOUT", "MSG_DETECTION_TIMEOUT", "MSG_RECOGNITION_TIMEOUT", "MSG_WATCHDOG_TIMEOUT",
        "MSG_INITIALIZE_ERROR", "MSG_SEND_CLOSE"};

    private static final String TAG = "FULTrustedFaceService";

    private static final Object sInitializeLock = new Object();

    // Lock object for mNeedFrame and other state
    private static final Object mLock = new Object();

    private ProcessingThread mThread;
    private Preview mPreview;
    private WindowManager mWindowManager;

    // These variables contain values related to face detection timeouts. The defaults can be
    // overridden via SystemProperties and secure settings.
    private int mBlackFrameTimeoutMillis = 1500;
    private int mDetectionTimeoutMillis = 2000;
    private int mRecognitionTimeoutMillis = 4000;
    private int mEstimatedMaxProcessingTimeMillis = 3000;
    // WatchdogTimeoutMillis is derived form mRecognitionTimeoutMillis
    // and mEstimatedMaxProcessingTimeMillis.
    private int mWatchdogTimeoutMillis;

    private int mFrontFacingCameraId;
    private Camera mCamera;
    private Handler mHandler;
    private FaceLockEventLog mEventLog;
    private FaceLockGallery mGallery = new FaceLockGallery();
    private ClearcutLogger mLogger;

    // mInitializationFailed is set to true if initializing resources that must be available
    // to even start the service failed.
    private volatile boolean mInitializationFailed;

    // mReadyToProcess is set to true to indicate that initialization is complete and we're
    // ready to process frames. Until this is set to true, no frames are sent to mThread.
    private volatile boolean mReadyToProcess;

    // mReceivedFirstFrame, mReachedNonBlackFrame, mNeedFrame, mFoundFace and mDone track the state
    // of whether the service has received the first video frame, the first non-black frame,
    // is ready to receive frames or is done processing.

    // mReceivedFirstFrame is set to true when we receive the first frame
    private boolean mReceivedFirstFrame;

    // mReachedNonBlackFrame is set to true when we receive the first non-black frame
    private boolean mReachedNonBlackFrame;

    // mReachedReadyToProcess is set to true (once) when we are ready to process frames
    private boolean mReachedReadyToProcess;

    private boolean mNeedFrame;
    private volatile boolean mFoundFace;

    // mDone is set to true when we have unlocked the screen or failed.
    private boolean mDone;

    // Used for logging.
    private long mOnCreateStartTimeMillis;
    private long mOnBindStartTimeMillis;
    private long mCameraOpenStartTimeMillis;
    private long mFirstFrameTimeMillis;
    private long mFirstNonBlackFrameTimeMillis;

    // Track whether or not we are closing down
    private boolean mClosingDown;
    private Object mClosingDownLock;

    // Callbacks registered by clients. Can be accessed by
    // the handler thread and binder thread (binder callbacks)
    final RemoteCallbackList<ITrustedFaceCallback> mCallbacks = new
            RemoteCallbackList<ITrustedFaceCallback>();

    private final ITrustedFaceInterface.Stub binder = new ITrustedFaceInterface.Stub() {
        @Override
        public void start() {
            // Each call lets the service send one more frame for processing.
            synchronized (mLock) {
                // Allow the service to capture at most one frame per client call.
                mNeedFrame = true;
            }
        }

        @Override
        public void registerCallback(ITrustedFaceCallback callback) {
            // A null callback is ignored rather than registered.
            if (callback != null) mCallbacks.register(callback);
        }

        @Override
        public void unregisterCallback(ITrustedFaceCallback callback) {
            if (callback != null) mCallbacks.unregister(callback);
        }
    };

    @Override
    public void onError(int error, Camera camera) {
        Log.w(TAG, "Closing down due to camera error: " + error);
        switch (error) {
        case Camera.CAMERA_ERROR_SERVER_DIED:
            mEventLog.setStatus(14);
            break;
        case Camera.CAMERA_ERROR_UNKNOWN:
            mEventLog.setStatus(15);
            break;
        case Camera.CAMERA_ERROR_EVICTED:
            mEventLog.setStatus(13);
            break;
        default:
            mEventLog.setStatus(16);
        }

        closeDown();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Store the onCreate() start time for logging.
        mOnCreateStartTimeMillis = SystemClock.elapsedRealtime();

        // Resets all per-session state. Each bind after an unbind starts from a new onCreate().
        mReadyToProcess = false;
        mInitializationFailed = false;
        mReceivedFirstFrame = false;
        mReachedNonBlackFrame = false;
        mNeedFrame = false;
        mFoundFace = false;
        mDone = false;

        // Intialize object to track closing down
        mClosingDown = false;
        mClosingDownLock = new Object();

        // Initialize logging.
        mLogger = new ClearcutLogger(this, "TRUSTED_FACE", null, null);

        updateSettings();

        mHandler = new Handler(this);
        mEventLog = new FaceLockEventLog(mOnCreateStartTimeMillis);
        mThread = new ProcessingThread("ProcessingThread", mHandler, mEventLog, mOnCreateStartTimeMillis);
        mThread.start();

        // Initialize some resources for Preview early on to reduce latency.
        // These include the WindowManager and our Preview object.
        mWindowManager = (WindowManager) getSystemService(
                Context.WINDOW_SERVICE);
        mPreview = new Preview(this);
        mPreview.setWindowManager(mWindowManager);

        // Disable preview display. This service is to unlock the device, so we don't want to
        // show any UI that might give the user the impression that we're taking a picture. In
        // addition, we don't need to see the camera view ourselves.
        mPreview.disablePreview();

        // Initializing frontFacingCameraId is much faster than what we need to do to initialize
        // face processing, so it's okay to call in the main thread.
        mFrontFacingCameraId = getFrontFacingCameraId();

        // Initializing face processing is potentially slow, so start
        // that in a background thread.
        initializeFaceProcessing();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Store the time we entered onBind() for logging.
        mOnBindStartTimeMillis = SystemClock.elapsedRealtime();

        // mInitializationFailed may already be set by onCreate(), for example when no front-facing
        // camera was found and the id is -1. It is tested before Camera.open() uses that id.
        // Failures from the background initialization can still arrive after this check.
        if (mInitializationFailed) {
            Log.e(TAG, "Initialization failed");
            // The binder is returned on every path, including failures, so clients always get an
            // interface to register callbacks on.
            return binder;
        }

        // Without the camera permission, opening the camera would fail with a security
        // exception, so check it first.
        if (this.checkSelfPermission(Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Camera permission is not granted");
            mEventLog.setStatus(6);
            reportInitializationError();
            return binder;
        }

        // Broadcast a message indicating we've started trusted face.
        FaceLockUtil.broadcastState(this, "com.android.systemui",
                "FACE_UNLOCK_STARTED");

        mReceivedFirstFrame = false;
        mCameraOpenStartTimeMillis = SystemClock.elapsedRealtime();
        try {
            mCamera = Camera.open(mFrontFacingCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception in Camera.open()", e);
            mEventLog.setStatus(6);
            reportInitializationError();
            return binder;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(mFrontFacingCameraId, info);
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception in Camera.getCameraInfo()", e);
            mEventLog.setStatus(6);
            reportInitializationError();
            return binder;
        }

        // Set the camera value so we can do things like get parameters and start the preview.
        mCamera.setErrorCallback(this);
        if (!mPreview.setCamera(mCamera)) {
            Log.e(TAG, "Could not set camera");
        }
        mPreview.setCameraInfo(info);

        if (!mPreview.setPreviewCallback(this)) {
            Log.e(TAG, "Could not set preview callback");
            mEventLog.setStatus(6);
            reportInitializationError();
            return binder;
        }
        mPreview.start();

        // Blocks the binding call until the processing thread reports it is ready to accept
        // frames.
        mThread.waitUntilReady();

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding always ends the session; a later bind creates fresh state only through a new
        // onCreate().
        closeDown();
        // Don't allow onRebind to be called since we may not have everything set up properly
        // next time we bind in.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every terminal message sets mDone only once, under mLock. Only the first of them posts
        // MSG_SEND_CLOSE, and only the first status it records is kept.
        switch (msg.what) {
            case MSG_NEED_FRAME:
                synchronized (mLock) {
                    ProcessingThread.FrameResult result = (ProcessingThread.FrameResult) msg.obj;
                    mNeedFrame = true;
                    // Any nonzero faceStatus counts as a found face and disables the detection
                    // timeout. Status 2 also reports a non-matching frame with its score to
                    // clients.
                    if (result.faceStatus != 0) {
                        mFoundFace = true;
                    }
                    if (result.faceStatus == 2) {
                        sendFrameProcessedCallback(false, result.recognitionScore);
                    }
                }
                break;
            case MSG_ALLOW_ACCESS:
                synchronized (mLock) {
                    if (!mDone) {
                        mDone = true;
                        mEventLog.setStatus(8);
                        ProcessingThread.FrameResult result = (ProcessingThread.FrameResult) msg.obj;
                        // The success callback goes out first. processingComplete follows when
                        // MSG_SEND_CLOSE is handled.
                        sendFrameProcessedCallback(true, result.recognitionScore);
                        mHandler.sendEmptyMessage(MSG_SEND_CLOSE);
                    }
                }
                break;
            case MSG_UNLOCK_STATE_ERROR:
                Log.e(TAG, "Unlock state error");
                synchronized (mLock) {
                    if (!mDone) {
                        mDone = true;
                        mEventLog.setStatus(7);
                        mHandler.sendEmptyMessage(MSG_SEND_CLOSE);
                    }
                }
                break;
            case MSG_INITIALIZE_ERROR:
                Log.e(TAG, "Initialization error");
                synchronized (mLock) {
                    if (!mDone) {
                        mDone = true;
                        mHandler.sendEmptyMessage(MSG_SEND_CLOSE);
                    }
                }
                break;
            case MSG_BLACK_SCREEN_TIMEOUT:
            case MSG_DETECTION_TIMEOUT:
            case MSG_RECOGNITION_TIMEOUT:
            case MSG_WATCHDOG_TIMEOUT:
                synchronized (mLock) {
                    if (!mDone) {
                        mDone = true;
                        mHandler.sendEmptyMessage(MSG_SEND_CLOSE);
                    }
                }
                break;
            // processingComplete is sent before closeDown(). closeDown() then removes every
            // message still queued, so nothing posted after this point is handled.
            case MSG_SEND_CLOSE:
                sendProcessingCompleteCallback();
                closeDown();
                break;
            default:
                Log.e(TAG, "Invalid message");
                // An unknown message still ends the session. Returning false tells the Handler the
                // message was not handled.
                mHandler.sendEmptyMessage(MSG_SEND_CLOSE);
                return false;
        }
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        synchronized (mLock) {
            if (mDone) {
                return;
            }
        }

        Camera.Size previewSize = mPreview.getPreviewSize();

        // Frames keep arriving before initialization finishes. The camera timing and image size
        // are therefore recorded from the very first frame, whatever its content.
        if (!mReceivedFirstFrame) {
            mReceivedFirstFrame = true;
            mFirstFrameTimeMillis = SystemClock.elapsedRealtime();

            long cameraStartupTimeMillis = mFirstFrameTimeMillis - mCameraOpenStartTimeMillis;
            mEventLog.setCameraStartupTimeMillis(cameraStartupTimeMillis);
            mEventLog.setImageWidth(previewSize.width);
            mEventLog.setImageHeight(previewSize.height);
        }

        // The black screen test runs only until the first non-black frame. After that, frames are
        // never tested again.
        if (!mReachedNonBlackFrame) {

            boolean isBlackScreen = FaceLockUtil.isBlackScreen(data, previewSize.width,
                    previewSize.height);

            // Black frames return before every other check. The detection, recognition and
            // watchdog timers only start at the first non-black frame, and until then only the
            // black frame timeout applies.
            if (isBlackScreen) {
                mEventLog.incrementNumBlackFrames();
                // Check for black screen timeout
                long msSinceFirstFrame = SystemClock.elapsedRealtime() - mFirstFrameTimeMillis;
                checkForBlackFrameTimeout(msSinceFirstFrame);
                // Still showing black screen; don't do any work.
                return;
            } else {
                mReachedNonBlackFrame = true;
                mFirstNonBlackFrameTimeMillis = SystemClock.elapsedRealtime();
                Log.d(TAG, "Before camera open to first non-black frame elapsed time (ms): " +
                        (mFirstNonBlackFrameTimeMillis - mCameraOpenStartTimeMillis));

                // Make thread high priority now that we're actually decoding frames
                Process.setThreadPriority(mThread.getThreadId(),
                        Process.THREAD_PRIORITY_FOREGROUND);
            }
        }

        long msSinceFirstNonBlackFrame =
            SystemClock.elapsedRealtime() - mFirstNonBlackFrameTimeMillis;

        // This check runs before the mReadyToProcess test, so a slow background initialization
        // still ends the session once the watchdog time has passed.
        if (checkForWatchdogTimeout(msSinceFirstNonBlackFrame)) {
            return;
        }

        if (!mReadyToProcess) {
            return;
        }

        // Time to ready is logged once, measured from onCreate() to the first frame that finds
        // processing ready.
        if (!mReachedReadyToProcess) {
            mReachedReadyToProcess = true;
            mEventLog.setTimeToReadyMillis(SystemClock.elapsedRealtime() - mOnCreateStartTimeMillis);
        }

        synchronized(mLock) {
            // mThread shouldn't really ever be null here, but check just to be safe.
            // It is set to null once interruptThread() has quit it during closeDown().
            if (mNeedFrame && mThread != null) {

                msSinceFirstNonBlackFrame =
                    SystemClock.elapsedRealtime() - mFirstNonBlackFrameTimeMillis;
                // Detection is checked before recognition, so a session that never finds a face
                // ends with status 10, not 11.
                if (checkForDetectionTimeout(msSinceFirstNonBlackFrame)) {
                    return;
                }
                if (checkForRecognitionTimeout(msSinceFirstNonBlackFrame)) {
                    return;
                }
                if (checkForWatchdogTimeout(msSinceFirstNonBlackFrame)) {
                    return;
                }

                mEventLog.incrementNumFramesProcessed();
                mNeedFrame = false;
                mThread.setRotation(mPreview.getPreviewRotation());

                // The processing thread gets its own copy. It never reads the array passed to this
                // callback after the callback returns.
                byte[] savedData = new byte[data.length];
                System.arraycopy(data, 0, savedData, 0, data.length);

                // The message carries width in arg1, height in arg2 and the copied frame in obj.
                Message msg = mThread.getHandler().obtainMessage(0,
                        previewSize.width, previewSize.height, savedData);
                msg.sendToTarget();
            }
        }
    }

    private boolean isReenrollNotificationActive() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();

        for (StatusBarNotification notification : notifications) {
            // Id 1 is the id notifyReenroll() posts with.
            if (notification.getId() == 1) {
                return true;
            }
        }
        return false;
    }

    private void notifyReenroll() {
        Notification.Builder builder =
                new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(getString(R.string.reenrollment_notification_title))
                .setContentText(getString(R.string.reenrollment_notification_text))
                .setStyle(new Notification.BigTextStyle()
                      .bigText(getString(R.string.reenrollment_notification_text)))
                .setAutoCancel(true);

        Intent resultIntent = new Intent(this, SetupInstructionsScreen.class);
        resultIntent.putExtra("confirmPassword", true);
        // Keep the setup screen out of the recent apps list
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SetupInstructionsScreen.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each notification.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is also used to check whether the notification is still active.
        notificationManager.notify(1, builder.build());
    }

    private boolean readGallery() {
        String filesPath;
        try {
            filesPath = getFilesDir().getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "IOException getting files path", e);
            return false;
        }
        // A missing current gallery is status 4 when legacy files exist, and status 3 when there
        // is none at all. Both cases may prompt re-enrollment.
        if (!FaceLockGallery.hasCurrentGalleryFile(filesPath)) {
            if (FaceLockGallery.hasLegacyGalleryFiles(filesPath)) {
                // User has legacy gallery files, so they must re-enroll.
                Log.d(TAG, "Found a legacy gallery file");
                mEventLog.setStatus(4);
            } else {
                Log.e(TAG, "Device has no gallery file (current or legacy)");
                mEventLog.setStatus(3);
            }
            notifyReenrollIfNecessary();
            return false;
        }

        if (!mGallery.read(filesPath)) {
            Log.e(TAG, "Read failed");
            mEventLog.setStatus(5);
            return false;
        }

        // Only gallery version 1 is accepted. Any other version is treated like a legacy gallery,
        // with status 4 and a re-enroll prompt.
        if (mGallery.getVersion() != 1) {
            Log.e(TAG, "Incompatible gallery version.");
            mEventLog.setStatus(4);
            notifyReenrollIfNecessary();
            return false;
        }
        return true;
    }

    private void notifyReenrollIfNecessary() {
        // The user must re-enroll because there is no compatible gallery.
        if (isReenrollNotificationActive()) {
            Log.d(TAG, "Not displaying notification to reenroll because it is already active");
            return;
        }

        // The counter is persisted, so the user is asked at most 3 times across all sessions. The
        // prompt is also skipped while a previous one is still showing.
        SharedPreferences settings = getSharedPreferences("TrustedFaceData", Context.MODE_PRIVATE);
        int numNotifications = settings.getInt("numReenrollNotifications", 0);
        if (numNotifications < 3) {
            Log.d(TAG, "Notifying user that they must re-enroll");
            notifyReenroll();
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("numReenrollNotifications", numNotifications + 1);
            editor.commit();
        } else {
            Log.e(TAG, "We have already asked the user to re-enroll 3 times, " +
                    "but still don't have a compatible gallery");
        }
    }

    private void initializeFaceProcessing() {
        new Thread() {
            @Override
            public void run() {
                long t0 = SystemClock.elapsedRealtime();
                Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

                // Serializes native initialization across service instances.
                synchronized (sInitializeLock) {
                    // On failure the thread returns before setting mReadyToProcess. No frame is
                    // ever processed, and the error message ends the session.
                    if (!FaceLockUtil.initialize(TrustedFaceService.this, getContentResolver())) {
                        Log.e(TAG, "Initialization failed");
                        mEventLog.setStatus(2);
                        reportInitializationError();
                        return;
                    }
                    if (!readGallery()) {
                        Log.e(TAG, "Read gallery failed");
                        reportInitializationError();
                        return;
                    }
                    // It is unlikely that mThread is null here, but if
                    // initialize() takes a really long time, onUnbind() could be called
                    // and mThread could be null. Therefore,
                    // we make the check for mThread here.
                    synchronized (mLock) {
                        if (mThread != null) {
                            mThread.setGallery(mGallery);
                        }
                    }
                    // Set last, after the gallery has been handed to mThread. It is volatile so
                    // the preview callback thread sees it.
                    mReadyToProcess = true;
                }
                long t1 = SystemClock.elapsedRealtime();
                mEventLog.setInitializationTimeMillis(t1 - t0);
            }
        }.start();
    }

    private void sendFrameProcessedCallback(boolean success, float score) {
        // Each beginBroadcast() must be paired with finishBroadcast(). A RemoteException from one
        // client is logged and the loop continues with the others.
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).frameProcessed(success, score);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception trying to send frameProcessed callback", e);
            }
        }
        mCallbacks.finishBroadcast();
    }

    private void sendProcessingCompleteCallback() {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).processingComplete();
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception trying to send processing complete" +
                           " callback", e);
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * The flag is set before the message is posted, so onBind() can see the failure even before
     * the handler runs.
     */
    private void reportInitializationError() {
        mInitializationFailed = true;
        mHandler.sendEmptyMessage(MSG_INITIALIZE_ERROR);
    }

    private void closeCamera() {
        Camera cameraClosing = null;
        // The camera reference is taken and cleared under mLock, but released outside it, so
        // preview callbacks waiting on mLock are not held up by release().
        synchronized (mLock) {
            mDone = true;
            cameraClosing = mCamera;
            mCamera = null;
        }
        // Do the actual camera closing without holding the lock.
        if (cameraClosing != null) {
            try {
                cameraClosing.stopPreview();
                cameraClosing.setPreviewCallback(null);
                if (!mPreview.setCamera(null)) {
                    Log.e(TAG, "Could not set camera to null");
                }
                cameraClosing.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "Runtime exception closing camera", e);
            }
        }
    }

    private void interruptThread() {
        // mThread is set to null under mLock. onPreviewFrame() and the initialization thread test
        // it under the same lock before using it.
        synchronized (mLock) {
            if (mThread != null) {
                ProcessingThread threadToQuit = mThread;
                mThread = null;
                threadToQuit.quit();
            }
        }
    }

    // NOTE:  Must make sure that this call is idempotent!  There are a number of
    //        error paths (see MSG_BLACK_SCREEN_TIMEOUT, etc) that might call this twice.
    private void closeDown() {
        // mClosingDown makes every later call return at once, so the stop broadcast and the event
        // log write happen once per service instance.
        synchronized (mClosingDownLock) {
            if (mClosingDown)
                return;
            else
                mClosingDown = true;

            // Broadcast a message indicating we've stopped trusted face
            FaceLockUtil.broadcastState(this, "com.android.systemui",
                    "FACE_UNLOCK_STOPPED");

            mEventLog.writeEvent(mGallery, mLogger);

            // The camera is closed before the thread is quit. closeCamera() sets mDone first, so
            // any later preview frame returns at the top of onPreviewFrame().
            closeCamera();
            interruptThread();

            // Remove any pending messages and callbacks from the queue.
            if (mHandler != null) {
               mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Measured from the first frame of any kind, not from camera open.
     */
    private boolean checkForBlackFrameTimeout(long msSinceFirstFrame) {
        if (msSinceFirstFrame >= mBlackFrameTimeoutMillis) {
            mEventLog.setStatus(9);
            mHandler.sendEmptyMessage(MSG_BLACK_SCREEN_TIMEOUT);
            return true;
        }
        return false;
    }

    // Detection timeout, meaning that we couldn't detect a face at all
    private boolean checkForDetectionTimeout(long msSinceFirstNonBlackFrame) {
        // Skipped once any frame has shown a face.
        if (!mFoundFace && msSinceFirstNonBlackFrame >= mDetectionTimeoutMillis) {
            mEventLog.setStatus(10);
            mHandler.sendEmptyMessage(MSG_DETECTION_TIMEOUT);
            return true;
        }
        return false;
    }

    // Recognition timeout, meaning that we did not
    // recognize your face in time, so we give up.
    private boolean checkForRecognitionTimeout(long msSinceFirstNonBlackFrame) {
        if (msSinceFirstNonBlackFrame >= mRecognitionTimeoutMillis) {
            mEventLog.setStatus(11);
            mHandler.sendEmptyMessage(MSG_RECOGNITION_TIMEOUT);
            return true;
        }
        return false;
    }

    // Watchdog timeout, meaning that processing has taken longer than the recognition timeout
    // plus an allowance for frame processing time, so we give up.
    private boolean checkForWatchdogTimeout(long msSinceFirstNonBlackFrame) {
        if (msSinceFirstNonBlackFrame >= mWatchdogTimeoutMillis) {
            mEventLog.setStatus(12);
            mHandler.sendEmptyMessage(MSG_WATCHDOG_TIMEOUT);
            return true;
        }
        return false;
    }

    private int getFrontFacingCameraId() {
       // Find the total number of cameras available
        int ret = -1;
        try {
            int numberOfCameras = Camera.getNumberOfCameras();

            // Find the ID of the front-facing ("selfie") camera
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // The first front-facing camera in id order is used.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    ret = i;
                    break;
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception getting front-facing camera id", e);
            reportInitializationError();
            return ret;
        }

        // -1 is returned both here and after an exception, and the initialization error is
        // reported in both cases.
        if (ret == -1) {
            Log.e(TAG, "Front-facing camera not found");
            reportInitializationError();
        }
        return ret;
    }

    private void updateSettings() {
        mBlackFrameTimeoutMillis = SystemProperties.getInt("ro.facelock.black_timeout",
                mBlackFrameTimeoutMillis);
        mDetectionTimeoutMillis = SystemProperties.getInt("ro.facelock.det_timeout",
                mDetectionTimeoutMillis);
        mRecognitionTimeoutMillis = SystemProperties.getInt("ro.facelock.rec_timeout",
                mRecognitionTimeoutMillis);
        mEstimatedMaxProcessingTimeMillis = SystemProperties.getInt("ro.facelock.est_max_time",
                mEstimatedMaxProcessingTimeMillis);

        ContentResolver cr = getContentResolver();
        // The secure settings are read after the system properties and take them as defaults, so a
        // secure setting wins when both are set.
        mBlackFrameTimeoutMillis = Settings.Secure.getInt(cr,
                "facelock_black_screen_timeout", mBlackFrameTimeoutMillis);
        mDetectionTimeoutMillis = Settings.Secure.getInt(cr,
                "facelock_detetection_timeout", mDetectionTimeoutMillis);
        mRecognitionTimeoutMillis =  Settings.Secure.getInt(cr,
                "facelock_recognition_timeout", mRecognitionTimeoutMillis);
        mEstimatedMaxProcessingTimeMillis =  Settings.Secure.getInt(cr,
                "facelock_est_max_time",
                mEstimatedMaxProcessingTimeMillis);

        // With the defaults this is 4000 + 3000 * 3 = 13000 ms after the first non-black frame.
        // Because it is derived here, it always reflects whichever source supplied the last two
        // values.
        mWatchdogTimeoutMillis = mRecognitionTimeoutMillis +
                mEstimatedMaxProcessingTimeMillis * 3;

    }
}
