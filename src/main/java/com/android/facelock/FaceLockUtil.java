package com.android.facelock;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.util.Log;
import android.widget.TextView;

import com.google.android.libraries.vision.facenet.FaceNet;
import com.google.android.libraries.vision.facenet.nano.Face;
import com.google.android.libraries.vision.facenet.nano.FaceDetectionOptions;
import com.google.android.libraries.vision.facenet.nano.Faces;
import com.google.android.libraries.vision.facenet.nano.Landmark;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.util.ArrayList;

public final class FaceLockUtil {
  private static final String[] sDetectStateString = {
      "DETECT_STATE_FACE", "DETECT_STATE_NO_FACE", "DETECT_STATE_NO_TEMPLATE",
      "DETECT_STATE_OFF_CENTER", "DETECT_STATE_ERROR"};
  public static final String[] sEnrollStateString = {"ENROLL_STATE_FACE", "ENROLL_STATE_NO_FACE",
      "ENROLL_STATE_NO_TEMPLATE", "ENROLL_STATE_OFF_CENTER", "ENROLL_STATE_DONE",
      "ENROLL_STATE_ERROR"};
  public static final String[] sUnlockStateString = {"UNLOCK_STATE_ALLOW", "UNLOCK_STATE_MAYBE",
      "UNLOCK_STATE_NO_FACE", "UNLOCK_STATE_NO_TEMPLATE", "UNLOCK_STATE_ERROR"};
  public static final String[] sStatusString = {"STATUS_UNKNOWN", "STATUS_TERMINATED",
      "STATUS_JNI_INITIALIZATION_ERROR", "STATUS_NO_GALLERY_FILE", "STATUS_LEGACY_GALLERY_FILE",
      "STATUS_GALLERY_READ_ERROR", "STATUS_CAMERA_ERROR", "STATUS_UNLOCK_ERROR",
      "STATUS_SUCCESSFUL_UNLOCK", "STATUS_BLACK_FRAMES_TIMEOUT", "STATUS_DETECTION_TIMEOUT",
      "STATUS_RECOGNITION_TIMEOUT", "STATUS_WATCHDOG_TIMEOUT",
      "STATUS_RECEIVED_CAMERA_ERROR_EVICTED", "STATUS_RECEIVED_CAMERA_ERROR_SERVER_DIED",
      "STATUS_RECEIVED_CAMERA_ERROR_UNKNOWN", "STATUS_RECEIVED_UNIDENTIFIED_CAMERA_ERROR"};

  private static final Settings sSettings = new Settings();

  private static boolean sInitialized = false;
  private static final Object sLock = new Object();
  private static FaceNet sFacenet = null;

  /**
   * Initializes the Facenet library once. Later calls return true without reloading.
   */
  public static synchronized boolean initialize(Context context, ContentResolver cr) {
    synchronized (sLock) {
      if (!sInitialized) {
        sSettings.setFromSecureSettings(cr);

        try {
          FaceDetectionOptions options = new FaceDetectionOptions();
          // The cast truncates any fractional eye distance.
          options.minEyeDistancePixels = (int) sSettings.minEyeDistance;

          String[] classifiers = new String[0];

          sFacenet = FaceNet.createFromAssets(context, "PFFprec_505_frontalonly.emd",
            "LMspeed_508.emd",
            "facenet_r12-avg.1.60712576.float16.imagemodel",
            classifiers, options);
        } catch (Exception e) {
          Log.e("FULFaceLockUtil", "Facenet model loading failed");
          e.printStackTrace();
          return false;
        }

        // Set only after the model loads, so a failed load is retried on the next call.
        sInitialized = true;
      }

      return true;
    }
  }

  /**
   * Facenet gallery trimming wrapper.
   *
   * @param gallery Gallery object to trim.
   */
  public static void trimGallery(FaceLockGallery gallery) {
    gallery.trimToRepresentativeTemplates(sFacenet, sSettings.maxGallerySize);
  }

