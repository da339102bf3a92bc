/*
 * Serializes and parses a protobuf nano message that holds a nested bounding box, a repeated list
 * of landmark messages, a byte array, twenty-three float fields and a nested message of nine
 * floats. The constructor calls clear(), which sets every field to the same default that writeTo
 * and computeSerializedSize test, so a field left at its default never reaches the wire. Those two
 * methods must test identical conditions in the same order, because the library sizes nested
 * messages with computeSerializedSize before writing them. mergeFrom reads tags until input ends
 * and dispatches each to its field; tags it does not know are kept in the base class and written
 * back out by super.writeTo. The nested PoseMatrix and BoundingBox classes follow the same clear,
 * write, size and merge pattern for their own float fields.
 */
package com.google.android.libraries.vision.facenet.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class Face extends ExtendableMessageNano<Face> {
    /**
     * Volatile so that the double-checked lazy initialisation in emptyArray() publishes the fully
     * built array to other threads.
     */
    private static volatile Face[] _emptyArray;
    /**
     * Null marks the box as absent; writeTo and computeSerializedSize skip field 1 while it is
     * null.
     */
    public BoundingBox boundingBox = null;
    /**
     * Starts as the shared zero-length array rather than null, so readers can take its length
     * without a null check; mergeFrom replaces it with a longer copy instead of growing it in
     * place.
     */
    public Landmark[] landmark = Landmark.emptyArray();
    public float confidence = 0.0F;
    public float rollAngle = 0.0F;
    public float panAngle = 0.0F;
    public float tiltAngle = 0.0F;
    /**
     * The zero-length default is what writeTo compares against, so an empty template is never
     * written.
     */
    public byte[] template = WireFormatNano.EMPTY_BYTES;
    public float femaleProbability = 0.0F;
    public float joyProbability = 0.0F;
    public float sorrowProbability = 0.0F;
    public float angerProbability = 0.0F;
    public float surpriseProbability = 0.0F;
    public float glassesProbability = 0.0F;
    public float darkGlassesProbability = 0.0F;
    public float eyesClosedProbability = 0.0F;
    public float mouthOpenProbability = 0.0F;
    public float beardProbability = 0.0F;
    public float frontalGazeProbability = 0.0F;
    public float underExposedProbability = 0.0F;
    public float blurredProbability = 0.0F;
    public float headwearProbability = 0.0F;
    public float longHairProbability = 0.0F;
    public float skinBrightnessProbability = 0.0F;
    public float nonHumanProbability = 0.0F;
    public float qualityScore = 0.0F;
    public float age = 0.0F;
    /**
     * Null marks the matrix as absent, so field 27 is skipped on output until something assigns it
     * or mergeFrom reads tag 218.
     */
    public Face.PoseMatrix poseMatrix = null;

    public Face() {
        this.clear();
    }

    /**
     * Returns one shared zero-length array, created on first call. The second null check inside
     * the lock stops two threads that both saw null from each creating their own array.
     */
    public static Face[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Face[0];
                }
            }
        }

        return _emptyArray;
    }

    /**
     * Restores every field to the value that writeTo skips, so a cleared message serializes to no
     * bytes beyond retained unknown fields (none after this call). Returns this so calls can be
     * chained.
     */
    public Face clear() {
        this.boundingBox = null;
        this.landmark = Landmark.emptyArray();
        this.confidence = 0.0F;
        this.rollAngle = 0.0F;
        this.panAngle = 0.0F;
        this.tiltAngle = 0.0F;
        this.template = WireFormatNano.EMPTY_BYTES;
        this.femaleProbability = 0.0F;
        this.joyProbability = 0.0F;
        this.sorrowProbability = 0.0F;
        this.angerProbability = 0.0F;
        this.surpriseProbability = 0.0F;
        this.glassesProbability = 0.0F;
        this.darkGlassesProbability = 0.0F;
        this.eyesClosedProbability = 0.0F;
        this.mouthOpenProbability = 0.0F;
        this.beardProbability = 0.0F;
        this.frontalGazeProbability = 0.0F;
        this.underExposedProbability = 0.0F;
        this.blurredProbability = 0.0F;
        this.headwearProbability = 0.0F;
        this.longHairProbability = 0.0F;
        this.skinBrightnessProbability = 0.0F;
        this.nonHumanProbability = 0.0F;
        this.qualityScore = 0.0F;
        this.age = 0.0F;
        this.poseMatrix = null;
        // Drops any unknown fields kept from earlier parsing, so they are not written again.
        this.unknownFieldData = null;
        // Minus one marks the cached serialized size as stale, so the next size request recomputes
        // it from the reset fields.
        this.cachedSize = -1;
        return this;
    }

    /**
     * Writes fields in ascending field-number order and skips each one that holds its default.
     * Every skip test here must match the one in computeSerializedSize, or the byte count the
     * library reserves for this message will not match the bytes written.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.boundingBox != null) {
            output.writeMessage(1, this.boundingBox);
        }

        // Each non-null element is written as its own field-2 entry; null elements are skipped, so
        // an array of length 3 with one null produces two entries.
        if (this.landmark != null && this.landmark.length > 0) {
            for (int i = 0; i < this.landmark.length; ++i) {
                Landmark element = this.landmark[i];
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }

        // Compares raw bits, not values, so only positive zero is skipped: -0.0F has a different
        // bit pattern and is written, and NaN is written too.
        if (Float.floatToIntBits(this.confidence) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(3, this.confidence);
        }

        if (Float.floatToIntBits(this.rollAngle) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(4, this.rollAngle);
        }

        if (Float.floatToIntBits(this.panAngle) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(5, this.panAngle);
        }

        if (Float.floatToIntBits(this.tiltAngle) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(6, this.tiltAngle);
        }

        // Arrays.equals compares contents, so any zero-length array counts as empty, not just the
        // shared constant.
        if (!Arrays.equals(this.template, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(7, this.template);
        }

        if (Float.floatToIntBits(this.femaleProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(8, this.femaleProbability);
        }

        if (Float.floatToIntBits(this.joyProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(9, this.joyProbability);
        }

        if (Float.floatToIntBits(this.sorrowProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(10, this.sorrowProbability);
        }

        if (Float.floatToIntBits(this.angerProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(11, this.angerProbability);
        }

        if (Float.floatToIntBits(this.surpriseProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(12, this.surpriseProbability);
        }

        if (Float.floatToIntBits(this.glassesProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(13, this.glassesProbability);
        }

        if (Float.floatToIntBits(this.darkGlassesProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(14, this.darkGlassesProbability);
        }

        if (Float.floatToIntBits(this.eyesClosedProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(15, this.eyesClosedProbability);
        }

        // From field 16 onward the tag no longer fits in seven bits, so each of these entries
        // takes two tag bytes instead of one.
        if (Float.floatToIntBits(this.mouthOpenProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(16, this.mouthOpenProbability);
        }

        if (Float.floatToIntBits(this.beardProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(17, this.beardProbability);
        }

        if (Float.floatToIntBits(this.frontalGazeProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(18, this.frontalGazeProbability);
        }

        if (Float.floatToIntBits(this.underExposedProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(19, this.underExposedProbability);
        }

        if (Float.floatToIntBits(this.blurredProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(20, this.blurredProbability);
        }

        if (Float.floatToIntBits(this.headwearProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(21, this.headwearProbability);
        }

        if (Float.floatToIntBits(this.longHairProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(22, this.longHairProbability);
        }

        if (Float.floatToIntBits(this.skinBrightnessProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(23, this.skinBrightnessProbability);
        }

        if (Float.floatToIntBits(this.nonHumanProbability) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(24, this.nonHumanProbability);
        }

        if (Float.floatToIntBits(this.qualityScore) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(25, this.qualityScore);
        }

        if (Float.floatToIntBits(this.age) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(26, this.age);
        }

        if (this.poseMatrix != null) {
            output.writeMessage(27, this.poseMatrix);
        }

        // Appends the unknown fields that mergeFrom stored, so data this class does not model
        // survives a parse-and-write round trip.
        super.writeTo(output);
    }

    /**
     * Returns the exact number of bytes writeTo will emit, starting from the base class's count
     * for retained unknown fields.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.boundingBox != null) {
            // computeMessageSize counts the tag, the length prefix and the nested message's own
            // serialized size.
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.boundingBox);
        }

        if (this.landmark != null && this.landmark.length > 0) {
            for (int i = 0; i < this.landmark.length; ++i) {
                Landmark element = this.landmark[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
            }
        }

        if (Float.floatToIntBits(this.confidence) != Float.floatToIntBits(0.0F)) {
            // A float field with a one-byte tag costs 5 bytes: one tag byte plus four fixed bytes.
            // Fields 3 to 6 and 8 to 15 each add 5 here.
            size += CodedOutputByteBufferNano.computeFloatSize(3, this.confidence);
        }

        if (Float.floatToIntBits(this.rollAngle) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(4, this.rollAngle);
        }

        if (Float.floatToIntBits(this.panAngle) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(5, this.panAngle);
        }

        if (Float.floatToIntBits(this.tiltAngle) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(6, this.tiltAngle);
        }

        if (!Arrays.equals(this.template, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(7, this.template);
        }

        if (Float.floatToIntBits(this.femaleProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(8, this.femaleProbability);
        }

        if (Float.floatToIntBits(this.joyProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(9, this.joyProbability);
        }

        if (Float.floatToIntBits(this.sorrowProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(10, this.sorrowProbability);
        }

        if (Float.floatToIntBits(this.angerProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(11, this.angerProbability);
        }

        if (Float.floatToIntBits(this.surpriseProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(12, this.surpriseProbability);
        }

        if (Float.floatToIntBits(this.glassesProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(13, this.glassesProbability);
        }

        if (Float.floatToIntBits(this.darkGlassesProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(14, this.darkGlassesProbability);
        }

        if (Float.floatToIntBits(this.eyesClosedProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(15, this.eyesClosedProbability);
        }

        if (Float.floatToIntBits(this.mouthOpenProbability) != Float.floatToIntBits(0.0F)) {
            // Field 16 and above cost 6 bytes each, since the tag is a two-byte varint; field 16
            // gives tag 133, which is at least 128.
            size += CodedOutputByteBufferNano.computeFloatSize(16, this.mouthOpenProbability);
        }

        if (Float.floatToIntBits(this.beardProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(17, this.beardProbability);
        }

        if (Float.floatToIntBits(this.frontalGazeProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(18, this.frontalGazeProbability);
        }

        if (Float.floatToIntBits(this.underExposedProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(19, this.underExposedProbability);
        }

        if (Float.floatToIntBits(this.blurredProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(20, this.blurredProbability);
        }

        if (Float.floatToIntBits(this.headwearProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(21, this.headwearProbability);
        }

        if (Float.floatToIntBits(this.longHairProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(22, this.longHairProbability);
        }

        if (Float.floatToIntBits(this.skinBrightnessProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(23, this.skinBrightnessProbability);
        }

        if (Float.floatToIntBits(this.nonHumanProbability) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(24, this.nonHumanProbability);
        }

        if (Float.floatToIntBits(this.qualityScore) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(25, this.qualityScore);
        }

        if (Float.floatToIntBits(this.age) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(26, this.age);
        }

        if (this.poseMatrix != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(27, this.poseMatrix);
        }

        return size;
    }

    /**
     * Merges into the current state without clearing it first. Scalar fields take the last value
     * read, nested messages merge into any instance already present, and landmarks are appended to
     * the existing array.
     */
    public Face mergeFrom(CodedInputByteBufferNano input) throws IOException {
        int length;
        int i;
        readLoop:
        while (true) {
            // Each tag is the field number shifted left by three and combined with the wire type;
            // for example 10 is field 1 with wire type 2, a length-delimited message.
            int tag = input.readTag();
            switch (tag) {
                // A tag of zero means the input is exhausted, so parsing ends and returns what has
                // been read.
                case 0:
                    break readLoop;
                case 10:
                    // Reuses an existing box so that a second field-1 entry merges into the first
                    // instead of replacing it.
                    if (this.boundingBox == null) {
                        this.boundingBox = new BoundingBox();
                    }

                    input.readMessage(this.boundingBox);
                    break;
                case 18:
                    // Counts how many field-2 entries follow one after another from here, which
                    // lets the new array be sized once for the whole run.
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    // Starting at the existing length makes the new entries append. With 2
                    // landmarks already present and a run of 3 entries, newArray has length 5 and
                    // indices 2 to 4 are filled.
                    i = this.landmark == null ? 0 : this.landmark.length;
                    Landmark[] newArray = new Landmark[i + length];
                    if (i != 0) {
                        System.arraycopy(this.landmark, 0, newArray, 0, i);
                    }

                    // Every entry except the last is followed by another tag-18 entry, so readTag
                    // here consumes that tag before the next readMessage. In the example above
                    // this loop fills indices 2 and 3.
                    while (i < newArray.length - 1) {
                        newArray[i] = new Landmark();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        ++i;
                    }

                    // The last entry of the run (index 4 in the example) is read without calling
                    // readTag, leaving the following tag for the outer loop to read and dispatch.
                    newArray[i] = new Landmark();
                    input.readMessage(newArray[i]);
                    this.landmark = newArray;
                    break;
                // Float fields use wire type 5 (four fixed bytes); 29 is field 3 shifted by three,
                // plus 5.
                case 29:
                    this.confidence = input.readFloat();
                    break;
                case 37:
                    this.rollAngle = input.readFloat();
                    break;
                case 45:
                    this.panAngle = input.readFloat();
                    break;
                case 53:
                    this.tiltAngle = input.readFloat();
                    break;
                case 58:
                    this.template = input.readBytes();
                    break;
                case 69:
                    this.femaleProbability = input.readFloat();
                    break;
                case 77:
                    this.joyProbability = input.readFloat();
                    break;
                case 85:
                    this.sorrowProbability = input.readFloat();
                    break;
                case 93:
                    this.angerProbability = input.readFloat();
                    break;
                case 101:
                    this.surpriseProbability = input.readFloat();
                    break;
                case 109:
                    this.glassesProbability = input.readFloat();
                    break;
                case 117:
                    this.darkGlassesProbability = input.readFloat();
                    break;
                case 125:
                    this.eyesClosedProbability = input.readFloat();
                    break;
                // Tag 133 is field 16 with wire type 5, the first float field whose tag needs two
                // bytes.
                case 133:
                    this.mouthOpenProbability = input.readFloat();
                    break;
                case 141:
                    this.beardProbability = input.readFloat();
                    break;
                case 149:
                    this.frontalGazeProbability = input.readFloat();
                    break;
                case 157:
                    this.underExposedProbability = input.readFloat();
                    break;
                case 165:
                    this.blurredProbability = input.readFloat();
                    break;
                case 173:
                    this.headwearProbability = input.readFloat();
                    break;
                case 181:
                    this.longHairProbability = input.readFloat();
                    break;
                case 189:
                    this.skinBrightnessProbability = input.readFloat();
                    break;
                case 197:
                    this.nonHumanProbability = input.readFloat();
                    break;
                case 205:
                    this.qualityScore = input.readFloat();
                    break;
                case 213:
                    this.age = input.readFloat();
                    break;
                // 218 is field 27 with wire type 2. An existing matrix is reused so repeated
                // entries merge field by field.
                case 218:
                    if (this.poseMatrix == null) {
                        this.poseMatrix = new PoseMatrix();
                    }

                    input.readMessage(this.poseMatrix);
                    break;
                default:
                    // storeUnknownField keeps the field's bytes for re-serialization and returns
                    // true to continue. When it returns false, parsing stops and returns the
                    // fields read so far.
                    if (this.storeUnknownField(input, tag)) {
                        continue;
                    }
                    break readLoop;
            }
        }

        return this;
    }

    /**
     * A nested message of nine float fields numbered 1 to 9, stored in Face field 27.
     */
    public static final class PoseMatrix extends ExtendableMessageNano<PoseMatrix> {
        public float xx = 0.0F;
        public float xy = 0.0F;
        public float xz = 0.0F;
        public float yx = 0.0F;
        public float yy = 0.0F;
        public float yz = 0.0F;
        public float zx = 0.0F;
        public float zy = 0.0F;
        public float zz = 0.0F;

        public PoseMatrix() {
            this.clear();
        }

        public Face.PoseMatrix clear() {
            this.xx = 0.0F;
            this.xy = 0.0F;
            this.xz = 0.0F;
            this.yx = 0.0F;
            this.yy = 0.0F;
            this.yz = 0.0F;
            this.zx = 0.0F;
            this.zy = 0.0F;
            this.zz = 0.0F;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Unlike the other classes in this file, it writes all nine floats even when they are
         * zero. Each costs 5 bytes, so the body is always 45 bytes plus any retained unknown
         * fields.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeFloat(1, this.xx);
            output.writeFloat(2, this.xy);
            output.writeFloat(3, this.xz);
            output.writeFloat(4, this.yx);
            output.writeFloat(5, this.yy);
            output.writeFloat(6, this.yz);
            output.writeFloat(7, this.zx);
            output.writeFloat(8, this.zy);
            output.writeFloat(9, this.zz);
            super.writeTo(output);
        }

        /**
         * Adds nine 5-byte float entries without conditions, matching writeTo's unconditional
         * writes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeFloatSize(1, this.xx);
            size += CodedOutputByteBufferNano.computeFloatSize(2, this.xy);
            size += CodedOutputByteBufferNano.computeFloatSize(3, this.xz);
            size += CodedOutputByteBufferNano.computeFloatSize(4, this.yx);
            size += CodedOutputByteBufferNano.computeFloatSize(5, this.yy);
            size += CodedOutputByteBufferNano.computeFloatSize(6, this.yz);
            size += CodedOutputByteBufferNano.computeFloatSize(7, this.zx);
            size += CodedOutputByteBufferNano.computeFloatSize(8, this.zy);
            size += CodedOutputByteBufferNano.computeFloatSize(9, this.zz);
            return size;
        }

        /**
         * Tags run from 13 (field 1, wire type 5) up to 77 (field 9, wire type 5), in steps of 8.
         */
        public Face.PoseMatrix mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 13:
                        this.xx = input.readFloat();
                        break;
                    case 21:
                        this.xy = input.readFloat();
                        break;
                    case 29:
                        this.xz = input.readFloat();
                        break;
                    case 37:
                        this.yx = input.readFloat();
                        break;
                    case 45:
                        this.yy = input.readFloat();
                        break;
                    case 53:
                        this.yz = input.readFloat();
                        break;
                    case 61:
                        this.zx = input.readFloat();
                        break;
                    case 69:
                        this.zy = input.readFloat();
                        break;
                    case 77:
                        this.zz = input.readFloat();
                        break;
                    default:
                        // Stops with the fields read so far when storeUnknownField returns false.
                        // A true result keeps the field and loops to the next tag.
                        if (!this.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
    }

    /**
     * A nested message of four float fields numbered 1 to 4, stored in Face field 1.
     */
    public static final class BoundingBox extends ExtendableMessageNano<BoundingBox> {
        public float x1 = 0.0F;
        public float y1 = 0.0F;
        public float x2 = 0.0F;
        public float y2 = 0.0F;

        public BoundingBox() {
            this.clear();
        }

        public Face.BoundingBox clear() {
            this.x1 = 0.0F;
            this.y1 = 0.0F;
            this.x2 = 0.0F;
            this.y2 = 0.0F;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Skips any corner coordinate whose bits equal positive zero, so a box at all zeros writes
         * no fields of its own.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (Float.floatToIntBits(this.x1) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(1, this.x1);
            }

            if (Float.floatToIntBits(this.y1) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(2, this.y1);
            }

            if (Float.floatToIntBits(this.x2) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(3, this.x2);
            }

            if (Float.floatToIntBits(this.y2) != Float.floatToIntBits(0.0F)) {
                output.writeFloat(4, this.y2);
            }

            super.writeTo(output);
        }

        /**
         * Uses the same bit-level zero tests as writeTo, so the size always matches the bytes
         * written.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (Float.floatToIntBits(this.x1) != Float.floatToIntBits(0.0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(1, this.x1);
            }

            if (Float.floatToIntBits(this.y1) != Float.floatToIntBits(0.0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(2, this.y1);
            }

            if (Float.floatToIntBits(this.x2) != Float.floatToIntBits(0.0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(3, this.x2);
            }

            if (Float.floatToIntBits(this.y2) != Float.floatToIntBits(0.0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(4, this.y2);
            }

            return size;
        }

        /**
         * Tags 13, 21, 29 and 37 are fields 1 to 4, each with wire type 5. Any value read
         * overwrites the earlier one.
         */
        public Face.BoundingBox mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 13:
                        this.x1 = input.readFloat();
                        break;
                    case 21:
                        this.y1 = input.readFloat();
                        break;
                    case 29:
                        this.x2 = input.readFloat();
                        break;
                    case 37:
                        this.y2 = input.readFloat();
                        break;
                    default:
                        if (!this.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
    }
}
