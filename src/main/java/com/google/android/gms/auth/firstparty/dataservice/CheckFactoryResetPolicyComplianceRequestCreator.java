/*
 * Writes and reads a CheckFactoryResetPolicyComplianceRequest as a SafeParcel object with two
 * fields: 1 for version and 2 for accountId. The writer frames the fields with begin and finish
 * header calls. createFromParcel loops over field headers until the object's end, keeping version
 * 0 and accountId null for any field not present.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class CheckFactoryResetPolicyComplianceRequestCreator implements
        Parcelable.Creator<CheckFactoryResetPolicyComplianceRequest> {

    static void writeCheckFactoryResetPolicyComplianceRequest(
            CheckFactoryResetPolicyComplianceRequest object, Parcel dest, int flags) {
        // finishObjectHeader needs this start offset, so the two calls must bracket every field
        // write.
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, object.version);
        SafeParcelWriter.writeString(dest, 2, object.accountId, false);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public CheckFactoryResetPolicyComplianceRequest createFromParcel(Parcel dest) {
        int size = SafeParcelReader.validateObjectHeader(dest);
        int version;
        String accountId;
        int addCredentials_end = 0;
        version = 0;
        accountId = null;
        while (dest.dataPosition() < size) {
            addCredentials_end = SafeParcelReader.readHeader(dest);
            switch (SafeParcelReader.getFieldId(addCredentials_end)) {
                case 1:
                    version = SafeParcelReader.readInt(dest, addCredentials_end);
                    break;
                case 2:
                    accountId = SafeParcelReader.createString(dest, addCredentials_end);
                    break;
                default:
                    // Unknown ids are skipped, not treated as errors.
                    SafeParcelReader.skipUnknownField(dest, addCredentials_end);
                    break;
            }
        }
        // A position beyond size means a field read overran the object's bounds, so the parse is
        // aborted rather than returning partial data.
        if (dest.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, dest);
        }
        return new CheckFactoryResetPolicyComplianceRequest(version, accountId);
    }

    @Override
    public CheckFactoryResetPolicyComplianceRequest[] newArray(int size) {
        // Parcelable.Creator requires this method, and the array's slots start as null.
        return new CheckFactoryResetPolicyComplianceRequest[size];
    }
}
