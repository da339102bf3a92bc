/*
 * Checks how FaceLockEventLog folds per-frame DetectAndCompareResult values into one summary and
 * logs it. The result helper fills every field from its arguments and gives the best face a
 * bounding box whose x2 is numFaces * 10, so the logged box and face count show which frame was
 * kept. The lines that writeEvent produces are read back from the shadow log under the log's tag
 * and matched as exact strings.
 */
package com.android.facelock;

import com.google.android.gms.clearcut.ClearcutLogger;
import com.google.android.libraries.vision.facenet.nano.Face;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceLockEventLogTest {

    private static DetectAndCompareResult result(int state, float detection, float recognition,
            int numFaces, float intensity) {
        DetectAndCompareResult result = new DetectAndCompareResult();
        result.state = state;
        result.maxDetectionConfidence = detection;
        result.maxRecognitionConfidence = recognition;
        // Detection confidence at recognition is set equal to detection, so the logged value
        // identifies which recognised frame was kept.
        result.detectionConfidenceAtRecognition = detection;
        result.numFaces = numFaces;
        result.averagePixelIntensity = intensity;
        result.bestFace = new Face();
        result.bestFace.boundingBox = new Face.BoundingBox();
        // With numFaces 1 the box runs from (0,0) to (10,0), which is how the asserts tie the
        // logged box to the recognised frame.
        result.bestFace.boundingBox.x2 = numFaces * 10;
        return result;
    }

    @Test
    public void keepsBestFaceAndHighestConfidences() {
        FaceLockEventLog log = new FaceLockEventLog(0);
        log.updateFaceData(result(2, 0, 0, 0, 50));
        // Detection only: the more confident face is kept.
        log.updateFaceData(result(3, 0.5f, 0, 2, 60));
        log.updateFaceData(result(3, 0.4f, 0, 3, 61));
        // A recognized face beats any face that was only detected.
        log.updateFaceData(result(1, 0.3f, 0.6f, 1, 70));
        // After that, detection confidence alone no longer picks the face, nor does a lower
        // recognition score, and frames without a face change nothing.
        log.updateFaceData(result(3, 0.9f, 0, 4, 80));
        // A recognition score of 0.55 is below the kept 0.6, so this frame loses even though it
        // has more faces.
        log.updateFaceData(result(0, 0.35f, 0.55f, 5, 90));
        // The logged intensity of 70 comes from the kept recognised frame, not from this last
        // frame or from a mean over all frames.
        log.updateFaceData(result(2, 0, 0, 0, 10));

        log.writeEvent(null, new ClearcutLogger(RuntimeEnvironment.getApplication(),
                "TRUSTED_FACE", null, null));

        List<String> lines = ShadowLog.getLogsForTag("FULFaceLockEventLog").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertTrue(lines.contains(" - best frame num faces: 1"));
        assertTrue(lines.contains("   - bounding box: (0,0) -> (10,0)"));
        assertTrue(lines.contains(" - average pixel intensity: 70"));
        // The highest detection confidence, 0.9, comes from a frame that was not kept, so the
        // maxima are tracked apart from the best face.
        assertTrue(lines.contains(" - highest detection confidence: 0.9"));
        assertTrue(lines.contains(" - highest recognition confidence: 0.6"));
        assertTrue(lines.contains(" - detection confidence at recognition: 0.3"));
    }
}
