/*
 * Rebuilds a PostSignInData from a Parcel and writes one back as three numbered entries: 1 is the
 * version int, 2 an Intent and 3 a PendingIntent. createFromParcel reads entries up to the bound
 * returned by zza.zzba, and the static zza writes the same numbers, so a field added on one side
 * must be added on the other with the same number.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;

/**
 * Creator for PostSignInData.
 */
public class PostSignInDataCreator implements Parcelable.Creator<PostSignInData> {

    @Override
    public PostSignInData createFromParcel(final android.os.Parcel in) {
        // Every read below is bounded by this value, and the loop stops once the parcel position
        // reaches it.
        int end = zza.zzba(in);
        int version = 0;
        Intent postSignInForeignIntent = null;
        PendingIntent accountInstallationCompletionAction = null;
        // Entries are matched by number, not by position, so their order in the parcel does not
        // matter. A repeated number keeps its last value, and an absent number leaves 0 or null.
        while (in.dataPosition() < end) {
            int header = zza.zzaZ(in);
            switch (zza.zzdc(header)) {
                case 1:
                    version = zza.zzg(in, header);
                    continue;
                case 2:
                    postSignInForeignIntent = zza.zza(in, header, Intent.CREATOR);
                    continue;
                case 3:
                    accountInstallationCompletionAction = zza.zza(in, header, PendingIntent.CREATOR);
                    continue;
                default:
                    zza.zzb(in, header);
                    continue;
            }
        }
        // The loop only exits once the position is at or past end, so this fires only when the
        // last entry read went beyond it. For example, with end 40 and the position at 44 it
        // throws, while a position of exactly 40 returns normally.
        if (in.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, in);
        }
        return new PostSignInData(version, postSignInForeignIntent, accountInstallationCompletionAction);
    }

    @Override
    public PostSignInData[] newArray(final int size) {
        return new PostSignInData[size];
    }

    static void zza(
            com.google.android.gms.auth.firstparty.dataservice.PostSignInData object,
            android.os.Parcel dest, int flags) {
        // objectStart is taken before the first field and handed to zzJ after the last, so every
        // field write has to sit between these two calls.
        int objectStart = com.google.android.gms.common.internal.safeparcel.zzb.zzbb(dest);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 1,object.version);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 2, object.postSignInForeignIntent, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 3, object.accountInstallationCompletionAction, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzJ(dest, objectStart);
    }
}
