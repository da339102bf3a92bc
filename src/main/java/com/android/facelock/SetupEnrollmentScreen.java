/*
 * Runs face enrollment from the front camera preview. Once the camera has been opened in onResume,
 * onPreviewFrame samples at most one frame at a time and hands it to a worker thread. The worker
 * writes mEnrollState and posts displayResult to the main thread, which updates the progress ring
 * and status text. When the finished state arrives, a background task stops the preview and writes
 * the gallery while the completion animation plays. indicateReadyToProceed leaves the screen only
 * after both have finished. mLock guards mDone and mNeedFrame, and sPaused stops worker results
 * from reaching the UI after onPause.
 */
package com.android.facelock;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * This is the enrollment screen within the Trusted Face setup wizard.
 *
 * The user's face is captured from the front camera preview and enrolled
 * into the gallery.
 */
public final class SetupEnrollmentScreen extends SetupActivity implements
        Camera.PreviewCallback, View.OnClickListener {

    private static final String TAG = "FULSetupEnrollmentScreen";

    /**
     * Set by the static initializer, and true only when a camera reporting front facing was found.
     */
    private static boolean sFoundId;

    /**
     * Index of the first front-facing camera; it is meaningful only when sFoundId is true.
     */
    private static int sFrontCameraId;

    /**
     * Faces are enrolled into this gallery. In the improve flow it is first read from the files
     * directory, and the background task writes it back when enrollment finishes.
     */
    private FaceLockGallery mGallery;

    /**
     * Count of accepted captures, shown as the ring's progress; only displayResult states 0 and 4
     * increment it.
     */
    private int mNumFacesCaptured;

    /**
     * True when no worker thread is running and the next sampled frame may be taken;
     * onPreviewFrame clears it and the worker sets it back when done.
     */
    private boolean mNeedFrame;

    /**
     * Once true, preview frames are ignored and the completion flow in displayResult is not
     * started again.
     */
    private boolean mDone;

    private Camera mCamera;

    private Preview mPreview;

    private Scrim mScrim;

    ProgressBar mProgressRing;

    private View mButtonBar;

    private Button mCancelButton;

    private TextView mMessageText;

    private TextView mTitleText;

    private TextView mStatusText;

    Drawable mErrorCircle;

    private ImageView mCheckmark;

    private TextView mCompletedText;

    private View mBottomOverlay;

    /**
     * Latest result from enrollment: written on the worker thread, read by displayResult on the
     * main thread.
     */
    private int mEnrollState;

    private final Handler mHandler = new Handler();

    /**
     * False after any setup step fails; onResume then skips opening the camera, so the error
     * message stays on screen.
     */
    private boolean mInitialized = false;

    private boolean mGotFirstFrame = false;

    /**
     * Zero until the first frame is sampled after onResume, which uses the zero to show the
     * instructions once and clear sPaused.
     */
    private long mStartTime;

    private long mCameraOpenStartTime;

    private int mTimeToFirstFrame;

    /**
     * Elapsed realtime of the last sampled frame; resetting it to 0 lets the next frame through
     * immediately.
     */
    private long mLastFrameTime = 0;

    /**
     * From the "addToSetup" extra: true adds faces to the existing gallery and finishes at the end
     * instead of opening the end screen.
     */
    private boolean mInImproveFaceMatchingFlow = false;

    private boolean mHasCameraPermission = false;

    /**
     * The copied frame the worker thread converts; it is replaced on each sampled frame.
     */
    private static volatile byte[] sPreviewData;

    // Each flag is set once the corresponding step has finished.
    // Index 0: completed screen animation.
    // Index 1: gallery write task.
    private boolean[] mReadyToProceedFlags = new boolean[2];
    // Locks the above flags for synchronized reads and writes.
    private Object mReadyToProceedLock = new Object();

    /**
     * Static and initially true; cleared on the first sampled frame, set again in onPause. While
     * true, worker results are not posted and indicateReadyToProceed simply finishes.
     */
    private static volatile boolean sPaused = true;

    /**
     * Starts at the finished state, so the first differing state counts as a change for the
     * accessibility announcement in displayResult.
     */
    private int mPreviousEnrollState = 4;

    // Guards mDone and mNeedFrame between the preview callback and the enroll thread.
    private static final Object mLock = new Object();

    static {
        // Picks the first camera reporting front facing; if none is found or the query throws,
        // sFoundId stays false and onCreate shows the camera error.
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            sFoundId = false;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    sFrontCameraId = i;
                    sFoundId = true;
                    break;
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception getting front-facing camera id", e);
        }
    }

    /**
     * Posted by the worker thread so that displayResult changes views only on the main thread.
     */
    private final Runnable mEnrollRunnable = new Runnable() {
        public void run() {
            displayResult();
        }
    };

    /**
     * Both callers run on the main thread: the animation runnable passes index 0 and the write
     * task's onPostExecute passes index 1. Only the call that finds both flags set goes on.
     * Example: the write finishes first, giving flags {false, true}, so it returns; later the
     * animation runnable sets index 0, all flags are true, and the screen proceeds.
     */
    private void indicateReadyToProceed(int completedOperation) {
        synchronized (mReadyToProceedLock) {
            mReadyToProceedFlags[completedOperation] = true;
            for (boolean flag : mReadyToProceedFlags) {
                if (!flag) {
                    return;
                }
            }
        }
        // Activity was paused; just finish.
        if (sPaused) {
            finish();
            return;
        }
        // The improve flow just returns to its caller; a first-time enrollment opens the end
        // screen, and the 0, 0 transition suppresses the switch animation.
        if (mInImproveFaceMatchingFlow) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClassName("com.android.facelock", "com.android.facelock.SetupEndScreen");
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Canonical path of the app's files directory, or null on IOException; that value is passed
     * straight to the gallery read, write and legacy-file calls.
     */
    private String getFilesPath() {
        try {
            return getFilesDir().getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "IOException in getFilesPath()", e);
            return null;
        }
    }

    /**
     * Timeline: the scrim and ring fade over 0–300 ms, the checkmark over 300–500 ms and the text
     * over 500–700 ms. The runnable at 1000 ms therefore marks the animation step done after
     * everything has settled.
     */
    private void transitionToCompletedScreen() {
        // Trigger the progress ring, text, and button exit fade-out and translate
        mScrim.animate().alpha(0.75f)
                .setDuration(300)
                .setListener(null);
        mProgressRing.animate().alpha(0)
                .setDuration(300)
                .setListener(null);

        // Layouts with a bottom overlay slide it down by its own height; without one, the message
        // and button bar are simply hidden.
        if (mBottomOverlay != null) {
            mBottomOverlay.animate().translationYBy(mBottomOverlay.getHeight())
                    .setDuration(300)
                    .setListener(null);
        } else {
            mMessageText.setVisibility(View.INVISIBLE);
            mButtonBar.setVisibility(View.INVISIBLE);
        }

        // Trigger the checkmark and text fade-in and translate
        float completedAnimationTranslation = getResources()
                .getDimension(R.dimen.completed_animation_translation);

        mCheckmark.setAlpha(0f);
        mCheckmark.setVisibility(View.VISIBLE);
        mCheckmark.animate().alpha(1f).translationYBy(-completedAnimationTranslation)
                .setStartDelay(300)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(null);

        mCompletedText.setAlpha(0f);
        mCompletedText.setVisibility(View.VISIBLE);
        // Announces the completion text to accessibility services as it appears.
        mCompletedText.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        mCompletedText.animate().alpha(1f).translationYBy(-completedAnimationTranslation)
                .setStartDelay(500)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(null);

        mHandler.postDelayed(mAnimationCompletedRunnable, 1000);
    }

    private final Runnable mAnimationCompletedRunnable = new Runnable() {
        @Override
        public void run() {
            indicateReadyToProceed(0/*index*/);
        }
    };

    @Override
    public void onClick(View v) {
        // The message and status texts also register this listener, but only the cancel button
        // acts.
        int id = v.getId();
        if (id == R.id.cancel_button) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Capture state starts fresh on every creation.
        mGallery = new FaceLockGallery();
        mNumFacesCaptured = 0;
        mNeedFrame = true;
        mDone = false;

        setContentView(R.layout.enrollment_screen);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mInImproveFaceMatchingFlow =
            getIntent().getBooleanExtra("addToSetup", false);
        // Supplied by the instructions screen; when false, onResume shows the permission error
        // instead of opening the camera.
        mHasCameraPermission = getIntent().getBooleanExtra("hasCameraPermission", false);

        // Update title
        mTitleText = (TextView) findViewById(R.id.enrollment_screen_title);
        if (mInImproveFaceMatchingFlow) {
            setTitle(R.string.add_to_setup_intro_screen_title);
            mTitleText.setText(R.string.add_to_setup_intro_screen_title);
        } else {
            setTitle(R.string.instructions_screen_title);
            mTitleText.setText(R.string.instructions_screen_title);
        }

        // Setup the message display
        mMessageText = (TextView) findViewById(R.id.header_text);
        mMessageText.setText(R.string.enrollment_screen_message_initializing);
        mMessageText.setVisibility(View.VISIBLE);
        mStatusText = (TextView) findViewById(R.id.status_text);
        mStatusText.setVisibility(View.INVISIBLE);
        mMessageText.setOnClickListener(this);
        mStatusText.setOnClickListener(this);

        // Setup the Preview object
        mPreview = (Preview)findViewById(R.id.preview);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mPreview.setWindowManager(wm);
        // Returning here leaves mInitialized false, so onResume does nothing and the error text
        // remains.
        if (!mPreview.setPreviewCallback(this)){
            Log.e(TAG, "Could not set preview callback");
            mMessageText.setText(R.string.enrollment_screen_message_initialization_error);
            return;
        }

        // Setup the progress ring
        mProgressRing = (ProgressBar)findViewById(R.id.progress_ring);
        LayerDrawable progressDrawable =
                (LayerDrawable)mProgressRing.getProgressDrawable();
        // The error layer of the progress drawable; it stays transparent until an error state sets
        // its alpha to 255.
        mErrorCircle = progressDrawable.findDrawableByLayerId(R.id.error_circle);
        mErrorCircle.setAlpha(0);

        // Setup scrim, used to darken the fullscreen view in the completed animation
        mScrim = (Scrim) findViewById(R.id.scrim);

        // Bottom overlay contains background of message and button bar (may be absent from the layout)
        mBottomOverlay = findViewById(R.id.bottom_overlay);

        // Setup completed screen
        mCheckmark = (ImageView) findViewById(R.id.checkmark);

        Drawable checkmarkDrawable = mCheckmark.getDrawable();
        // Tints the checkmark with the theme's accent color, falling back to 0 if the attribute is
        // not resolved.
        TypedArray typedArray = obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
        int tintColor = typedArray.getColor(0, 0);
        typedArray.recycle();
        checkmarkDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        mCompletedText = (TextView) findViewById(R.id.completed_text);

        mButtonBar = findViewById(R.id.button_bar);

        // Setup the button bar
        mCancelButton = (Button)findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);

        // This and each later early return leave mInitialized false, so onResume will not open the
        // camera.
        if (!sFoundId) {
            Log.w(TAG, "Front camera not found");
            mMessageText.setText(R.string.enrollment_screen_message_camera_error);
            return;
        }

        mInitialized = FaceLockUtil.initialize(this, getContentResolver());

        if (!mInitialized) {
            Log.w(TAG, "initialization failed");
            mMessageText.setText(R.string.enrollment_screen_message_initialization_error);
            return;
        }

        String path = getFilesPath();
        if (mInImproveFaceMatchingFlow) {
            // Only the improve flow reads an existing gallery; a first enrollment starts from the
            // empty gallery created above.
            if (!mGallery.read(path)) {
                Log.w(TAG, "Read gallery failed");
                mInitialized = false;
                // Legacy gallery files mean the user must enroll again, so the re-enrollment text
                // is shown instead of a generic error.
                if (FaceLockGallery.hasLegacyGalleryFiles(path)) {
                    mMessageText.setText(R.string.reenrollment_notification_text);
                } else {
                    mMessageText.setText(R.string.enrollment_screen_message_initialization_error);
                }
                return;
            }
            // Only gallery version 1 is accepted for adding faces.
            if (mGallery.getVersion() != 1) {
                Log.e(TAG, "Incompatible gallery version.");
                mInitialized = false;
                mMessageText.setText(R.string.reenrollment_notification_text);
                return;
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Sets the ring to the current capture count after the framework has restored view state.
        mProgressRing.setProgress(mNumFacesCaptured);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting these means the first sampled frame after a resume shows the instructions
        // again and clears sPaused.
        mStartTime = 0;
        mTimeToFirstFrame = 0;

        if (!mInitialized) {
            // Already failed initialization, don't try again
            return;
        }

        if (!mHasCameraPermission) {
            Log.e(TAG, "Camera permission not granted");
            mMessageText.setText(R.string.enrollment_screen_message_no_camera_permission_error);
            return;
        }

        try {
            // Open, initialize, and start the camera
            mCameraOpenStartTime = SystemClock.elapsedRealtime();
            mCamera = Camera.open(sFrontCameraId);
            Log.d(TAG, "Camera.open() elapsed time (ms): "
                            + (SystemClock.elapsedRealtime() - mCameraOpenStartTime));

            // The preview must accept the camera before it can start; on failure the screen stays
            // in the error state.
            if (!mPreview.setCamera(mCamera)) {
                Log.e(TAG, "Could not set camera");
                mInitialized = false;
                mMessageText.setText(R.string.enrollment_screen_message_camera_error);
                return;
            }
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(sFrontCameraId, cameraInfo);
            mPreview.setCameraInfo(cameraInfo);
            mPreview.start();

        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception while opening camera", e);
            mInitialized = false;
            mMessageText.setText(R.string.enrollment_screen_message_camera_error);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the enroll thread from posting results to the UI.
        sPaused = true;
        // The callback is detached before release so no frame arrives while the camera is closing;
        // the field is nulled so a later pause skips this block.
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                if (!mPreview.setCamera(null)){
                    Log.e(TAG, "Could not set camera to null");
                }
                mCamera.release();
                mCamera = null;
            } catch (RuntimeException e) {
                Log.e(TAG, "Runtime exception closing camera", e);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Need to wait for progress ring to layout, since the center of the reveal
        // animation must be the center of the progress ring at its full radius.
        if (hasFocus) {
            TypedValue progressRingInnerRadiusRatioValue = new TypedValue();
            getResources().getValue(R.dimen.progress_ring_inner_radius_ratio,
                    progressRingInnerRadiusRatioValue, true);
            float progressRingInnerRadiusRatio =
                    progressRingInnerRadiusRatioValue.getFloat();

            // Example: a ring 400 px wide with an inner-radius ratio of 2 gives an opening radius
            // of 200 px, centred at the ring's top plus half its height.
            mScrim.setOpeningRadius(mProgressRing.getWidth() / progressRingInnerRadiusRatio);
            mScrim.setOpeningCenterY(mProgressRing.getTop() + mProgressRing.getHeight() / 2f);
        }
    }

    private void keepScreenOn(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Runs on the main thread through mEnrollRunnable. State 0 is an accepted capture; 1, 2 and 3
     * show the no-face, missing-template and off-centre messages; 4 is completion. Any other
     * value, including the 5 set when conversion fails, finishes the activity.
     */
    private void displayResult() {
        switch (mEnrollState) {
            case 0:
                // The screen is kept on while enrollment is progressing; states 1 and 4 let it
                // turn off.
                keepScreenOn(true);

                mStatusText.setVisibility(View.INVISIBLE);
                mErrorCircle.setAlpha(0);
                mProgressRing.setProgress(++mNumFacesCaptured);
                break;

            case 1:
                // Allow screen to turn off
                keepScreenOn(false);

                mStatusText.setText(R.string.enrollment_screen_status_no_face);
                mStatusText.setVisibility(View.VISIBLE);

                mErrorCircle.setAlpha(255);
                break;

            case 2:
                keepScreenOn(true);

                mStatusText.setText(R.string.enrollment_screen_status_missing_template);
                mStatusText.setVisibility(View.VISIBLE);

                mErrorCircle.setAlpha(255);
                break;

            case 3:
                keepScreenOn(true);

                mStatusText.setText(R.string.enrollment_screen_status_face_off_center);
                mStatusText.setVisibility(View.VISIBLE);

                mErrorCircle.setAlpha(255);
                break;

            case 4:
                // Allow screen to turn off
                keepScreenOn(false);

                // mDone makes the completion steps run only once, even if state 4 is delivered
                // again.
                if (!mDone) {
                    mDone = true;
                    // The task stops the preview and writes the gallery. Its onPostExecute and the
                    // animation runnable scheduled by transitionToCompletedScreen each mark one of
                    // the two flags.
                    new StopCameraAndWriteGalleryTask(this).execute();

                    mStatusText.setVisibility(View.INVISIBLE);
                    mErrorCircle.setAlpha(0);
                    mProgressRing.setProgress(++mNumFacesCaptured);
                    mScrim.enrollmentComplete();

                    transitionToCompletedScreen();
                }
                break;

            default:
                finish();
                break;
        }

        // Announces the status text only when the state changes to one of the three error states,
        // so a repeated error is not re-announced.
        if (mPreviousEnrollState != mEnrollState) {
            if (mEnrollState == 1
                    || mEnrollState == 3
                    || mEnrollState == 2) {
                mStatusText.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            }
            mPreviousEnrollState = mEnrollState;
        }
    }

    // Runs enrollment on at most one preview frame every 660 ms, on a separate thread.
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // After completion, frames are dropped before any timing or copying work.
        synchronized (mLock) {
            if (mDone) {
                return;
            }
        }

        // Time from camera open to first frame is measured once per activity instance.
        if (!mGotFirstFrame) {
            mGotFirstFrame = true;
            mTimeToFirstFrame =
                    (int)(SystemClock.elapsedRealtime() - mCameraOpenStartTime);
            Log.d(TAG, "Before camera open to first preview frame (ms): "
                    + mTimeToFirstFrame);
        }

        long curr = SystemClock.elapsedRealtime();

        synchronized (mLock) {
            if (mNeedFrame) {
                // Throttle: if the last frame was sampled at 5000 ms, frames before 5660 ms are
                // dropped.
                if (curr < mLastFrameTime + 66 * 10) {
                    return;
                }
                // Clearing mNeedFrame keeps at most one worker running; frames that arrive while
                // it works are dropped.
                mNeedFrame = false;
                mLastFrameTime = curr;
                // The first sampled frame replaces the initializing text with the instructions and
                // clears sPaused, so worker results start reaching the UI.
                if (mStartTime == 0) {
                    mMessageText.setText(R.string.enrollment_screen_message_instructions);
                    mMessageText.setVisibility(View.VISIBLE);
                    mStartTime = SystemClock.elapsedRealtime();
                    sPaused = false;
                }
                // The worker gets its own copy of the frame instead of the callback's array.
                byte[] image = new byte[data.length];
                System.arraycopy(data, 0, image, 0, data.length);
                sPreviewData = image;
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        long startTime = SystemClock.elapsedRealtime();

                        try {
                            // The frame is converted to a bitmap using the current preview size
                            // and rotation before enrollment.
                            Bitmap image = FaceLockUtil.convertAndRotate(sPreviewData,
                                    mPreview.getPreviewSize().width,
                                    mPreview.getPreviewSize().height,
                                    mPreview.getPreviewRotation());

                            mEnrollState = FaceLockUtil.enroll(mGallery, image);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "convertAndRotate failed: " + e.getMessage());
                            // 5 matches none of displayResult's handled states, so a conversion
                            // failure finishes the activity.
                            mEnrollState = 5;
                        }

                        Log.d(TAG, FaceLockUtil.sEnrollStateString[mEnrollState]);

                        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                        Log.d(TAG, "enroll time (ms): " + elapsedTime);
                        // Non-success states reset the throttle so the next frame is examined at
                        // once; a success keeps the 660 ms gap between accepted captures.
                        if (mEnrollState != 0) {
                            mLastFrameTime = 0;
                        }
                        // Don't update the UI if this runnable executed after the activity's
                        // onPause().
                        if (!sPaused) {
                            mHandler.post(mEnrollRunnable);
                        }
                        // mNeedFrame is released only after the result has been posted, so the
                        // next worker cannot start earlier.
                        synchronized(mLock) {
                            mNeedFrame = true; // ready to process next frame.
                        }
                    }
                };
                // Runs enrollment at the highest priority its thread group allows.
                t.setPriority(t.getThreadGroup().getMaxPriority());
                t.start();
            }
        }
    }

    /**
     * doInBackground runs off the main thread and does the camera stop, gallery write,
     * notification and preference updates; onPostExecute then reports back on the main thread.
     */
    private class StopCameraAndWriteGalleryTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        public StopCameraAndWriteGalleryTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // A stopPreview failure is only logged; the gallery is still written.
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "Runtime exception in Camera.stopPreview()", e);
            }

            // The gallery is trimmed and its enrollment count raised before it is written.
            FaceLockUtil.trimGallery(mGallery);
            mGallery.incrementNumEnrollments();
            // A failed write or delete is only logged; the flow still sets RESULT_OK and proceeds.
            if (!mGallery.write(getFilesPath())) {
                Log.e(TAG, "Write gallery failed.");
            }
            if (!FaceLockGallery.deleteLegacyGalleryFiles(getFilesPath())) {
                Log.e(TAG, "Delete legacy gallery files failed.");
            }

            // Update the notifications
            NotificationManager nm = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Cancels this app's notification with id 1.
            nm.cancel(1);

            SharedPreferences settings = getSharedPreferences("TrustedFaceData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Resets the stored count of re-enrollment notifications to 0; commit writes
            // synchronously, which is acceptable on this background thread.
            editor.putInt("numReenrollNotifications", 0);
            editor.commit();

            // Because the instructions screen started this activity with the forward-result flag,
            // this result reaches whatever activity is waiting for the instructions screen's
            // result.
            setResult(RESULT_OK);

            // Only a first-time enrollment is broadcast.
            if (!mInImproveFaceMatchingFlow) {
                FaceLockUtil.broadcastState(mContext, "com.google.android.gms",
                        "FACE_UNLOCK_SETUP_COMPLETE");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the main thread and marks the gallery-write step as finished.
            indicateReadyToProceed(1/*index*/);
        }
    }
}
