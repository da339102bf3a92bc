package com.android.facelock;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.facelockutil.FaceLockUtil;
import com.android.facelockutil.Preview;
import com.android.internal.policy.IFaceLockCallback;
import com.android.internal.policy.IFaceLockInterface;

import java.io.IOException;

/**
 * Face Unlock service.  Loads the recognition models, runs the front camera preview while
 * bound and shows the face unlock UI.
 *
 * Frames are handed to a separate processing thread for recognition.
 */
public class FaceLockService extends Service implements Camera.PreviewCallback, SensorEventListener, Handler.Callback {

    /** Message codes handled by mHandler and by the processing thread. */
    private static final class MessageID {
        /**
         * FRAME is only sent to the processing thread's handler, so sharing the value 0 with
         * SET_VIEW on mHandler does not collide.
         */
        static final int FRAME = 0;

        static final int SET_VIEW = 0;
        static final int CANCEL_VIEW = 1;
        static final int PREVIEW = 2;
        static final int DISPLAY_DETECTING = 3;
        static final int DISPLAY_MATCH = 4;
        static final int DISPLAY_NON_MATCH = 5;
        static final int DISPLAY_TOO_CLOSE = 6;
        static final int DISPLAY_TOO_CLOSE_UI = 7;
        static final int DISPLAY_TOO_DARK = 8;
        static final int STOP_THREAD = 9;
        static final int UNLOCK = 10;
        static final int FADE_VIEW = 11;
        static final int POKE_WAKELOCK = 13;
        static final int HIDE_INFO_START_RECO = 14;
        static final int DISPLAY_BLACK_FRAME = 15;
        static final int DISPLAY_NO_FACE_FOUND = 16;
        static final int NO_RECOGNITION = 17;
        static final int INITIALIZE_ERROR = 18;
        static final int CANCEL = 19;
    }

    /** The various possible callbacks that facelock can make. */
    private static final int CALLBACK_UNLOCK = 0;
    private static final int CALLBACK_CANCEL = 1;
    private static final int CALLBACK_FAILED_ATTEMPT = 2;
    private static final int CALLBACK_EXPOSE_FALLBACK = 3;
    private static final int CALLBACK_POKE_WAKELOCK = 4;

    /** Time to wait before unlocking after a match is found to leave time for the user to see */
    private static int UNLOCK_WAIT = 2000;

    /** Time to leave up the not a match message before cancelling */
    private static int CANCEL_WAIT = 750;

    /** Time to leave up failed attempt message before cancelling */
    private static int FAIL_WAIT = 750;

    /**
     * The max amount of time (in millis) from first non-dark frame to error out if no face is
     * found.
     */
    private static int DETECT_CUTOFF = 2000;
    /** The max amount of time (in millis) from first non-dark frame to error out if no match. */
    private static int RECOG_CUTOFF = 4000;

    /** This is the amount of time (in millis) from the first frame to error out of too dark */
    private static int BLACK_SCREEN_CUTOFF = 1250;

    private static volatile boolean mInitialized = false;

    private final String TAG = "FaceLockService";

    private int mFrontCameraId;
    private boolean mPreviewShowing;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    private Handler mHandler;
    private ProcessingThread mThread;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View mView;
    private Preview mPreview;
    private TextView mInfoText;
    private ImageButton mCancelButton;
    private ValueAnimator mFader;
    private ObjectAnimator mLockFadeIn;
    private ValueAnimator mLockInfoXFade;

    private Camera mCamera;
    private volatile boolean mWindowOpen;
    private volatile boolean mTooClose;

    private volatile boolean mClosingDown;
    private boolean mGotFirstFrame;
    private boolean mFoundFace;
    private boolean mNeedFrame;
    private boolean mDone;
    private boolean mShowWelcome;
    private long mFirstFrameTime;
    private boolean mFail;

    /** This will be true if there is a failure trying to initialize the JNI library, the
     * models or the camera (synchronized on mInitializeErrorLock).
     */
    private boolean mInitializeFailed;

    /** Set once the view has been added, so that an initialization error is only shown
     * after the view is up (synchronized on mInitializeErrorLock).
     */
    private boolean mViewCreated;

    /**
     * This will be true if the loading of the models, either alone or for unlocking and
     * identifying, succeeded. This ensures that all the required methods to unlock and identify
     * have been loaded.
     */
    private volatile boolean mModelsLoaded = false;

