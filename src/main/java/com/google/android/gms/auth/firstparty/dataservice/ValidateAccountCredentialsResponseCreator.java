/*
 * Reads and writes ValidateAccountCredentialsResponse as a version int (1), a status int (2) and
 * an account id string (3). The reader loops over numbered entries until it reaches the bound from
 * zza.zzba. The static zza emits the same three numbers between zzbb and zzJ, so a renumbering
 * must be applied to both.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;

/**
 * Creator for ValidateAccountCredentialsResponse.
 */
public class ValidateAccountCredentialsResponseCreator implements
        Parcelable.Creator<ValidateAccountCredentialsResponse> {

    @Override
    public ValidateAccountCredentialsResponse createFromParcel(android.os.Parcel in) {
        int end = zza.zzba(in);
        int version = 0;
        // With entry 2 absent, status is 0, the same value as an explicitly sent 0, and accountId
        // is null without entry 3.
        int status = 0;
        String accountId = null;
        // A later entry with the same number overwrites the earlier value. Unknown numbers reach
        // default, pass to zza.zzb and set nothing.
        while (in.dataPosition() < end) {
            int header = zza.zzaZ(in);
            switch (zza.zzdc(header)) {
                case 1:
                    version = zza.zzg(in, header);
                    continue;
                case 2:
                    status = zza.zzg(in, header);
                    continue;
                case 3:
                    accountId = zza.zzq(in, header);
                    continue;
                default:
                    zza.zzb(in, header);
                    continue;
            }
        }
        // Only a read that overran end lands here. For example, end 24 with the position at 28
        // throws.
        if (in.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, in);
        }
        return new ValidateAccountCredentialsResponse(version, status, accountId);
    }

    @Override
    public ValidateAccountCredentialsResponse[] newArray(int size) {
        // Produces an array of null slots. A negative size throws NegativeArraySizeException.
        return new ValidateAccountCredentialsResponse[size];
    }

    static void zza(
            com.google.android.gms.auth.firstparty.dataservice.ValidateAccountCredentialsResponse
                    object, android.os.Parcel dest, int flags) {
        // The three writes below must stay between this start value and the zzJ call that receives
        // it.
        int objectStart =
                com.google.android.gms.common.internal.safeparcel.zzb.zzbb(dest);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 1, object.version);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 2, object.status);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 3, object.accountId, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzJ(dest, objectStart);
    }
}
