/*
 * Checks that the receiver deletes all three gallery files only when the broadcast carries
 * deleteGallery set to true, and leaves them in place when the extra is absent.
 */
package com.android.facelock;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceLockReceiverTest {

    @Test
    public void deleteGalleryBroadcastDeletesCurrentAndLegacyFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File[] files = {new File(app.getFilesDir(), "encrypted_gallery.bin"),
                new File(app.getFilesDir(), "lockscreen.gal"),
                new File(app.getFilesDir(), "gallery.bin")};
        for (File file : files) {
            assertTrue(file.createNewFile());
        }

        app.sendBroadcast(new Intent(app, FaceLockReceiver.class));
        // Broadcasts are delivered on the main looper, so it is idled before the files are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (File file : files) {
            assertTrue(file.exists());
        }

        // Same explicit component as before, now with the extra; this time all three files must be
        // gone.
        app.sendBroadcast(new Intent(app, FaceLockReceiver.class).putExtra("deleteGallery", true));
        shadowOf(Looper.getMainLooper()).idle();
        for (File file : files) {
            assertFalse(file.exists());
        }
    }
}