    /**
     * This lock controls access to mViewCreated and mInitializeFailed. It should be obtained every
     * time either of those are accessed.
     */
    private static final Object mInitializeErrorLock = new Object();

    /** States passed to displayIfInitializationError. */
    private enum InitializeState {
        INITIALIZE_FAILED,
        SET_VIEW
    }

    /**
     * Protects multi-thread access to various member data.
     */
    private static final Object mLock = new Object();

    /**
     * RemoteCallbackList drops registrations of clients whose process has died.
     */
    final RemoteCallbackList<IFaceLockCallback> mCallbacks
            = new RemoteCallbackList<IFaceLockCallback>();

    /**
     * Gets the user's given name to display to them. This uses the profile-local feature of
     * contacts to display the ME contact if it exists instead of just the username.
     */
    private String getGivenName() {
        // Returns null if the profile has no raw contact or the contact has no given name.
        String givenName = null;
        // -1 marks "no profile raw contact found" and skips the second query.
        long rawContactId = -1;
        Cursor c = getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[] { ContactsContract.Profile.NAME_RAW_CONTACT_ID},
                null, null, null);
        try {
            if (c.moveToFirst()) {
                rawContactId = c.getLong(0);
            }
        } finally {
            c.close();
        }
        if (rawContactId != -1) {
            c = getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                            "data"),
                    new String[] { ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME },
                    ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + "=? AND " +
                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID + "=?",
                    new String[] {
                            ContactsContract.CommonDataKinds.StructuredName.
                                    CONTENT_ITEM_TYPE, String.valueOf(rawContactId) },
                    null);
            try {
                if (c.moveToFirst()) {
                    givenName = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return givenName;
    }

    /**
     * Returns the files path. This will be null in the case of an IOException trying to find the
     * canonical path name of the files path.
     */
    private String getFilesPath() {
        try {
            return getFilesDir().getCanonicalPath();
        } catch (IOException e) {
            Log.w(TAG, "IOException in getFilesPath()");
            return null;
        }
    }

    /**
     * Records the given state. Once both an initialization failure and the created view have
     * been seen, closes the camera and shows the initialization error.
     */
    private void displayIfInitializationError(InitializeState state) {
        boolean displayError = false;
        synchronized (mInitializeErrorLock) {
            if (state == InitializeState.INITIALIZE_FAILED) {
                mInitializeFailed = true;
            } else if (state == InitializeState.SET_VIEW) {
                mViewCreated = true;
            }
            // The error needs both a recorded failure and an added view, whichever comes first,
            // because it is drawn into the service view and cannot be shown before the window
            // exists.
            if (mViewCreated && mInitializeFailed) {
                displayError = true;
            }
            // Clearing mViewCreated means a later failure report shows the error again only after
            // another SET_VIEW. mInitializeFailed stays set.
            if (displayError) {
                mViewCreated = false;
            }
        }
        if (displayError) {
            closeCamera();
            // The cancel button is hidden so only the error message stays on screen.
            mCancelButton.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(MessageID.INITIALIZE_ERROR);
        }
    }

    /**
     * Handle messages sent to mHandler.  These can be messages delivered from other threads
     * or from the binder.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MessageID.SET_VIEW:
                mInfoText.setVisibility(View.GONE);
                if (mView != null && mWindowManager != null && msg.obj != null) {
                    mWindowManager.addView(mView, (WindowManager.LayoutParams) msg.obj);
                    // Marking the window open lets the fader update the layout.
                    setWindowOpen(true);
                    mPreviewShowing = true;
                    mGotFirstFrame = false;
                    synchronized(mLock) {
                        mNeedFrame = true;
                    }
                    // An initialization failure that happened before the view existed is shown
                    // now.
                    displayIfInitializationError(InitializeState.SET_VIEW);
                } else {
                    Log.e(TAG, "View could not open");
                    // Without a view, window manager or layout the attempt is cancelled.
                    mHandler.sendEmptyMessage(MessageID.CANCEL);
                }
                break;
            case MessageID.CANCEL_VIEW:
                setWindowOpen(false);
                // The view is only removed if SET_VIEW actually added it.
                if (mPreviewShowing && mWindowManager != null) {
                    mWindowManager.removeView(mView);
                }
                mPreviewShowing = false;
                break;
            case MessageID.PREVIEW:
                synchronized(mLock) {
                    mNeedFrame = true;
                }
                break;
            case MessageID.DISPLAY_DETECTING:
                synchronized(mLock) {
                    if (!mDone) {
                        mInfoText.setVisibility(View.GONE);
                        mNeedFrame = true;
                    }
                }
                break;
            case MessageID.DISPLAY_MATCH:
                // A match made while the face is too close is treated as a non-match.
                if (mTooClose) {
                    mHandler.sendEmptyMessage(MessageID.DISPLAY_NON_MATCH);
                } else {
                    synchronized(mLock) {
                        if (!mDone) {
                            mDone = true;
                            // Stops frame delivery at once so no further recognition results
                            // arrive after the match.
                            mPreview.setPreviewCallback(null);

                            if (mShowWelcome) {
                                final String givenName = getGivenName();
                                if (givenName != null) {
                                    mInfoText.setText(getResources().getString(
                                            R.string.service_match_me, givenName));
                                } else {
                                    mInfoText.setText(R.string.service_match_no_me);
                                }
                                mInfoText.setBackgroundResource(R.color.service_match);
                                mInfoText.setVisibility(View.VISIBLE);
                                mLockInfoXFade.start();
                            } else {
                                mInfoText.setVisibility(View.INVISIBLE);
                                mCancelButton.setVisibility(View.GONE);
                            }
                            if (mCamera != null) {
                                mCamera.stopPreview();
                            }
                            long starttime = System.currentTimeMillis();
                            closeCamera();
                            // Shortens the welcome delay by the time spent closing the camera, so
                            // the unlock still lands about UNLOCK_WAIT ms after the match; e.g.
                            // 2000 - 300 ms spent closing = 1700 ms delay. With no welcome text
                            // there is nothing to read, so the unlock is sent at once.
                            int waitTime = UNLOCK_WAIT - (int)
                                    (System.currentTimeMillis() - starttime);
                            if (waitTime < 0 || !mShowWelcome) {
                                waitTime = 0;
                            }
                            mHandler.sendEmptyMessageDelayed(MessageID.UNLOCK, waitTime);
                        }
                    }
                }
                break;
            case MessageID.DISPLAY_NON_MATCH:
                synchronized(mLock) {
                    if (!mDone) {
                        mDone = true;
                        mInfoText.setText(R.string.service_not_a_match);
                        mInfoText.setBackgroundResource(R.color.service_not_a_match);
                        mInfoText.setVisibility(View.VISIBLE);
                        mLockInfoXFade.start();

                        // mFail makes the later CANCEL report a failed attempt instead of a plain
                        // cancel.
                        mFoundFace = true;
                        mFail = true;
                        sendCancel();
                    }
                }
                break;
            case MessageID.DISPLAY_TOO_CLOSE:
                synchronized(mLock) {
                    if (!mDone) {
                        mInfoText.setVisibility(View.GONE);
                        mFoundFace = true;
                        mNeedFrame = true;
                    }
                }
                break;
            case MessageID.DISPLAY_TOO_CLOSE_UI:
                synchronized(mLock) {
                    if (!mDone) {
                        mInfoText.setVisibility(View.GONE);
                        mNeedFrame = true;
                    }
                }
                break;
            case MessageID.DISPLAY_TOO_DARK:
                synchronized(mLock) {
                    if (!mDone) {
                        mInfoText.setVisibility(View.GONE);
                        mFoundFace = true;
                        mNeedFrame = true;
                    }
                }
                break;
            case MessageID.STOP_THREAD:
                mPreview.setPreviewCallback(null);
                mHandler.sendEmptyMessage(MessageID.FADE_VIEW);
                break;
            case MessageID.FADE_VIEW:
                mFader.start();
                break;
            case MessageID.HIDE_INFO_START_RECO:
                mInfoText.setVisibility(View.GONE);
                mLockFadeIn.start();
                break;
            case MessageID.UNLOCK:
                // After onUnbind no unlock is reported, even if a delayed UNLOCK was already
                // queued.
                if (!mClosingDown) {
                    doCallback(CALLBACK_UNLOCK);
                }
                break;
            case MessageID.CANCEL:
                // After onUnbind no cancel or failed attempt is reported.
                if (!mClosingDown) {
                    closeCamera();
                    if (mFail) {
                        doCallback(CALLBACK_FAILED_ATTEMPT);
                    } else {
                        doCallback(CALLBACK_CANCEL);
                    }
                }
                break;
            case MessageID.INITIALIZE_ERROR:
                mInfoText.setText(R.string.service_initialize_error);
                mInfoText.setBackgroundResource(R.color.service_initialize_error);
                mInfoText.setVisibility(View.VISIBLE);
                // Alpha is forced to 1 because the crossfade that usually reveals the text may not
                // have run.
                mInfoText.setAlpha(1);

                // Leaves the error up for CANCEL_WAIT ms, then fades and cancels.
                mHandler.sendEmptyMessageDelayed(MessageID.FADE_VIEW, CANCEL_WAIT);
                break;
            case MessageID.DISPLAY_BLACK_FRAME:
                synchronized(mLock) {
                    if (!mDone) {
                        mDone = true;
                        mInfoText.setText(R.string.service_low_ligthing);
                        mInfoText.setBackgroundResource(R.color.service_low_lighting);
                        mInfoText.setVisibility(View.VISIBLE);
                        mLockInfoXFade.start();

                        sendCancel();
                    }
                }
                break;
            case MessageID.DISPLAY_NO_FACE_FOUND:
                synchronized(mLock) {
                    if (!mDone) {
                        mDone = true;
                        mInfoText.setText(R.string.service_face_not_found);
                        mInfoText.setBackgroundResource(R.color.service_face_not_found);
                        mInfoText.setVisibility(View.VISIBLE);
                        mLockInfoXFade.start();

                        sendCancel();
                    }
                }
                break;
            case MessageID.NO_RECOGNITION:
                synchronized(mLock) {
                    if (!mDone) {
                        mDone = true;
                        mInfoText.setText(R.string.service_not_a_match);
                        mInfoText.setBackgroundResource(R.color.service_not_a_match);
                        mInfoText.setVisibility(View.VISIBLE);
                        mLockInfoXFade.start();

                        // mFail makes the later CANCEL report a failed attempt instead of a plain
                        // cancel.
                        mFail = true;
                        sendCancel();
                    }
                }
                break;
            case MessageID.POKE_WAKELOCK:
                doCallback(CALLBACK_POKE_WAKELOCK);
                break;
            default:
                Log.e(TAG, "Invalid message");
                // An unknown message stops recognition and fades the view out, which ends in a
                // cancel.
                interruptThread();
                mHandler.sendEmptyMessage(MessageID.FADE_VIEW);
                return false;
        }
        return true;
    }

    /**
     * Delay starting the service fade animation to give the user time to see whatever was happening
     * at the time the cancel message was sent.
     */
    public void sendCancel() {
        // Don't send any more preview frames
        synchronized(mLock) {
            if (mCamera != null) {
                // Held under mLock so the camera cannot be released between the null check and
                // stopPreview.
                mCamera.stopPreview();
            }
        }

        // Send a message to fade the view away
        mHandler.sendEmptyMessageDelayed(MessageID.FADE_VIEW, CANCEL_WAIT);
    }

    /**
     * Signal the thread that it needs to finish immediately.
     */
    public void interruptThread() {
        synchronized (mLock) {
            if (mCamera != null) {
                // Removing the preview callback stops frames from reaching onPreviewFrame, so
                // nothing more is handed to the thread.
                mCamera.setPreviewCallback(null);
            }
            if (mThread != null) {
                ProcessingThread thread = mThread;
                // Clear the field before quitting so the thread is only quit once
                mThread = null;
                thread.quit();
            }
        }
    }

    /**
     * Sets mWindowOpen to val. Called to indicate whether the service view is currently visible.
     */
    public void setWindowOpen(boolean val) {
        synchronized(mLock) {
            mWindowOpen = val;
        }
    }

    /**
     * Load the recognition gallery and the recognition model.
     */
    private void loadGallery() {
        if (!FaceLockUtil.unlockReadGallery()) {
            Log.w(TAG, "Read gallery failed");
            displayIfInitializationError(InitializeState.INITIALIZE_FAILED);
        } else {
            mModelsLoaded = FaceLockUtil.unlockLoadRecognitionModels();
            if (!mModelsLoaded) {
                Log.w(TAG, "Model load failed");
                displayIfInitializationError(InitializeState.INITIALIZE_FAILED);
            }
        }
    }

    /**
     * Initialize the library and load the gallery, reporting an initialization error if
     * anything goes wrong.
     */
    private void initializeIfNecessary() {
        // Cleared before the load starts so frames are ignored until this load succeeds.
        mModelsLoaded = false;

        // Initialization and model loading run on a separate thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                // mInitialized is static, so the library is initialized at most once per process.
                // The gallery and models are reloaded on every call.
                if (!mInitialized) {
                    mInitialized = FaceLockUtil.initialize(
                            /*unlock*/false, getContentResolver(), getFilesPath());
                }
                if (!mInitialized) {
                    Log.w(TAG, "JNI library Initialization failed");
                    displayIfInitializationError(InitializeState.INITIALIZE_FAILED);
                } else {
                    loadGallery();
                }
            }
        };
        // Runs at the group's maximum priority so the models are ready as early as possible after
        // creation.
        t.setPriority(t.getThreadGroup().getMaxPriority());
        t.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        mInitializeFailed = false;
        mWindowOpen = false;
        mDone = false;
        mClosingDown = false;
        mTooClose = false;
        mCamera = null;
        mPreviewShowing = false;
        mViewCreated = false;
        mGotFirstFrame = false;
        mFoundFace = false;
        // These persist.* properties override the defaults. The fields are static, so the
        // overrides also hold for later instances in the same process.
        mShowWelcome = SystemProperties.getBoolean("persist.facelock.show_welcome", false);
        UNLOCK_WAIT = SystemProperties.getInt("persist.facelock.welcome_wait", UNLOCK_WAIT);
        CANCEL_WAIT = SystemProperties.getInt("persist.facelock.cancel_wait", CANCEL_WAIT);
        DETECT_CUTOFF = SystemProperties.getInt("persist.facelock.detect_cutoff", DETECT_CUTOFF);
        RECOG_CUTOFF = SystemProperties.getInt("persist.facelock.recog_cutoff", RECOG_CUTOFF);

        mHandler = new Handler(this);

        // Start up background thread
        mThread = new ProcessingThread("ProcessingThread", mHandler);
        // waitUntilReady must return before anything posts FRAME to the thread's handler.
        mThread.start();
        // Make sure thread is ready to receive messages
        mThread.waitUntilReady();
        mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        mView = View.inflate(this, R.layout.service, null);
        mPreview = (Preview) mView.findViewById(R.id.preview);
        mPreview.setWindowManager(mWindowManager);

        mInfoText = (TextView) mView.findViewById(R.id.info_text);
        mCancelButton = (ImageButton) mView.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized(mLock) {
                    // mDone stops further frames and makes pending result messages do nothing
                    // before the fade starts.
                    mDone = true;
                }
                interruptThread();
                mHandler.sendEmptyMessage(MessageID.FADE_VIEW);
            }
        });

        mFader = ValueAnimator.ofFloat(1f, 0f);
        mFader.addListener(new Animator.AnimatorListener() {
                                   @Override
                                   public void onAnimationCancel(Animator animation) {
                                   }

                                   @Override
                                   public void onAnimationEnd(Animator animation) {
                                       // Each fade ends in CANCEL, which closes the camera and
                                       // reports a cancel or failed attempt unless the service is
                                       // unbinding.
                                       mHandler.sendEmptyMessage(MessageID.CANCEL);
                                   }

                                   @Override
                                   public void onAnimationRepeat(Animator animation) {
                                   }

                                   @Override
                                   public void onAnimationStart(Animator animation) {
                                   }
                               }
        );

        // Fade the whole window through its layout alpha
        mFader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                synchronized (mLock) {
                    // The fade only touches the layout while the window is open, because
                    // updateViewLayout fails for a view that is no longer attached.
                    if (mWindowOpen) {
                        // mLayoutParams comes from startUi; the window alpha goes from 1 to 0 over
                        // 300 ms.
                        mLayoutParams.alpha = (Float) animation.getAnimatedValue();
                        mWindowManager.updateViewLayout(mView, mLayoutParams);
                    }
                }
            }
        }
        );
        mFader.setDuration(300);

        mLockFadeIn = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.lock_fadein);
        mLockFadeIn.setTarget(mCancelButton);

        // Crossfade: the info text goes from alpha 0 to 1 while the cancel button goes from 1 to
        // 0.
        mLockInfoXFade = ValueAnimator.ofFloat(0f, 1f);
        mLockInfoXFade.setDuration(300);
        mLockInfoXFade.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        synchronized (mLock) {
                            float val = (Float) animation.getAnimatedValue();

                            mInfoText.setAlpha(val);
                            mCancelButton.setAlpha(1f - val);
                        }
                    }
                }
        );

        // Find the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        boolean foundId = false;
        // The first front-facing camera found is used.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraId = i;
                foundId = true;
                break;
            }
        }
        // With no front camera the failure is recorded and nothing is loaded; the error appears
        // once the view is added.
        if (!foundId) {
            Log.w(TAG, "Front camera not found");
            displayIfInitializationError(InitializeState.INITIALIZE_FAILED);
        } else {
            initializeIfNecessary();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is still returned after a failed initialization so the client can call
        // startUi. The error then appears once the view is set.
        if (mInitializeFailed) {
            return binder;
        }

        try {
            // Prox sensor may be null, but that's ok
            if (mProximity != null) {
                mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
            }

            mGotFirstFrame = false;

            EventLogTags.writeFacelockActivated();
            mCamera = Camera.open(mFrontCameraId);
            mPreview.setCamera(mCamera);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(mFrontCameraId, cameraInfo);
            mPreview.setCameraInfo(cameraInfo);
            mPreview.setPreviewCallback(this);
            mPreview.start();
        } catch (RuntimeException e) {
            Log.w(TAG, "Runtime exception during camera.open");
            displayIfInitializationError(InitializeState.INITIALIZE_FAILED);
        }
        return binder;
    }

    // Turn off the camera whenever we're not using it.  This way the user's
    // camera is available when we don't need it.
    private void closeCamera() {
        Camera camera;
        mSensorManager.unregisterListener(this);
        // Taking mCamera and setting mDone under mLock keeps sendCancel and interruptThread from
        // using a camera that is about to be released. It also makes onPreviewFrame drop any
        // remaining frames.
        synchronized(mLock) {
            mDone = true;
            camera = mCamera;
            mCamera = null;
        }
        if (camera != null) {
            // Ensure we don't run any more frame callbacks so we don't get a crash when we try to
            // access the camera after it has been released
            camera.setPreviewCallback(null);
            mPreview.setCamera(null);
            // Released outside mLock; the local copy is the only remaining reference because
            // mCamera was nulled under the lock.
            camera.release();
        }
        interruptThread();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mClosingDown = true;
        EventLogTags.writeFacelockDeactivated();
        closeCamera();
        if (mPreviewShowing) {
            mWindowManager.removeView(mView);
        }
        if (mHandler != null) {
            // Drops delayed UNLOCK and FADE_VIEW messages so nothing runs against the torn-down
            // view.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Returning false means onRebind is not called; the next bind goes through onBind again.
        return false;
    }

    /**
     * Make a unlock/Cancel/Whatever callback from a list.
     * @param callbackType The type of callback
     */
    public void doCallback(int callbackType) {
        // Every beginBroadcast must be paired with finishBroadcast. A RemoteException from one
        // client is logged and the remaining clients are still called.
        final int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                switch (callbackType) {
                case CALLBACK_CANCEL:
                    mCallbacks.getBroadcastItem(i).cancel();
                    break;
                case CALLBACK_UNLOCK:
                    mCallbacks.getBroadcastItem(i).unlock();
                    break;
                case CALLBACK_FAILED_ATTEMPT:
                    mCallbacks.getBroadcastItem(i).reportFailedAttempt();
                    break;
                case CALLBACK_EXPOSE_FALLBACK:
                    mCallbacks.getBroadcastItem(i).exposeFallback();
                    break;
                case CALLBACK_POKE_WAKELOCK:
                    mCallbacks.getBroadcastItem(i).pokeWakelock();
                    break;
                default:
                    Log.e(TAG, "Unknown callback type");
                    break;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception during unlock");
            }
        }

        mCallbacks.finishBroadcast();
    }

    private final IFaceLockInterface.Stub binder = new IFaceLockInterface.Stub() {
        @Override
        public void startUi(IBinder containingWindowToken, int x, int y, int w, int h) {
            if (containingWindowToken == null) {
                Log.e("FaceLockService", "containingWindowToken is null");
                // Without a token the window cannot be attached, so the attempt is cancelled right
                // away.
                mHandler.sendEmptyMessage(MessageID.CANCEL);
                return;
            }
            mLayoutParams = new WindowManager.LayoutParams(1000);
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mLayoutParams.token = containingWindowToken;
            mLayoutParams.x = x;
            mLayoutParams.y = y;
            mLayoutParams.width = w;
            mLayoutParams.height = h;
            mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Binder calls arrive on binder threads; posting SET_VIEW makes the window get added
            // on the handler's thread.
            Message message = mHandler.obtainMessage(MessageID.SET_VIEW, mLayoutParams);
            message.sendToTarget();
        }

        @Override
        public void stopUi() {
            // Close the window on the handler thread
            setWindowOpen(false);
            // setWindowOpen(false) has already run on the binder thread, so a running fade stops
            // updating the layout before the view is removed.
            mHandler.sendEmptyMessage(MessageID.CANCEL_VIEW);
        }

        @Override
        public void registerCallback(IFaceLockCallback callback) {
            // Null callbacks are ignored rather than registered.
            if (callback != null) {
                mCallbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(IFaceLockCallback callback) {
            if (callback != null) {
                mCallbacks.unregister(callback);
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Ignore frames once done or while the models haven't been loaded
        if (mDone || !mModelsLoaded) {
            return;
        }

        // mGotFirstFrame is reset by onBind and SET_VIEW, so each attempt measures its timeouts
        // from its own first frame.
        if (!mGotFirstFrame) {
            mGotFirstFrame = true;
            mHandler.sendEmptyMessage(MessageID.HIDE_INFO_START_RECO);
            mFirstFrameTime = System.currentTimeMillis();
            // The fallback is exposed once per attempt, on its first frame.
            doCallback(CALLBACK_EXPOSE_FALLBACK);
        }

        if (mThread.mInitialBlackScreen) {
            long timeSinceFirstFrame = System.currentTimeMillis() - mFirstFrameTime;
            // If we haven't gotten a non-black screen after BLACK_SCREEN_CUTOFF ms, then show
            // the low light message. Also leave a log
            if (timeSinceFirstFrame > BLACK_SCREEN_CUTOFF) {
                interruptThread();
                EventLogTags.writeFacelockLowLight();
                mHandler.sendEmptyMessage(MessageID.DISPLAY_BLACK_FRAME);
            }
        }
        // Then try to detect a face.
        else {
            long timeSinceFirstNonBlackFrame =
                    (System.currentTimeMillis() - mThread.mFirstNonBlackFrameTime);
            // Both timeouts count from the first non-black frame. With the defaults, no face by
            // 2000 ms gives "face not found" and no match by 4000 ms gives "not a match". If both
            // fire on one frame, the handler's mDone check lets only the first message take
            // effect.
            if (!mFoundFace && (timeSinceFirstNonBlackFrame > DETECT_CUTOFF)) {
                interruptThread();
                EventLogTags.writeFacelockDetectionTimeout();
                mHandler.sendEmptyMessage(MessageID.DISPLAY_NO_FACE_FOUND);
            }
            // Give up if no match was found in time.
            if (timeSinceFirstNonBlackFrame > RECOG_CUTOFF) {
                interruptThread();
                EventLogTags.writeFacelockRecognitionTimeout();
                mHandler.sendEmptyMessage(MessageID.NO_RECOGNITION);
            }
        }

        // mNeedFrame is cleared here and set again only by SET_VIEW, PREVIEW and the DISPLAY_*
        // messages, so a new frame goes to the processing thread only after one of those messages
        // arrives. Frames in between are dropped.
        synchronized(mLock) {
            if (mNeedFrame && mThread != null) {
                mNeedFrame = false;
                mThread.setRotation(mPreview.getPreviewRotation());
                mThread.setTooClose(mTooClose);
                Camera.Size size = mPreview.getPreviewSize();
                // Copy only the luminance plane of the frame
                byte image[] = new byte[size.width * size.height];
                System.arraycopy(data, 0, image, 0, size.width * size.height);
                Message message = mThread.getHandler().obtainMessage(
                        MessageID.FRAME, size.width, size.height, image);
                message.sendToTarget();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

}
