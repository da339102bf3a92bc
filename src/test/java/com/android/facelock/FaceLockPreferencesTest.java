/*
 * Checks that the stored camera delay moves a tenth of the way toward each new measurement, is
 * clamped to the range 500 to 2000, and persists across instances.
 */
package com.android.facelock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FaceLockPreferencesTest {

    @Test
    public void cameraDelayIsClampedMovingAverage() {
        FaceLockPreferences preferences = new FaceLockPreferences(RuntimeEnvironment.getApplication());
        preferences.updateCameraDelay(100);
        // The first update falls below the floor and is raised to 500.
        assertEquals(500, preferences.getCameraDelay());
        preferences.updateCameraDelay(1500);
        // 500 * 0.9 + 1500 * 0.1 = 600.
        assertEquals(600, preferences.getCameraDelay());
        preferences.updateCameraDelay(100000);
        // 600 * 0.9 + 100000 * 0.1 = 10540, which is capped at 2000.
        assertEquals(2000, preferences.getCameraDelay());
        preferences.updateCameraDelay(0);
        // 2000 * 0.9 + 0 * 0.1 = 1800, inside the range, so it is not clamped.
        assertEquals(1800, preferences.getCameraDelay());
        // Stored, so a new instance reads the same value.
        assertEquals(1800,
                new FaceLockPreferences(RuntimeEnvironment.getApplication()).getCameraDelay());
    }
}
