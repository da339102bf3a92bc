/*
 * Converts VerifyPinResponse objects to and from the SafeParcel layout in an Android Parcel. zza
 * writes three tagged fields inside a length-prefixed object header. createFromParcel reads tagged
 * fields back, in any order, until it reaches the header's end position.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class VerifyPinResponseCreator implements Parcelable.Creator<VerifyPinResponse> {
    /**
     * Field ids 1 to 3 must match the cases in createFromParcel. begin marks where the header's
     * size slot sits, so finishObjectHeader can fill in the byte length after the fields are
     * written.
     */
    static void zza(VerifyPinResponse obj, Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, obj.version);
        SafeParcelWriter.writeInt(dest, 2, obj.status);
        SafeParcelWriter.writeString(dest, 3, obj.rapt, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }
    
    @Override
    public VerifyPinResponse createFromParcel(Parcel source) {
        int s = SafeParcelReader.validateObjectHeader(source);
        int version = 0;
        int status = 0;
        String rapt = null;
        while (source.dataPosition() < s) {
            int f = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(f)) {
            case 1:
                version = SafeParcelReader.readInt(source, f);
                break;
            case 2:
                status = SafeParcelReader.readInt(source, f);
                break;
            case 3:
                rapt = SafeParcelReader.createString(source, f);
                break;
            default:
                SafeParcelReader.skipUnknownField(source, f);
            }
        }
        // An exact match is required, because a field whose declared size ran past s leaves the
        // position beyond the object's end, and that is reported instead of returning partly read
        // data.
        if (source.dataPosition() != s) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + s, source);
        }
        return new VerifyPinResponse(version, status, rapt);
    }
    
    @Override
    public VerifyPinResponse[] newArray(int size) {
        return new VerifyPinResponse[size];
    }
}
