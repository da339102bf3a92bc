package com.android.facelock;

import android.os.SystemClock;
import android.util.Log;

import com.android.facelock.nano.BoundingBox;
import com.android.facelock.nano.FaceMetaData;
import com.android.facelock.nano.GalleryStatistics;
import com.android.facelock.nano.TrustedFaceEvent;
import com.google.android.gms.clearcut.ClearcutLogger;
import com.google.android.libraries.vision.facenet.nano.Face;
import com.google.android.libraries.vision.facenet.nano.Landmark;
import com.google.protobuf.nano.MessageNano;

/**
 * FaceLockEventLog accumulates fields required for writing a Trusted Face event log.
 */
public class FaceLockEventLog {

    private long mOnCreateStartTimeMillis;

    private int mStatus = 1;
    private int mImageWidth;
    private int mImageHeight;
    private long mCameraStartupTimeMillis;
    private long mInitializationTimeMillis;
    private long mTimeToReadyMillis;
    private long mDetectionTimeMillis;
    private long mRecognitionTimeMillis;
    private float mAveragePixelIntensity;

    private int mNumBlackFrames;
    private int mNumFramesProcessed;
    /**
     * Zero means nothing seen yet, since detectedFacePreviously and performedRecognitionPreviously
     * test against 0.0f. A real confidence of exactly zero cannot be told apart from none.
     */
    private float mMaxDetectionConfidence = 0.0f;
    private float mMaxRecognitionConfidence = 0.0f;
    private float mDetectionConfidenceAtRecognition = 0.0f;
    private Face mBestFace;
    private int mBestFrameNumFaces;

    /**
     * The start time must come from SystemClock.elapsedRealtime(), because writeEvent subtracts it
     * from that clock to get the end-to-end time.
     */
    FaceLockEventLog(long onCreateStartTimeMillis) {
        mOnCreateStartTimeMillis = onCreateStartTimeMillis;
    }

