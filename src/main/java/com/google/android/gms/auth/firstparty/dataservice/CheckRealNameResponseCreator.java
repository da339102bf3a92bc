/*
 * Writes a CheckRealNameResponse as SafeParcel fields 1 (version) and 2 (token) and reads the same
 * layout back. The reader tolerates unknown ids and missing fields. It rejects a parcel whose
 * reads run past the object's end offset.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class CheckRealNameResponseCreator implements Parcelable.Creator<CheckRealNameResponse> {

    static void writeCheckRealNameResponse(CheckRealNameResponse object, Parcel dest,
            int flags) {
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, object.version);
        SafeParcelWriter.writeString(dest, 2, object.token, false);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public CheckRealNameResponse createFromParcel(Parcel dest) {
        // Reading must start at this object's header, and the result is the offset where the
        // object ends.
        int size = SafeParcelReader.validateObjectHeader(dest);
        int token_end = 0;
        int version;
        String token;
        version = 0;
        // With no field 2 in the parcel, the response is built with a null token.
        token = null;
        while (dest.dataPosition() < size) {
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
        // The constructor receives version and token in the same order the fields are numbered.
        return new CheckRealNameResponse(version, token);
    }

    @Override
    public CheckRealNameResponse[] newArray(int size) {
        return new CheckRealNameResponse[size];
    }
}
