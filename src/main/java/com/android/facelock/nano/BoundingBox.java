/*
 * Holds the four integer edges of a rectangle as a nano protocol buffer message and converts it to
 * and from the wire format. clear sets every edge to zero. writeTo and computeSerializedSize emit
 * only the non-zero edges, as varint fields 1 to 4, and mergeFrom reads them back, so an all-zero
 * box serializes to zero bytes.
 */
package com.android.facelock.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class BoundingBox extends MessageNano {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public BoundingBox() {
        clear();
    }

    public BoundingBox clear() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
        // Marks the cached serialized size as not computed, so the next size query recomputes it
        // after the reset.
        cachedSize = -1;
        return this;
    }

    /**
     * Writes the fields in number order and skips zero values, because a reader restores zero when
     * a field is absent. computeSerializedSize must skip the same fields so that its reported size
     * matches these bytes.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (left != 0) {
            output.writeInt32(1, left);
        }
        if (top != 0) {
            output.writeInt32(2, top);
        }
        if (right != 0) {
            output.writeInt32(3, right);
        }
        if (bottom != 0) {
            output.writeInt32(4, bottom);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (left != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, left);
        }
        if (top != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, top);
        }
        if (right != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, right);
        }
        if (bottom != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, bottom);
        }
        return size;
    }

    @Override
    public BoundingBox mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // A tag packs the field number and wire type as field * 8 + type, so 8, 16, 24 and 32 are
        // fields 1 to 4 as varints. A repeated field overwrites the earlier value, and tag 0 marks
        // the end of input.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    left = input.readInt32();
                    break;
                case 16:
                    top = input.readInt32();
                    break;
                case 24:
                    right = input.readInt32();
                    break;
                case 32:
                    bottom = input.readInt32();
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