  /**
   * Facenet enrollment wrapper.
   *
   * @param gallery Gallery object. If this is a null pointer, ENROLL_STATE_ERROR is returned.
   * @param inputImage Image from which to extract FaceNet templates.
   * @return Enrollment state, as an index into sEnrollStateString.
   */
  public static int enroll(FaceLockGallery gallery, Bitmap inputImage) {
    // Check if the gallery pointer is null.
    if (gallery == null) {
      Log.e("FULFaceLockUtil", "Null gallery.");
      return 5;
    }

    // Return immediately if the gallery is already full.
    if (gallery.getNumTemplatesAdded() >= sSettings.maxEnrollImages) {
      return 4;
    }

    // Downsample the image to a maximum size. 
    Bitmap image = downsample(inputImage);

    // Detect faces in the image.
    ArrayList<Face> faces = new ArrayList<Face>();
    // Detect states share indices 0 to 3 with enroll states, but detect ERROR (4) must become
    // enroll ERROR (5), because 4 means DONE here.
    int state = detectFaces(image, true, faces);
    if (state == 1) {
      return 1;
    }
    if (state == 3) {
      return 3;
    }
    if (state == 2) {
      return 2;
    }
    if (state == 4) {
      return 5;
    }

    // Run recognition to get a biometric template for the face.
    Face face = faces.get(0);

    try {
      sFacenet.recognize(image, face);
    } catch (InvalidProtocolBufferNanoException e) {
      Log.e("FULFaceLockUtil", "Recognize face failed: " + e.getMessage());
      return 5;
    }

    // Return if no biometric template was produced.
    if (face.template.length == 0) {
      return 2;
    }

    gallery.addTemplate(face.template);
    if (gallery.getNumTemplatesAdded() >= sSettings.maxEnrollImages) {
      return 4;
    }

    return 0;
  }

  /**
   * Facenet-specific face detection and comparison method.
   *
   * @param gallery Gallery object. If this is a null pointer, DetectAndCompareResult.state is
   *                set to UNLOCK_STATE_ERROR.
   * @param inputImage Image to be parsed for faces.
   * @return Structure containing detection and comparison state and face information, as well as
   *         timing information.
   */
  public static DetectAndCompareResult detectAndCompareFaces(FaceLockGallery gallery,
      Bitmap inputImage) {
    DetectAndCompareResult result = new DetectAndCompareResult();

    // Check if the gallery pointer is null.
    if (gallery == null) {
      Log.e("FULFaceLockUtil", "Null gallery.");
      result.state = 4;
      return result;
    }

    // Downsample the image to a maximum size. 
    Bitmap image = downsample(inputImage);

    // Detect faces in the image.
    ArrayList<Face> faces = new ArrayList<Face>();
    long startTimeMillis = SystemClock.elapsedRealtime();
    int state = detectFaces(image, false, faces);
    result.detectionTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis;
    result.numFaces = faces.size();

    // Detect NO_FACE (1) maps to unlock NO_FACE (2) and detect NO_TEMPLATE (2) maps to unlock
    // NO_TEMPLATE (3). OFF_CENTER cannot come back because enroll is false.
    if (state == 1) {
      result.state = 2;
      return result;
    }
    if (state == 2) {
      result.state = 3;
      return result;
    }
    if (state == 4) {
      result.state = 4;
      return result;
    }

    // There is a stricter threshold when the gallery is not using NMax.
    float threshold = sSettings.recognitionThreshold;
    if (!gallery.usingNMax()) {
      // For example, a configured threshold of 0.8 becomes 0.824.
      threshold *= 1.03f;
    }
    Log.d("FULFaceLockUtil", "Using threshold of " + threshold);

    // At this point we have found faces, but they may not be a match.
    result.maxDetectionConfidence = -1.0f;
    result.maxRecognitionConfidence = -1.0f;
    result.detectionConfidenceAtRecognition = -1.0f;

    for (Face face : faces) {
      if (face.confidence > result.maxDetectionConfidence) {
        result.maxDetectionConfidence = face.confidence;

        // Until a face has been recognized, keep the most confidently detected face.
        if (result.maxRecognitionConfidence == -1.0f) {
          // Until some face is recognized, bestFace is the most confidently detected one. After
          // that it is replaced only by a better recognition match.
          result.bestFace = face;
        }
      }

      // Run recognition.
      startTimeMillis = SystemClock.elapsedRealtime();
      try {
        sFacenet.recognize(image, face);
      } catch (InvalidProtocolBufferNanoException e) {
        Log.e("FULFaceLockUtil", "Recognize face failed: " + e.getMessage());
        continue;
      }

      final long recognitionTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis;
      if (face.template.length == 0) {
        continue;
      }

      // Compare against templates in gallery.
      float confidence = gallery.compareFace(sFacenet, face.template);

      // Track the best recognition confidence observed.
      if (confidence > result.maxRecognitionConfidence) {
        result.maxRecognitionConfidence = confidence;
        result.detectionConfidenceAtRecognition = face.confidence;
        result.recognitionTimeMillis = recognitionTimeMillis;
        result.bestFace = face;
      }

      // Check if any of the recognition confidences are above the threshold.
      if (confidence > threshold) {
        result.state = 0;
        return result;
      }
    }

    // If we had at least one successful recognition but no faces were viable,
    // notify UI that a face was found, but none was recognized.
    if (result.maxRecognitionConfidence != -1.0f) {
        result.state = 1;
        return result;
    }

    // Return generic "face not found".
    result.state = 3;
    return result;
  }

