/*
 * Writes and reads WebSetupConfigRequest in SafeParcel form: a version int at id 1 and a nested
 * AppDescription at id 2. The nested object is written with its own header through its Parcelable
 * implementation and read back through AppDescription.CREATOR.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AppDescription;

public class WebSetupConfigRequestCreator implements Parcelable.Creator<WebSetupConfigRequest> {
    static void zza(WebSetupConfigRequest obj, Parcel dest, int flags) {
        int begin = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(dest);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(dest, 1, obj.version);
        // The incoming flags are passed on to the nested AppDescription's own writeToParcel.
        // Because the last argument is false, a null description is not written, so the reader
        // leaves it null.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(dest, 2, obj.callingAppDescription, flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(dest, begin);
    }

    @Override
    public WebSetupConfigRequest createFromParcel(Parcel source) {
        // s is the absolute Parcel position where this object ends, computed from the size in the
        // header, and the loop below must not read past it.
        int s = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(source);
        int version = 0;
        AppDescription callingAppDescription = null;
        while (source.dataPosition() < s) {
            int f = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(source);
            switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(f)) {
                case 1:
                    version = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(source, f);
                    break;
                case 2:
                    callingAppDescription = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(source, f, AppDescription.CREATOR);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(source, f);
                    break;
            }
        }
        // The check returns on success and throws afterwards, so an overread past s fails with
        // ParseException rather than producing a request.
        if (source.dataPosition() == s) {
            return new WebSetupConfigRequest(version, callingAppDescription);
        }
        throw new com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException(new StringBuilder().append("Overread allowed size end=").append(s).toString(), source);
    }

    @Override
    public WebSetupConfigRequest[] newArray(int size) {
        return new WebSetupConfigRequest[size];
    }
}