    /**
     * Builds one TrustedFaceEvent from the accumulated fields, sends it through the Clearcut
     * logger, then mirrors it to logcat. gallery may be null; logger is used unchecked.
     */
    public void writeEvent(FaceLockGallery gallery, ClearcutLogger logger) {
        long onCreateEndTimeMillis = SystemClock.elapsedRealtime();
        long onCreateToEndTimeMillis = onCreateEndTimeMillis - mOnCreateStartTimeMillis;

        TrustedFaceEvent event = new TrustedFaceEvent();

        event.status = mStatus;

        event.imageWidth = mImageWidth;
        event.imageHeight = mImageHeight;

        // Millisecond durations are narrowed from long to int. A value above Integer.MAX_VALUE,
        // about 24.8 days, wraps to a negative number.
        event.cameraStartupTimeMs = (int)mCameraStartupTimeMillis;
        event.initializationTimeMs = (int)mInitializationTimeMillis;
        event.timeToReadyMs = (int)mTimeToReadyMillis;

        event.detectionTimeMs = (int)mDetectionTimeMillis;
        event.recognitionTimeMs = (int)mRecognitionTimeMillis;
        event.endToEndTimeMs = (int)onCreateToEndTimeMillis;

        // The fractional part is dropped, so 127.9 is reported as 127.
        event.averagePixelIntensity = (int)mAveragePixelIntensity;

        event.numBlackFrames = mNumBlackFrames;
        event.numFramesProcessed = mNumFramesProcessed;

        event.highestDetectionConfidence = mMaxDetectionConfidence;
        event.highestRecognitionConfidence = mMaxRecognitionConfidence;
        event.detectionConfidenceAtRecognition = mDetectionConfidenceAtRecognition;

        event.bestFrameNumFaces = mBestFrameNumFaces;

        // Don't write best face meta data if we didn't capture a best face
        if (mBestFace != null) {
            event.bestFaceMetaData = new FaceMetaData();

            // This is -1 when the eye landmarks could not be found.
            event.bestFaceMetaData.eyeDistancePixels = computeEyeDistance(mBestFace);
            event.bestFaceMetaData.panAngleDegrees = mBestFace.panAngle;
            event.bestFaceMetaData.tiltAngleDegrees = mBestFace.tiltAngle;
            event.bestFaceMetaData.rollAngleDegrees = mBestFace.rollAngle;

            event.bestFaceMetaData.boundingBox = new BoundingBox();
            // Coordinates are truncated toward zero, so x1 = 12.7 gives left = 12.
            event.bestFaceMetaData.boundingBox.left = (int)mBestFace.boundingBox.x1;
            event.bestFaceMetaData.boundingBox.top = (int)mBestFace.boundingBox.y1;
            event.bestFaceMetaData.boundingBox.right = (int)mBestFace.boundingBox.x2;
            event.bestFaceMetaData.boundingBox.bottom = (int)mBestFace.boundingBox.y2;
        }

        // Don't write gallery statistics if there is no gallery
        if (gallery != null) {
            // Three enrollments are reported as 2 additional ones, and a gallery with no
            // enrollments gives -1.
            event.galleryStatistics = new GalleryStatistics();

            // The initial enrollment is not considered an "additional" enrollment
            event.galleryStatistics.numAdditionalEnrollments = gallery.getNumEnrollments() - 1;
            event.galleryStatistics.similarityScoreMean = gallery.getSelfSimilarityMean();
            event.galleryStatistics.similarityScoreVariance = gallery.getSelfSimilarityVariance();
        }

        byte[] eventAsBytes = MessageNano.toByteArray(event);
        logger.newEvent(eventAsBytes).logAsync();

        // Write the structured event to the Android log

        String logTag = "FULFaceLockEventLog";

        Log.d(logTag, "--------------------------------------------------");
        Log.d(logTag, "Wrote log event: ");

        // event.status indexes FaceLockUtil.sStatusString, so any value passed to setStatus must
        // be a valid index. An out-of-range one throws here, after the event has already been
        // sent.
        Log.d(logTag, " - status: " + FaceLockUtil.sStatusString[event.status]);

        Log.d(logTag, " - frame size: " + event.imageWidth + "x" + event.imageHeight);

        Log.d(logTag, " - timing:");
        Log.d(logTag, "   - camera startup time (ms): " + event.cameraStartupTimeMs);
        Log.d(logTag, "   - initialization time (ms): " + event.initializationTimeMs);
        Log.d(logTag, "   - time to ready (ms): " + event.timeToReadyMs);
        Log.d(logTag, "   - detection time (ms): " + event.detectionTimeMs);
        Log.d(logTag, "   - recognition time (ms): " + event.recognitionTimeMs);
        Log.d(logTag, "   - end-to-end time (ms): " + event.endToEndTimeMs);

        Log.d(logTag, " - average pixel intensity: " + event.averagePixelIntensity);

        Log.d(logTag, " - num black frames: " + event.numBlackFrames);
        Log.d(logTag, " - num frames processed: " + event.numFramesProcessed);
        Log.d(logTag, " - highest detection confidence: " + event.highestDetectionConfidence);
        Log.d(logTag, " - highest recognition confidence: " + event.highestRecognitionConfidence);
        Log.d(logTag, " - detection confidence at recognition: " +
                event.detectionConfidenceAtRecognition);

        Log.d(logTag, " - best frame num faces: " + event.bestFrameNumFaces);

        // These blocks repeat the null checks made when building the event, so bestFaceMetaData
        // and galleryStatistics are only read when they were created.
        if (mBestFace != null) {
            Log.d(logTag, " - best face meta data:");
            Log.d(logTag, "   - eye distance (pixels): " + event.bestFaceMetaData.eyeDistancePixels);
            Log.d(logTag, "   - pan angle (degrees): " + event.bestFaceMetaData.panAngleDegrees);
            Log.d(logTag, "   - tilt angle (degrees): " + event.bestFaceMetaData.tiltAngleDegrees);
            Log.d(logTag, "   - roll angle (degrees): " + event.bestFaceMetaData.rollAngleDegrees);
            Log.d(logTag, "   - bounding box: (" +
                  event.bestFaceMetaData.boundingBox.left + "," +
                  event.bestFaceMetaData.boundingBox.top + ") -> (" +
                  event.bestFaceMetaData.boundingBox.right + "," +
                  event.bestFaceMetaData.boundingBox.bottom + ")");
        }

        if (gallery != null) {
            Log.d(logTag, " - gallery statistics:");
            Log.d(logTag, "   - num additional enrollments: " +
                    event.galleryStatistics.numAdditionalEnrollments);
            Log.d(logTag, "   - self-similarity mean: " +
                    event.galleryStatistics.similarityScoreMean);
            Log.d(logTag, "   - self-similarity variance: " +
                    event.galleryStatistics.similarityScoreVariance);
        }

        Log.d(logTag, "--------------------------------------------------");
    }