  /**
   * Calculates the average pixel intensity in an image, sampled down to a prescribed size.
   *
   * @param input Byte array containing the raw unsigned 8-bit pixel data.
   * @param width Width of the input in pixels.
   * @param height Height of the input in pixels.
   * @param targetSamplingSizePixels Target number of pixels to sample.
   * @return Average pixel intensity.
   */
  public static float getAveragePixelIntensity(byte[] input, int width, int height,
      int targetSamplingSizePixels) {
    int totalNumPixels = width * height;
    // Rounded stride between sampled bytes. With 640x480 = 307200 pixels and a target of 10000,
    // the step is 31 and 9910 pixels are summed.
    int pixelStep = (int) (((float) totalNumPixels / (float) targetSamplingSizePixels) + 0.5f);

    if (pixelStep < 1) {
      pixelStep = 1;
    }

    int sum = 0;
    for (int i = 0; i < totalNumPixels; i += pixelStep) {
      // Masking turns the signed byte into 0..255. Only the first width*height bytes are read,
      // which is the luma plane of NV21 data.
      sum += input[i] & 0xff;
    }

    // Equals the number of loop iterations: indices 0, step, 2*step, ... below totalNumPixels.
    int numPixelsSummed = ((totalNumPixels - 1) / pixelStep) + 1;

    return (float) sum / numPixelsSummed;
  }

  /**
   * Detects black screens.
   *
   * @param input Byte array containing the raw unsigned 8-bit pixel data.
   * @param width Width of the input in pixels.
   * @param height Height of the input in pixels.
   * @return True if the average intensity of the sampled pixels is below a threshold.
   */
  public static boolean isBlackScreen(byte[] input, int width, int height) {
    // The target number of pixels to average is the same as the minimum
    // dimensions required by face detection.
    int targetSamplingSizePixels = sSettings.minImageWidth * sSettings.minImageHeight;
    float averageIntensity = getAveragePixelIntensity(input, width, height,
        targetSamplingSizePixels);

    return averageIntensity < sSettings.blackScreenThreshold;
  }

  /**
   * Puts a bullet point in front of every non-empty line of this TextView.
   * @param view The view to apply bulleted lists to.
   */
  public static void createBulletPoints(TextView view) {
    String text = view.getText().toString();
    String[] split = text.split("\n");

    SpannableString string = new SpannableString(text);
    int start = 0;
    for (String token : split) {
      int end = start + token.length();
      // Empty lines get no bullet. Trailing empty lines are dropped by split() and simply end the
      // loop.
      if (token.length() != 0) {
        // BulletSpan(20) sets a 20 px gap between the bullet and the text.
        string.setSpan(new BulletSpan(20), start, end, 0 /* flags, unused */);
      }
      // Skips the newline that split() removed, keeping start aligned with the original text.
      start = end+1;
    }

    view.setText(string);
  }

  /**
   * Compute the RGB values for a Bitmap from the given rotated image data.
   *
   * @param image Image data.
   * @param width Width of the image.
   * @param height Height of the image.
   * @param angleDivNinety The rotation factor is the rotation angle divided by 90 degrees.
   * @return The output Bitmap.
   */
  private static Bitmap rotate(int[] image, int width, int height, int angleDivNinety)
      throws IllegalArgumentException {
    // Compute the rotated image data.
    int[] rotatedImage = new int[image.length];
    switch (angleDivNinety) {
      case 0:
        // No copy is made; the Bitmap is built from the caller's array.
        rotatedImage = image;
        break;
      case 2:
        for (int row = 0; row < height; ++row) {
          for (int col = 0; col < width; ++col) {
            int origIndex = row * width + col;
            // 180 degrees: pixel (row, col) moves to (height-1-row, width-1-col), keeping the
            // dimensions.
            int newIndex = (height - row - 1) * width + width - col - 1;
            rotatedImage[newIndex] = image[origIndex];
          }
        }
        break;
      case 1: {
        // For quarter turns the output dimensions are swapped. After the swap, height holds the
        // input width and tmp the input height.
        int tmp = height;
        height = width;
        width = tmp;
        for (int row = 0; row < height; ++row) {
          for (int col = 0; col < tmp; ++col) {
            int origIndex = row + col * height;
            // Input pixel (r, c) lands at output row (inputWidth-1-c), column r.
            int newIndex = (height - row - 1) * tmp + col;
            rotatedImage[newIndex] = image[origIndex];
          }
        }
        break;
      }
      case 3: {
        int tmp = height;
        height = width;
        width = tmp;
        for (int row = 0; row < height; ++row) {
          for (int col = 0; col < tmp; ++col) {
            int origIndex = row + col * height;
            // Input pixel (r, c) lands at output row c, column (inputHeight-1-r).
            int newIndex = row * tmp + tmp - col - 1;
            rotatedImage[newIndex] = image[origIndex];
          }
        }
        break;
      }
      default:
        throw new IllegalArgumentException("Unsupported angleDivNinety: " + angleDivNinety);
    }

    // Create and configure the output Bitmap.
    return Bitmap.createBitmap(rotatedImage, width, height, Bitmap.Config.ARGB_8888);
  }

