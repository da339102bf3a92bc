/*
 * Handles SafeParcel conversion for TokenWorkflowRequest, whose ten fields are version, two
 * strings, an options Bundle, FACLConfig and PACLConfig objects, a boolean, the calling
 * AppDescription, an Account and an AccountAuthenticatorResponse. zza takes them from the object's
 * fields, some named zzVC, zzVD, zzVE and zzVZ, and writes them at ids 1 to 10. createFromParcel
 * collects the same ids into locals and passes them to the constructor by position. Only
 * SafeParcelWriter is imported, so the reading side names SafeParcelReader by its full package
 * path.
 */
package com.google.android.gms.auth.firstparty.delegate;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AppDescription;
import com.google.android.gms.auth.firstparty.shared.FACLConfig;
import com.google.android.gms.auth.firstparty.shared.PACLConfig;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class TokenWorkflowRequestCreator implements Parcelable.Creator<TokenWorkflowRequest> {
    static void zza(TokenWorkflowRequest obj, Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, obj.version);
        // Id 2 carries obj.zzVC and is read back into the local service. Ids 5, 6 and 7 likewise
        // map zzVD, zzVE and zzVZ to faclConfig, paclConfig and sendFlag.
        SafeParcelWriter.writeString(dest, 2, obj.zzVC, false);
        SafeParcelWriter.writeString(dest, 3, obj.accountName, false);
        SafeParcelWriter.writeBundle(dest, 4, obj.options, false);
        SafeParcelWriter.writeParcelable(dest, 5, obj.zzVD, flags, false);
        SafeParcelWriter.writeParcelable(dest, 6, obj.zzVE, flags, false);
        SafeParcelWriter.writeBoolean(dest, 7, obj.zzVZ);
        SafeParcelWriter.writeParcelable(dest, 8, obj.callingAppDescription, flags, false);
        SafeParcelWriter.writeParcelable(dest, 9, obj.account, flags, false);
        SafeParcelWriter.writeParcelable(dest, 10, obj.amResponse, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }

    @Override
    public TokenWorkflowRequest createFromParcel(Parcel source) {
        // s marks where this object ends. Nested entries such as the AppDescription at id 8 carry
        // their own headers, so reading them advances the position past their bytes.
        int s = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(source);
        int version = 0;
        String service = null;
        String accountName = null;
        // options defaults to an empty Bundle, so a parcel lacking id 4 still gives a non-null
        // Bundle. sendFlag defaults to false and the object fields default to null.
        Bundle options = new Bundle();
        FACLConfig faclConfig = null;
        PACLConfig paclConfig = null;
        boolean sendFlag = false;
        AppDescription callingAppDescription = null;
        Account account = null;
        AccountAuthenticatorResponse amResponse = null;

        while (source.dataPosition() < s) {
            int f = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(source);
            switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(f)) {
                case 1:
                    version = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(source, f);
                    break;
                case 2:
                    service = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(source, f);
                    break;
                case 3:
                    accountName = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(source, f);
                    break;
                case 4:
                    options = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createBundle(source, f);
                    break;
                case 5:
                    // createParcelable hands the entry's bytes to the given CREATOR, so the nested
                    // type must read exactly what its own writeToParcel produced through zza's
                    // writeParcelable call.
                    faclConfig = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(source, f, FACLConfig.CREATOR);
                    break;
                case 6:
                    paclConfig = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(source, f, PACLConfig.CREATOR);
                    break;
                case 7:
                    sendFlag = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(source, f);
                    break;
                case 8:
                    callingAppDescription = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(source, f, AppDescription.CREATOR);
                    break;
                case 9:
                    account = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(source, f, Account.CREATOR);
                    break;
                case 10:
                    amResponse = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(source, f, AccountAuthenticatorResponse.CREATOR);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(source, f);
                    break;
            }
        }

        // Success is the exact-end case. For example, a header declaring 40 bytes with content
        // starting at position 100 gives s = 140, and a final field whose size carries reading to
        // 148 falls through to the ParseException below.
        if (source.dataPosition() == s) {
            return new TokenWorkflowRequest(version, service, accountName, options, faclConfig, paclConfig, sendFlag, callingAppDescription, account, amResponse);
        }
        throw new com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException(new StringBuilder().append("Overread allowed size end=").append(s).toString(), source);
    }

    @Override
    public TokenWorkflowRequest[] newArray(int size) {
        return new TokenWorkflowRequest[size];
    }
}
