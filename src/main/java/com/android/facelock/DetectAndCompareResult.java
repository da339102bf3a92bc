package com.android.facelock;

import com.google.android.libraries.vision.facenet.nano.Face;

/**
 * The result of detecting faces in a frame and comparing them against the gallery.
 */
public class DetectAndCompareResult {
    /**
     * Plain field holder with no logic; every field stays at zero or null until something assigns
     * it.
     */
    public int state;
    public int numFaces;
    public float averagePixelIntensity;
    public float maxDetectionConfidence;
    public float maxRecognitionConfidence;
    public Face bestFace;
    public long detectionTimeMillis;
    public long recognitionTimeMillis;
    public float detectionConfidenceAtRecognition;
}