  /**
   * Converts an NV21 byte array to Bitmap and rotates it by angleDivNinety * 90 degrees.
   *
   * @param data Input byte array of NV21-formatted image data.
   * @param width Width of the input in pixels.
   * @param height Height of the input in pixels.
   * @param angleDivNinety The rotation factor is the rotation angle divided by 90 degrees.
   * @return The output bitmap.
   */
  public static Bitmap convertAndRotate(byte[] data, int width, int height, int angleDivNinety)
      throws IllegalArgumentException {
    // Convert the input NV21 byte array to ARGB8888.
    int[] output = new int[width * height];
    FaceNet.convertNV21ToARGB8888(data, output, width, height);
    return rotate(output, width, height, angleDivNinety);
  }

  /**
   * Resize inputImage, if necessary, for reasons of memory, time, and accuracy.
   *
   * @return Downsampled Bitmap.
   */
  public static Bitmap downsample(Bitmap inputImage) {
    // Note use of minimum here, so that if image is to be resized, only the
    // smaller dimension is used.
    int downsample = Math.min(inputImage.getHeight() / sSettings.minImageHeight,
        inputImage.getWidth() / sSettings.minImageWidth);

    Bitmap image = inputImage;
    // Images smaller than the minimums give a factor of 0 and are returned unscaled.
    if (downsample > 1) {
      final int newWidth = inputImage.getWidth() / downsample;
      final int newHeight = inputImage.getHeight() / downsample;
      // The false argument turns off bilinear filtering.
      image = Bitmap.createScaledBitmap(inputImage, newWidth, newHeight, false);
    }
    return image;
  }

  private static int detectFaces(Bitmap image, boolean enroll, ArrayList<Face> faces) {
    // Run face detection.
    Faces detectedFaces;

    try {
      detectedFaces = sFacenet.detect(image);
    } catch (InvalidProtocolBufferNanoException e) {
      Log.e("FULFaceLockUtil", "Detect faces failed: " + e.getMessage());
      return 4;
    }

    // If no faces were found, return immediately.
    if (detectedFaces.face.length == 0) {
      return 1;
    }

    // During enrollment, we want only the most likely candidate face.
    if (enroll) {
      Face face = getBestFace(detectedFaces);
      // Null when every face scores -1 (pan of 18 degrees or more, or confidence under 0.3),
      // because -1 never beats the starting -1.
      if (face == null) {
        return 1;
      }

      // Enrollment keeps only the best-quality face, so faces.get(0) in enroll() is that face.
      detectedFaces.face = new Face[1];
      detectedFaces.face[0] = face;
    }

    // If no face survives, the reason recorded for the last rejected face is returned. During
    // enrollment only one face is checked, so that reason is its own.
    int returnState = 1;

    for (int i = 0; i < detectedFaces.face.length; ++i) {
      // Extract landmark information.
      Landmark leftEye = new Landmark();
      Landmark rightEye = new Landmark();
      if (!getEyeLandmarks(detectedFaces.face[i], leftEye, rightEye)) {
        returnState = 2;
        continue;
      }
      if (enroll && isFaceOutsideImage(leftEye, rightEye, image.getWidth(), image.getHeight())) {
        returnState = 3;
        continue;
      }

      faces.add(detectedFaces.face[i]);
    }

    if (faces.size() == 0) {
      return returnState;
    }
    return 0;
  }

