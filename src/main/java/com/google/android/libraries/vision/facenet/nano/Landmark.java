/*
 * Holds one landmark's integer type and its x, y and z coordinates, and writes, sizes and parses
 * them in the nano protobuf wire format. writeTo and computeSerializedSize test the same
 * conditions field by field, so the cached size agrees with the bytes produced. mergeFrom
 * overwrites each field whenever its tag appears, so the last occurrence wins. emptyArray builds
 * one zero-length array lazily and then hands out that same instance on every call.
 */
package com.google.android.libraries.vision.facenet.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;

import java.io.IOException;

/**
 * Nano protobuf message for one facial landmark: its type as a varint (0 is the left eye, 1 the
 * right eye) and its position as floats. As in Face, a field at its default is not written.
 */
public final class Landmark extends ExtendableMessageNano<Landmark> {
    /**
     * volatile makes the array created inside the lock visible to threads that read the field
     * outside the lock in emptyArray.
     */
    private static volatile Landmark[] _emptyArray;
    public int type = 0;
    public float x = 0.0F;
    public float y = 0.0F;
    public float z = 0.0F;

    public Landmark() {
        this.clear();
    }

    public static Landmark[] emptyArray() {
        if (_emptyArray == null) {
            // The lock is taken only while the array is still missing; the second null check stops
            // two threads that raced past the first one from each creating an array.
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Landmark[0];
                }
            }
        }

        return _emptyArray;
    }

    public Landmark clear() {
        this.type = 0;
        this.x = 0.0F;
        this.y = 0.0F;
        this.z = 0.0F;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.type != 0) {
            output.writeInt32(1, this.type);
        }

        // Comparing bit patterns, not values, means -0.0 (whose bits differ from those of 0.0) and
        // NaN are both written; only exact positive zero is skipped, whereas != would also have
        // skipped -0.0.
        if (Float.floatToIntBits(this.x) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(2, this.x);
        }

        if (Float.floatToIntBits(this.y) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(3, this.y);
        }

        if (Float.floatToIntBits(this.z) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(4, this.z);
        }

        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // These conditions must match writeTo exactly, or the size would disagree with the bytes
        // actually written.
        if (this.type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
        }

        if (Float.floatToIntBits(this.x) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(2, this.x);
        }

        if (Float.floatToIntBits(this.y) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(3, this.y);
        }

        if (Float.floatToIntBits(this.z) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(4, this.z);
        }

        return size;
    }

    /**
     * 8 = 1<<3|0 is the varint type; 21, 29 and 37 are the fixed32 floats x, y and z.
     */
    public Landmark mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // readInt32 reads a varint; a repeated tag 8 simply overwrites the earlier
                    // type.
                    this.type = input.readInt32();
                    break;
                case 21:
                    this.x = input.readFloat();
                    break;
                case 29:
                    this.y = input.readFloat();
                    break;
                case 37:
                    this.z = input.readFloat();
                    break;
                default:
                    // Unrecognised tags are kept so that writeTo can emit them again, and parsing
                    // stops when one cannot be kept.
                    if (!this.storeUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
