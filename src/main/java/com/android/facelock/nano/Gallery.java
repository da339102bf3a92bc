/*
 * Stores a face gallery as a nano protocol buffer message: a list of byte-array templates, an
 * enrollment count, two float similarity statistics, thumbnail bytes and a version. writeTo and
 * computeSerializedSize walk the fields in the same order and skip defaults. mergeFrom decodes a
 * stream field by field and appends templates, and parseFrom builds a fresh instance from a whole
 * byte array.
 */
package com.android.facelock.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class Gallery extends MessageNano {
    /**
     * Repeated field 1. Null entries are skipped when writing and when counting size, and parsing
     * appends to whatever the array already holds.
     */
    public byte[][] templates;
    public int numEnrollments;
    public float selfSimilarityMean;
    public float selfSimilarityVariance;
    public byte[] thumbnailData;
    public int version;

    public Gallery() {
        clear();
    }

    public Gallery clear() {
        templates = WireFormatNano.EMPTY_BYTES_ARRAY;
        numEnrollments = 0;
        selfSimilarityMean = 0F;
        selfSimilarityVariance = 0F;
        thumbnailData = WireFormatNano.EMPTY_BYTES;
        version = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Each non-null template becomes its own field 1 record; an empty template is still
        // written, as a tag with a zero length.
        if (templates != null && templates.length > 0) {
            for (int i = 0; i < templates.length; i++) {
                byte[] element = templates[i];
                if (element != null) {
                    output.writeBytes(1, element);
                }
            }
        }
        if (numEnrollments != 0) {
            output.writeInt32(2, numEnrollments);
        }
        if (Float.floatToIntBits(selfSimilarityMean) != Float.floatToIntBits(0F)) {
            output.writeFloat(3, selfSimilarityMean);
        }
        if (Float.floatToIntBits(selfSimilarityVariance) != Float.floatToIntBits(0F)) {
            output.writeFloat(4, selfSimilarityVariance);
        }
        if (!Arrays.equals(thumbnailData, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(5, thumbnailData);
        }
        if (version != 0) {
            output.writeInt32(6, version);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (templates != null && templates.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < templates.length; i++) {
                byte[] element = templates[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano.computeBytesSizeNoTag(element);
                }
            }
            size += dataSize;
            // Tag 10 for field 1 fits in one varint byte, so each counted template adds one tag
            // byte. For example, a 3-byte template adds 1 tag + 1 length + 3 data = 5 bytes.
            size += dataCount * 1;
        }
        if (numEnrollments != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, numEnrollments);
        }
        if (Float.floatToIntBits(selfSimilarityMean) != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(3, selfSimilarityMean);
        }
        if (Float.floatToIntBits(selfSimilarityVariance) != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(4, selfSimilarityVariance);
        }
        if (!Arrays.equals(thumbnailData, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(5, thumbnailData);
        }
        if (version != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, version);
        }
        return size;
    }

    @Override
    public Gallery mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Counts how many tag 10 records follow in a row from here without moving past
                    // them, so the array grows once for the whole run.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int i = templates == null ? 0 : templates.length;
                    byte[][] newArray = new byte[i + arrayLength][];
                    if (i != 0) {
                        System.arraycopy(templates, 0, newArray, 0, i);
                    }
                    // Every record but the last in this run is followed by another tag 10, which
                    // is read here to reach the next payload; the final read leaves the following
                    // tag for the outer loop. With 2 stored templates and a run of 3, the new
                    // array has 5 slots: indices 2 and 3 are read in this loop and index 4 below
                    // it.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readBytes();
                        input.readTag();
                    }
                    newArray[i] = input.readBytes();
                    templates = newArray;
                    break;
                case 16:
                    numEnrollments = input.readInt32();
                    break;
                case 29:
                    selfSimilarityMean = input.readFloat();
                    break;
                case 37:
                    selfSimilarityVariance = input.readFloat();
                    break;
                case 42:
                    thumbnailData = input.readBytes();
                    break;
                case 48:
                    version = input.readInt32();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Parses a complete serialized gallery into a new instance; malformed input raises
     * InvalidProtocolBufferNanoException.
     */
    public static Gallery parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new Gallery(), data);
    }
}
