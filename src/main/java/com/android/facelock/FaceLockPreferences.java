/*
 * Stores a camera delay in private shared preferences, blending each new measurement into the
 * stored value and keeping every stored or returned delay within 500 to 2000.
 */
package com.android.facelock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class for helping access shared preferences. Stores an adjustable camera delay value.
 */
public class FaceLockPreferences {
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferenceEditor;

    public FaceLockPreferences(Context context) {
        mPreferences = context.getSharedPreferences("com.android.facelock_preferences",
                Context.MODE_PRIVATE);
        mPreferenceEditor = mPreferences.edit();
    }

    public int getCameraDelay() {
        int delay = getStoredCameraDelay();
        return clampCameraDelay(delay);
    }

    // Acts as an exponential moving average filter
    public void updateCameraDelay(int delay) {
        int prevDelay = getStoredCameraDelay();
        if (prevDelay < 0) {
            // Initialize with first measured delay
            mPreferenceEditor.putInt("camera_delay", clampCameraDelay(delay));
        } else {
            // With a stored 1000 and a measured 2000, this gives 1000 * 0.9 + 2000 * 0.1, about
            // 1100.00005, and the int cast truncates it to 1100.
            int newDelay = (int) (prevDelay * 0.9f + delay * (1.0f - 0.9f));
            newDelay = clampCameraDelay(newDelay);
            mPreferenceEditor.putInt("camera_delay", newDelay);
        }
        mPreferenceEditor.commit();
    }

    private int getStoredCameraDelay() {
        // A result of -1 means no delay has been stored yet, so getCameraDelay then clamps it up
        // to 500.
        return mPreferences.getInt("camera_delay", -1);
    }

    private int clampCameraDelay(int delay) {
        if (delay < 500) {
            delay = 500;
        } else if (delay > 2000) {
            delay = 2000;
        }
        return delay;
    }
}
