/*
 * Serializes WebSetupConfig as a SafeParcel object holding a version int at id 1 and a url string
 * at id 2. It rebuilds the object from a Parcel by scanning tagged fields up to the end offset
 * given by the object header.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class WebSetupConfigCreator implements Parcelable.Creator<WebSetupConfig> {
    static void zza(WebSetupConfig obj, Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, obj.version);
        SafeParcelWriter.writeString(dest, 2, obj.url, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }
    
    @Override
    public WebSetupConfig createFromParcel(Parcel source) {
        int s = SafeParcelReader.validateObjectHeader(source);
        int version = 0;
        String url = null;
        // Fields absent from the parcel keep their defaults, so an empty object yields version 0
        // and a null url. Unrecognized ids are skipped by their encoded size.
        while (source.dataPosition() < s) {
            int f = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(f)) {
            case 1:
                version = SafeParcelReader.readInt(source, f);
                break;
            case 2:
                url = SafeParcelReader.createString(source, f);
                break;
            default:
                SafeParcelReader.skipUnknownField(source, f);
            }
        }
        if (source.dataPosition() != s) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + s, source);
        }
        return new WebSetupConfig(version, url);
    }
    
    @Override
    public WebSetupConfig[] newArray(int size) {
        // Returns an array of nulls of the given size, which Parcel uses when reading typed arrays
        // of this type.
        return new WebSetupConfig[size];
    }
}
