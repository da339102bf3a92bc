/*
 * Turns TokenResponse into a Parcel and back as twenty-four numbered entries between 1 and 28,
 * with 18 and 23 to 25 unused. createFromParcel starts each local at a default (null, false, 0, an
 * empty ArrayList or an empty Bundle), overwrites it for each matching entry until the position
 * reaches the bound from zza.zzba, and then passes all of them positionally to the constructor.
 * The static zza writes object fields under the same numbers, though not always in ascending
 * order, which the number-keyed reader tolerates. Any number changed on one side must be changed
 * on the other.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.auth.TokenData;
import com.google.android.gms.auth.firstparty.shared.CaptchaChallenge;
import com.google.android.gms.auth.firstparty.shared.ScopeDetail;
import com.google.android.gms.common.internal.safeparcel.zza;

import java.util.ArrayList;
import java.util.List;

/**
 * Creator for {@link TokenResponse}
 */
public class TokenResponseCreator implements Parcelable.Creator<TokenResponse> {
    @Override
    public TokenResponse createFromParcel(android.os.Parcel in) {
        int end = zza.zzba(in);
        int version = 0;
        String accountName = null;
        // fieldN locals hold entry N, and their names say nothing further about the value.
        String field3 = null;
        String field4 = null;
        String field5 = null;
        String field6 = null;
        String field7 = null;
        String firstName = null;
        String lastName = null;
        boolean field10 = false;
        boolean field11 = false;
        boolean field12 = false;
        boolean field13 = false;
        CaptchaChallenge captchaChallenge = null;
        // scopeDetails starts as an empty list, so without entry 15 the constructor receives an
        // empty list rather than null.
        List<ScopeDetail> scopeDetails = new ArrayList<>();
        String field16 = null;
        String field17 = null;
        boolean field19 = false;
        // title is an int entry (20) that defaults to 0 when absent.
        int title = 0;
        PostSignInData postSignInData = null;
        Account account = null;
        String field26 = null;
        TokenData tokenData = null;
        // field28 likewise starts as an empty Bundle, so entry 28 being absent never yields null
        // here.
        Bundle field28 = new Bundle();
        while (in.dataPosition() < end) {
            int header = zza.zzaZ(in);
            // Numbers 18, 23, 24 and 25 have no case and fall to default, which leaves every local
            // as it was.
            switch (zza.zzdc(header)) {
                case 1:
                    version = zza.zzg(in, header);
                    continue;
                case 2:
                    accountName = zza.zzq(in, header);
                    continue;
                case 3:
                    field3 = zza.zzq(in, header);
                    continue;
                case 4:
                    field4 = zza.zzq(in, header);
                    continue;
                case 5:
                    field5 = zza.zzq(in, header);
                    continue;
                case 6:
                    field6 = zza.zzq(in, header);
                    continue;
                case 7:
                    field7 = zza.zzq(in, header);
                    continue;
                case 8:
                    firstName = zza.zzq(in, header);
                    continue;
                case 9:
                    lastName = zza.zzq(in, header);
                    continue;
                case 10:
                    field10 = zza.zzc(in, header);
                    continue;
                case 11:
                    field11 = zza.zzc(in, header);
                    continue;
                case 12:
                    field12 = zza.zzc(in, header);
                    continue;
                case 13:
                    field13 = zza.zzc(in, header);
                    continue;
                case 14:
                    captchaChallenge = zza.zza(in, header, CaptchaChallenge.CREATOR);
                    continue;
                case 15:
                    // The result replaces the whole list, so a second entry 15 discards the first
                    // instead of adding to it.
                    scopeDetails = zza.zzc(in, header, ScopeDetail.CREATOR);
                    continue;
                case 16:
                    field16 = zza.zzq(in, header);
                    continue;
                case 17:
                    field17 = zza.zzq(in, header);
                    continue;
                case 19:
                    field19 = zza.zzc(in, header);
                    continue;
                case 20:
                    title = zza.zzg(in, header);
                    continue;
                case 21:
                    postSignInData = zza.zza(in, header, PostSignInData.CREATOR);
                    continue;
                case 22:
                    account = zza.zza(in, header, Account.CREATOR);
                    continue;
                case 26:
                    field26 = zza.zzq(in, header);
                    continue;
                case 27:
                    tokenData = zza.zza(in, header, TokenData.CREATOR);
                    continue;
                case 28:
                    field28 = zza.zzs(in, header);
                    continue;
                default:
                    zza.zzb(in, header);
                    continue;
            }
        }
        // Since the loop ends once the position is no longer below end, this detects only a final
        // read that overran it. For example, end 300 with the position at 308 throws.
        if (in.dataPosition() != end) {
            throw new zza.zza_2("Overread allowed size end=" + end, in);
        }
        // This is a 24-argument positional call with runs of same-typed Strings and booleans, so
        // the argument order must track the constructor exactly, because a swap compiles without
        // error.
        return new TokenResponse(version, accountName, field3, field4, field5, field6, field7, firstName, lastName,
                field10, field11, field12, field13, captchaChallenge, scopeDetails, field16, field17, field19, title,
                postSignInData, account, field26, tokenData, field28);
    }

    @Override
    public TokenResponse[] newArray(int size) {
        return new TokenResponse[size];
    }

    static void zza(
            com.google.android.gms.auth.firstparty.dataservice.TokenResponse object,
            android.os.Parcel dest, int flags) {
        // All writes, from 1 through 28, must stay between this call and the zzJ call that takes
        // objectStart.
        int objectStart = com.google.android.gms.common.internal.safeparcel.zzb.zzbb(dest);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 1, object.version);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 2, object.accountName, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 3, object.zzUs, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 4, object.zzUN, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 5,object.zzVL, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 6, object.zzUu, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 7, object.zzVM, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 8, object.firstName, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 9, object.lastName, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 10, object.zzVN);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 11, object.zzVO);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 12, object.zzVP);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 13, object.zzVQ);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 14,object.zzUv, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 15, object.zzVR, false);
        // Entries 17, 21 and 27 are written before 16, 20 and 26. The reader matches entries by
        // number, so this ordering does not change the rebuilt object.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 17, object.zzVt, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 16, object.zzVy, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 19, object.zzVS);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 21,object.zzVT, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(dest, 20, object.title);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 22, object.account, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 27, object.zzVV, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 26, object.zzVU, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(dest, 28, object.zzVW, false);
        // Called last, so any new entry must be inserted above it.
        com.google.android.gms.common.internal.safeparcel.zzb.zzJ(dest, objectStart);
    }
}
