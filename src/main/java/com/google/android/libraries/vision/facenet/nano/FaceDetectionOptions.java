/*
 * Serializes and parses a protobuf nano message of two unsigned integer fields and two float
 * fields, each with a non-zero default. clear() and the field initialisers set the same defaults,
 * and writeTo and computeSerializedSize skip any field still equal to its default. A message left
 * entirely at its defaults therefore encodes to nothing beyond retained unknown fields, and
 * parsing that output yields the same defaults again because the constructor has already set them.
 */
package com.google.android.libraries.vision.facenet.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;

import java.io.IOException;

public final class FaceDetectionOptions extends ExtendableMessageNano<FaceDetectionOptions> {
    /**
     * These initial values must match both clear() and the skip tests in writeTo and
     * computeSerializedSize; changing one without the others would drop or duplicate data on a
     * round trip.
     */
    public int minEyeDistancePixels = 25;
    public int maxEyeDistancePixels = 1000;
    public float maxRollAngle = 45.0F;
    public float landmarkingConfidenceThreshold = 0.1F;

    public FaceDetectionOptions() {
        this.clear();
    }

    public FaceDetectionOptions clear() {
        this.minEyeDistancePixels = 25;
        this.maxEyeDistancePixels = 1000;
        this.maxRollAngle = 45.0F;
        this.landmarkingConfidenceThreshold = 0.1F;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    /**
     * Writes only the fields that differ from their defaults. A maxEyeDistancePixels of 2000 is
     * written as one tag byte plus a two-byte varint, 3 bytes in all.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.minEyeDistancePixels != 25) {
            output.writeUInt32(1, this.minEyeDistancePixels);
        }

        if (this.maxEyeDistancePixels != 1000) {
            output.writeUInt32(2, this.maxEyeDistancePixels);
        }

        // Compares bits against 45.0F, so only that exact pattern is skipped; 45.000004F or NaN is
        // written.
        if (Float.floatToIntBits(this.maxRollAngle) != Float.floatToIntBits(45.0F)) {
            output.writeFloat(3, this.maxRollAngle);
        }

        if (Float.floatToIntBits(this.landmarkingConfidenceThreshold) != Float.floatToIntBits(0.1F)) {
            output.writeFloat(4, this.landmarkingConfidenceThreshold);
        }

        super.writeTo(output);
    }

    /**
     * Uses the same default tests as writeTo so the size it returns always matches the bytes
     * written.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.minEyeDistancePixels != 25) {
            size += CodedOutputByteBufferNano.computeUInt32Size(1, this.minEyeDistancePixels);
        }

        if (this.maxEyeDistancePixels != 1000) {
            size += CodedOutputByteBufferNano.computeUInt32Size(2, this.maxEyeDistancePixels);
        }

        if (Float.floatToIntBits(this.maxRollAngle) != Float.floatToIntBits(45.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(3, this.maxRollAngle);
        }

        if (Float.floatToIntBits(this.landmarkingConfidenceThreshold) != Float.floatToIntBits(0.1F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(4, this.landmarkingConfidenceThreshold);
        }

        return size;
    }

    /**
     * Fields absent from the input keep their current values, which are the defaults on a fresh
     * instance.
     */
    public FaceDetectionOptions mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tags 8 and 16 are fields 1 and 2 with wire type 0 (varint); tags 29 and 37 are
                // fields 3 and 4 with wire type 5 (four fixed bytes).
                case 8:
                    this.minEyeDistancePixels = input.readUInt32();
                    break;
                case 16:
                    this.maxEyeDistancePixels = input.readUInt32();
                    break;
                case 29:
                    this.maxRollAngle = input.readFloat();
                    break;
                case 37:
                    this.landmarkingConfidenceThreshold = input.readFloat();
                    break;
                default:
                    // Stops with the fields read so far when storeUnknownField returns false;
                    // otherwise the unknown field is kept and the loop continues.
                    if (!this.storeUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
