/*
 * Parcels UpdateCredentialsRequest as three numbered entries: the version int, AccountCredentials
 * and CaptchaSolution, each object built through its own CREATOR. createFromParcel reads up to the
 * bound from zza.zzba, and the static zza writes entries 1 to 3 between zzbb and zzJ, so the
 * numbering on both sides must match.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AccountCredentials;
import com.google.android.gms.auth.firstparty.shared.CaptchaSolution;
import com.google.android.gms.common.internal.safeparcel.zza;

/**
 * Creator for UpdateCredentialsRequest
 */
public class UpdateCredentialsRequestCreator implements Parcelable.Creator<UpdateCredentialsRequest> {

    @Override
    public UpdateCredentialsRequest createFromParcel(android.os.Parcel in) {
        int end = zza.zzba(in);
        int version = 0;
        // Both objects stay null when their entries are missing, and the constructor receives that
        // null.
        AccountCredentials credentials = null;
        CaptchaSolution captchaSolution = null;
        // Order in the parcel is irrelevant because each header is dispatched by number, and a
        // repeated number keeps only the last value read.
        while (in.dataPosition() < end) {
            int header = zza.zzaZ(in);
            switch (zza.zzdc(header)) {
                case 1:
                    version = zza.zzg(in, header);
                    continue;
                case 2:
                    credentials = zza.zza(in, header, AccountCredentials.CREATOR);
                    continue;
                case 3:
                    captchaSolution = zza.zza(in, header, CaptchaSolution.CREATOR);
                    continue;
                default:
                    // A number other than 1, 2 or 3 goes to zza.zzb and sets nothing.
                    zza.zzb(in, header);
                    continue;
            }
        }
        // Thrown only when reading ran past end. Stopping exactly at end returns the request.
        if (in.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, in);
        }
        return new UpdateCredentialsRequest(version, credentials, captchaSolution);
    }

    @Override
    public UpdateCredentialsRequest[] newArray(int size) {
        return new UpdateCredentialsRequest[size];
    }

    static void zza(
            com.google.android.gms.auth.firstparty.dataservice.UpdateCredentialsRequest object,
            android.os.Parcel dest, int flags) {
        // objectStart is taken before the three writes and closed by zzJ afterwards, and that
        // order is required.
        int objectStart = com.google.android.gms.common.internal.safeparcel.zzb.zzbb(dest);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 1, object.version);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 2,object.zzUM, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 3,object.zzUq, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzJ(dest, objectStart);
    }
}
