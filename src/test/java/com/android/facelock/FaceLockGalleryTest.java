/*
 * Tests FaceLockGallery's file round trip, scoring and trimming with four-byte templates whose
 * similarities to one another are known. gallery() adds templates in argument order, and
 * templates() reads the stored array back out of the private Gallery field, so the asserts depend
 * on order. A written gallery must read back with its templates, enrollment count and version
 * intact. One flipped bit in the stored file must make read fail and leave the reader's own
 * templates as they were.
 */
package com.android.facelock;

import com.android.facelock.nano.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceLockGalleryTest {
    // With CROP, a template's dot product gives similarity 1, 0.75, 0.25 or 0.
    private static final byte[] CROP = {64, 64, 64, 64};
    private static final byte[] HALF = {64, 64, -64, -64};
    private static final byte[] NEAR = {64, 64, 64, -64};
    private static final byte[] FAR = {-64, -64, -64, 64};

    private static FaceLockGallery gallery(byte[]... templates) {
        FaceLockGallery gallery = new FaceLockGallery();
        for (byte[] template : templates) {
            gallery.addTemplate(template);
        }
        return gallery;
    }

    private static byte[][] templates(FaceLockGallery gallery) {
        return ((Gallery) ReflectionHelpers.getField(gallery, "mGallery")).templates;
    }

    @Test
    public void writtenGalleryReadsBackAndTamperedFileDoesNot() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getCanonicalPath();
        FaceLockGallery written = gallery(CROP, NEAR);
        written.incrementNumEnrollments();
        assertTrue(written.write(dir));

        FaceLockGallery read = new FaceLockGallery();
        assertTrue(read.read(dir));
        assertEquals(1, read.getNumEnrollments());
        assertEquals(1, read.getVersion());
        assertArrayEquals(new byte[][] {CROP, NEAR}, templates(read));

        try (RandomAccessFile file = new RandomAccessFile(
                new File(dir, "encrypted_gallery.bin"), "rw")) {
            // Flips the lowest bit of the file's last byte, which is enough for read to reject the
            // file.
            file.seek(file.length() - 1);
            int last = file.read();
            file.seek(file.length() - 1);
            file.write(last ^ 1);
        }
        FaceLockGallery tampered = gallery(HALF);
        assertFalse(tampered.read(dir));
        // The failed read leaves the gallery's own HALF template in place.
        assertArrayEquals(new byte[][] {HALF}, templates(tampered));
    }

    @Test
    public void compareFaceAveragesTopScoresUntilEnoughEnrollments() {
        FaceLockGallery gallery = gallery(CROP, HALF, NEAR);
        // Three templates: n = 2, and n-max is used below 3 / 2 + 1 = 2 enrollments.
        gallery.incrementNumEnrollments();
        assertTrue(gallery.usingNMax());
        // n-max averages the best n = 2 scores: CROP against itself scores 1 and NEAR scores 0.75,
        // giving (1 + 0.75) / 2 = 0.875.
        assertEquals(0.875f, gallery.compareFace(null, CROP), 1e-6f);

        gallery.incrementNumEnrollments();
        assertFalse(gallery.usingNMax());
        // At two enrollments only the single best score, CROP's own 1, is returned.
        assertEquals(1f, gallery.compareFace(null, CROP), 1e-6f);

        // An empty gallery returns -Float.MAX_VALUE from both overloads.
        assertEquals(-Float.MAX_VALUE, new FaceLockGallery().compareFace(null, CROP, 1), 0f);
        assertEquals(-Float.MAX_VALUE, new FaceLockGallery().compareFace(null, CROP), 0f);
    }

    @Test
    public void trimKeepsMostRepresentativeThenMostDifferent() {
        FaceLockGallery untouched = gallery(CROP, NEAR);
        // Trimming to the size the gallery already has keeps both templates in order; their one
        // pair scores 0.75, which is also the mean.
        untouched.trimToRepresentativeTemplates(null, 2);
        assertArrayEquals(new byte[][] {CROP, NEAR}, templates(untouched));
        assertEquals(0.75f, untouched.getSelfSimilarityMean(), 1e-6f);

        FaceLockGallery trimmed = gallery(CROP, CROP, NEAR, FAR);
        trimmed.trimToRepresentativeTemplates(null, 3);
        // Of four templates one duplicate CROP goes; CROP is kept first, then FAR, which scores 0
        // against it, then NEAR.
        assertArrayEquals(new byte[][] {CROP, FAR, NEAR}, templates(trimmed));
        // Pairs 0.25, 0.75 and 0.
        assertEquals(1f / 3, trimmed.getSelfSimilarityMean(), 1e-6f);
        // The deviations from the mean 1/3 are 1/12, 5/12 and 4/12; squared and divided by 3 pairs
        // rather than 2, they give this variance.
        assertEquals((1f / 144 + 25f / 144 + 16f / 144) / 3,
                trimmed.getSelfSimilarityVariance(), 1e-6f);
    }
}
