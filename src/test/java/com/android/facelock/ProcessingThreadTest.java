/*
 * Drives ProcessingThread on its own. The drawn face is enrolled in a gallery, the thread is
 * started, and frames are posted to its handler. Each reply reaches a main-looper Handler that
 * records the message's what, the result's faceStatus and its recognitionScore. Replies are
 * matched to frames by list index, so frames must be sent one at a time, in order.
 */
package com.android.facelock;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessingThreadTest {
    private final List<int[]> mMessages = new ArrayList<>();
    private final List<Float> mScores = new ArrayList<>();

    /** Hands one frame to the thread and returns what it sent back: what and faceStatus. */
    private int[] process(ProcessingThread thread, byte[] frame) throws Exception {
        // Counted before sending, so this frame's reply is the entry at this index even when
        // earlier replies are already listed.
        int before = mMessages.size();
        // arg1 and arg2 carry the frame size and obj carries the NV21 bytes; what is 0.
        thread.getHandler().obtainMessage(0, Frames.WIDTH, Frames.HEIGHT, frame).sendToTarget();
        Frames.waitUntil(() -> mMessages.size() > before);
        return mMessages.get(before);
    }

    @Test
    public void resultsBecomeServiceMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FaceLockUtil.initialize(app, app.getContentResolver());
        FaceLockGallery gallery = new FaceLockGallery();
        FaceLockUtil.enroll(gallery, FaceLockUtil.convertAndRotate(Frames.face(), Frames.WIDTH,
                Frames.HEIGHT, 0));
        // This handler runs on the main looper, which only advances while Frames.waitUntil idles
        // it.
        Handler service = new Handler(Looper.getMainLooper(), msg -> {
            // The thread reuses its FrameResult, so it is read as it arrives.
            ProcessingThread.FrameResult result = (ProcessingThread.FrameResult) msg.obj;
            mMessages.add(new int[] {msg.what, result == null ? -1 : result.faceStatus});
            mScores.add(result == null ? null : result.recognitionScore);
            return true;
        });
        ProcessingThread thread = new ProcessingThread("test", service, new FaceLockEventLog(0), 0);
        thread.start();
        // The gallery is set and frames are sent only after the thread reports ready.
        thread.waitUntilReady();
        thread.setGallery(gallery);

        // The enrolled face gives what 1, faceStatus 2 and a score above 0.75.
        assertEquals("[1, 2]", Arrays.toString(process(thread, Frames.face())));
        assertTrue(mScores.get(0) > 0.75f);
        assertEquals("[0, 2]", Arrays.toString(process(thread, Frames.otherFace())));
        assertTrue(mScores.get(1) < 0.75f);
        // A frame with no face gives faceStatus 0 and a score of exactly -100.
        assertEquals("[0, 0]", Arrays.toString(process(thread,
                Frames.plain(Frames.BACKGROUND))));
        assertEquals(-100f, mScores.get(2), 0f);

        // Without a gallery the reply has what 2 and no FrameResult, which is recorded as -1 and
        // null.
        thread.setGallery(null);
        assertEquals("[2, -1]", Arrays.toString(process(thread, Frames.face())));
        thread.quit();
    }
}
