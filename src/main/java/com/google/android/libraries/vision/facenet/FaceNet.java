/*
 * Wraps a native face-analysis engine behind a handle. createFromAssets checks that the named
 * config files sit at the top level of the app's assets, passes their asset URIs and the
 * serialized options to native code, and keeps the returned handle. detect and recognize exchange
 * protocol-buffer bytes with that handle. close releases the handle once, after which both throw
 * IllegalStateException. similarity scores two templates from recognize without needing an
 * instance.
 */
package com.google.android.libraries.vision.facenet;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.google.android.libraries.vision.facenet.nano.Face;
import com.google.android.libraries.vision.facenet.nano.FaceDetectionOptions;
import com.google.android.libraries.vision.facenet.nano.Faces;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;

public class FaceNet implements Closeable {
    static {
        System.loadLibrary("facenet");
    }

    /**
     * Never zero, since creation fails on zero, and not reset by close, so isClosed is the only
     * guard against reuse.
     */
    private final long nativeContext;
    private boolean isClosed;

    private FaceNet(long nativeContext) {
        this.nativeContext = nativeContext;
        isClosed = false;
    }

    /**
     * Creates a FaceNet instance from configuration files in the assets directory.
     *
     * @param context the application context
     * @param faceFinderModelConfigFilename the face finder model config file name
     * @param faceLandmarkerModelConfigFilename the face landmarker model config file name
     * @param mognetModelConfigFilename the MOGNet model config file name
     * @param extractorModelConfigFilenames an array of classifier model config file names
     * @param options the face detection options
     * @return a FaceNet instance
     * @throws IOException if the asset directory cannot be listed
     * @throws IllegalArgumentException if any of the asset filename cannot be resolved
     */
    public static FaceNet createFromAssets(
            Context context,
            String faceFinderModelConfigFilename,
            String faceLandmarkerModelConfigFilename,
            String mognetModelConfigFilename,
            String[] extractorModelConfigFilenames,
            FaceDetectionOptions options) throws IOException {
        AssetManager assetManager = context.getAssets();
        // Only the asset root is listed, so a name must match an entry there exactly; a path such
        // as dir/file is not found and raises IllegalArgumentException.
        String[] assetList = assetManager.list("");
        if (!Arrays.asList(assetList).contains(faceFinderModelConfigFilename) ||
                !Arrays.asList(assetList).contains(faceLandmarkerModelConfigFilename) ||
                !Arrays.asList(assetList).contains(mognetModelConfigFilename)) {
            throw new IllegalArgumentException(
                    "Not all assets can be found in file:///android_asset/ ");
        }

        // Extractor names get the same check and URI prefix; an empty array passes and reaches
        // native code empty.
        String[] extractorModelConfigFilenameInternal = new String[extractorModelConfigFilenames.length];
        for (int i = 0; i < extractorModelConfigFilenames.length; ++i) {
            if (!Arrays.asList(assetList).contains(extractorModelConfigFilenames[i])) {
                throw new IllegalArgumentException(
                        "Not all assets can be found in file:///android_asset/ ");
            }
            extractorModelConfigFilenameInternal[i] =
                    "file:///android_asset/" + extractorModelConfigFilenames[i];
        }

        long nativeContext = FaceNet.nativeCreateFromAssets(
                assetManager,
                "file:///android_asset/" + faceFinderModelConfigFilename,
                "file:///android_asset/" + faceLandmarkerModelConfigFilename,
                "file:///android_asset/" + mognetModelConfigFilename,
                extractorModelConfigFilenameInternal,
                MessageNano.toByteArray(options));
        // Zero from native code means initialization failed, so no instance is built around an
        // unusable handle.
        if (nativeContext == 0) {
            throw new RuntimeException("Could not initialize FaceNet");
        }
        return new FaceNet(nativeContext);
    }

    public Faces detect(Bitmap bitmap) throws InvalidProtocolBufferNanoException {
        checkNotClosed();
        // The native result is a serialized Faces message decoded into a fresh object; malformed
        // bytes raise InvalidProtocolBufferNanoException.
        byte[] results = nativeDetectFaces(nativeContext, bitmap);
        return MessageNano.mergeFrom(new Faces(), results);
    }

    public byte[] recognize(Bitmap bitmap, Face face) throws InvalidProtocolBufferNanoException {
        checkNotClosed();
        // The returned template is stored into the caller's Face as well as returned, so the
        // argument is modified.
        face.template = nativeRecognizeFace(nativeContext, bitmap, MessageNano.toByteArray(face));
        return face.template;
    }

    @Override
    public void close() {
        // The flag makes close idempotent, so nativeClose never receives the handle twice.
        if (!isClosed) {
            nativeClose(nativeContext);
            isClosed = true;
        }
    }

    private void checkNotClosed() {
        if (isClosed) {
            throw new IllegalStateException("FaceNet has been closed");
        }
    }

    public static native void convertNV21ToARGB8888(byte[] data, int[] pixels, int width, int height);

    public static float similarity(byte[] a, byte[] b) throws IllegalArgumentException {
        if (a.length != b.length) {
            throw new IllegalArgumentException("Left and right templates should be of the same length");
        }
        // The int dot product s is then mapped to a score: s = 8192 gives 1 - 0.25 * 1 = 0.75, s =
        // 0 (two empty templates included) gives 0.5, s of 16384 or more clamps the term to zero
        // for 1.0, and s = -16384 gives 0.
        int s = 0;
        for (int i = 0; i < a.length; ++i) {
            s += a[i] * b[i];
        }
        // Map the dot product of the templates to a squared distance, then to a similarity score.
        return 1.0f - 0.25f * Math.max(2.0f - s * 2.0f / 16384.0f, 0.0f);
    }

    private static native void nativeClose(long nativeContext);

    private static native long nativeCreateFromAssets(
            AssetManager assetManager,
            String faceFinderModelConfigFilename,
            String faceLandmarkerModelConfigFilename,
            String mognetModelConfigFilename,
            String[] extractorModelConfigFilenames,
            byte[] options);

    private static native byte[] nativeDetectFaces(long nativeContext, Bitmap bitmap);

    private static native byte[] nativeRecognizeFace(long nativeContext, Bitmap bitmap, byte[] face);
}
