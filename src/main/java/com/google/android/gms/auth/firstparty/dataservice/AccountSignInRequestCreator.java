/*
 * Serializes an AccountSignInRequest as six numbered SafeParcel fields and rebuilds it from them.
 * writeAccountSignInRequest writes the calling app description, captcha solution and credentials
 * as nested parcelables and passes its flags down to them. createFromParcel reads them back
 * through each type's CREATOR, in whatever order the ids appear, and hands all six values to the
 * six-argument constructor.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AccountCredentials;
import com.google.android.gms.auth.firstparty.shared.AppDescription;
import com.google.android.gms.auth.firstparty.shared.CaptchaSolution;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class AccountSignInRequestCreator implements Parcelable.Creator<AccountSignInRequest> {

    static void writeAccountSignInRequest(AccountSignInRequest object, Parcel dest,
            int flags) {
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, object.version);
        // Field ids here must match the cases in createFromParcel: 2 is the app description, 5 the
        // captcha solution and 6 the credentials.
        SafeParcelWriter.writeParcelable(dest, 2, object.callingAppDescription, flags, false);
        SafeParcelWriter.writeBoolean(dest, 3, object.allowSignIn);
        SafeParcelWriter.writeBoolean(dest, 4, object.forcePrompt);
        SafeParcelWriter.writeParcelable(dest, 5, object.captchaSolution, flags, false);
        SafeParcelWriter.writeParcelable(dest, 6, object.credentials, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public AccountSignInRequest createFromParcel(Parcel dest) {
        // Returns the offset where this object ends, and the loop runs until the parcel position
        // reaches it.
        int size = SafeParcelReader.validateObjectHeader(dest);
        int version;
        AppDescription callingAppDescription;
        boolean allowSignIn;
        boolean forcePrompt;
        CaptchaSolution captchaSolution;
        AccountCredentials credentials;
        int credentials_end = 0;
        // Any field the parcel lacks keeps these defaults. For example, a parcel with only fields
        // 1 and 3 gives a null description, captcha and credentials, with forcePrompt false.
        version = 0;
        callingAppDescription = null;
        allowSignIn = false;
        forcePrompt = false;
        captchaSolution = null;
        credentials = null;
        while (dest.dataPosition() < size) {
            credentials_end = SafeParcelReader.readHeader(dest);
            // The header value carries the field id, and it is passed on to every read call below.
            switch (SafeParcelReader.getFieldId(credentials_end)) {
                case 1:
                    version = SafeParcelReader.readInt(dest, credentials_end);
                    break;
                case 2:
                    callingAppDescription = SafeParcelReader.createParcelable(dest, credentials_end,
                            AppDescription.CREATOR);
                    break;
                case 3:
                    allowSignIn = SafeParcelReader.readBoolean(dest, credentials_end);
                    break;
                case 4:
                    forcePrompt = SafeParcelReader.readBoolean(dest, credentials_end);
                    break;
                case 5:
                    captchaSolution = SafeParcelReader.createParcelable(dest, credentials_end, CaptchaSolution.CREATOR);
                    break;
                case 6:
                    credentials = SafeParcelReader.createParcelable(dest, credentials_end, AccountCredentials.CREATOR);
                    break;
                default:
                    // Ids other than 1 to 6 are stepped over, so extra fields from a newer writer
                    // do not stop parsing.
                    SafeParcelReader.skipUnknownField(dest, credentials_end);
                    break;
            }
        }
        // The loop exits once the position is at or past the end. Landing past it means the last
        // field ran beyond the object, and that case is rejected here.
        if (dest.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, dest);
        }
        return new AccountSignInRequest(version, callingAppDescription, allowSignIn, forcePrompt,
                captchaSolution, credentials);
    }

    @Override
    public AccountSignInRequest[] newArray(int size) {
        return new AccountSignInRequest[size];
    }
}