    /**
     * Returns the pixel distance between the eyes, or -1 when there is no face or its eye
     * landmarks cannot be found.
     */
    private float computeEyeDistance(Face face) {
        if (face == null) {
            return -1.0f;
        }

        Landmark leftEye = new Landmark();
        Landmark rightEye = new Landmark();
        if (!FaceLockUtil.getEyeLandmarks(face, leftEye, rightEye)) {
            return -1.0f;
        }

        return FaceLockUtil.getDist(leftEye, rightEye);
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setImageWidth(int imageWidth) {
        mImageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        mImageHeight = imageHeight;
    }

    public void setCameraStartupTimeMillis(long cameraStartupTimeMillis) {
        mCameraStartupTimeMillis = cameraStartupTimeMillis;
    }

    public void setInitializationTimeMillis(long initializationTimeMillis) {
        mInitializationTimeMillis = initializationTimeMillis;
    }

    public void setTimeToReadyMillis(long timeToReadyMillis) {
        mTimeToReadyMillis = timeToReadyMillis;
    }

    public void incrementNumBlackFrames() {
        mNumBlackFrames++;
    }

    public void incrementNumFramesProcessed() {
        mNumFramesProcessed++;
    }

    // States 2 and 4 mean that no face was found in the frame.
    private boolean detectedFaceThisTime(DetectAndCompareResult dacRes) {
        return dacRes.state != 2 &&
               dacRes.state != 4;
    }

    // States 0 and 1 mean that recognition was run on the frame.
    private boolean performedRecognitionThisTime(DetectAndCompareResult dacRes) {
        return dacRes.state == 0 ||
               dacRes.state == 1;
    }

    private boolean detectedFacePreviously() {
        return mMaxDetectionConfidence != 0.0f;
    }

    private boolean performedRecognitionPreviously() {
        return mMaxRecognitionConfidence != 0.0f;
    }

    /**
     * Decides whether dacRes replaces the stored best face. A frame with recognition beats any
     * frame without it. Between frames of the same kind only a strictly higher confidence wins, so
     * ties keep the earlier frame.
     */
    private boolean isBestFaceSoFar(DetectAndCompareResult dacRes) {
        if (performedRecognitionThisTime(dacRes)) {
            // If we haven't yet performed recognition, then this has to be the best face.
            // Otherwise, we only care if the recognition confidence is the best we've seen.
            return !performedRecognitionPreviously() ||
                    dacRes.maxRecognitionConfidence > mMaxRecognitionConfidence;
        }

        // If we previously did perform recognition, then don't bother checking the
        // detection confidence.
        if (performedRecognitionPreviously()) {
            return false;
        }

        // return true if we haven't yet performed detection. Otherwise check
        // if the highest detection confidence was higher now than we've seen before.
        return !detectedFacePreviously() ||
                dacRes.maxDetectionConfidence > mMaxDetectionConfidence;
    }

    public void updateFaceData(DetectAndCompareResult dacRes) {
        // Heuristically decide whether this is the best DetectAndCompareResult so far and hold
        // on to its face data. Results without a face only count until a face has been seen;
        // results with recognition are preferred by recognition confidence, the others by
        // detection confidence.

        if (!detectedFaceThisTime(dacRes)) {
            // No face data. Keep the timing and intensity only while no face has been
            // detected yet.
            if (!detectedFacePreviously()) {
                // Once a face has been seen, faceless frames no longer overwrite the timing and
                // intensity taken from the best frame.
                mDetectionTimeMillis = dacRes.detectionTimeMillis;
                mAveragePixelIntensity = dacRes.averagePixelIntensity;
            }
            return;
        }

        if (isBestFaceSoFar(dacRes)) {
            // This must be the best so far. Hold onto all the information from it except
            // the max detection and recognition confidences handled below.
            mBestFace = dacRes.bestFace;
            mBestFrameNumFaces = dacRes.numFaces;
            mDetectionTimeMillis = dacRes.detectionTimeMillis;
            mRecognitionTimeMillis = dacRes.recognitionTimeMillis;
            mAveragePixelIntensity = dacRes.averagePixelIntensity;
        }

        // The maximum confidences are tracked over every frame with a face, independently of which
        // frame was kept as best.
        if (dacRes.maxDetectionConfidence > mMaxDetectionConfidence) {
            mMaxDetectionConfidence = dacRes.maxDetectionConfidence;
        }

        // The detection confidence at recognition is taken from the same frame as the highest
        // recognition confidence, so the two values stay paired.
        if (performedRecognitionThisTime(dacRes) &&
                dacRes.maxRecognitionConfidence > mMaxRecognitionConfidence) {
            mMaxRecognitionConfidence = dacRes.maxRecognitionConfidence;
            mDetectionConfidenceAtRecognition = dacRes.detectionConfidenceAtRecognition;
        }
    }
}
