/*
 * Receives broadcasts and, only when the boolean extra "deleteGallery" is true, deletes the
 * gallery files under the app's canonical files directory. A failed deletion is only logged as a
 * warning.
 */
package com.android.facelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public class FaceLockReceiver extends BroadcastReceiver {

    private String getFilesPath(Context context) {
        try {
            return context.getFilesDir().getCanonicalPath();
        } catch (IOException e) {
            Log.e("FULFaceLockReceiver", "IOException in getFilesPath()", e);
            // The null path is passed on to deleteGalleryFiles unchanged.
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("deleteGallery", false)) {
            if (!FaceLockGallery.deleteGalleryFiles(getFilesPath(context))) {
                Log.w("FULFaceLockReceiver", "deleting gallery files failed");
            }
        }
    }

}
