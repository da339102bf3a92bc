/*
 * Hosts a single TextureView, sizes it to fill this view with cropping, and starts the camera
 * preview on a background thread once a camera, a chosen size pair, an available surface and a
 * start request are all present. setCamera builds the static list of preview/picture size pairs
 * and requests layout; onLayout picks the size pair closest to the view and positions the texture;
 * onSurfaceTextureAvailable marks the surface and calls start. Each of these paths ends in
 * startPreviewIfReady, which commits the start under mLock so only one start thread runs.
 * disablePreview switches to an off-screen SurfaceTexture and a small size pair. getRotationAngle
 * reads mWindowManager and mCameraInfo without null checks, so setWindowManager and setCameraInfo
 * must come before layout or start.
 */
package com.android.facelock;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Viewgroup hosting the camera preview.
 */
public class Preview extends ViewGroup implements TextureView.SurfaceTextureListener {

    private final String TAG = "FULPreview";

    /**
     * Chosen once, by onLayout from the view size or by start from a 240x240 minimum when the
     * preview is hidden; it is never reset, so later layouts reuse it.
     */
    private SizePair mSizePair;

    /**
     * When false, the camera renders into mDummySurfaceTexture instead of mTextureView.
     */
    private boolean mShowPreview;
    private TextureView mTextureView;
    private SurfaceTexture mDummySurfaceTexture;
    private Context mContext;
    /**
     * Set and cleared by the texture listener callbacks, or forced true by disablePreview because
     * no on-screen surface is needed then.
     */
    private boolean mSurfaceAvailable;
    private Camera mCamera;
    private WindowManager mWindowManager;
    /**
     * Quarter turns (0 to 3) last passed to setDisplayOrientation, reported by getPreviewRotation.
     */
    private int mRotation;
    private Camera.CameraInfo mCameraInfo;
    private Camera.PreviewCallback mPreviewCallback;
    /**
     * Set by start and cleared once a start thread is launched, so the request waits until every
     * other condition holds.
     */
    private boolean mStartRequested;
    /**
     * Lets onLayout skip relayouts that report no change after the first full pass.
     */
    private boolean mLayoutDone;
    /**
     * Prevents a second start thread; cleared when the camera is set to null or the surface is
     * destroyed so a later start can run.
     */
    private boolean mPreviewStarted;
    /**
     * Static, so it is built from the first camera's parameters and reused by every later Preview
     * and camera in the process.
     */
    private static List<SizePair> sValidPreviewSizes = null;
    private List<Camera.Area> mMeteringAreas;
    /**
     * Fetched on first use and then returned from the cache without asking the camera again.
     */
    private Camera.Parameters mCameraParameters = null;
    /**
     * Guards the camera, surface and start flags between the UI thread and the preview start
     * thread.
     */
    private Object mLock = new Object();

    /**
     * A preview size paired with a picture size of the same aspect ratio, or with a null picture
     * size in the fallback list.
     */
    private class SizePair {
        private Camera.Size mPreviewSize;
        private Camera.Size mPictureSize;
        public SizePair(Camera.Size previewSize, Camera.Size pictureSize) {
            mPreviewSize = previewSize;
            mPictureSize = pictureSize;
        }

        public Camera.Size previewSize() {
            return mPreviewSize;
        }

        public Camera.Size pictureSize() {
            return mPictureSize;
        }
    }

    public Preview(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    /**
     * The TextureView becomes child 0, which onLayout relies on through getChildAt(0).
     */
    private void initialize() {
        mShowPreview = true;
        mTextureView = new TextureView(mContext);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView);

        mSurfaceAvailable = false;
        mPreviewStarted = false;
        mStartRequested = false;
        mLayoutDone = false;

        // Create the default metering area around the center of the image.
        mMeteringAreas = new ArrayList<Camera.Area>();
        // Camera.Area coordinates span -1000 to 1000 across the frame, so this rectangle is the
        // central square covering one fifth of the width and height, with weight 1.
        Rect meteringRect = new Rect(-200, -200, 200, 200);
        mMeteringAreas.add(new Camera.Area(meteringRect, 1));
    }

