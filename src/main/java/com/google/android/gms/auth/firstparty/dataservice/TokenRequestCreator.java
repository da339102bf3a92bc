/*
 * Serializes TokenRequest as sixteen numbered entries from 1 to 17, with 12 unused, and parses
 * them back into local defaults before calling the constructor. The loop dispatches on zza.zzdc of
 * each header until the position reaches the bound from zza.zzba, and any number without a case
 * goes to zza.zzb. The static zza writes object fields to the same numbers, in an order that
 * differs slightly from the reader's cases. Because the reader matches by number, that ordering
 * has no effect, but the numbers themselves must agree on both sides.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AppDescription;
import com.google.android.gms.auth.firstparty.shared.CaptchaSolution;
import com.google.android.gms.auth.firstparty.shared.FACLConfig;
import com.google.android.gms.auth.firstparty.shared.PACLConfig;
import com.google.android.gms.common.internal.safeparcel.zza;

/**
 * Creator for {@link TokenRequest}
 */
public class TokenRequestCreator implements Parcelable.Creator<TokenRequest> {
    @Override
    public TokenRequest createFromParcel(android.os.Parcel in) {
        int end = zza.zzba(in);
        int version = 0;
        // Locals named fieldN are read from entry N and carry no other meaning in this code.
        String field2 = null;
        String accountName = null;
        // With entry 4 absent, the constructor gets an empty Bundle rather than null.
        Bundle options = new Bundle();
        FACLConfig faclConfig = null;
        PACLConfig paclConfig = null;
        boolean field7 = false;
        boolean field8 = false;
        // If entry 9 is absent, consent is the string form of TokenRequest.Consent.UNKNOWN.
        String consent = TokenRequest.Consent.UNKNOWN.toString();
        AppDescription callingAppDescription = null;
        CaptchaSolution captchaSolution = null;
        boolean field13 = false;
        // Unlike the other booleans here, field14 defaults to true, so a parcel without entry 14
        // yields true.
        boolean field14 = true;
        // This literal is kept as the account type whenever entry 15 is absent.
        String accountType = "com.google";
        int field16 = 0;
        String field17 = null;
        while (in.dataPosition() < end) {
            int header = zza.zzaZ(in);
            // There is no case 12, so an entry with that number reaches default and assigns
            // nothing.
            switch (zza.zzdc(header)) {
                case 1:
                    version = zza.zzg(in, header);
                    continue;
                case 2:
                    field2 = zza.zzq(in, header);
                    continue;
                case 3:
                    accountName = zza.zzq(in, header);
                    continue;
                case 4:
                    options = zza.zzs(in, header);
                    continue;
                case 5:
                    faclConfig = zza.zza(in, header, FACLConfig.CREATOR);
                    continue;
                case 6:
                    paclConfig = zza.zza(in, header, PACLConfig.CREATOR);
                    continue;
                case 7:
                    field7 = zza.zzc(in, header);
                    continue;
                case 8:
                    field8 = zza.zzc(in, header);
                    continue;
                case 9:
                    consent = zza.zzq(in, header);
                    continue;
                case 10:
                    callingAppDescription = zza.zza(in, header, AppDescription.CREATOR);
                    continue;
                case 11:
                    captchaSolution = zza.zza(in, header, CaptchaSolution.CREATOR);
                    continue;
                case 13:
                    field13 = zza.zzc(in, header);
                    continue;
                case 14:
                    field14 = zza.zzc(in, header);
                    continue;
                case 15:
                    accountType = zza.zzq(in, header);
                    continue;
                case 16:
                    field16 = zza.zzg(in, header);
                    continue;
                case 17:
                    field17 = zza.zzq(in, header);
                    continue;
                default:
                    zza.zzb(in, header);
                    continue;
            }
        }
        // Reached only when a read overran the bound. For example, end 120 with the position at
        // 128 throws, while a position of exactly 120 returns normally.
        if (in.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, in);
        }
        // The arguments are positional and many share a type (several Strings and booleans), so
        // swapping two of them would still compile but would misassign values.
        return new TokenRequest(version, field2, accountName, options, faclConfig, paclConfig, field7, field8,
                consent, callingAppDescription, captchaSolution, field13, field14, accountType, field16, field17);
    }

    @Override
    public TokenRequest[] newArray(int size) {
        return new TokenRequest[size];
    }

    static void zza(
            com.google.android.gms.auth.firstparty.dataservice.TokenRequest object,
            android.os.Parcel dest, int flags) {
        // objectStart brackets all sixteen writes and is closed by zzJ at the end.
        int objectStart = com.google.android.gms.common.internal.safeparcel.zzb.zzbb(dest);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 1, object.version);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 2, object.zzVC, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 3, object.accountName, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 4, object.options, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 5,object.zzVD, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 6, object.zzVE, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 7, object.zzVs);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 8, object.zzUK);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 9, object.zzVF, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 10, object.callingAppDescription, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 11, object.zzUq, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 13, object.zzVG);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 14, object.zzVH);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 15, object.accountType, false);
        // Entry 17 is written before 16. Since the reader dispatches each entry by its number,
        // this order produces the same object as writing 16 first.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 17, object.zzVJ, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 16, object.zzVI);
        com.google.android.gms.common.internal.safeparcel.zzb.zzJ(dest, objectStart);
    }
}
