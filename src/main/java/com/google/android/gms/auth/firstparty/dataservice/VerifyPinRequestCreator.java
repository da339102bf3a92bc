/*
 * Converts VerifyPinRequest to and from a Parcel using five numbered entries: 1 is the version, 2
 * the account name, 3 the pin as a String, 4 an Account and 5 the calling package name.
 * createFromParcel fills defaults, overwrites them per matching entry until the position reaches
 * the bound from zza.zzba, and then builds the request. The static zza writes the same numbers in
 * ascending order, so changing a number on one side without the other breaks round trips.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.accounts.Account;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;

/**
 * The case numbers in createFromParcel and the numbers passed in zza form the wire layout, so both
 * methods must be edited together.
 */
public class VerifyPinRequestCreator implements Parcelable.Creator<VerifyPinRequest> {

    @Override
    public VerifyPinRequest createFromParcel(final android.os.Parcel in) {
        int end = zza.zzba(in);
        int version = 0;
        // Every String and the Account default to null, and they reach the constructor as null
        // when their entries are missing.
        String accountName = null;
        String pin = null;
        Account account = null;
        String callingPackageName = null;
        // Entries may arrive in any order because each is dispatched by its number, and a
        // duplicate number keeps the last value read.
        while (in.dataPosition() < end) {
            int header = zza.zzaZ(in);
            switch (zza.zzdc(header)) {
                case 1:
                    version = zza.zzg(in, header);
                    continue;
                case 2:
                    accountName = zza.zzq(in, header);
                    continue;
                case 3:
                    pin = zza.zzq(in, header);
                    continue;
                case 4:
                    account = zza.zza(in, header, Account.CREATOR);
                    continue;
                case 5:
                    callingPackageName = zza.zzq(in, header);
                    continue;
                // Any number beyond 1 to 5 is handed to zza.zzb and leaves every local unchanged.
                default:
                    zza.zzb(in, header);
                    continue;
            }
        }
        // The loop leaves only once the position is at or past end, so this rejects just the
        // overrun case, for example end 80 with the position at 84.
        if (in.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, in);
        }
        return new VerifyPinRequest(version, accountName, pin, account, callingPackageName);
    }

    @Override
    public VerifyPinRequest[] newArray(final int size) {
        // Returns an array of nulls. A negative size throws NegativeArraySizeException.
        return new VerifyPinRequest[size];
    }

    static void zza(
            com.google.android.gms.auth.firstparty.dataservice.VerifyPinRequest object,
            android.os.Parcel dest, int flags) {
        // Taken before entry 1 is written and passed to zzJ after entry 5, which brackets every
        // field write.
        int objectStart = com.google.android.gms.common.internal.safeparcel.zzb.zzbb(dest);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 1, object.version);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 2, object.accountName, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 3, object.pin, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 4, object.account, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 5, object.callingPackageName, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzJ(dest, objectStart);
    }
}
