/*
 * Runs TrustedFaceService end to end under Robolectric. A gallery of the drawn face is written to
 * the app's files and the service is bound as a client would bind it. Frames are then pushed into
 * the shadow camera's preview callback while the shadow clock is moved forward. Outcomes are read
 * from callback calls, the ClearcutLogger and FULFaceLockEventLog log lines, broadcasts to
 * systemui, notifications and shared preferences. Frames delivered without a start() call produce
 * no frameProcessed call, so the helpers call start() before each frame.
 */
package com.android.facelock;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.android.facelock.nano.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrustedFaceServiceTest {
    private Application mApp;
    private TrustedFaceService mService;
    private ITrustedFaceInterface mInterface;
    private Camera mCamera;
    /**
     * Both lists are synchronized because the callback can be called off the test thread while the
     * test reads them.
     */
    private final List<String> mCalls = Collections.synchronizedList(new ArrayList<>());
    private final List<Float> mScores = Collections.synchronizedList(new ArrayList<>());

    private final ITrustedFaceCallback mCallback = new ITrustedFaceCallback.Stub() {
        @Override
        public void frameProcessed(boolean authenticated, float recognitionScore) {
            mCalls.add("frameProcessed " + authenticated);
            mScores.add(recognitionScore);
        }

        @Override
        public void processingComplete() {
            mCalls.add("processingComplete");
        }
    };

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Frames.addFrontCamera();
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A gallery of ten templates of the drawn face, as enrollment writes it. */
    private FaceLockGallery writeGallery() throws Exception {
        // initialize must succeed before enroll. The same frame, rotated by 0, is enrolled ten
        // times.
        assertTrue(FaceLockUtil.initialize(mApp, mApp.getContentResolver()));
        FaceLockGallery gallery = new FaceLockGallery();
        for (int i = 0; i < 10; i++) {
            FaceLockUtil.enroll(gallery, FaceLockUtil.convertAndRotate(Frames.face(),
                    Frames.WIDTH, Frames.HEIGHT, 0));
        }
        // The enrollment count is raised once for the whole set before the gallery is written to
        // the files directory.
        gallery.incrementNumEnrollments();
        assertTrue(gallery.write(mApp.getFilesDir().getCanonicalPath()));
        return gallery;
    }

    /** Binds the service as a client app does and registers the callback. */
    private void bind() throws Exception {
        Intent intent = new Intent(mApp, TrustedFaceService.class);
        // Only create() runs here, and onBind is called directly to get the binder.
        mService = Robolectric.buildService(TrustedFaceService.class, intent).create().get();
        IBinder binder = mService.onBind(intent);
        assertNotNull(binder);
        mInterface = ITrustedFaceInterface.Stub.asInterface(binder);
        mInterface.registerCallback(mCallback);
        // Read by reflection so the test can drive the camera's preview callback. It stays null
        // when no camera was opened.
        mCamera = ReflectionHelpers.getField(mService, "mCamera");
    }

    private void bindReady() throws Exception {
        bind();
        // Frames are fed only once the preview is running and mReadyToProcess is set.
        Frames.waitUntil(() -> shadowOf(mCamera).isPreviewing()
                && (boolean) ReflectionHelpers.getField(mService, "mReadyToProcess"));
    }

    /** Asks for a frame and delivers it after the given time, as the camera does. */
    private void frame(byte[] frame, long afterMillis) throws Exception {
        // Each call moves the clock on, so the times add up across calls: 100 then 4000 puts the
        // second frame at 4100 ms.
        mInterface.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(afterMillis));
        shadowOf(mCamera).invokePreviewCallback(frame);
    }

    private void waitForCall(String call) throws Exception {
        Frames.waitUntil(() -> mCalls.contains(call));
    }

    /**
     * Waits until the given number of sessions have written their event log. A session whose
     * initialization fails at once may end before the client has registered its callback.
     */
    private static void waitForSessionsEnded(int sessions) throws Exception {
        // The ClearcutLogger used in these tests logs one line per event, and these tests count
        // one such line per ended session.
        Frames.waitUntil(() -> ShadowLog.getLogsForTag("ClearcutLogger").size() == sessions);
    }

    private static List<String> eventLog() {
        return ShadowLog.getLogsForTag("FULFaceLockEventLog").stream()
                .map(item -> item.msg).collect(Collectors.toList());
    }

    private static void assertOneEventWithStatus(String status) {
        // Exactly one session has ended, and its event log holds the status line.
        assertEquals(1, ShadowLog.getLogsForTag("ClearcutLogger").size());
        assertTrue(eventLog().contains(" - status: " + status));
    }

    private List<String> broadcasts() {
        // Only broadcasts addressed to the com.android.systemui package are counted.
        return shadowOf(mApp).getBroadcastIntents().stream()
                .filter(i -> "com.android.systemui".equals(i.getPackage()))
                .map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void enrolledFaceUnlocks() throws Exception {
        writeGallery();
        bindReady();
        // Taken before the session ends so its stopping can be checked afterwards.
        ProcessingThread thread = ReflectionHelpers.getField(mService, "mThread");

        frame(Frames.face(), 100);
        waitForCall("processingComplete");

        // One frame of the enrolled face is enough: one positive frameProcessed call, then
        // completion.
        assertEquals(List.of("frameProcessed true", "processingComplete"), mCalls);
        assertTrue(mScores.get(0) > 0.75f);
        assertEquals(List.of("com.android.facelock.FACE_UNLOCK_STARTED",
                "com.android.facelock.FACE_UNLOCK_STOPPED"), broadcasts());
        assertOneEventWithStatus("STATUS_SUCCESSFUL_UNLOCK");
        assertTrue(shadowOf(mCamera).isReleased());
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void otherFaceIsRejectedUntilRecognitionTimeout() throws Exception {
        writeGallery();
        bindReady();

        // A rejected frame still reports frameProcessed false, with a score below 0.75.
        frame(Frames.otherFace(), 100);
        waitForCall("frameProcessed false");
        assertTrue(mScores.get(0) < 0.75f);
        // This second frame arrives 4000 ms after the first and ends the session with a
        // recognition timeout.
        frame(Frames.otherFace(), 4000);
        waitForCall("processingComplete");

        assertFalse(mCalls.contains("frameProcessed true"));
        assertOneEventWithStatus("STATUS_RECOGNITION_TIMEOUT");
    }

    @Test
    public void blackFramesEndAfterBlackScreenTimeout() throws Exception {
        writeGallery();
        bindReady();

        // The black frames arrive at 100, 1599 and 1600 ms. The second is 1499 ms after the first
        // and ends nothing; the third, exactly 1500 ms after the first, ends the session.
        frame(Frames.plain(0xff000000), 100);
        frame(Frames.plain(0xff000000), 1499);
        // Runs anything pending on the main looper before checking that no completion came.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mCalls.contains("processingComplete"));
        frame(Frames.plain(0xff000000), 1);
        waitForCall("processingComplete");

        assertOneEventWithStatus("STATUS_BLACK_FRAMES_TIMEOUT");
        // All three black frames are counted in the event log.
        assertTrue(eventLog().contains(" - num black frames: 3"));
    }

    @Test
    public void framesWithoutFaceEndAfterDetectionTimeout() throws Exception {
        writeGallery();
        bindReady();

        frame(Frames.plain(Frames.BACKGROUND), 100);
        // Waits until the processing thread has logged something for the first frame before the
        // clock jumps 2000 ms.
        Frames.waitUntil(() -> !ShadowLog.getLogsForTag("FULProcessingThread").isEmpty());
        frame(Frames.plain(Frames.BACKGROUND), 2000);
        waitForCall("processingComplete");

        // Frames with no face produce no frameProcessed call at all, only completion.
        assertEquals(List.of("processingComplete"), mCalls);
        assertOneEventWithStatus("STATUS_DETECTION_TIMEOUT");
    }

    @Test
    public void timeoutsFollowSecureSettings() throws Exception {
        // A secure setting of 300 makes a second black frame 300 ms after the first end the
        // session, where the test above needed 1500 ms.
        Settings.Secure.putInt(mApp.getContentResolver(), "facelock_black_screen_timeout", 300);
        writeGallery();
        bindReady();

        frame(Frames.plain(0xff000000), 100);
        frame(Frames.plain(0xff000000), 300);
        waitForCall("processingComplete");

        assertOneEventWithStatus("STATUS_BLACK_FRAMES_TIMEOUT");
    }

    @Test
    public void clientThatNeverAsksForFramesEndsAtWatchdogTimeout() throws Exception {
        writeGallery();
        bindReady();

        // start() is never called, so neither frame is processed. The second delivery, 13000 ms
        // later, ends the session by the watchdog.
        shadowOf(mCamera).invokePreviewCallback(Frames.face());
        ShadowSystemClock.advanceBy(Duration.ofMillis(13000));
        shadowOf(mCamera).invokePreviewCallback(Frames.face());
        waitForCall("processingComplete");

        assertEquals(List.of("processingComplete"), mCalls);
        assertOneEventWithStatus("STATUS_WATCHDOG_TIMEOUT");
    }

    private Notification reenrollNotification() {
        List<Notification> all = shadowOf(mApp.getSystemService(NotificationManager.class))
                .getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    private int reenrollCount() {
        // Counts how many re-enroll notifications have been posted.
        return mApp.getSharedPreferences("TrustedFaceData", 0)
                .getInt("numReenrollNotifications", 0);
    }

    @Test
    public void noGalleryAsksToEnrollAgainAtMostThreeTimes() throws Exception {
        // No gallery file exists, so the session ends at once, possibly before the callback is
        // registered.
        bind();
        waitForSessionsEnded(1);
        assertOneEventWithStatus("STATUS_NO_GALLERY_FILE");
        Notification notification = reenrollNotification();
        assertNotNull(notification);
        assertEquals(1, reenrollCount());

        // Not again while it shows.
        bind();
        waitForSessionsEnded(2);
        assertEquals(1, reenrollCount());

        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        // Cancelling lets each new session post again. The count goes 2, then 3, then stays at
        // min(4, 3) = 3, and the last session posts nothing.
        for (int count = 2; count <= 4; count++) {
            nm.cancelAll();
            bind();
            waitForSessionsEnded(count + 1);
            assertEquals(Math.min(count, 3), reenrollCount());
        }
        assertNull(reenrollNotification());

        // Tapping it opens the instructions screen, which first confirms the password.
        notification.contentIntent.send();
        // The saved notification from the first session is tapped after the loop.
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SetupInstructionsScreen.class.getName(),
                opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("confirmPassword", false));
    }

    @Test
    public void legacyOrOtherVersionGalleryNeedsEnrollingAgain() throws Exception {
        // An empty lockscreen.gal file in the files directory is reported as a legacy gallery.
        new File(mApp.getFilesDir(), "lockscreen.gal").createNewFile();
        bind();
        waitForSessionsEnded(1);
        assertOneEventWithStatus("STATUS_LEGACY_GALLERY_FILE");
        assertNotNull(reenrollNotification());

        mApp.getSystemService(NotificationManager.class).cancelAll();
        FaceLockGallery gallery = writeGallery();
        ((Gallery) ReflectionHelpers.getField(gallery, "mGallery")).version = 2;
        // A gallery rewritten with version 2 gets the same legacy status.
        assertTrue(gallery.write(mApp.getFilesDir().getCanonicalPath()));
        // Clears the logs so the count of ended sessions starts again from one.
        ShadowLog.clear();
        bind();
        waitForSessionsEnded(1);
        assertOneEventWithStatus("STATUS_LEGACY_GALLERY_FILE");
        assertNotNull(reenrollNotification());
    }

    @Test
    public void withoutCameraPermissionTheSessionEndsWithACameraError() throws Exception {
        writeGallery();
        // Denied after the gallery is written, so the service opens no camera and sends no
        // broadcasts.
        shadowOf(mApp).denyPermissions(Manifest.permission.CAMERA);
        bind();
        assertNull(mCamera);
        assertTrue(broadcasts().isEmpty());
        waitForCall("processingComplete");
        assertOneEventWithStatus("STATUS_CAMERA_ERROR");
    }

    @Test
    public void cameraErrorClosesDown() throws Exception {
        writeGallery();
        bindReady();
        Camera.ErrorCallback errorCallback = ReflectionHelpers.getField(mCamera, "mErrorCallback");

        // The assertions follow with no wait, so the status, the camera release and the stop
        // broadcast must all be done when onError returns.
        errorCallback.onError(Camera.CAMERA_ERROR_SERVER_DIED, mCamera);

        assertOneEventWithStatus("STATUS_RECEIVED_CAMERA_ERROR_SERVER_DIED");
        assertTrue(shadowOf(mCamera).isReleased());
        assertTrue(broadcasts().contains("com.android.facelock.FACE_UNLOCK_STOPPED"));
    }
}
