/*
 * Holds a face gallery of enrolled templates with its enrollment count and self-similarity
 * statistics, stores it as an AES-GCM encrypted file under a directory the caller passes in, and
 * scores a face crop against it. read and write serialize the Gallery proto and pass it through
 * decrypt or encrypt, and both of those fetch or create the same keystore key through
 * generateKeyguardKey. addTemplate appends templates, and trimToRepresentativeTemplates reduces
 * them to a chosen subset and recomputes mean and variance. compareFace returns either the best
 * score or a top-n average, depending on what usingNMax says about the enrollment count. Static
 * helpers check for and delete the current and older gallery files by name.
 */
package com.android.facelock;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.android.facelock.nano.Gallery;
import com.google.android.libraries.vision.facenet.FaceNet;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class FaceLockGallery {
    private static final String TAG = "FULFaceLockGallery";
    /**
     * Name of the only file that read and write touch, resolved inside the caller's gallery
     * directory.
     */
    private static final String GALLERY_FILE = "encrypted_gallery.bin";
    /**
     * Older gallery file names; they are only checked for and deleted here, never read.
     */
    private static final String[] LEGACY_GALLERY_FILE_NAMES = new String[] {
        "lockscreen.gal",
        "gallery.bin"
    };
    /**
     * In-memory gallery: a successful read replaces it whole, and addTemplate,
     * incrementNumEnrollments and trimming change it in place.
     */
    private Gallery mGallery;
    /**
     * Counts addTemplate calls on this instance only; it is not stored in the gallery, and read
     * does not reset it.
     */
    private int mNumTemplatesAdded = 0;

    public FaceLockGallery() {
        mGallery = new Gallery();
        // A fresh gallery starts at version 1, with the proto's defaults for every other field.
        mGallery.version = 1;
    }

    /**
     * Returns the AES key stored under the alias TrustedFace in the Android keystore, or creates
     * one for GCM encrypt and decrypt with no padding when none is found; any failure is logged
     * and yields null. Both encrypt and decrypt call this, so they use the same key.
     */
    public static SecretKey generateKeyguardKey() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            SecretKey key = null;
            try {
                key = (SecretKey) ks.getKey("TrustedFace", null);
            } catch (UnrecoverableKeyException e) {}
            if (key != null) {
                return key;
            }
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                            "TrustedFace",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build());
            return keyGenerator.generateKey();
        } catch (Exception e) {
            Log.e(TAG, "Unable to create key", e);
        }
        return null;
    }

    /**
     * Deletes the current file first and stops on failure, so legacy files are only deleted once
     * the current file is gone or was never there.
     */
    public static boolean deleteGalleryFiles(String galleryDir) {
        if (!deleteCurrentGalleryFile(galleryDir)) {
            Log.e(TAG, "Delete current gallery file failed");
            return false;
        }
        if (!deleteLegacyGalleryFiles(galleryDir)) {
            Log.e(TAG, "Delete legacy gallery files failed");
            return false;
        }
        return true;
    }

    /**
     * A missing file counts as success; only a null directory or a failed delete returns false.
     */
    public static boolean deleteCurrentGalleryFile(String galleryDir) {
        if (galleryDir == null) {
            return false;
        }
        File currentGalleryFile = new File(galleryDir, GALLERY_FILE);
        if (!currentGalleryFile.exists()) {
            return true;
        }
        Log.d(TAG, "deleting " + currentGalleryFile.getAbsolutePath());
        return currentGalleryFile.delete();
    }

    public static boolean deleteLegacyGalleryFiles(String galleryDir) {
        if (galleryDir == null) {
            return false;
        }
        // Keeps trying every legacy name after a failed delete, then returns false if any delete
        // failed.
        boolean succeeded = true;
        for (String fileName : LEGACY_GALLERY_FILE_NAMES) {
            File legacyGalleryFile = new File(galleryDir, fileName);
            if (legacyGalleryFile.exists()) {
                Log.d(TAG, "deleting " + legacyGalleryFile.getAbsolutePath());
                if (!legacyGalleryFile.delete()) {
                    succeeded = false;
                }
            }
        }
        return succeeded;
    }

    public static boolean hasCurrentGalleryFile(String galleryDir) {
        if (galleryDir == null) {
            return false;
        }
        File galleryFile = new File(galleryDir, GALLERY_FILE);
        return galleryFile.exists();
    }

    /**
     * True as soon as any one legacy file name exists.
     */
    public static boolean hasLegacyGalleryFiles(String galleryDir) {
        if (galleryDir == null) {
            return false;
        }
        for (String fileName : LEGACY_GALLERY_FILE_NAMES) {
            File galleryFile = new File(galleryDir, fileName);
            if (galleryFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the in-memory gallery with the decrypted contents of the current file and returns
     * true. On a null directory, a missing or unreadable file, or a failed decryption it returns
     * false and leaves the gallery as it was.
     */
    public boolean read(String galleryDir) {
        if (galleryDir == null) {
            return false;
        }
        final String fullGalleryFilePath = galleryDir + File.separator + GALLERY_FILE;
        try {
            InputStream inputStream = new FileInputStream(fullGalleryFilePath);
            // readBytes closes inputStream through copy, whether or not the read succeeds.
            byte[] serializedGallery = decrypt(readBytes(inputStream));
            // decrypt reports every failure as an empty array, so an empty result is treated as a
            // failed decryption.
            if (serializedGallery.length == 0) {
                Log.e(TAG, "Failed to decrypt buffer.");
                return false;
            }
            // A parse failure throws an IOException subtype, which is caught below, so mGallery is
            // only replaced by a fully parsed gallery.
            mGallery = Gallery.parseFrom(serializedGallery);
            inputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Gallery file doesn't exist " + fullGalleryFilePath);
        } catch (IOException e) {
            Log.e(TAG, "Unable to read " + fullGalleryFilePath);
        }
        return false;
    }

    /**
     * Expects the layout that encrypt writes: one byte with the IV length, the IV, then ciphertext
     * ending in a 128-bit GCM tag. For example, a 12-byte IV gives ivLen 12, the IV at bytes 1 to
     * 12, and ciphertext from offset 13 with length buffer.length - 13. Any exception, including a
     * failed tag check, ends in an empty array.
     */
    private static byte[] decrypt(byte[] buffer) {
        SecretKey key = generateKeyguardKey();
        if (key == null) {
            Log.e(TAG, "Unable to get key.");
            return new byte[0];
        }
        try {
            // Layout: [iv length][iv][ciphertext]
            int ivLen = buffer[0];
            AlgorithmParameterSpec gcmIv = new GCMParameterSpec(128, buffer, 1, ivLen);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, gcmIv);
            return cipher.doFinal(buffer, 1 + ivLen, buffer.length - ivLen - 1);
        } catch (Exception e) {
            Log.e(TAG, "Unable to create cipher.", e);
        }
        return new byte[0];
    }

    /**
     * Collects the whole stream into memory through copy, which also closes the input stream.
     */
    private static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        try {
            copy(inputStream, byteBuffer);
            return byteBuffer.toByteArray();
        } finally {
            byteBuffer.close();
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1, writing only the r bytes each read filled.
     * The input stream is closed even if a read or write throws, and out is left open for the
     * caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] tmp = new byte[8192];
        try {
            while (true) {
                int r = in.read(tmp);
                if (r == -1) {
                    break;
                }
                out.write(tmp, 0, r);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Serializes the gallery into an array of exactly the right size, encrypts it, and overwrites
     * the current gallery file. Returns false on a null directory, a failed encryption or any I/O
     * error.
     */
    public boolean write(String galleryDir) {
        if (galleryDir == null) {
            return false;
        }
        final String fullGalleryFilePath = galleryDir + File.separator + GALLERY_FILE;

        // getSerializedSize fixes the array length, so writeTo fills it exactly and no trailing
        // bytes reach the cipher.
        final int size = mGallery.getSerializedSize();
        byte[] serializedGallery = new byte[size];
        CodedOutputByteBufferNano buffer = CodedOutputByteBufferNano.newInstance(serializedGallery);
        try {
            mGallery.writeTo(buffer);
            byte[] encrypted = encrypt(serializedGallery);
            if (encrypted.length == 0) {
                Log.e(TAG, "Couldn't encrypt gallery.");
                return false;
            }
            // Opened only now, so a failed encryption leaves the file on disk as it was.
            try (FileOutputStream fos = new FileOutputStream(fullGalleryFilePath)) {
                fos.write(encrypted, 0, encrypted.length);
            }
            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Couldn't open file for write " + fullGalleryFilePath);
        } catch (IOException e) {
            Log.e(TAG, "Failed to write gallery " + fullGalleryFilePath);
        }
        return false;
    }

    /**
     * Lets the cipher choose a fresh IV on each call and puts its length and bytes in front of the
     * ciphertext so decrypt can find them; the output length is 1 + IV length + ciphertext with
     * tag. As in decrypt, any failure returns an empty array.
     */
    private static byte[] encrypt(byte[] buffer) {
        SecretKey key = generateKeyguardKey();
        if (key == null) {
            Log.e(TAG, "Unable to get key.");
            return new byte[0];
        }
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            final byte[] iv = cipher.getIV();
            final byte[] encryptedData = cipher.doFinal(buffer);
            final byte[] outBuffer = new byte[1 + iv.length + encryptedData.length];
            // One byte holds the IV length; decrypt reads it back from buffer[0].
            outBuffer[0] = (byte) iv.length;
            System.arraycopy(iv, 0, outBuffer, 1, iv.length);
            System.arraycopy(encryptedData, 0, outBuffer, 1 + iv.length, encryptedData.length);
            return outBuffer;
        } catch (Exception e) {
            Log.e(TAG, "Unable to create cipher", e);
        }
        return new byte[0];
    }

    public int getNumTemplatesAdded() {
        return mNumTemplatesAdded;
    }

    public float getSelfSimilarityMean() {
        return mGallery.selfSimilarityMean;
    }

    public float getSelfSimilarityVariance() {
        return mGallery.selfSimilarityVariance;
    }

    public int getNumEnrollments() {
        return mGallery.numEnrollments;
    }

    public int getVersion() {
        return mGallery.version;
    }

    /**
     * Example: 20 templates give n = ceil(sqrt(20)) = 5 and a switch point of 20 / 5 + 1 = 5, so
     * n-max is used for 0 to 4 enrollments. With no templates n is 0, and 1 is the divisor.
     */
    public boolean usingNMax() {
        // n is ceil(sqrt(N)), where N is the number of templates. The "n max" method is
        // used while the number of enrollments is below N / n + 1.
        int numScoresInTopN = (int) Math.ceil(Math.sqrt(mGallery.templates.length));
        int numEnrollmentsToSwitchMethods =
                mGallery.templates.length / Math.max(numScoresInTopN, 1) + 1;
        return mGallery.numEnrollments < numEnrollmentsToSwitchMethods;
    }

    /**
     * Grows the template array by one, copying the existing references and putting the new
     * template last. No size cap is applied here; trimming is a separate call.
     */
    public void addTemplate(byte[] template) {
        byte[][] newTemplates = new byte[mGallery.templates.length + 1][];
        for (int i = 0; i < mGallery.templates.length; ++i) {
            newTemplates[i] = mGallery.templates[i];
        }
        newTemplates[mGallery.templates.length] = template;
        mGallery.templates = newTemplates;
        mNumTemplatesAdded++;
    }

    public void incrementNumEnrollments() {
        mGallery.numEnrollments++;
    }

    /**
     * With 20 templates and 3 enrollments, usingNMax holds and nMax is 5, so the mean of the five
     * best scores is returned; from 5 enrollments on, nMax stays 1 and the single best score is
     * used. With one template n is 1, so both paths give the plain max.
     */
    public float compareFace(FaceNet facenet, byte[] crop) {
        // Pick the scoring method
        int nMax = 1;

        if (usingNMax()) {
            // n = ceil(sqrt(N)), see usingNMax above
            nMax = (int) Math.ceil(Math.sqrt(mGallery.templates.length));
        }

        return compareFace(facenet, crop, nMax);
    }

    /**
     * Scores the crop against every template with FaceNet.similarity and returns either the best
     * score (nMax 1) or the mean of the nMax best. An empty gallery returns the lowest finite
     * float, which ranks below any real score.
     */
    public float compareFace(FaceNet facenet, byte[] crop, int nMax) {
        if (mGallery.templates.length == 0) {
            Log.e(TAG, "Invalid gallery");
            return -Float.MAX_VALUE;
        }

        float[] scores = new float[mGallery.templates.length];
        for (int i = 0; i < scores.length; ++i) {
            scores[i] = FaceNet.similarity(crop, mGallery.templates[i]);
        }

        float recognitionConfidence;

        if (nMax == 1) { // special case for using "max" method
            Log.i(TAG, "Using 'max' scoring method: " + mGallery.numEnrollments + " enrollments");

            recognitionConfidence = scores[0];

            for (int i = 1; i < scores.length; ++i) {
                if (scores[i] > recognitionConfidence) {
                    recognitionConfidence = scores[i];
                }
            }
        } else { // implementation for general N max scoring methods
            // maxScores stays in descending order with at most nMax entries. Each score goes in
            // before the first smaller entry, dropping the last entry when the list is full, or is
            // appended if nothing is smaller and there is room. With nMax 2 and scores 0.5, 0.9,
            // 0.7: [0.5], then [0.9, 0.5], then 0.7 evicts 0.5, giving [0.9, 0.7] and a mean of
            // 0.8.
            ArrayList<Float> maxScores = new ArrayList<Float>(nMax);
            for (int i = 0; i < scores.length; ++i) {
                float score = scores[i];

                boolean inserted = false;
                for (int j = 0; j < maxScores.size(); ++j) {
                    if (maxScores.get(j) < score) {
                        if (maxScores.size() == nMax) { // If at max capacity already remove last one
                            maxScores.remove(maxScores.size()-1);
                        }
                        maxScores.add(j, score);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted && maxScores.size() != nMax) {
                    maxScores.add(score); // add to end of list
                }
            }

            float sum = 0f;
            for (int i = 0; i < maxScores.size(); ++i) {
                sum += maxScores.get(i);
            }

            // With fewer templates than nMax the list never fills, and the mean is taken over all
            // of them.
            recognitionConfidence = sum / maxScores.size();
        }

        return recognitionConfidence;
    }


    /**
     * Builds the full pairwise similarity matrix with the diagonal fixed at 1. With more templates
     * than numRepresentativeTemplates, it keeps a greedy subset: first the template with the
     * highest average similarity to the others, then, each round, the one least similar on average
     * to those already kept. Mean and variance are recomputed over the kept set; when no trimming
     * is needed, the array is left as it is and the statistics cover all templates.
     */
    public void trimToRepresentativeTemplates(FaceNet facenet, int numRepresentativeTemplates) {
        ArrayList<Integer> currRepTemplates = new ArrayList<Integer>(numRepresentativeTemplates);
        float[][] similarityMatrix =
                new float[mGallery.templates.length][mGallery.templates.length];
        for (int i = 0; i < mGallery.templates.length; i++) {
            similarityMatrix[i][i] = 1;
            for (int j = i + 1; j < mGallery.templates.length; j++) {
                float similarity = FaceNet.similarity(mGallery.templates[i], mGallery.templates[j]);
                similarityMatrix[i][j] = similarity;
                similarityMatrix[j][i] = similarity;
            }
        }

        if (mGallery.templates.length <= numRepresentativeTemplates) {
            ArrayList<Integer> allIndices = new ArrayList<>(mGallery.templates.length);
            for (int i = 0; i < mGallery.templates.length; i++) {
                allIndices.add(i);
            }
            computeMeanAndVariance(similarityMatrix, allIndices);
            return;
        }

        // A negative index means no starting template was found; the selection stays empty and the
        // gallery is then replaced by an empty array.
        int mostRep = getIndexOfHighestSimilarityScore(similarityMatrix);
        if (mostRep >= 0) {
            currRepTemplates.add(mostRep);

            while (currRepTemplates.size() < numRepresentativeTemplates) {
                int nextRep = getIndexOfMostDifferent(similarityMatrix, currRepTemplates);
                // Stops early if no further candidate is returned.
                if (nextRep < 0) {
                    break;
                }
                currRepTemplates.add(nextRep);
            }
        }

        // Rebuilds the template array in selection order, so index 0 holds the template chosen
        // first.
        ArrayList<byte[]> tmpTemplates = new ArrayList<byte[]>(numRepresentativeTemplates);
        for (int i = 0; i < currRepTemplates.size(); ++i) {
            tmpTemplates.add(mGallery.templates[currRepTemplates.get(i)]);
        }
        mGallery.templates = new byte[tmpTemplates.size()][];
        for (int i = 0; i < tmpTemplates.size(); ++i) {
            mGallery.templates[i] = tmpTemplates.get(i);
        }

        computeMeanAndVariance(similarityMatrix, currRepTemplates);
    }

    /**
     * Returns the row with the highest average off-diagonal similarity, and the first such row on
     * ties; dividing by length - 1 averages over the other templates only. For example, a row with
     * similarities 0.8 and 0.6 to the other two templates scores (0.8 + 0.6) / 2 = 0.7.
     */
    private static int getIndexOfHighestSimilarityScore(float[][] similarityMatrix) {
        int index = -1;
        float maxSimilarity = -Float.MAX_VALUE;
        for (int i = 0; i < similarityMatrix.length; i++) {
            float similarity = 0;
            for (int j = 0; j < similarityMatrix[i].length; j++) {
                if (i != j) {
                    similarity += similarityMatrix[i][j];
                }
            }
            similarity /= (similarityMatrix[i].length - 1);
            if (similarity > maxSimilarity) {
                maxSimilarity = similarity;
                index = i;
            }
        }
        return index;
    }

    /**
     * Among templates not yet kept, returns the one with the lowest average similarity to the kept
     * ones, or -1 if none are left; ties keep the lowest index. contains scans the list linearly
     * on every row.
     */
    private static int getIndexOfMostDifferent(float[][] similarityMatrix,
            ArrayList<Integer> currRepresentativeIds) {
        int index = -1;
        float minSimilarity = Float.MAX_VALUE;
        for (int i = 0; i < similarityMatrix.length; ++i) {
            if (!currRepresentativeIds.contains(i)) {
                float similarity = 0;
                for (int j = 0; j < currRepresentativeIds.size(); j++) {
                    similarity += similarityMatrix[i][currRepresentativeIds.get(j)];
                }
                similarity /= currRepresentativeIds.size();
                if (similarity < minSimilarity) {
                    index = i;
                    minSimilarity = similarity;
                }
            }
        }
        return index;
    }

    /**
     * Sets selfSimilarityMean and selfSimilarityVariance from each unordered pair of distinct kept
     * templates, using only i < j so that each pair counts once. For 4 templates numSamples is (16
     * - 4) / 2 = 6 pairs. The variance divides by the pair count, not by one less. An empty list
     * leaves both values unchanged.
     */
    private void computeMeanAndVariance(float[][] similarityMatrix,
            ArrayList<Integer> representativeIds) {
        if (representativeIds.size() == 0) {
            return;
        }

        float similaritySum = 0.0f;
        int numSamples = (representativeIds.size()*representativeIds.size()
                - representativeIds.size()) / 2; // we're dealing with a symmetric triangular matrix
        for (int i = 0; i < representativeIds.size(); i++) {
            for (int j = 0; j < representativeIds.size(); j++) {
                if (i < j) {  // We skip identical indices and either the upper or
                              // lower half of the symmetric matrix
                    similaritySum += similarityMatrix[representativeIds.get(i)][
                                                    representativeIds.get(j)];
                }
            }
        }
        mGallery.selfSimilarityMean = similaritySum/numSamples;

        // This second pass needs the mean from the first, so the two loops cannot be merged.
        similaritySum = 0.0f;
        for (int i = 0; i < representativeIds.size(); i++) {
            for (int j = 0; j < representativeIds.size(); j++) {
                if (i < j) {  // We skip identical indices and either the upper or
                              // lower half of the symmetric matrix
                    float meanDistance = mGallery.selfSimilarityMean -
                            similarityMatrix[representativeIds.get(i)][
                                            representativeIds.get(j)];
                    similaritySum += meanDistance*meanDistance;
                }
            }
        }
        mGallery.selfSimilarityVariance = similaritySum/numSamples;
    }
}
