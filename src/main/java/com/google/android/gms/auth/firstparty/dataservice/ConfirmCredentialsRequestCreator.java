/*
 * Serializes a ConfirmCredentialsRequest as three SafeParcel fields: version, account credentials
 * and captcha solution, the last two nested as parcelables. The writer frames them in one object
 * header and forwards its flags to the nested writes. createFromParcel reads headers up to the end
 * offset, hands fields 2 and 3 to AccountCredentials.CREATOR and CaptchaSolution.CREATOR, and
 * builds the request from whatever was found.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AccountCredentials;
import com.google.android.gms.auth.firstparty.shared.CaptchaSolution;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ConfirmCredentialsRequestCreator implements Parcelable.Creator<ConfirmCredentialsRequest> {

    static void writeConfirmCredentialsRequest(ConfirmCredentialsRequest object, Parcel dest,
            int flags) {
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, object.version);
        SafeParcelWriter.writeParcelable(dest, 2, object.credentials, flags, false);
        // The captcha solution shares this object with the credentials, and its id 3 must match
        // case 3 below.
        SafeParcelWriter.writeParcelable(dest, 3, object.captchaSolution, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public ConfirmCredentialsRequest createFromParcel(Parcel dest) {
        int size = SafeParcelReader.validateObjectHeader(dest);
        int version;
        AccountCredentials credentials;
        CaptchaSolution captchaSolution;
        int addCredentials_end = 0;
        version = 0;
        credentials = null;
        // A request parsed without field 3 carries a null captcha solution, and one without field
        // 2 carries null credentials.
        captchaSolution = null;
        while (dest.dataPosition() < size) {
            addCredentials_end = SafeParcelReader.readHeader(dest);
            switch (SafeParcelReader.getFieldId(addCredentials_end)) {
                case 1:
                    version = SafeParcelReader.readInt(dest, addCredentials_end);
                    break;
                case 2:
                    // Parsing of the nested object is handed to its CREATOR, so a layout change in
                    // AccountCredentials affects this request too.
                    credentials = SafeParcelReader.createParcelable(dest, addCredentials_end, AccountCredentials.CREATOR);
                    break;
                case 3:
                    captchaSolution = SafeParcelReader.createParcelable(dest, addCredentials_end, CaptchaSolution.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(dest, addCredentials_end);
                    break;
            }
        }
        // Catches a nested or primitive read that consumed more than this object's size.
        if (dest.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, dest);
        }
        return new ConfirmCredentialsRequest(version, credentials, captchaSolution);
    }

    @Override
    public ConfirmCredentialsRequest[] newArray(int size) {
        return new ConfirmCredentialsRequest[size];
    }
}
