/*
 * Serializes a CheckFactoryResetPolicyComplianceResponse as SafeParcel field 1 (version int) and
 * field 2 (isCompliant boolean), and parses it back. Reading stops at the end offset from the
 * object header. Running past that offset raises ParseException instead of yielding a response.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class CheckFactoryResetPolicyComplianceResponseCreator implements
        Parcelable.Creator<CheckFactoryResetPolicyComplianceResponse> {

    static void writeCheckFactoryResetPolicyComplianceResponse(
            CheckFactoryResetPolicyComplianceResponse object, Parcel dest, int flags) {
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, object.version);
        // writeBoolean takes no null flag, so this writer emits a compliance value on every call.
        SafeParcelWriter.writeBoolean(dest, 2, object.isCompliant);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public CheckFactoryResetPolicyComplianceResponse createFromParcel(Parcel dest) {
        int size = SafeParcelReader.validateObjectHeader(dest);
        int skipActivityCheck_end = 0;
        int version = 0;
        // Starts false, so a parcel without field 2 is read as not compliant.
        boolean isCompliant = false;
        while (dest.dataPosition() < size) {
            skipActivityCheck_end = SafeParcelReader.readHeader(dest);
            // Fields may arrive in any order, since each case matches on the id and not on
            // position.
            switch (SafeParcelReader.getFieldId(skipActivityCheck_end)) {
                case 1:
                    version = SafeParcelReader.readInt(dest, skipActivityCheck_end);
                    break;
                case 2:
                    isCompliant = SafeParcelReader.readBoolean(dest, skipActivityCheck_end);
                    break;
                default:
                    // Ids other than 1 and 2 are skipped past, so the loop can go on to the next
                    // header.
                    SafeParcelReader.skipUnknownField(dest, skipActivityCheck_end);
                    break;
            }
        }
        if (dest.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, dest);
        }
        return new CheckFactoryResetPolicyComplianceResponse(version, isCompliant);
    }

    @Override
    public CheckFactoryResetPolicyComplianceResponse[] newArray(int size) {
        return new CheckFactoryResetPolicyComplianceResponse[size];
    }
}
