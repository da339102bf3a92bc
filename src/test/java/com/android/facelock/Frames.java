package com.android.facelock;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.shadows.ShadowCamera;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: camera frames drawn as a device would deliver them (NV21 at the 320x240 preview
 * size), a front camera, and a wait for work on background threads.
 */
final class Frames {
    static final int WIDTH = 320;
    static final int HEIGHT = 240;
    static final int SKIN = Color.rgb(224, 172, 140);
    static final int DARK_SKIN = Color.rgb(150, 90, 60);
    static final int BACKGROUND = Color.rgb(40, 60, 110);
    static final int WHITE = Color.rgb(240, 240, 240);

    static void addFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 0;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A skin-toned oval with two dark eyes, centred at (cx, cy), on the given background. */
    static byte[] face(int cx, int cy, int skin, int background) {
        int[] argb = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                float fx = (x - cx) / 55f, fy = (y - cy) / 75f;
                boolean inFace = fx * fx + fy * fy <= 1;
                boolean inEye = Math.hypot(x - (cx - 25), y - (cy - 20)) <= 6
                        || Math.hypot(x - (cx + 25), y - (cy - 20)) <= 6;
                argb[y * WIDTH + x] = inEye ? Color.rgb(20, 20, 20) : inFace ? skin : background;
            }
        }
        return nv21(argb);
    }

    static byte[] face() {
        return face(WIDTH / 2, HEIGHT / 2, SKIN, BACKGROUND);
    }

    /** A different face: darker skin on a white background. */
    static byte[] otherFace() {
        return face(WIDTH / 2, HEIGHT / 2, DARK_SKIN, WHITE);
    }

    static byte[] plain(int color) {
        int[] argb = new int[WIDTH * HEIGHT];
        java.util.Arrays.fill(argb, color);
        return nv21(argb);
    }

    private static byte[] nv21(int[] argb) {
        byte[] out = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int c = argb[y * WIDTH + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                out[y * WIDTH + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = WIDTH * HEIGHT + (y / 2) * WIDTH + x;
                    out[uv] = (byte) Math.round(128 + 0.5 * r - 0.4187 * g - 0.0813 * b);
                    out[uv + 1] = (byte) Math.round(128 - 0.1687 * r - 0.3313 * g + 0.5 * b);
                }
            }
        }
        return out;
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
