/*
 * Shadows FaceNet's native entry points for Robolectric tests, as static methods that share one
 * class-wide map from context handles to parsed detection options, guarded by the class lock.
 * nativeCreateFromAssets has to run first: it strips the asset-URL prefix from the finder,
 * landmarker, mognet and each extractor name, and opens and closes each asset only to check that
 * it exists. It then stores the parsed options under the next handle, returning 0 if an asset
 * cannot be opened or the options do not parse. nativeDetectFaces looks up that handle to get the
 * eye-distance limits and returns a serialized Faces holding zero or one face. nativeClose drops
 * the handle, and nativeRecognizeFace never reads it, only the bitmap and the serialized face.
 */
package stubs;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.libraries.vision.facenet.FaceNet;
import com.google.android.libraries.vision.facenet.nano.Face;
import com.google.android.libraries.vision.facenet.nano.FaceDetectionOptions;
import com.google.android.libraries.vision.facenet.nano.Faces;
import com.google.android.libraries.vision.facenet.nano.Landmark;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native facenet library (a device vendor library, not available here) behind
 * FaceNet's native methods. Everything is computed from the pixels it is given: the skin-toned
 * region gives the face box, the darkest spots in the upper left and right of the box give the
 * eyes, and a template is the face box resampled to a grey grid, mean removed and scaled so that
 * its dot product with itself is about 16384, the scale FaceNet.similarity expects.
 */
@Implements(FaceNet.class)
public class ShadowFaceNet {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final int GRID = 16;
    private static final Map<Long, FaceDetectionOptions> sContexts = new HashMap<>();
    private static long sNextContext = 1;

