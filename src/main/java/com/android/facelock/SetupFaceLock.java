/*
 * Runs face enrollment for the face unlock feature: the activity shows only a preference fragment,
 * which opens the front camera, hands single preview frames to FaceLockUtil on a background thread
 * and shows each result over the preview. The same screen also serves intents that only delete the
 * temporary or main gallery and then finish. The UI thread and the enrollment thread share static
 * volatile flags, and two synchronized static methods, setThreadRunning and setFinalize, let at
 * most one enrollment thread run and put off native finalization until it exits. Lifecycle order
 * matters: onCreateView initializes, onResume opens the camera, frames then arrive, onPause
 * releases the camera and onDestroy requests finalization.
 */
package com.android.facelock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.facelockutil.FaceLockUtil;
import com.android.facelockutil.Preview;

import java.io.IOException;

public final class SetupFaceLock extends PreferenceActivity {
    /**
     * Live fragment instance so the activity can forward focus changes to it; set in onCreate and
     * cleared in onDestroy, so it is null outside that span.
     */
    private static SetupFaceLockFragment mFragment = null;

    @Override
    public Intent getIntent() {
        // A fresh copy is built on every call, so the caller's extras (addToSetup, PendingIntent,
        // the delete flags) stay readable through getActivity().getIntent() while
        // PreferenceActivity is told to show only this fragment with no header list.
        Intent modIntent = new Intent(super.getIntent());
        modIntent.putExtra(EXTRA_SHOW_FRAGMENT, SetupFaceLockFragment.class.getName());
        modIntent.putExtra(EXTRA_NO_HEADERS, true);
        return modIntent;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Forwarded so the fragment can finish a resume that was deferred while
        // the window had no focus (e.g. behind a secure keyguard).
        if (mFragment != null) {
            mFragment.onWindowFocusChanged(hasFocus);
        }
    }

