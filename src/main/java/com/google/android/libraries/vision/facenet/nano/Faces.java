/*
 * Serializes, sizes and parses a list of Face messages in the nano protobuf wire format, while the
 * ExtendableMessageNano base keeps any unrecognised fields. writeTo and computeSerializedSize walk
 * the array in the same way and skip null entries, so the size reported matches the bytes written.
 * mergeFrom appends to whatever array is already present rather than replacing it, so parsing
 * twice into one instance accumulates faces. clear resets the field to the shared empty array.
 */
package com.google.android.libraries.vision.facenet.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Nano protobuf message for the faces found in one image: field 1, repeated Face.
 */
public final class Faces extends ExtendableMessageNano<Faces> {
    public Face[] face = Face.emptyArray();

    public Faces() {
        this.clear();
    }

    public Faces clear() {
        this.face = Face.emptyArray();
        this.unknownFieldData = null;
        // -1 marks the cached size as stale, so the next size query recomputes it.
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.face != null && this.face.length > 0) {
            for (int i = 0; i < this.face.length; ++i) {
                Face element = this.face[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }

        // Unknown fields kept by storeUnknownField are written after the known ones.
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.face != null && this.face.length > 0) {
            for (int i = 0; i < this.face.length; ++i) {
                Face element = this.face[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }

        return size;
    }

    /**
     * 10 = 1<<3|2, a length-delimited Face. A run of them grows the array once, as in Face.
     */
    public Faces mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of the input, which ends the message.
                case 0:
                    return this;
                case 10:
                    // Counts the run of consecutive tag-10 entries without consuming them, so the
                    // array is grown once: with 2 faces already stored and 3 in a row, newArray
                    // gets 5 slots.
                    int length = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int i = this.face == null ? 0 : this.face.length;
                    Face[] newArray = new Face[i + length];
                    if (i != 0) {
                        System.arraycopy(this.face, 0, newArray, 0, i);
                    }

                    // Each element but the last is followed by its repeat tag, which is consumed
                    // here; the last element's trailing tag is left for the outer loop's readTag.
                    while (i < newArray.length - 1) {
                        newArray[i] = new Face();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        ++i;
                    }

                    newArray[i] = new Face();
                    input.readMessage(newArray[i]);
                    this.face = newArray;
                    break;
                default:
                    // Parsing stops as soon as storeUnknownField reports that it could not keep
                    // the field.
                    if (!this.storeUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
