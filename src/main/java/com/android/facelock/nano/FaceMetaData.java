/*
 * Describes one detected face as a nano protocol buffer message: eye distance and three head
 * angles as floats, plus an optional nested BoundingBox. writeTo and computeSerializedSize emit
 * only the fields that differ from their defaults. mergeFrom reads the fields back and creates the
 * nested box the first time field 5 appears.
 */
package com.android.facelock.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class FaceMetaData extends MessageNano {
    public float eyeDistancePixels;
    public float panAngleDegrees;
    public float tiltAngleDegrees;
    public float rollAngleDegrees;
    /**
     * Null means absent; mergeFrom creates the box when field 5 arrives, and clear drops it.
     */
    public BoundingBox boundingBox;

    public FaceMetaData() {
        clear();
    }

    public FaceMetaData clear() {
        eyeDistancePixels = 0F;
        panAngleDegrees = 0F;
        tiltAngleDegrees = 0F;
        rollAngleDegrees = 0F;
        boundingBox = null;
        cachedSize = -1;
        return this;
    }

    /**
     * Floats are compared by raw bits, so -0.0F counts as set and is written while 0.0F is
     * skipped, and NaN is written too. The nested box goes out with a length prefix taken from its
     * own size computation.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (Float.floatToIntBits(eyeDistancePixels) != Float.floatToIntBits(0F)) {
            output.writeFloat(1, eyeDistancePixels);
        }
        if (Float.floatToIntBits(panAngleDegrees) != Float.floatToIntBits(0F)) {
            output.writeFloat(2, panAngleDegrees);
        }
        if (Float.floatToIntBits(tiltAngleDegrees) != Float.floatToIntBits(0F)) {
            output.writeFloat(3, tiltAngleDegrees);
        }
        if (Float.floatToIntBits(rollAngleDegrees) != Float.floatToIntBits(0F)) {
            output.writeFloat(4, rollAngleDegrees);
        }
        if (boundingBox != null) {
            output.writeMessage(5, boundingBox);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (Float.floatToIntBits(eyeDistancePixels) != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(1, eyeDistancePixels);
        }
        if (Float.floatToIntBits(panAngleDegrees) != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(2, panAngleDegrees);
        }
        if (Float.floatToIntBits(tiltAngleDegrees) != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(3, tiltAngleDegrees);
        }
        if (Float.floatToIntBits(rollAngleDegrees) != Float.floatToIntBits(0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(4, rollAngleDegrees);
        }
        if (boundingBox != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, boundingBox);
        }
        return size;
    }

    @Override
    public FaceMetaData mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // 13 is field 1 with wire type 5, a fixed 4-byte float (1 * 8 + 5); 21, 29 and 37
                // follow the same rule for fields 2 to 4.
                case 13:
                    eyeDistancePixels = input.readFloat();
                    break;
                case 21:
                    panAngleDegrees = input.readFloat();
                    break;
                case 29:
                    tiltAngleDegrees = input.readFloat();
                    break;
                case 37:
                    rollAngleDegrees = input.readFloat();
                    break;
                case 42:
                    // An existing box is reused, so a second field 5 record merges into it: only
                    // the edges present in the later record replace the earlier ones.
                    if (boundingBox == null) {
                        boundingBox = new BoundingBox();
                    }
                    input.readMessage(boundingBox);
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