    public static class SetupFaceLockFragment extends PreferenceFragment
            implements Camera.PreviewCallback, View.OnClickListener, Draw.DrawListener {
        private Preview mPreview;
        private Camera mCamera;
        /**
         * Set when onResume puts off opening the camera until the window regains focus; cleared on
         * pause or once the deferred resume runs.
         */
        private boolean mOnResumePending;
        /**
         * Frames dropped before enrolling. Example: with 2, frames 1 and 2 raise mNumElapsedFrames
         * from 0 to 2 and frame 3 starts enrollment; the count resets after each captured face.
         */
        private final int NUM_FRAMES_TO_SKIP = 2;
        /**
         * Created with the fragment on the UI thread, so runnables posted from the enrollment
         * thread run there.
         */
        private final Handler mHandler = new Handler();
        private enum InitState { OK, INIT_ERROR };

        // Variables associated with writing to screen
        private Draw mOval;
        private TextView mHeaderText, mStatusText;
        private Button mLeftButton, mRightButton;
        private FaceLockUtil.EnrollState mEnrollState;

        // Variables associated with capturing preview frames
        private long mStartTime;
        private int mNumElapsedFrames = 0;

        // Locked screen rotation and the PowerManager
        private static int mRotation = -1;
        private PowerManager mPowerManager;

        /**
         * Only ever set to 0 here; copied into the oval's count when the view is built.
         */
        private static volatile int sCount;
        private static volatile boolean sThreadRunning = false;
        /**
         * Copy of the current frame, published for the enrollment thread to read.
         */
        private static volatile byte[] sPreviewData;
        private static volatile boolean sEnrollmentComplete = false;
        private static volatile boolean sInitialized = false;
        /**
         * Pending finalize request, carried out by the enrollment thread when it exits.
         */
        private static volatile boolean sFinalize = false;
        /**
         * While true, the enrollment thread does not post its result to the UI.
         */
        private static volatile boolean sPaused = true;
        private static int sFrontCameraId;
        private static boolean sFoundId;

        // Applications can set whether this activity is used to set up facelock
        // or to set up the additional gallery.
        private boolean mAddToSetup = false;

        static {
            // Runs once at class load and keeps the first front-facing camera in index order; if
            // there is none, sFoundId stays false and onCreateView reports an initialization
            // error.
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
        }

        /**
         * Returns the canonical app files directory, or null after an IOException; callers pass
         * the result to FaceLockUtil unchecked.
         */
        private String getFilesPath() {
            String filesPath = null;
            try {
                filesPath = getActivity().getFilesDir().getCanonicalPath();
            } catch (IOException ex) {
                Log.w("SetupFaceLock", "IOException in getFilesPath()");
            }
            return filesPath;
        }

        // Update UI to indicate successful enrollment and provide option for FaceLock unlock
        private void enableContinue() {
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText(R.string.enrollment_done);

            // Hide the preview once enrollment is done.
            mPreview.setVisibility(View.GONE);

            // The right button gets its click listener only here, so until the oval animation
            // completes it is both disabled and inert.
            mRightButton.setOnClickListener(this);
            mRightButton.setEnabled(true);
        }

        // Callback when animation completes
        public void onDrawComplete() {
            // Continuation must be run on UI thread
            mHandler.post(mContinueRunnable);
        }

        // Process clicks from the footer button
        @Override
        public void onClick(View v) {
            // Left button cancels. Right button either writes the main gallery directly
            // (add-to-setup mode) or writes the temporary gallery and fires the caller's
            // PendingIntent so the caller can act on it.
            if (v.getId() == R.id.footerLeftButton) {
                getActivity().finish();
            } else {
                assert v.getId() == R.id.footerRightButton;
                if (mAddToSetup) {
                    // The additional gallery activity only needs to write
                    // to the gallery.
                    FaceLockUtil.setupWriteGallery();
                    getActivity().finish();
                } else {
                    // Write the temporary gallery and notify the caller.
                    FaceLockUtil.setupWriteTempGallery();

                    PendingIntent pendingIntent =
                            getActivity().getIntent().getParcelableExtra("PendingIntent");
                    try {
                        // A cancelled PendingIntent is only logged; the activity still finishes.
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException ex) {
                        Log.w("SetupFaceLock", "Sending pendingIntent failed");
                    }
                    getActivity().finish();
                }
            }
        }

        /**
         * Requests a fixed orientation that matches the rotation captured on first creation:
         * ROTATION_90 gives LANDSCAPE, ROTATION_270 gives REVERSE_LANDSCAPE, and ROTATION_0 or
         * ROTATION_180 give PORTRAIT.
         */
        private void keepOrientation() {
            WindowManager wm = (WindowManager) getActivity().
                    getSystemService(Activity.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Only the first call reads the display; later instances reuse the stored rotation
            // until onDestroy resets it on a real finish.
            if (mRotation == -1) {
                mRotation = display.getRotation();
            }
            if (mRotation == Surface.ROTATION_90 ||
                    mRotation == Surface.ROTATION_270) {
                if (mRotation == Surface.ROTATION_90) {
                    getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (mRotation == Surface.ROTATION_270) {
                    getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else {
                getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            // Published before the view exists, so forwarded focus events can arrive before
            // onCreateView.
            mFragment = this;

            mPowerManager = (PowerManager) getActivity()
                    .getSystemService(Context.POWER_SERVICE);
            keepOrientation();
            mAddToSetup = getActivity()
                    .getIntent().getBooleanExtra("addToSetup", false);
            if (mAddToSetup) {
                getActivity().setTitle(R.string.addtosetup_app_name);
            }
        }

        // Initialize UI and ready the preview activity
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

            View myView = null;
            boolean shouldDelete = false;
            // The two delete extras are checked in order, so deleteTempGallery wins if both are
            // set; either path finishes the activity and returns a null view.
            shouldDelete = getActivity()
                    .getIntent()
                    .getBooleanExtra("deleteTempGallery", false);
            if (shouldDelete) {
                // Delete the temporary gallery and quit.
                boolean result = FaceLockUtil.deleteTempGalleryFile(getFilesPath());
                if (!result) {
                    Log.w("SetupFaceLock", "deleting temp gallery file failed");
                }
                getActivity().finish();
            } else {
                shouldDelete = getActivity()
                        .getIntent()
                        .getBooleanExtra("deleteGallery", false);
                if (shouldDelete) {
                    // Delete the gallery and quit.
                    boolean result = FaceLockUtil.deleteGalleryFile(getFilesPath());
                    if (!result) {
                        Log.w("SetupFaceLock", "deleting gallery file failed");
                    }
                    getActivity().finish();
                } else {
                    myView = inflater.inflate(R.layout.setup, container, false);
                    mPreview = (Preview) myView.findViewById(R.id.preview);
                    mPreview.setWindowManager(
                            (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE));
                    mPreview.setPreviewCallback(this);
                    mOval = (Draw) myView.findViewById(R.id.oval);
                    mOval.setListener(this);
                    mHeaderText = (TextView) myView.findViewById(R.id.headerText);
                    mHeaderText.setText(R.string.enrollment_initializing);
                    mHeaderText.setVisibility(View.VISIBLE);
                    mStatusText = (TextView) myView.findViewById(R.id.statusText);
                    mStatusText.setVisibility(View.INVISIBLE);
                    mLeftButton = (Button) myView.findViewById(R.id.footerLeftButton);
                    mLeftButton.setOnClickListener(this);
                    mRightButton = (Button) myView.findViewById(R.id.footerRightButton);
                    // Stays disabled until enableContinue runs after the completion animation.
                    mRightButton.setEnabled(false);
                    if (mAddToSetup) {
                        mRightButton.setText(R.string.enrollment_done_label);
                    }
                    InitState state = InitState.OK;
                    if (!sFoundId) {
                        Log.w("SetupFaceLock","Front camera not found");
                        state = InitState.INIT_ERROR;
                    } else {
                        // Cancel a pending finalize; initialize only if not still initialized
                        if (!setFinalize(false, false)) {
                            sCount = 0;
                            sEnrollmentComplete = false;
                            sInitialized = FaceLockUtil.initialize(
                                true,
                                getActivity().getContentResolver(),
                                getFilesPath());
                        }
                        if (!sInitialized) {
                            Log.w("SetupFaceLock", "initialization failed");
                            state = InitState.INIT_ERROR;
                        } else {
                            // In add-to-setup mode the existing gallery must load first; on
                            // failure a finalize is requested, which happens at once if no
                            // enrollment thread is running and otherwise when that thread exits.
                            if (mAddToSetup && !FaceLockUtil.setupReadGallery()) {
                                Log.w("SetupFaceLock", "Read gallery failed");
                                state = InitState.INIT_ERROR;
                                setFinalize(true, false);
                            } else {
                                mOval.mCount = sCount;
                                mOval.mMaxCount = FaceLockUtil.setupGetMaxEnrollImages();
                            }
                        }
                    }
                    if (state == InitState.INIT_ERROR) {
                        mHeaderText.setText(R.string.enrollment_initialization_error);
                    }
                }
            }
            // Null on both delete paths, since the activity is already finishing.
            return myView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A recreation (not a finish) keeps mRotation, so the new instance requests the same
            // orientation.
            if (getActivity().isFinishing()) {
                mRotation = -1;
            }
            // If an enrollment thread is in flight, this only records sFinalize; the thread
            // performs setupFinalize when it calls setFinalize(false, true).
            setFinalize(true, false);
            mFragment = null;
        }

        /**
         * Completes a resume that onResume put off, once focus returns.
         */
        public void onWindowFocusChanged(boolean hasFocus) {
            if (hasFocus && mOnResumePending) {
                mOnResumePending = false;
                doOnResume();
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // The camera open is put off only when no camera is held, the window lacks focus and a
            // secure keyguard is showing; otherwise it happens now.
            if (mCamera == null && !getActivity().hasWindowFocus() && isKeyguardLocked()) {
                // Wait for window focus before opening the camera.
                mOnResumePending = true;
            } else {
                mOnResumePending = false;
                doOnResume();
            }
        }

        public void doOnResume() {
            // Zeroing this makes the first enrolled frame after a resume show the start message
            // again and clear sPaused.
            mStartTime = 0;
            // With no native session, no camera is opened and no frames ever arrive.
            if (!sInitialized) return;
            try {
                // Camera.open throws RuntimeException when the camera cannot be opened; the
                // activity then finishes instead of showing a dead preview.
                mCamera = Camera.open(sFrontCameraId);
                mPreview.setCamera(mCamera);
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(sFrontCameraId, cameraInfo);
                mPreview.setCameraInfo(cameraInfo);
                mPreview.start();
            } catch (RuntimeException e) {
                Log.w("SetupFaceLock", "Runtime exception during camera.open");
                getActivity().finish();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            mOnResumePending = false;
            // While paused, enrollment results are not posted to the UI.
            sPaused = true;
            if (mCamera != null) {
                // The callback is cleared before release, so no frame reaches onPreviewFrame for a
                // released camera.
                mCamera.setPreviewCallback(null);
                mPreview.setCamera(null);
                mCamera.release();
                mCamera = null;
            }
        }

        private void pokeWakeLock() {
            long eventTime = SystemClock.uptimeMillis();
            // Counts as user activity so the screen stays on while results keep arriving.
            mPowerManager.userActivity(eventTime, false /* noChangeLights */);
        }

        /**
         * Posted by the enrollment thread; displayResult then reads the mEnrollState that thread
         * wrote.
         */
        private final Runnable mEnrollRunnable = new Runnable() {
            public void run() {
                displayResult();
            }
        };

        private final Runnable mContinueRunnable = new Runnable() {
            public void run() {
                enableContinue();
            }
        };

        private void displayResult() {
            switch (mEnrollState) {
                // A captured face advances the oval and resets the skip counter, so the next two
                // frames are dropped before the next capture.
                case FACE: {
                    // Frame captured. Next oval.
                    pokeWakeLock();
                    mHeaderText.setVisibility(View.INVISIBLE);
                    mStatusText.setVisibility(View.INVISIBLE);
                    mOval.newFace();
                    mNumElapsedFrames = 0;
                    break;
                }
                // Unlike the other error states, this one does not poke the wake lock.
                case NO_FACE: {
                    mOval.mEnrolling = false;
                    mHeaderText.setText(R.string.enrollment_start_message);
                    mHeaderText.setVisibility(View.VISIBLE);
                    mStatusText.setBackgroundResource(R.color.enrollment_error);
                    mStatusText.setText(R.string.error_no_face);
                    mStatusText.setVisibility(View.VISIBLE);
                    break;
                }
                case OFF_CENTER: {
                    pokeWakeLock();
                    mOval.mEnrolling = false;
                    mHeaderText.setText(R.string.enrollment_start_message);
                    mHeaderText.setVisibility(View.VISIBLE);
                    mStatusText.setBackgroundResource(R.color.enrollment_error);
                    mStatusText.setText(R.string.enrollment_off_center_status);
                    mStatusText.setVisibility(View.VISIBLE);
                    break;
                }
                case NO_LANDMARKS: {
                    pokeWakeLock();
                    mOval.mEnrolling = false;
                    mHeaderText.setText(R.string.enrollment_missing_landmarks);
                    mHeaderText.setVisibility(View.VISIBLE);
                    mStatusText.setBackgroundResource(R.color.enrollment_error);
                    mStatusText.setText(R.string.enrollment_missing_landmarks_status);
                    mStatusText.setVisibility(View.VISIBLE);
                    break;
                }
                case DONE: {
                    pokeWakeLock();
                    // Guards against a second DONE. Once set, setThreadRunning always returns
                    // true, so no further enrollment thread starts.
                    if (!sEnrollmentComplete) {
                        sEnrollmentComplete = true;
                        // Show the check-mark and circle animation.
                        mOval.finish();
                        // Hide header/status text, as animation displays its own.
                        mStatusText.setVisibility(View.INVISIBLE);
                        mHeaderText.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                // Any other state stops enrolling and closes the screen.
                default: {
                    mOval.mEnrolling = false;
                    getActivity().finish();
                }
            }
        }

        /**
         * Returns the previous flag and sets the new one. Once enrollment is complete, the flag is
         * left unchanged and true is returned, so no further enroll thread starts. This shares the
         * class lock with setFinalize, so a finalize request and a thread start never interleave.
         */
        private static synchronized boolean setThreadRunning(boolean newValue) {
            // Example: with sThreadRunning false, the first call returns false and sets it true,
            // and the caller starts a thread; a second call while that thread runs returns true
            // and the frame is dropped.
            boolean oldValue = true;
            if (!sEnrollmentComplete) {
                oldValue = sThreadRunning;
                sThreadRunning = newValue;
            }
            return oldValue;
        }

        // Requests or performs finalization of the setup session; returns whether
        // the session is still initialized when finalization is only deferred.
        private static synchronized boolean setFinalize(boolean newValue, boolean threadExit) {
            // Finalizes now when the enrollment thread is exiting or when finalization is
            // requested with no thread running. An exiting thread runs setupFinalize only if a
            // request was pending; otherwise it just clears sThreadRunning. Example: onDestroy
            // during enrollment sets sFinalize; the thread then calls (false, true), which
            // finalizes, clears sInitialized and clears sThreadRunning.
            if (threadExit || (newValue && !sThreadRunning)) {
                if (sFinalize || newValue) {
                    if (sInitialized) {
                        FaceLockUtil.setupFinalize();
                    }
                    sFinalize = false;
                    sInitialized = false;
                }
                if (threadExit) {
                    sThreadRunning = false;
                }
                return false;
            } else {
                // Deferred case: records the request for the running thread and reports whether
                // the session still exists.
                sFinalize = newValue;
                return sInitialized;
            }
        }

        // True if a secure keyguard is currently showing.
        private boolean isKeyguardLocked() {
            KeyguardManager kgm
                = (KeyguardManager)getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            if (kgm != null) {
                // Both conditions are required; a keyguard without a secure lock does not defer
                // the camera open.
                return kgm.isKeyguardLocked() && kgm.isKeyguardSecure();
            }
            return false;
        }

        // Called when a frame is received. It processes the frame on a separate thread instead of
        // in the GUI thread.
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Once the oval reports done, preview stops and no more frames are enrolled.
            if (mOval.isDone()) {
                mCamera.stopPreview();
                mPreview.fade();
                return;
            } else if (!sThreadRunning && mNumElapsedFrames < NUM_FRAMES_TO_SKIP) {
                // Skip a few frames before enrolling.
                mNumElapsedFrames++;
                return;
            }

            // If setThreadRunning returns false, create a new capture frame thread which
            // runs the FaceLockUtil.setupEnroll function then shows the result in the handler.
            if (!setThreadRunning(true)) {
                // Not currently enrolling a face. Start enrolling immediately.
                if (!mOval.mEnrolling) {
                    mOval.mStartTime = System.currentTimeMillis();
                    mOval.mEnrolling = true;
                }
                // On the first enrolled frame, show the start message.
                if (mStartTime == 0) {
                    mHeaderText.setText(R.string.enrollment_start_message);
                    mHeaderText.setVisibility(View.VISIBLE);
                    mStartTime = System.currentTimeMillis();
                    // Results start posting to the UI only from the first enrolled frame after a
                    // resume.
                    sPaused = false;
                }
                Camera.Size previewSize = mPreview.getPreviewSize();
                // Copies the first width*height bytes of the frame, one byte per pixel; for
                // example a 640x480 preview gives 307200 bytes.
                byte[] image = new byte[previewSize.width * previewSize.height];
                System.arraycopy(data, 0, image, 0, previewSize.width * previewSize.height);
                sPreviewData = image;
                new Thread() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; mEnrollState is written before the post so the
                        // posted runnable sees this result.
                        mEnrollState =
                                FaceLockUtil.setupEnroll(sPreviewData,
                                                    mPreview.getPreviewSize().width,
                                                    mPreview.getPreviewSize().height,
                                                    mPreview.getPreviewRotation());
                        if (!sPaused) {
                            mHandler.post(mEnrollRunnable);
                        }
                        // Runs last so sThreadRunning stays set until the result is posted; it
                        // also carries out any finalize requested while the thread ran.
                        setFinalize(false, true);
                    }
                }.start();
            }
        }
    }
}
