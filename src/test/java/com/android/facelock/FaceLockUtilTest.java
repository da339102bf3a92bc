/*
 * Exercises FaceLockUtil's static helpers once initialize has succeeded. It checks the enrollment
 * and unlock state codes returned for synthetic frames, the eye-based test of whether a face
 * leaves the image, NV21-to-bitmap rotation, luma sampling and black-screen detection. Every frame
 * is turned into a bitmap with convertAndRotate at rotation 0 before detection runs. The asserts
 * compare only the integer codes and fields the methods return.
 */
package com.android.facelock;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.android.libraries.vision.facenet.nano.Landmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceLockUtilTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Every test depends on initialize, so a failure stops them all here.
        assertTrue(FaceLockUtil.initialize(app, app.getContentResolver()));
    }

    private static Bitmap image(byte[] frame) {
        return FaceLockUtil.convertAndRotate(frame, Frames.WIDTH, Frames.HEIGHT, 0);
    }

    @Test
    public void enrollMapsDetectionToEnrollStates() {
        FaceLockGallery gallery = new FaceLockGallery();
        // A null gallery gives 5; a blank frame gives 1 and an off-centre face gives 3.
        assertEquals(5, FaceLockUtil.enroll(null, image(Frames.face())));
        assertEquals(1, FaceLockUtil.enroll(gallery, image(Frames.plain(Frames.BACKGROUND))));
        assertEquals(3, FaceLockUtil.enroll(gallery, image(Frames.face(50, Frames.HEIGHT / 2,
                Frames.SKIN, Frames.BACKGROUND))));
        for (int i = 1; i < 10; i++) {
            assertEquals(0, FaceLockUtil.enroll(gallery, image(Frames.face())));
        }
        // The tenth template completes enrollment, and a full gallery stays done.
        assertEquals(4, FaceLockUtil.enroll(gallery, image(Frames.face())));
        assertEquals(4, FaceLockUtil.enroll(gallery, image(Frames.plain(Frames.BACKGROUND))));
        // Ten templates in all, so the blank and off-centre frames added none, and the frame after
        // completion added none either.
        assertEquals(10, gallery.getNumTemplatesAdded());
    }

    @Test
    public void detectAndCompareMapsToUnlockStates() {
        FaceLockGallery gallery = new FaceLockGallery();
        FaceLockUtil.enroll(gallery, image(Frames.face()));
        // A null gallery gives state 4; a blank frame gives 2 even though the gallery holds a
        // template.
        assertEquals(4, FaceLockUtil.detectAndCompareFaces(null, image(Frames.face())).state);
        assertEquals(2, FaceLockUtil.detectAndCompareFaces(gallery,
                image(Frames.plain(Frames.BACKGROUND))).state);

        DetectAndCompareResult match = FaceLockUtil.detectAndCompareFaces(gallery,
                image(Frames.face()));
        assertEquals(0, match.state);
        assertEquals(1, match.numFaces);
        // A match must beat 0.75 by more than three percent: 0.75 * 1.03 = 0.7725.
        assertTrue(match.maxRecognitionConfidence > 0.75f * 1.03f);

        DetectAndCompareResult other = FaceLockUtil.detectAndCompareFaces(gallery,
                image(Frames.otherFace()));
        assertEquals(1, other.state);
        // A different face scores below 0.75 and is reported as state 1.
        assertTrue(other.maxRecognitionConfidence < 0.75f);
    }

    private static Landmark eye(float x, float y) {
        Landmark eye = new Landmark();
        eye.x = x;
        eye.y = y;
        return eye;
    }

    @Test
    public void faceOutsideImageUsesBoxAroundTheEyes() {
        // Eyes at (100,100) and (140,100) span x 76..164 and y 36..180.
        assertFalse(FaceLockUtil.isFaceOutsideImage(eye(100, 100), eye(140, 100), 165, 181));
        assertTrue(FaceLockUtil.isFaceOutsideImage(eye(100, 100), eye(140, 100), 164, 181));
        assertTrue(FaceLockUtil.isFaceOutsideImage(eye(100, 100), eye(140, 100), 165, 180));
        // Scaling the offsets above to this 40-pixel eye distance, the left edge is 20 - 24 = -4,
        // which lies outside the image.
        assertTrue(FaceLockUtil.isFaceOutsideImage(eye(20, 100), eye(60, 100), 320, 240));
        // Here the top edge is 60 - 64 = -4, which is outside the image.
        assertTrue(FaceLockUtil.isFaceOutsideImage(eye(100, 60), eye(140, 60), 320, 240));
    }

    @Test
    public void convertAndRotateTurnsByQuarterTurns() {
        // A 4x2 grey image whose pixels are 10, 20, ... 80 in reading order.
        byte[] nv21 = new byte[12];
        for (int i = 0; i < 8; i++) {
            nv21[i] = (byte) (10 * (i + 1));
        }
        // The four chroma bytes are set to 128, the neutral value, so each pixel's colour channels
        // equal its luma and & 0xff reads it back.
        Arrays.fill(nv21, 8, 12, (byte) 128);

        Bitmap upright = FaceLockUtil.convertAndRotate(nv21, 4, 2, 0);
        assertEquals(10, upright.getPixel(0, 0) & 0xff);
        assertEquals(80, upright.getPixel(3, 1) & 0xff);
        // Rotation 1 turns counterclockwise: new (x, y) comes from old (3 - y, x), so (0,0) is 40
        // and (0,3) is 10.
        Bitmap quarter = FaceLockUtil.convertAndRotate(nv21, 4, 2, 1);
        assertEquals(2, quarter.getWidth());
        assertEquals(4, quarter.getHeight());
        assertEquals(40, quarter.getPixel(0, 0) & 0xff);
        assertEquals(10, quarter.getPixel(0, 3) & 0xff);
        Bitmap half = FaceLockUtil.convertAndRotate(nv21, 4, 2, 2);
        assertEquals(80, half.getPixel(0, 0) & 0xff);
        assertEquals(10, half.getPixel(3, 1) & 0xff);
        // Rotation 3 turns clockwise: new (x, y) comes from old (y, 1 - x), so (0,0) is 50 and
        // (1,0) is 10.
        Bitmap threeQuarters = FaceLockUtil.convertAndRotate(nv21, 4, 2, 3);
        assertEquals(50, threeQuarters.getPixel(0, 0) & 0xff);
        assertEquals(10, threeQuarters.getPixel(1, 0) & 0xff);
        // Only rotations 0 to 3 are accepted; 4 throws instead of wrapping round to 0.
        assertThrows(IllegalArgumentException.class,
                () -> FaceLockUtil.convertAndRotate(nv21, 4, 2, 4));
    }

    @Test
    public void averageIntensitySamplesLumaAndFindsBlackScreens() {
        // 640x480 with a target of 10000 samples every 31st byte.
        byte[] luma = new byte[640 * 480];
        // Only bytes at multiples of 31 are set, so an average of exactly 200 shows that no other
        // byte was sampled.
        for (int i = 0; i < luma.length; i += 31) {
            luma[i] = (byte) 200;
        }
        assertEquals(200f, FaceLockUtil.getAveragePixelIntensity(luma, 640, 480, 10000), 0f);

        // The grey level 0x0e is reported as black and 0x0f is not, so the cut-off lies between
        // those two levels.
        assertTrue(FaceLockUtil.isBlackScreen(Frames.plain(0xff0e0e0e), Frames.WIDTH,
                Frames.HEIGHT));
        assertFalse(FaceLockUtil.isBlackScreen(Frames.plain(0xff0f0f0f), Frames.WIDTH,
                Frames.HEIGHT));
    }
}
