/*
 * Serializes a ClearTokenRequest to a SafeParcel object holding version as field 1 and token as
 * field 2, and rebuilds it in createFromParcel. The reader loops over field headers up to the end
 * offset from validateObjectHeader and keeps defaults of 0 and null for absent fields. It skips
 * unknown ids and throws ParseException on an overread.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ClearTokenRequestCreator implements Parcelable.Creator<ClearTokenRequest> {

    static void writeClearTokenRequest(ClearTokenRequest object, Parcel dest, int flags) {
        // Every field write must come between this call and finishObjectHeader, which uses the
        // saved offset to record the length.
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, object.version);
        SafeParcelWriter.writeString(dest, 2, object.token, false);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public ClearTokenRequest createFromParcel(Parcel dest) {
        int size = SafeParcelReader.validateObjectHeader(dest);
        int token_end = 0;
        int version;
        String token;
        version = 0;
        token = null;
        while (dest.dataPosition() < size) {
            // A new header is read on each pass, and the call that follows moves the position past
            // that field's data.
            token_end = SafeParcelReader.readHeader(dest);
            switch (SafeParcelReader.getFieldId(token_end)) {
                case 1:
                    version = SafeParcelReader.readInt(dest, token_end);
                    break;
                case 2:
                    token = SafeParcelReader.createString(dest, token_end);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(dest, token_end);
                    break;
            }
        }
        if (dest.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, dest);
        }
        return new ClearTokenRequest(version, token);
    }

    @Override
    public ClearTokenRequest[] newArray(int size) {
        return new ClearTokenRequest[size];
    }
}
