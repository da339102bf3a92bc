package com.android.facelock;

import android.content.ContentResolver;
import android.provider.Settings.Secure;

/**
 * Tunable settings for the Trusted Face feature.
 */
public class Settings {
    public int maxEnrollImages = 10; // maximum number of images to enroll
    public int maxGallerySize = 20; // maximum number of embeddings in the gallery
    public float recognitionThreshold = 0.75f; // threshold for comparing faces
    public int blackScreenThreshold = 15; // pixel intensity that counts as
                                          // "not black"
    public float minEyeDistance = 40.0f; // minimum eye distance
    public int minImageWidth = 240; // minimum image width
    public int minImageHeight = 320; // minimum image height

    /**
     * Each value falls back to the field's current value when the secure setting is absent.
     * Nothing read here is range-checked.
     */
    public void setFromSecureSettings(ContentResolver cr) {
        maxEnrollImages = Secure.getInt(cr, "trusted_face_max_enroll_images", maxEnrollImages);
        maxGallerySize = Secure.getInt(cr, "trusted_face_max_gallery_size", maxGallerySize);
        recognitionThreshold = Secure.getFloat(cr,
                "trusted_face_recognition_threshold", recognitionThreshold);
        blackScreenThreshold = Secure.getInt(cr,
                "trusted_face_black_screen_threshold", blackScreenThreshold);
        minEyeDistance = Secure.getFloat(cr,
                "trusted_face_min_eye_distance", minEyeDistance);
        minImageWidth = Secure.getInt(cr,
                "trusted_face_min_image_width", minImageWidth);
        minImageHeight = Secure.getInt(cr,
                "trusted_face_min_image_height", minImageHeight);
    }
}
