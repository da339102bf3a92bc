/*
 * Parcels ConfirmCredentialsWorkflowRequest as SafeParcel fields at ids 1 through 6: version,
 * account name, calling AppDescription, an options Bundle, an android Account and an
 * AccountAuthenticatorResponse. zza appends them within an object header. createFromParcel reads
 * whatever ids appear, in any order, and hands all six values to the request's constructor.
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

public class ConfirmCredentialsWorkflowRequestCreator implements Parcelable.Creator<ConfirmCredentialsWorkflowRequest> {
    static void zza(ConfirmCredentialsWorkflowRequest obj, Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, obj.version);
        SafeParcelWriter.writeString(dest, 2, obj.accountName, false);
        SafeParcelWriter.writeParcelable(dest, 3, obj.callingAppDescription, flags, false);
        // Bundle and Parcelable values are written with false, so a null one adds no entry and the
        // reader's default applies on the other side.
        SafeParcelWriter.writeBundle(dest, 4, obj.options, false);
        SafeParcelWriter.writeParcelable(dest, 5, obj.account, flags, false);
        SafeParcelWriter.writeParcelable(dest, 6, obj.amResponse, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }
    
    @Override
    public ConfirmCredentialsWorkflowRequest createFromParcel(Parcel source) {
        int s = SafeParcelReader.validateObjectHeader(source);
        int version = 0;
        String accountName = null;
        AppDescription callingAppDescription = null;
        // options starts as an empty Bundle rather than null, so a parcel without field 4 still
        // gives the request a usable Bundle. The other object fields default to null.
        Bundle options = new Bundle();
        Account account = null;
        AccountAuthenticatorResponse amResponse = null;
        while (source.dataPosition() < s) {
            int f = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(f)) {
                case 1: version = SafeParcelReader.readInt(source, f); break;
                case 2: accountName = SafeParcelReader.createString(source, f); break;
                case 3: callingAppDescription = SafeParcelReader.createParcelable(source, f, AppDescription.CREATOR); break;
                case 4: options = SafeParcelReader.createBundle(source, f); break;
                case 5: account = SafeParcelReader.createParcelable(source, f, Account.CREATOR); break;
                case 6: amResponse = SafeParcelReader.createParcelable(source, f, AccountAuthenticatorResponse.CREATOR); break;
                default: SafeParcelReader.skipUnknownField(source, f);
            }
        }
        // Throwing here keeps a truncated or inconsistent size header from yielding a request
        // built from misaligned data.
        if (source.dataPosition() != s) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + s, source);
        }
        return new ConfirmCredentialsWorkflowRequest(version, accountName, callingAppDescription, options, account, amResponse);
    }
    
    @Override
    public ConfirmCredentialsWorkflowRequest[] newArray(int size) {
        return new ConfirmCredentialsWorkflowRequest[size];
    }
}
