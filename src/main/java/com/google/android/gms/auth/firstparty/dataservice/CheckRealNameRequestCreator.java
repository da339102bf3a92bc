/*
 * Converts a CheckRealNameRequest to and from SafeParcel form with four fields: version, the
 * calling app description as a nested parcelable, first name and last name. createFromParcel reads
 * headers until the object's end offset and routes each one by id to the matching reader. It then
 * passes the collected values to the four-argument constructor, and fields never seen stay null or
 * 0.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AppDescription;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class CheckRealNameRequestCreator implements Parcelable.Creator<CheckRealNameRequest> {

    static void writeCheckRealNameRequest(CheckRealNameRequest object, Parcel dest,
            int flags) {
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, object.version);
        // The caller's flags are forwarded, so the nested AppDescription is written with the same
        // Parcelable flags.
        SafeParcelWriter.writeParcelable(dest, 2, object.callingAppDescription, flags, false);
        // Ids 3 and 4 keep first and last name apart. Swapping them here without swapping the
        // reader cases would exchange the names on the other side.
        SafeParcelWriter.writeString(dest, 3, object.firstName, false);
        SafeParcelWriter.writeString(dest, 4, object.lastName, false);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public CheckRealNameRequest createFromParcel(Parcel dest) {
        int size = SafeParcelReader.validateObjectHeader(dest);
        int callingAppDescription_end = 0;
        int version;
        AppDescription callingAppDescription;
        String firstName;
        String lastName;
        version = 0;
        callingAppDescription = null;
        firstName = null;
        lastName = null;
        while (dest.dataPosition() < size) {
            callingAppDescription_end = SafeParcelReader.readHeader(dest);
            switch (SafeParcelReader.getFieldId(callingAppDescription_end)) {
                case 1:
                    version = SafeParcelReader.readInt(dest, callingAppDescription_end);
                    break;
                case 2:
                    // Parsed through AppDescription.CREATOR, so that type owns the layout of this
                    // field's contents.
                    callingAppDescription = SafeParcelReader.createParcelable(dest, callingAppDescription_end,
                            AppDescription.CREATOR);
                    break;
                case 3:
                    firstName = SafeParcelReader.createString(dest, callingAppDescription_end);
                    break;
                case 4:
                    lastName = SafeParcelReader.createString(dest, callingAppDescription_end);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(dest, callingAppDescription_end);
                    break;
            }
        }
        // A mismatch means a field read ran past the end offset, and the exception message names
        // that offset.
        if (dest.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, dest);
        }
        return new CheckRealNameRequest(version, callingAppDescription, firstName, lastName);
    }

    @Override
    public CheckRealNameRequest[] newArray(int size) {
        return new CheckRealNameRequest[size];
    }
}