    /**
     * Must be called before start: start and the start thread read mShowPreview to choose the
     * minimum size pair and the off-screen texture.
     */
    public void disablePreview() {
        mShowPreview = false;
        mSurfaceAvailable = true;
    }

    public void setWindowManager(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    /**
     * Returns null without caching when the camera throws, so the next call retries; also returns
     * null when there is no camera and nothing cached.
     */
    private Camera.Parameters getCameraParameters() {
        if (mCamera != null && mCameraParameters == null) {
            try {
                mCameraParameters = mCamera.getParameters();
            } catch (RuntimeException e) {
                Log.e(TAG, "Runtime exception in Camera.getParameters()", e);
                return null;
            }
        }
        return mCameraParameters;
    }

    /**
     * Sets the current Camera.
     *
     * @param camera
     */
    public boolean setCamera(Camera camera) {
        // Assigned under mLock so the start thread sees a consistent camera; clearing it resets
        // mPreviewStarted so the next camera can start.
        synchronized(mLock) {
            mCamera = camera;
            if (mCamera == null) {
                mPreviewStarted = false;
            }
        }

        if (mCamera != null) {
            // Returns false, without requesting layout, only when the size list cannot be built;
            // passing null returns true.
            if (sValidPreviewSizes == null) {
                sValidPreviewSizes = generateValidPreviewSizeList();
                if (sValidPreviewSizes == null) {
                    Log.e(TAG, "sValidPreviewSizes is null");
                    return false;
                }
            }
            // The resulting onLayout picks the size pair and may start the preview.
            requestLayout();
        }
        return true;
    }

    public void setCameraInfo(Camera.CameraInfo cameraInfo) {
        mCameraInfo = cameraInfo;
    }

    /**
     * Kept so setupPreview applies it again when the preview starts; returns false only if the
     * current camera throws.
     */
    public boolean setPreviewCallback(Camera.PreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;

        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(mPreviewCallback);
            } catch (RuntimeException e) {
                Log.e(TAG, "Runtime exception in Camera.setPreviewCallback()", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Lay out the child camera preview "texture" so that it fills the viewing
     * area, cropping whatever does not fit
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing to lay out without a camera, camera info or child view.
        if (mCamera == null || (!changed && mLayoutDone) || mCameraInfo == null ||
                getChildCount() <= 0) {
            return;
        }
        mLayoutDone = true;

        View cameraPreviewTextureView = getChildAt(0);

        final int width = r - l;
        final int height = b - t;

        final int angle = getRotationAngle();
        // True for 90 and 270 degrees: 90/90 is 1 and 270/90 is 3, both odd.
        boolean rotated = (angle / 90) % 2 == 1;

        if (mSizePair == null) {
            if (rotated) {
                // Camera sizes are in sensor orientation, so when rotated the view height is
                // matched against preview width.
                mSizePair = getOptimalSizePair(height, width);
            } else {
                mSizePair = getOptimalSizePair(width, height);
            }
        }
        int previewWidth = mSizePair.previewSize().width;
        int previewHeight = mSizePair.previewSize().height;

        if (rotated) {
            // Swap the (effective) width and height if needed
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        // Compares aspect ratios by cross-multiplying, avoiding division. Example: view 1080x1800
        // with rotated preview 720x1280 gives 1382400 > 1296000, so newHeight = 1920, y = -120,
        // and the texture is laid out from -120 to 1800.
        if (width * previewHeight > height * previewWidth) {
            // The preview aspect ratio is taller than available surface space;
            // the overflow is cropped at the top
            int newHeight = previewHeight * width / previewWidth;
            int y = height - newHeight;
            cameraPreviewTextureView.layout(0, y, width, y + newHeight);
        } else {
            // The preview aspect ratio is wider than available surface space;
            // the overflow is cropped equally on both sides
            int newWidth = previewWidth * height / previewHeight;
            int x = (width - newWidth) / 2;
            cameraPreviewTextureView.layout(x, 0, x + newWidth, height);
        }
        // Layout may have been the last missing condition.
        startPreviewIfReady();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                          int width, int height) {
        synchronized(mLock) {
            mSurfaceAvailable = true;
        }
        start();
    }

    /**
     * If any condition is still missing, the request stays pending and onLayout or the surface
     * callback tries again.
     */
    public void start() {
        if (mSizePair == null && !mShowPreview) {
            mSizePair = getMinAllowableSizePair(240, 240);
        }
        mStartRequested = true;
        startPreviewIfReady();
    }

    private void startPreviewIfReady() {
        boolean doPreviewStart;
        synchronized(mLock) {
            doPreviewStart = mStartRequested && mSizePair != null && !mPreviewStarted
                    && mSurfaceAvailable && mCamera != null;
            // Do this immediately so that right after we release the lock,
            // another request for preview start will not succeed
            mPreviewStarted |= doPreviewStart;
        }
        if (!doPreviewStart) {
            return;
        }
        // Camera setup runs off the calling thread while holding mLock, so setCamera and
        // onSurfaceTextureDestroyed wait for it; the surface is checked again because it can be
        // destroyed between the commit and this run.
        Thread previewStartThread = new Thread() {
            public void run() {
                synchronized(mLock) {
                    if (!mSurfaceAvailable) {
                        return;
                    }
                    try {
                        if (mCamera != null) {
                            if (mShowPreview) {
                                mCamera.setPreviewTexture(mTextureView.getSurfaceTexture());
                            } else {
                                // The preview is not shown, so the camera is given
                                // a dummy surface texture instead.
                                if (mDummySurfaceTexture != null) {
                                    mDummySurfaceTexture.release();
                                }
                                // Any earlier off-screen texture is released first, so only one is
                                // held at a time.
                                mDummySurfaceTexture = new SurfaceTexture(100);
                                mCamera.setPreviewTexture(mDummySurfaceTexture);
                            }
                            if (!setupPreview()) {
                                Log.e(TAG, "Could not set up preview");
                            }
                            return;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "IOException during preview startup", e);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Runtime exception during preview startup", e);
                    }
                }
            }
        };
        previewStartThread.start();
        // A new start call is needed before another start; onSurfaceTextureAvailable makes one
        // when the surface returns.
        mStartRequested = false;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Stopping under mLock and clearing both flags lets the next available surface restart;
        // returning true tells TextureView to release the SurfaceTexture itself.
        synchronized(mLock) {
            if (mCamera != null) {
                try {
                    mCamera.stopPreview();
                } catch (RuntimeException e) {
                    Log.e(TAG, "Runtime exception in Camera.stopPreview()", e);
                }
            }
            mSurfaceAvailable = false;
            mPreviewStarted = false;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Select an fps range for the Camera to use
     *
     * @return The fps in frames per 1000 seconds
     */
    private int[] selectFpsRange() {
        // Without camera parameters there is nothing we can do.
        Camera.Parameters cameraParameters = getCameraParameters();
        // Any failure yields null, which makes setupPreview abort.
        if (cameraParameters == null) {
            Log.e(TAG, "cameraParameters is null");
            return null;
        }
        List<int[]> supportedPreviewFpsRange;
        try {
            supportedPreviewFpsRange = cameraParameters.getSupportedPreviewFpsRange();
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception in Camera.Parameters.getSupportedPreviewFpsRange()", e);
            return null;
        }

        if (supportedPreviewFpsRange == null || supportedPreviewFpsRange.size() < 1) {
            Log.e(TAG, "There are no supported fps ranges");
            return null;
        }

        // Among the variable ranges, pick the one with the largest max and,
        // among those, the smallest min. Fall back to the range with the
        // largest max if there are no variable ranges.
        int[] maxFpsRange = null;
        int[] fpsRange = null;
        // Index 0 is the minimum and index 1 the maximum. Example: [15000,15000], [15000,30000],
        // [7500,30000] selects [7500,30000], the variable range with the top maximum and lowest
        // minimum.
        for (int[] curFpsRange : supportedPreviewFpsRange) {
            if (maxFpsRange == null || curFpsRange[1] > maxFpsRange[1]) {
                maxFpsRange = curFpsRange;
            }
            if (curFpsRange[0] != curFpsRange[1]) {
                if (fpsRange == null) {
                    fpsRange = curFpsRange;
                } else if (curFpsRange[1] > fpsRange[1] ||
                        (curFpsRange[1] == fpsRange[1] && curFpsRange[0] < fpsRange[0])) {
                    fpsRange = curFpsRange;
                }
            }
        }
        // Example: only [15000,15000] and [30000,30000] gives [30000,30000]; ties on the maximum
        // keep the earlier range.
        if (fpsRange == null) {
            fpsRange = maxFpsRange;
        }
        Log.d(TAG, "Selected fps range: " + fpsRange[0] + "->" + fpsRange[1]);
        return fpsRange;
    }

    /**
     * Runs only on the start thread under mLock; every setting is staged on the cached parameters
     * and applied by setParameters just before startPreview, so any early failure returns false
     * without starting the preview.
     */
    private boolean setupPreview() {
        int angle = getRotationAngle();
        try {
            mCamera.setDisplayOrientation(angle);
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception in Camera.setDisplayOrientation()", e);
            return false;
        }
        // For example 270 degrees becomes 3.
        mRotation = (angle / 90);

        Camera.Parameters cameraParameters = getCameraParameters();
        if (cameraParameters == null) {
            Log.e(TAG, "cameraParameters is null");
            return false;
        }
        try {
            cameraParameters.setPreviewSize(mSizePair.previewSize().width,
                    mSizePair.previewSize().height);
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception in Camera.Parameters.setPreviewSize()", e);
            return false;
        }
        // The picture size is null only in the fallback list, so only the preview size is set
        // then.
        if (mSizePair.pictureSize() != null) {
            try {
                cameraParameters.setPictureSize(mSizePair.pictureSize().width,
                        mSizePair.pictureSize().height);
            } catch (RuntimeException e) {
                Log.e(TAG, "Runtime exception in Camera.Parameters.setPictureSize()", e);
                return false;
            }
        }

        int[] selectedFpsRange = selectFpsRange();
        if (selectedFpsRange == null) {
            Log.e(TAG, "selectedFpsRange is null");
            return false;
        }
        if (selectedFpsRange != null) {
            try {
                cameraParameters.setPreviewFpsRange(selectedFpsRange[0], selectedFpsRange[1]);
            } catch (RuntimeException e) {
                Log.e(TAG, "Runtime exception in Camera.Parameters.setPreviewFpsRange()", e);
                return false;
            }
        }

        try {
            // Metering is applied only when the device supports at least one area, and a failure
            // here is logged without stopping the preview.
            if (cameraParameters.getMaxNumMeteringAreas() > 0) {
                cameraParameters.setMeteringAreas(mMeteringAreas);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception setting metering area", e);
        }

        try {
            // Parameters must be applied before startPreview; the stored callback is attached to
            // the current camera here.
            mCamera.setParameters(cameraParameters);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception trying to start preview", e);
            return false;
        }
        return true;
    }

    /**
     * Each preview size keeps the last picture size in the list whose aspect ratio is within 0.01,
     * and preview sizes without a match are dropped. Example: 1280x720 (1.778) pairs with
     * 1920x1080 (1.778) but not with 1600x1200 (1.333).
     */
    private List<SizePair> generateValidPreviewSizeList() {
        Camera.Parameters cameraParameters = getCameraParameters();
        if (cameraParameters == null) {
            Log.e(TAG, "cameraParameters is null");
            return null;
        }
        List<Camera.Size> supportedPreviewSizes;
        List<Camera.Size> supportedPictureSizes;
        try {
            supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
            supportedPictureSizes = cameraParameters.getSupportedPictureSizes();
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception in Camera.Parameters.getSupportedPictureSizes()", e);
            return null;
        }

        List<SizePair> validPreviewSizes = new ArrayList<SizePair>();
        for (Camera.Size previewSize : supportedPreviewSizes) {
            float previewAspectRatio = (float)previewSize.width / previewSize.height;

            // Walk the picture sizes from the end of the list and pair the
            // preview size with the first one of the same aspect ratio.
            for (int i = supportedPictureSizes.size() - 1; i >= 0; i--) {
                Camera.Size pictureSize = supportedPictureSizes.get(i);
                float pictureAspectRatio = (float)pictureSize.width / pictureSize.height;
                if (Math.abs(previewAspectRatio - pictureAspectRatio) < 0.01f) {
                    validPreviewSizes.add(new SizePair(previewSize, pictureSize));
                    break;
                }
            }
        }

        // If there are no picture sizes with the same aspect ratio as
        // any preview sizes, allow all preview sizes without a picture size.
        if (validPreviewSizes.size() == 0) {
            Log.w(TAG, "No preview sizes have a corresponding same-aspect-ratio picture size");
            for (Camera.Size previewSize : supportedPreviewSizes) {
                validPreviewSizes.add(new SizePair(previewSize, null));
            }
        }
        return validPreviewSizes;
    }

    /**
     * Return the optimal preview dimension in pixels
     *
     * @param w
     * @param h
     * @return The optimal dimension of Camera preview frames
     */
    private SizePair getOptimalSizePair(int w, int h) {
        if (sValidPreviewSizes == null) {
            return null;
        }
        SizePair optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (SizePair sizePair : sValidPreviewSizes) {
            Camera.Size size = sizePair.previewSize();
            int diff = Math.abs(size.width-w) + Math.abs(size.height-h);
            if (diff < minDiff) {
             optimalSize = sizePair;
             minDiff = diff;
            }
        }
        return optimalSize;
    }

    /**
     * @param minPreviewWidth
     * @param minPreviewHeight
     * @return The minimum allowable preview size (by width) with
     * the lowest number of pixels.
     */
    private SizePair getMinAllowableSizePair(int minPreviewWidth, int minPreviewHeight) {
        if (sValidPreviewSizes == null) {
            return null;
        }
        SizePair bestSize = null;
        int minNumPixels = Integer.MAX_VALUE;

        SizePair backupSize = null;
        int minNumPixelsBackupSize = Integer.MAX_VALUE;
        for (SizePair sizePair : sValidPreviewSizes) {
            Camera.Size size = sizePair.previewSize();
            int numPixels = size.width * size.height;
            if (size.width >= minPreviewWidth && size.height >= minPreviewHeight) {
                 if (numPixels < minNumPixels) {
                     bestSize = sizePair;
                     minNumPixels = numPixels;
                 }
            }
            if (bestSize == null) {
                int backupDiff = Math.abs((minPreviewWidth * minPreviewHeight) - numPixels);
                if (backupDiff < minNumPixelsBackupSize) {
                    minNumPixelsBackupSize = backupDiff;
                    backupSize = sizePair;
                }
            }
        }
        if (bestSize == null) {
            Log.w(TAG, "No preview sizes meet the minimum allowable width / height constraints");
            return backupSize;
        }
        return bestSize;
    }

    /**
     * Translate the screen rotation angle into camera rotation angle
     *
     * @return The angle to rotate the screen
     */
    private int getRotationAngle() {
        final Display display = mWindowManager.getDefaultDisplay();
        final int rotation = display.getRotation();
        int angle = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                angle = 0;
                break;
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180: // Upside Down
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
            default:
                Log.e(TAG, "Bad rotation value in getRotationAngle()");
                break;
        }
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (360 - (mCameraInfo.orientation + angle) % 360) % 360;
        } else {
            angle = (mCameraInfo.orientation - angle + 360) % 360;
        }
        return angle;
    }

    /**
     * Valid only after a size pair has been chosen; mSizePair is null before that.
     */
    public Camera.Size getPreviewSize() {
        return mSizePair.previewSize();
    }

    /**
     * Stays 0 until setupPreview has run.
     */
    public int getPreviewRotation() {
        return mRotation;
    }
}