  public static boolean getEyeLandmarks(Face face, Landmark leftEye, Landmark rightEye) {
    int leftEyeIndex = -1, rightEyeIndex = -1;
    // Landmark type 0 is the left eye, type 1 the right eye.
    for (int j = 0; j < face.landmark.length; j++) {
      int landmarkType = face.landmark[j].type;
      // If several landmarks share a type, the last one wins.
      if (landmarkType == 0) {
        leftEyeIndex = j;
      }
      if (landmarkType == 1) {
        rightEyeIndex = j;
      }
    }

    if (leftEyeIndex == -1 || rightEyeIndex == -1) {
      return false;
    }

    leftEye.x = face.landmark[leftEyeIndex].x;
    leftEye.y = face.landmark[leftEyeIndex].y;
    leftEye.z = face.landmark[leftEyeIndex].z;
    rightEye.x = face.landmark[rightEyeIndex].x;
    rightEye.y = face.landmark[rightEyeIndex].y;
    rightEye.z = face.landmark[rightEyeIndex].z;
    return true;
  }

  public static boolean isFaceOutsideImage(Landmark leftEye, Landmark rightEye,
      int width, int height) {
    final float eyeDeltaX = rightEye.x - leftEye.x;
    final float eyeDeltaY = rightEye.y - leftEye.y;

    // The eyes define a box tilted with the eye axis: it reaches 0.6 eye distances past each eye
    // sideways, 1.6 above and 2.0 below. Eyes at (100,100) and (140,100) give x 76..164 and y
    // 36..180.
    final float faceMaxY = rightEye.y + 0.6f * eyeDeltaY;
    final float faceMinX = leftEye.x - 0.6f * eyeDeltaX;
    final float faceMinY = leftEye.y - 0.6f * eyeDeltaY;
    final float bottomLeftX = faceMinX - 2.0f * eyeDeltaY;
    final float bottomLeftY = faceMinY + 2.0f * eyeDeltaX;
    final float topRightX = (rightEye.x + 0.6f * eyeDeltaX) + 1.6f * eyeDeltaY;
    final float topRightY = faceMaxY - 1.6f * eyeDeltaX;
    final float topLeftX = faceMinX + 1.6f * eyeDeltaY;
    final float topLeftY = faceMinY - 1.6f * eyeDeltaX;
    final float bottomRightX = (rightEye.x + 0.6f * eyeDeltaX) - 2.0f * eyeDeltaY;
    final float bottomRightY = faceMaxY + 2.0f * eyeDeltaX;

    // True when any corner of that box falls left of or above the image edge, or at or past the
    // width or height.
    return (Math.min(bottomLeftX, topLeftX) < 0) || (Math.min(topLeftY, topRightY) < 0) ||
        (Math.max(bottomRightX, topRightX) >= width) ||
        (Math.max(bottomLeftY, bottomRightY) >= height);
  }

  public static float getDist(Landmark l1, Landmark l2) {
    final float x = l1.x - l2.x;
    final float y = l1.y - l2.y;
    final float z = l1.z - l2.z;
    // Euclidean distance in three dimensions, including z.
    return (float) Math.sqrt(x * x + y * y + z * z);
  }

  private static Face getBestFace(Faces faces) {
    float bestQuality = -1.f;
    int bestIndex = -1;
    for (int i = 0; i < faces.face.length; i++) {
      float quality = getQuality(faces.face[i]);
      if (quality > bestQuality) {
        bestQuality = quality;
        bestIndex = i;
      }
    }

    if (bestIndex == -1) {
      return null;
    }
    return faces.face[bestIndex];
  }

  private static float getQuality(Face face) {
    float boxWidth = face.boundingBox.x2 - face.boundingBox.x1;
    float size = boxWidth / 200;

    final float MAX_SUPPORTED_PAN_ANGLE = 18;
    if (Math.abs(face.panAngle) >= MAX_SUPPORTED_PAN_ANGLE) {
      return -1;
    } else if (face.confidence < 0.3f) {
      return -1;
    } else {
      // Box width dominates: a 200 px wide face with confidence 0.5 scores 1.0*0.8 + 0.5*0.2 =
      // 0.9.
      return size * 0.8f + face.confidence * 0.2f;
    }
  }

  public static void broadcastState(Context context, String receiverPackage, String state) {
    Intent intent = new Intent();
    intent.setPackage(receiverPackage);
    // Only receivers registered at runtime get this broadcast; manifest-declared receivers are
    // skipped.
    intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
    // The state is appended as-is, so passing "X" sends action com.android.facelock.X.
    intent.setAction("com.android.facelock." + state);
    context.sendBroadcast(intent);
  }
}
