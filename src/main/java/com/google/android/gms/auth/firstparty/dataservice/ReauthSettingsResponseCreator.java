/*
 * Reads and writes ReauthSettingsResponse as four numbered entries: the version int and a status
 * int, then PasswordSettings and PinSettings objects built through their own CREATOR fields. The
 * reader loops to the bound from zza.zzba, and the static writer emits the same numbers 1 to 4, so
 * both must change together.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;

/**
 * Creator for ReauthSettingsResponse
 */
public class ReauthSettingsResponseCreator implements Parcelable.Creator<ReauthSettingsResponse> {
    @Override
    public ReauthSettingsResponse createFromParcel(android.os.Parcel in) {
        int end = zza.zzba(in);
        int version = 0;
        // If entry 2 is absent, status stays 0, which the response cannot tell apart from a status
        // of 0 that was actually sent.
        int status = 0;
        PasswordSettings password = null;
        PinSettings pin = null;
        // A later entry with the same number overwrites the earlier one, so only the final
        // password or pin read is kept.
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
                    password = zza.zza(in, header, PasswordSettings.CREATOR);
                    continue;
                case 4:
                    pin = zza.zza(in, header, PinSettings.CREATOR);
                    continue;
                default:
                    zza.zzb(in, header);
                    continue;
            }
        }
        // This fires only if reading carried the position past end, since the loop stops as soon
        // as the position is no longer below it.
        if (in.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, in);
        }
        return new ReauthSettingsResponse(version, status, password, pin);
    }

    @Override
    public ReauthSettingsResponse[] newArray(int size) {
        return new ReauthSettingsResponse[size];
    }

    static void zza(
            com.google.android.gms.auth.firstparty.dataservice.ReauthSettingsResponse object,
            android.os.Parcel dest, int flags) {
        // The writes from 1 to 4 must stay between this call and the zzJ call that receives
        // objectStart.
        int objectStart =
                com.google.android.gms.common.internal.safeparcel.zzb.zzbb(dest);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 1, object.version);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 2, object.status);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 3, object.password, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 4, object.pin, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzJ(dest, objectStart);
    }
}
