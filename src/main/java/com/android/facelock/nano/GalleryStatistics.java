/*
 * Carries an additional-enrollment count and the mean and variance of similarity scores as a nano
 * protocol buffer message. clear sets all three to zero, and writeTo and computeSerializedSize
 * emit only the values that are not zero. mergeFrom reads fields 1 to 3 back, and the last record
 * of a field wins.
 */
package com.android.facelock.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GalleryStatistics extends MessageNano {
    public int numAdditionalEnrollments;
    public float similarityScoreMean;
    public float similarityScoreVariance;

    public GalleryStatistics() {
        clear();
    }

    public GalleryStatistics clear() {
        numAdditionalEnrollments = 0;
        similarityScoreMean = 0F;
        similarityScoreVariance = 0F;
        cachedSize = -1;
        return this;
    }

    /**
     * Floats are compared by raw bits, so -0.0F is written but 0.0F is not. computeSerializedSize
     * must test the same conditions so that its count matches these bytes.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (numAdditionalEnrollments != 0) {
            output.writeInt32(1, numAdditionalEnrollments);
        }
        if (Float.floatToIntBits(similarityScoreMean) != Float.floatToIntBits(0F)) {
            output.writeFloat(2, similarityScoreMean);
        }
        if (Float.floatToIntBits(similarityScoreVariance) != Float.floatToIntBits(0F)) {
            output.writeFloat(3, similarityScoreVariance);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (numAdditionalEnrollments != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, numAdditionalEnrollments);
        }
        if (Float.floatToIntBits(similarityScoreMean) != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(2, similarityScoreMean);
        }
        if (Float.floatToIntBits(similarityScoreVariance) != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(3, similarityScoreVariance);
        }
        return size;
    }

    /**
     * Tag 8 is field 1 as a varint, and 21 and 29 are fields 2 and 3 as fixed 4-byte floats (field
     * * 8 + 5). Unknown tags are skipped, and a false result from the skip ends parsing.
     */
    @Override
    public GalleryStatistics mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    numAdditionalEnrollments = input.readInt32();
                    break;
                case 21:
                    similarityScoreMean = input.readFloat();
                    break;
                case 29:
                    similarityScoreVariance = input.readFloat();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
