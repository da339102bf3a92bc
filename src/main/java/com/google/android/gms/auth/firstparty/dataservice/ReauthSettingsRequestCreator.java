/*
 * Converts ReauthSettingsRequest to and from a Parcel as five numbered entries: 1 is the version,
 * 2 and 5 are strings, 3 is the force boolean and 4 is an Account. createFromParcel switches on
 * zza.zzdc of each header until the position reaches the bound from zza.zzba. The static zza
 * writes the same numbers in ascending order between zzbb and zzJ, so the two sides must keep
 * identical numbering.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.accounts.Account;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;

/**
 * Creator for ReauthSettingsRequest
 */
public class ReauthSettingsRequestCreator implements Parcelable.Creator<ReauthSettingsRequest> {
    @Override
    public ReauthSettingsRequest createFromParcel(android.os.Parcel in) {
        int end = zza.zzba(in);
        int version = 0;
        String accountName = null;
        // When an entry's number is absent, force stays false and the strings and the account stay
        // null, and the constructor receives those defaults.
        boolean force = false;
        Account account = null;
        String callingPackageName = null;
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
                    force = zza.zzc(in, header);
                    continue;
                case 4:
                    account = zza.zza(in, header, Account.CREATOR);
                    continue;
                case 5:
                    callingPackageName = zza.zzq(in, header);
                    continue;
                // A number outside 1 to 5 is passed to zza.zzb and assigns no local value, so the
                // request is built from the known fields only.
                default:
                    zza.zzb(in, header);
                    continue;
            }
        }
        // The position can only pass end if the last read overran the bound, for example end 60
        // with the position at 64, and that case is rejected rather than returned.
        if (in.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, in);
        }
        return new ReauthSettingsRequest(version, accountName, force, account, callingPackageName);
    }

    @Override
    public ReauthSettingsRequest[] newArray(int size) {
        // Returns an array of nulls of the given length. A negative size throws
        // NegativeArraySizeException.
        return new ReauthSettingsRequest[size];
    }

    static void zza(
            com.google.android.gms.auth.firstparty.dataservice.ReauthSettingsRequest object,
            android.os.Parcel dest, int flags) {
        // Captured before field 1 and passed to zzJ only after field 5, which brackets all the
        // writes in between.
        int objectStart =
                com.google.android.gms.common.internal.safeparcel.zzb.zzbb(dest);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 1, object.version);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 2, object.accountName, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 3, object.force);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 4, object.account, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 5, object.callingPackageName, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzJ(dest, objectStart);
    }
}
