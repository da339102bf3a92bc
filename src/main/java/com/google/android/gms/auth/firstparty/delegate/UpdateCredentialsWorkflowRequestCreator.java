/*
 * Serializes UpdateCredentialsWorkflowRequest with the same six-field layout as the
 * confirm-credentials request: version, account name, calling AppDescription, options Bundle,
 * Account and AccountAuthenticatorResponse at ids 1 to 6. zza writes them inside one object
 * header. createFromParcel reads them back by id, tolerating any order and skipping ids it does
 * not know.
 */
package com.google.android.gms.auth.firstparty.delegate;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AppDescription;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class UpdateCredentialsWorkflowRequestCreator implements Parcelable.Creator<UpdateCredentialsWorkflowRequest> {
    static void zza(UpdateCredentialsWorkflowRequest obj, Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, obj.version);
        SafeParcelWriter.writeString(dest, 2, obj.accountName, false);
        SafeParcelWriter.writeParcelable(dest, 3, obj.callingAppDescription, flags, false);
        SafeParcelWriter.writeBundle(dest, 4, obj.options, false);
        SafeParcelWriter.writeParcelable(dest, 5, obj.account, flags, false);
        SafeParcelWriter.writeParcelable(dest, 6, obj.amResponse, flags, false);
        // finishObjectHeader goes last because it measures the bytes written since begin and
        // stores that size, which the reader turns into its end position.
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }

    @Override
    public UpdateCredentialsWorkflowRequest createFromParcel(Parcel source) {
        int s = SafeParcelReader.validateObjectHeader(source);
        int version = 0;
        String accountName = null;
        AppDescription callingAppDescription = null;
        // The empty Bundle default means a missing id 4 yields an empty options Bundle.
        // accountName, callingAppDescription, account and amResponse stay null when absent.
        Bundle options = new Bundle();
        Account account = null;
        AccountAuthenticatorResponse amResponse = null;
        while (source.dataPosition() < s) {
            int f = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(f)) {
                case 1:
                    version = SafeParcelReader.readInt(source, f);
                    break;
                case 2:
                    accountName = SafeParcelReader.createString(source, f);
                    break;
                case 3:
                    callingAppDescription = SafeParcelReader.createParcelable(source, f, AppDescription.CREATOR);
                    break;
                case 4:
                    options = SafeParcelReader.createBundle(source, f);
                    break;
                case 5:
                    account = SafeParcelReader.createParcelable(source, f, Account.CREATOR);
                    break;
                case 6:
                    amResponse = SafeParcelReader.createParcelable(source, f, AccountAuthenticatorResponse.CREATOR);
                    break;
                default:
                    // Skipping keeps parsing aligned when a writer adds fields beyond id 6,
                    // because the header's size tells the reader how far to jump.
                    SafeParcelReader.skipUnknownField(source, f);
                    break;
            }
        }
        // Only an exact landing on s builds the request. Any overread throws ParseException with
        // the end offset in its message.
        if (source.dataPosition() == s) {
            return new UpdateCredentialsWorkflowRequest(version, accountName, callingAppDescription, options, account, amResponse);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder().append("Overread allowed size end=").append(s).toString(), source);
    }

    @Override
    public UpdateCredentialsWorkflowRequest[] newArray(int size) {
        return new UpdateCredentialsWorkflowRequest[size];
    }
}
