/*
 * Holds detection, recognition, liveliness and eye-size tuning values as public mutable fields, so
 * each one stays zero or false until a caller assigns it.
 */
package com.android.facelock;

public class LockScreenSettings {
    // These should match the JNI settings
    public boolean use_n_max;
    public float detection_threshold;
    public float recognition_threshold;
    public int min_face_size;
    public float min_eye_distance;
    public int max_enroll_images;
    public int max_gallery_size;
    public int num_threads;
    public int min_image_width;
    public int min_image_height;
    public int black_screen_threshold;
    public float liveliness_threshold;
    public float liveliness_recognition_threshold;
    public int small_eye_width;
    public int small_eye_height;
    public int large_eye_width;
    public int large_eye_height;
    public float max_rotation_change;
    public float max_scale_change;
    public float max_center_movement;
}