    @Implementation
    protected static void convertNV21ToARGB8888(byte[] data, int[] pixels, int width,
            int height) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = data[row * width + col] & 0xff;
                int uv = width * height + (row / 2) * width + (col & ~1);
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                pixels[row * width + col] = Color.rgb(clamp(y + 1.402f * v),
                        clamp(y - 0.344f * u - 0.714f * v), clamp(y + 1.772f * u));
            }
        }
    }

    @Implementation
    protected static synchronized long nativeCreateFromAssets(AssetManager assetManager,
            String faceFinderModelConfigFilename, String faceLandmarkerModelConfigFilename,
            String mognetModelConfigFilename, String[] extractorModelConfigFilenames,
            byte[] options) {
        String[] names = new String[3 + extractorModelConfigFilenames.length];
        names[0] = faceFinderModelConfigFilename;
        names[1] = faceLandmarkerModelConfigFilename;
        names[2] = mognetModelConfigFilename;
        System.arraycopy(extractorModelConfigFilenames, 0, names, 3,
                extractorModelConfigFilenames.length);
        try {
            for (String name : names) {
                assetManager.open(name.substring(ASSET_PREFIX.length())).close();
            }
            sContexts.put(sNextContext, MessageNano.mergeFrom(new FaceDetectionOptions(),
                    options));
        } catch (IOException e) {
            return 0;
        }
        return sNextContext++;
    }

    @Implementation
    protected static synchronized void nativeClose(long nativeContext) {
        sContexts.remove(nativeContext);
    }

    @Implementation
    protected static byte[] nativeDetectFaces(long nativeContext, Bitmap bitmap) {
        FaceDetectionOptions options;
        synchronized (ShadowFaceNet.class) {
            options = sContexts.get(nativeContext);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int x1 = width, y1 = height, x2 = -1, y2 = -1, skin = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if (isSkin(pixels[row * width + col])) {
                    skin++;
                    x1 = Math.min(x1, col);
                    x2 = Math.max(x2, col);
                    y1 = Math.min(y1, row);
                    y2 = Math.max(y2, row);
                }
            }
        }
        Faces faces = new Faces();
        // A region under 1% of the image is not taken for a face.
        if (skin < width * height / 100) {
            return MessageNano.toByteArray(faces);
        }
        int boxWidth = x2 - x1 + 1;
        int boxHeight = y2 - y1 + 1;
        // Inside an oval face, the band from 20% to 55% of its height spans at least 15% to 85%
        // of its width, so the eye search stays off the background.
        int top = y1 + boxHeight / 5;
        int bottom = y1 + boxHeight * 55 / 100;
        int middle = x1 + boxWidth / 2;
        Landmark leftEye = darkestSpot(pixels, width, x1 + boxWidth * 15 / 100, middle, top,
                bottom, 0);
        Landmark rightEye = darkestSpot(pixels, width, middle, x1 + boxWidth * 85 / 100, top,
                bottom, 1);
        float dx = rightEye.x - leftEye.x;
        float dy = rightEye.y - leftEye.y;
        double eyeDistance = Math.hypot(dx, dy);
        if (eyeDistance < options.minEyeDistancePixels
                || eyeDistance > options.maxEyeDistancePixels) {
            return MessageNano.toByteArray(faces);
        }

        Face face = new Face();
        face.boundingBox = new Face.BoundingBox();
        face.boundingBox.x1 = x1;
        face.boundingBox.y1 = y1;
        face.boundingBox.x2 = x2 + 1;
        face.boundingBox.y2 = y2 + 1;
        // The share of the box's inscribed ellipse that is skin.
        face.confidence = Math.min(1f, skin / (float) (Math.PI / 4 * boxWidth * boxHeight));
        face.landmark = new Landmark[] {leftEye, rightEye};
        face.rollAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Eyes off the box's centre line mean a turned head.
        float offset = ((leftEye.x + rightEye.x) / 2 - (x1 + x2 + 1) / 2f) / (boxWidth / 2f);
        face.panAngle = (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, offset))));
        faces.face = new Face[] {face};
        return MessageNano.toByteArray(faces);
    }

    @Implementation
    protected static byte[] nativeRecognizeFace(long nativeContext, Bitmap bitmap,
            byte[] faceBytes) {
        Face face;
        try {
            face = MessageNano.mergeFrom(new Face(), faceBytes);
        } catch (InvalidProtocolBufferNanoException e) {
            return new byte[0];
        }
        if (face.boundingBox == null) {
            return new byte[0];
        }
        int x1 = Math.max(0, (int) face.boundingBox.x1);
        int y1 = Math.max(0, (int) face.boundingBox.y1);
        int x2 = Math.min(bitmap.getWidth(), (int) face.boundingBox.x2);
        int y2 = Math.min(bitmap.getHeight(), (int) face.boundingBox.y2);
        if (x2 - x1 < GRID || y2 - y1 < GRID) {
            return new byte[0];
        }
        int[] pixels = new int[(x2 - x1) * (y2 - y1)];
        bitmap.getPixels(pixels, 0, x2 - x1, x1, y1, x2 - x1, y2 - y1);

        // Each grid cell is the mean grey of the pixels it covers.
        float[] grid = new float[GRID * GRID];
        int[] count = new int[GRID * GRID];
        for (int row = 0; row < y2 - y1; row++) {
            for (int col = 0; col < x2 - x1; col++) {
                int cell = (row * GRID / (y2 - y1)) * GRID + col * GRID / (x2 - x1);
                grid[cell] += luma(pixels[row * (x2 - x1) + col]);
                count[cell]++;
            }
        }
        float mean = 0;
        for (int i = 0; i < grid.length; i++) {
            grid[i] /= count[i];
            mean += grid[i] / grid.length;
        }
        double norm = 0;
        for (int i = 0; i < grid.length; i++) {
            grid[i] -= mean;
            norm += grid[i] * grid[i];
        }
        byte[] template = new byte[grid.length];
        if (norm == 0) {
            return template;
        }
        double scale = 128 / Math.sqrt(norm);
        for (int i = 0; i < grid.length; i++) {
            template[i] = (byte) Math.max(-127, Math.min(127, Math.round(grid[i] * scale)));
        }
        return template;
    }

    /**
     * Centre of the pixels within 20 grey levels of the darkest one in the given area.
     */
    private static Landmark darkestSpot(int[] pixels, int width, int left, int right, int top,
            int bottom, int type) {
        float darkest = Float.MAX_VALUE;
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                darkest = Math.min(darkest, luma(pixels[row * width + col]));
            }
        }
        float sumX = 0, sumY = 0;
        int n = 0;
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                if (luma(pixels[row * width + col]) <= darkest + 20) {
                    sumX += col;
                    sumY += row;
                    n++;
                }
            }
        }
        Landmark landmark = new Landmark();
        landmark.type = type;
        landmark.x = sumX / n;
        landmark.y = sumY / n;
        return landmark;
    }

    /**
     * A common RGB rule for skin under daylight.
     */
    private static boolean isSkin(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - g > 15
                && r - Math.min(g, b) > 15;
    }

    private static float luma(int pixel) {
        return 0.299f * Color.red(pixel) + 0.587f * Color.green(pixel)
                + 0.114f * Color.blue(pixel);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
