/*
 * Converts an AccountRemovalResponse to and from SafeParcel form. The static writer emits field 1
 * (version) and field 2 (token) inside an object header, and createFromParcel walks that header
 * back field by field. The ids on both sides must stay in step, or a value lands in the wrong
 * field or is skipped.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class AccountRemovalResponseCreator implements Parcelable.Creator<AccountRemovalResponse> {

    static void writeAccountRemovalResponse(AccountRemovalResponse object, Parcel dest,
            int flags) {
        // The start offset is kept so finishObjectHeader can fill in the object's length once both
        // fields are written.
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, object.version);
        SafeParcelWriter.writeString(dest, 2, object.token, false);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public AccountRemovalResponse createFromParcel(Parcel dest) {
        int size = SafeParcelReader.validateObjectHeader(dest);
        int version;
        String token;
        int addToken = 0;
        // These defaults stay when a field is absent: a parcel holding only field 1 yields a
        // response with a null token.
        version = 0;
        token = null;
        while (dest.dataPosition() < size) {
            addToken = SafeParcelReader.readHeader(dest);
            switch (SafeParcelReader.getFieldId(addToken)) {
                case 1:
                    version = SafeParcelReader.readInt(dest, addToken);
                    break;
                case 2:
                    token = SafeParcelReader.createString(dest, addToken);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(dest, addToken);
                    break;
            }
        }
        if (dest.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, dest);
        }
        return new AccountRemovalResponse(version, token);
    }

    @Override
    public AccountRemovalResponse[] newArray(int size) {
        return new AccountRemovalResponse[size];
    }
}
