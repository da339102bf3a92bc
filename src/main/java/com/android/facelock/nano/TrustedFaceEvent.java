/*
 * Records the outcome and timing of one face-recognition attempt as a nano protocol buffer
 * message: frame counts, confidences, a timeout and status code, image size, durations, and nested
 * GalleryStatistics and FaceMetaData for the best face. clear sets each field to its default,
 * which is -1 for three confidences and the pixel intensity and zero, false or null elsewhere.
 * writeTo and computeSerializedSize test the same conditions field by field and skip any field
 * equal to its default. mergeFrom maps each wire tag back to its field and keeps timeout and
 * status only when they fall in their accepted ranges.
 */
package com.android.facelock.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class TrustedFaceEvent extends MessageNano {
    public int numBlackFrames;
    /**
     * Defaults to -1, not 0, so a real confidence of 0 is still written;
     * highestRecognitionConfidence and detectionConfidenceAtRecognition follow the same rule.
     */
    public float highestDetectionConfidence;
    public boolean noTemplateExtracted;
    public float highestRecognitionConfidence;
    public int timeout;
    public boolean loginSuccessful;
    public int endToEndTimeMs;
    /**
     * Null means absent; mergeFrom creates this object the first time field 8 appears, and
     * bestFaceMetaData follows the same rule for field 11.
     */
    public GalleryStatistics galleryStatistics;
    public int imageWidth;
    public int imageHeight;
    public FaceMetaData bestFaceMetaData;
    public int bestFrameNumFaces;
    public int status;
    public int cameraStartupTimeMs;
    public int detectionTimeMs;
    public int recognitionTimeMs;
    public float detectionConfidenceAtRecognition;
    /**
     * Defaults to -1, so a measured intensity of 0 still counts as set.
     */
    public int averagePixelIntensity;
    public int numFramesProcessed;
    public int initializationTimeMs;
    public int timeToReadyMs;

    public TrustedFaceEvent() {
        clear();
    }

    public TrustedFaceEvent clear() {
        numBlackFrames = 0;
        highestDetectionConfidence = -1F;
        noTemplateExtracted = false;
        highestRecognitionConfidence = -1F;
        timeout = 0;
        loginSuccessful = false;
        endToEndTimeMs = 0;
        galleryStatistics = null;
        imageWidth = 0;
        imageHeight = 0;
        bestFaceMetaData = null;
        bestFrameNumFaces = 0;
        status = 0;
        cameraStartupTimeMs = 0;
        detectionTimeMs = 0;
        recognitionTimeMs = 0;
        detectionConfidenceAtRecognition = -1F;
        averagePixelIntensity = -1;
        numFramesProcessed = 0;
        initializationTimeMs = 0;
        timeToReadyMs = 0;
        // Resets the cached size so the next size query recomputes it.
        cachedSize = -1;
        return this;
    }

    /**
     * Fields go out in number order 1 to 21. Floats are compared by raw bits against -1F, so NaN
     * and every other value, including 0, are written.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (numBlackFrames != 0) {
            output.writeInt32(1, numBlackFrames);
        }
        if (Float.floatToIntBits(highestDetectionConfidence) != Float.floatToIntBits(-1F)) {
            output.writeFloat(2, highestDetectionConfidence);
        }
        // Booleans are written only when true, because false is their default and a reader
        // restores it when the field is absent.
        if (noTemplateExtracted != false) {
            output.writeBool(3, noTemplateExtracted);
        }
        if (Float.floatToIntBits(highestRecognitionConfidence) != Float.floatToIntBits(-1F)) {
            output.writeFloat(4, highestRecognitionConfidence);
        }
        if (timeout != 0) {
            output.writeInt32(5, timeout);
        }
        if (loginSuccessful != false) {
            output.writeBool(6, loginSuccessful);
        }
        if (endToEndTimeMs != 0) {
            output.writeInt32(7, endToEndTimeMs);
        }
        if (galleryStatistics != null) {
            output.writeMessage(8, galleryStatistics);
        }
        if (imageWidth != 0) {
            output.writeInt32(9, imageWidth);
        }
        if (imageHeight != 0) {
            output.writeInt32(10, imageHeight);
        }
        if (bestFaceMetaData != null) {
            output.writeMessage(11, bestFaceMetaData);
        }
        if (bestFrameNumFaces != 0) {
            output.writeInt32(12, bestFrameNumFaces);
        }
        if (status != 0) {
            output.writeInt32(13, status);
        }
        if (cameraStartupTimeMs != 0) {
            output.writeInt32(14, cameraStartupTimeMs);
        }
        if (detectionTimeMs != 0) {
            output.writeInt32(15, detectionTimeMs);
        }
        if (recognitionTimeMs != 0) {
            output.writeInt32(16, recognitionTimeMs);
        }
        if (Float.floatToIntBits(detectionConfidenceAtRecognition) != Float.floatToIntBits(-1F)) {
            output.writeFloat(17, detectionConfidenceAtRecognition);
        }
        // The test is against the -1 default, so a value of 0 is written: tag 144 takes two bytes
        // and the value one, three bytes in all. Negative values other than -1 take the 10-byte
        // varint form.
        if (averagePixelIntensity != -1) {
            output.writeInt32(18, averagePixelIntensity);
        }
        if (numFramesProcessed != 0) {
            output.writeInt32(19, numFramesProcessed);
        }
        if (initializationTimeMs != 0) {
            output.writeInt32(20, initializationTimeMs);
        }
        if (timeToReadyMs != 0) {
            output.writeInt32(21, timeToReadyMs);
        }
        super.writeTo(output);
    }

    /**
     * Must mirror writeTo condition for condition. Nested messages add their own size plus a tag
     * and a length prefix, and fields 16 to 21 need a two-byte tag because their tag values are
     * 128 or more.
     */
    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (numBlackFrames != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, numBlackFrames);
        }
        if (Float.floatToIntBits(highestDetectionConfidence) != Float.floatToIntBits(-1F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(2, highestDetectionConfidence);
        }
        if (noTemplateExtracted != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, noTemplateExtracted);
        }
        if (Float.floatToIntBits(highestRecognitionConfidence) != Float.floatToIntBits(-1F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(4, highestRecognitionConfidence);
        }
        if (timeout != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, timeout);
        }
        if (loginSuccessful != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(6, loginSuccessful);
        }
        if (endToEndTimeMs != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, endToEndTimeMs);
        }
        if (galleryStatistics != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, galleryStatistics);
        }
        if (imageWidth != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(9, imageWidth);
        }
        if (imageHeight != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(10, imageHeight);
        }
        if (bestFaceMetaData != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, bestFaceMetaData);
        }
        if (bestFrameNumFaces != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(12, bestFrameNumFaces);
        }
        if (status != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(13, status);
        }
        if (cameraStartupTimeMs != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(14, cameraStartupTimeMs);
        }
        if (detectionTimeMs != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(15, detectionTimeMs);
        }
        if (recognitionTimeMs != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(16, recognitionTimeMs);
        }
        if (Float.floatToIntBits(detectionConfidenceAtRecognition) != Float.floatToIntBits(-1F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(17, detectionConfidenceAtRecognition);
        }
        if (averagePixelIntensity != -1) {
            size += CodedOutputByteBufferNano.computeInt32Size(18, averagePixelIntensity);
        }
        if (numFramesProcessed != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(19, numFramesProcessed);
        }
        if (initializationTimeMs != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(20, initializationTimeMs);
        }
        if (timeToReadyMs != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(21, timeToReadyMs);
        }
        return size;
    }

    /**
     * Tags are field * 8 + wire type: 8 is field 1 as a varint, 21 is field 2 as a fixed float (2
     * * 8 + 5), and 66 is field 8 as a length-delimited message. A field seen twice keeps the
     * later value, and tag 0 marks the end of input.
     */
    @Override
    public TrustedFaceEvent mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    numBlackFrames = input.readInt32();
                    break;
                case 21:
                    highestDetectionConfidence = input.readFloat();
                    break;
                case 24:
                    noTemplateExtracted = input.readBool();
                    break;
                case 37:
                    highestRecognitionConfidence = input.readFloat();
                    break;
                // The varint is always consumed, but a value outside 0 to 5 leaves timeout
                // unchanged. For example, 7 is dropped and timeout stays 0 after clear.
                case 40: {
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            timeout = value;
                            break;
                    }
                    break;
                }
                case 48:
                    loginSuccessful = input.readBool();
                    break;
                case 56:
                    endToEndTimeMs = input.readInt32();
                    break;
                case 66:
                    // An existing instance is reused, so repeated field 8 records merge into one
                    // statistics object instead of replacing it.
                    if (galleryStatistics == null) {
                        galleryStatistics = new GalleryStatistics();
                    }
                    input.readMessage(galleryStatistics);
                    break;
                case 72:
                    imageWidth = input.readInt32();
                    break;
                case 80:
                    imageHeight = input.readInt32();
                    break;
                case 90:
                    if (bestFaceMetaData == null) {
                        bestFaceMetaData = new FaceMetaData();
                    }
                    input.readMessage(bestFaceMetaData);
                    break;
                case 96:
                    bestFrameNumFaces = input.readInt32();
                    break;
                // Status accepts 0 to 16; any other number is read and discarded, leaving status
                // as it was.
                case 104: {
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            status = value;
                            break;
                    }
                    break;
                }
                case 112:
                    cameraStartupTimeMs = input.readInt32();
                    break;
                case 120:
                    detectionTimeMs = input.readInt32();
                    break;
                // Field 16 is the first field whose tag is 128 or more, which makes it a two-byte
                // varint; 141 is field 17 as a fixed float (17 * 8 + 5).
                case 128:
                    recognitionTimeMs = input.readInt32();
                    break;
                case 141:
                    detectionConfidenceAtRecognition = input.readFloat();
                    break;
                case 144:
                    averagePixelIntensity = input.readInt32();
                    break;
                case 152:
                    numFramesProcessed = input.readInt32();
                    break;
                case 160:
                    initializationTimeMs = input.readInt32();
                    break;
                case 168:
                    timeToReadyMs = input.readInt32();
                    break;
                // Skips any field this message does not list. A false result from the skip, as for
                // an end-group tag, stops parsing and returns what was read so far.
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
