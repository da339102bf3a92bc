/*
 * Turns a ClearTokenResponse into SafeParcel fields and back: field 1 is the version int and field
 * 2 the token string. createFromParcel stops reading at the object's end offset. Anything other
 * than landing exactly on that offset is treated as a malformed parcel.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ClearTokenResponseCreator implements Parcelable.Creator<ClearTokenResponse> {

    static void writeClearTokenResponse(ClearTokenResponse object, Parcel dest, int flags) {
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        // The writer emits ids in ascending order, but the reader does not depend on that order.
        SafeParcelWriter.writeInt(dest, 1, object.version);
        SafeParcelWriter.writeString(dest, 2, object.token, false);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public ClearTokenResponse createFromParcel(Parcel dest) {
        int size = SafeParcelReader.validateObjectHeader(dest);
        int version;
        String token;
        int addToken = 0;
        version = 0;
        token = null;
        while (dest.dataPosition() < size) {
            addToken = SafeParcelReader.readHeader(dest);
            switch (SafeParcelReader.getFieldId(addToken)) {
                case 1:
                    version = SafeParcelReader.readInt(dest, addToken);
                    break;
                case 2:
                    // A later field 2 in the same object would replace this value, since each case
                    // simply reassigns.
                    token = SafeParcelReader.createString(dest, addToken);
                    break;
                default:
                    // Skipping lets newer writers add ids beyond 2 without breaking this reader.
                    SafeParcelReader.skipUnknownField(dest, addToken);
                    break;
            }
        }
        if (dest.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, dest);
        }
        return new ClearTokenResponse(version, token);
    }

    @Override
    public ClearTokenResponse[] newArray(int size) {
        return new ClearTokenResponse[size];
    }
}
