package com.android.facelock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Frames.addFrontCamera();
    }

    /** Intro, Continue, instructions, Continue, permission granted: the enrollment screen. */
    private SetupEnrollmentScreen startFromIntro() throws Exception {
        Activity intro = Robolectric.buildActivity(SetupIntro.class).setup().get();
        intro.findViewById(R.id.continue_button).performClick();
        Activity instructions = Robolectric.buildActivity(SetupInstructionsScreen.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        instructions.findViewById(R.id.continue_button).performClick();
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        instructions.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        return Robolectric.buildActivity(SetupEnrollmentScreen.class,
                shadowOf(instructions).getNextStartedActivity()).setup().get();
    }

    private static Camera previewingCamera(Activity screen) throws Exception {
        Camera camera = ReflectionHelpers.getField(screen, "mCamera");
        Frames.waitUntil(() -> shadowOf(camera).isPreviewing());
        return camera;
    }

    @Test
    public void enrollsTenFramesThenOpensEndScreen() throws Exception {
        SetupEnrollmentScreen screen = startFromIntro();
        Camera camera = previewingCamera(screen);
        ProgressBar ring = screen.findViewById(R.id.progress_ring);
        for (int i = 1; i <= 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(660));
            shadowOf(camera).invokePreviewCallback(Frames.face());
            final int expected = i;
            Frames.waitUntil(() -> ring.getProgress() == expected);
        }
        Frames.waitUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return screen.isFinishing();
        });
        assertEquals(SetupEndScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File dir = mApp.getFilesDir();
        FaceLockGallery gallery = new FaceLockGallery();
        assertTrue(gallery.read(dir.getCanonicalPath()));
        assertEquals(1, gallery.getNumEnrollments());
    }
}
