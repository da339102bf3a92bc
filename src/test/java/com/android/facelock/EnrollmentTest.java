/*
 * Drives the face-enrollment setup flow under Robolectric, from the intro screen through camera
 * permission to the enrollment screen. It feeds synthetic frames from Frames and checks progress,
 * status text, the saved gallery and the side effects of finishing. The helpers chain together:
 * startFromIntro builds each screen from the intent the previous one started, previewingCamera
 * waits for preview, and deliver moves the fake clock before each frame. Further tests cover the
 * preview surface being destroyed and made available again, a rotated back camera, denied
 * permission, a missing front camera, and adding faces to an existing gallery.
 */
package com.android.facelock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.facelock.nano.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
        // setup() takes the activity through creation and resume, so its views and click handlers
        // exist before the click.
        Activity intro = Robolectric.buildActivity(SetupIntro.class).setup().get();
        intro.findViewById(R.id.continue_button).performClick();
        // Each screen is built from the exact intent the previous click started, so the extras it
        // carries reach the next screen.
        Activity instructions = Robolectric.buildActivity(SetupInstructionsScreen.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        instructions.findViewById(R.id.continue_button).performClick();
        // The permission is granted in the shadow before the result callback is invoked by hand,
        // so the app's permission state agrees with the result passed in.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        instructions.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        return Robolectric.buildActivity(SetupEnrollmentScreen.class,
                shadowOf(instructions).getNextStartedActivity()).setup().get();
    }

    private static Camera previewingCamera(Activity screen) throws Exception {
        // Reads the private camera field by name, so renaming mCamera in the screen breaks this
        // helper.
        Camera camera = ReflectionHelpers.getField(screen, "mCamera");
        // Polls rather than asserting at once, since preview need not have started when setup()
        // returns.
        Frames.waitUntil(() -> shadowOf(camera).isPreviewing());
        return camera;
    }

    /** Delivers one frame 660 ms after the last and waits until the screen shows the result. */
    private static void deliver(Camera camera, byte[] frame, BooleanSupplier shown)
            throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(660));
        shadowOf(camera).invokePreviewCallback(frame);
        Frames.waitUntil(shown);
    }

    private static void enrollTenFaces(SetupEnrollmentScreen screen) throws Exception {
        Camera camera = previewingCamera(screen);
        ProgressBar ring = screen.findViewById(R.id.progress_ring);
        for (int i = 1; i <= 10; i++) {
            final int expected = i;
            // Each accepted face frame should advance the ring by one, so the i-th frame waits for
            // progress i; a frame that is not counted stalls waitUntil.
            deliver(camera, Frames.face(), () -> ring.getProgress() == expected);
        }
        // The completed animation runs for a second before the screen moves on.
        Frames.waitUntil(() -> {
            // Each poll moves the fake clock by 100 ms, so about ten polls cover the one-second
            // animation.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return screen.isFinishing();
        });
    }

    private Gallery readGallery() throws Exception {
        FaceLockGallery gallery = new FaceLockGallery();
        // The gallery must parse from the files directory, where the enrollment screen saved it.
        assertTrue(gallery.read(mApp.getFilesDir().getCanonicalPath()));
        // Pulls the parsed Gallery message out of the private mGallery field, so templates and
        // enrollments can be counted.
        return ReflectionHelpers.getField(gallery, "mGallery");
    }

    private String message(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void enrollsTenFramesThenOpensEndScreen() throws Exception {
        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        // A posted notification, a nonzero re-enrollment count and a lockscreen.gal file are
        // planted first, so the asserts can show that finishing enrollment clears all three.
        nm.notify(1, new Notification.Builder(mApp).setSmallIcon(
                android.R.drawable.ic_dialog_alert).build());
        mApp.getSharedPreferences("TrustedFaceData", 0).edit()
                .putInt("numReenrollNotifications", 2).commit();
        new File(mApp.getFilesDir(), "lockscreen.gal").createNewFile();

        SetupEnrollmentScreen screen = startFromIntro();
        enrollTenFaces(screen);

        assertEquals(SetupEndScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Gallery gallery = readGallery();
        // Ten face frames give ten templates and count as a single enrollment.
        assertEquals(10, gallery.templates.length);
        assertEquals(1, gallery.numEnrollments);
        assertFalse(new File(mApp.getFilesDir(), "lockscreen.gal").exists());
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, mApp.getSharedPreferences("TrustedFaceData", 0)
                .getInt("numReenrollNotifications", -1));
        // The completion broadcast is expected to be the first broadcast sent during this test.
        Intent complete = shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals("com.android.facelock.FACE_UNLOCK_SETUP_COMPLETE", complete.getAction());
        assertEquals("com.google.android.gms", complete.getPackage());
    }

    @Test
    public void showsStatusForBlankAndOffCentreFrames() throws Exception {
        SetupEnrollmentScreen screen = startFromIntro();
        Camera camera = previewingCamera(screen);
        TextView status = screen.findViewById(R.id.status_text);
        String noFace = mApp.getString(R.string.enrollment_screen_status_no_face);
        String offCentre = mApp.getString(R.string.enrollment_screen_status_face_off_center);

        deliver(camera, Frames.plain(Frames.BACKGROUND),
                () -> status.getText().toString().equals(noFace));
        assertEquals(View.VISIBLE, status.getVisibility());
        deliver(camera, Frames.face(50, Frames.HEIGHT / 2, Frames.SKIN, Frames.BACKGROUND),
                () -> status.getText().toString().equals(offCentre));
        ProgressBar ring = screen.findViewById(R.id.progress_ring);
        // Neither the blank frame nor the off-centre face counts toward enrollment, so the ring
        // stays at 0.
        assertEquals(0, ring.getProgress());
    }

    @Test
    public void previewStartsAgainWhenItsSurfaceComesBack() throws Exception {
        SetupEnrollmentScreen screen = startFromIntro();
        Camera camera = previewingCamera(screen);
        Preview preview = ReflectionHelpers.getField(screen, "mPreview");

        // Destroying the surface must stop preview at once; the new surface must restart it, which
        // may happen later, hence waitUntil.
        preview.onSurfaceTextureDestroyed(new SurfaceTexture(false));
        assertFalse(shadowOf(camera).isPreviewing());
        preview.onSurfaceTextureAvailable(new SurfaceTexture(false), Frames.WIDTH, Frames.HEIGHT);
        Frames.waitUntil(() -> shadowOf(camera).isPreviewing());
    }

    @Test
    public void previewTurnsBackCameraAgainstDisplayRotation() throws Exception {
        // Camera id 1 is a back camera mounted at 90 degrees, and the display is turned to
        // ROTATION_90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(1, info);
        WindowManager windowManager = mApp.getSystemService(WindowManager.class);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Camera camera = Camera.open(1);
        Preview preview = new Preview(mApp);
        preview.setWindowManager(windowManager);
        preview.disablePreview();
        preview.setCameraInfo(info);
        preview.setCamera(camera);
        preview.start();

        Frames.waitUntil(() -> shadowOf(camera).isPreviewing());
        // For a back camera the mount angle minus the display rotation gives the orientation: (90
        // - 90 + 360) % 360 = 0, for both the camera and the preview.
        assertEquals(0, shadowOf(camera).getDisplayOrientation());
        assertEquals(0, preview.getPreviewRotation());
    }

    @Test
    public void deniedPermissionShowsPermissionError() {
        // No permission is granted in the shadow here; the enrollment screen is built from the
        // intent started after the denied result.
        Activity instructions = Robolectric.buildActivity(SetupInstructionsScreen.class)
                .setup().get();
        instructions.findViewById(R.id.continue_button).performClick();
        instructions.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        Activity screen = Robolectric.buildActivity(SetupEnrollmentScreen.class,
                shadowOf(instructions).getNextStartedActivity()).setup().get();

        assertEquals(mApp.getString(R.string.enrollment_screen_message_no_camera_permission_error),
                message(screen, R.id.header_text));
        // The camera is never opened when permission is denied.
        assertNull(ReflectionHelpers.getField(screen, "mCamera"));
    }

    @Test
    public void noFrontCameraShowsCameraError() {
        // The permission extra is set directly, so only the missing camera can produce the error
        // shown.
        Intent intent = new Intent(mApp, SetupEnrollmentScreen.class)
                .putExtra("hasCameraPermission", true);
        // The front camera is looked for once, when the class loads; this run has none.
        ReflectionHelpers.setStaticField(SetupEnrollmentScreen.class, "sFoundId", false);
        try {
            Activity screen = Robolectric.buildActivity(SetupEnrollmentScreen.class, intent)
                    .setup().get();
            assertEquals(mApp.getString(R.string.enrollment_screen_message_camera_error),
                    message(screen, R.id.header_text));
        } finally {
            // Restored even when the assertion fails, so later tests that read the field still
            // find the camera.
            ReflectionHelpers.setStaticField(SetupEnrollmentScreen.class, "sFoundId", true);
        }
    }

    private Activity startAddToSetup() {
        // Permission is granted before the add screen is built, and its continue click must start
        // enrollment with addToSetup set.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        Activity add = Robolectric.buildActivity(AddToSetup.class).setup().get();
        add.findViewById(R.id.continue_button).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("addToSetup", false));
        return Robolectric.buildActivity(SetupEnrollmentScreen.class, intent).setup().get();
    }

    @Test
    public void addToSetupAddsTemplatesToExistingGallery() throws Exception {
        FaceLockGallery existing = new FaceLockGallery();
        for (int i = 0; i < 5; i++) {
            // The existing gallery holds five zero-filled templates of 256 bytes and one
            // enrollment.
            existing.addTemplate(new byte[256]);
        }
        existing.incrementNumEnrollments();
        assertTrue(existing.write(mApp.getFilesDir().getCanonicalPath()));

        SetupEnrollmentScreen screen = (SetupEnrollmentScreen) startAddToSetup();
        enrollTenFaces(screen);

        // In add mode no end screen is started and no completion broadcast is sent; the new
        // templates are appended, so 5 + 10 = 15 templates and 1 + 1 = 2 enrollments.
        assertNull(shadowOf(screen).getNextStartedActivity());
        Gallery gallery = readGallery();
        assertEquals(15, gallery.templates.length);
        assertEquals(2, gallery.numEnrollments);
        assertTrue(shadowOf(mApp).getBroadcastIntents().isEmpty());
    }

    @Test
    public void addToSetupWithoutUsableGalleryShowsItsMessage() throws Exception {
        // With no gallery file at all, the add screen shows the initialization error.
        assertEquals(mApp.getString(R.string.enrollment_screen_message_initialization_error),
                message(startAddToSetup(), R.id.header_text));

        // An empty gallery.bin changes the header to the re-enrollment text; each startAddToSetup
        // call builds a fresh screen.
        new File(mApp.getFilesDir(), "gallery.bin").createNewFile();
        assertEquals(mApp.getString(R.string.reenrollment_notification_text),
                message(startAddToSetup(), R.id.header_text));
    }
}
