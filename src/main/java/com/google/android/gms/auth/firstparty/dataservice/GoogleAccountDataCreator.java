/*
 * Converts GoogleAccountData to and from a seven-field SafeParcel object. The fields are version,
 * account name, an added flag, a list of service strings, first and last name, and an
 * android.accounts.Account. writeGoogleAccountData emits fields 1 through 7 in order inside one
 * header. createFromParcel reads headers until the end offset, fills the matching local by id, and
 * passes all seven to the constructor.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public class GoogleAccountDataCreator implements Parcelable.Creator<GoogleAccountData> {

    static void writeGoogleAccountData(GoogleAccountData object, Parcel dest, int flags) {
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, object.version);
        SafeParcelWriter.writeString(dest, 2, object.accountName, false);
        SafeParcelWriter.writeBoolean(dest, 3, object.isAdded);
        // The services list travels as a string list under id 4 and comes back through
        // createStringList as an ArrayList.
        SafeParcelWriter.writeStringList(dest, 4, object.services, false);
        SafeParcelWriter.writeString(dest, 5, object.firstName, false);
        SafeParcelWriter.writeString(dest, 6, object.lastName, false);
        // Account is a platform Parcelable, and the caller's flags are passed on for its nested
        // write.
        SafeParcelWriter.writeParcelable(dest, 7, object.account, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public GoogleAccountData createFromParcel(Parcel dest) {
        int size = SafeParcelReader.validateObjectHeader(dest);
        int account_end = 0;
        Account account;
        String lastName;
        String firstName;
        ArrayList<String> services;
        boolean isAdded;
        String accountName;
        int version;
        // Missing fields fall back to these values. For example, a parcel with only fields 1 and 2
        // gives isAdded false and null services, names and account.
        version = 0;
        accountName = null;
        isAdded = false;
        services = null;
        firstName = null;
        lastName = null;
        account = null;
        while (dest.dataPosition() < size) {
            account_end = SafeParcelReader.readHeader(dest);
            switch (SafeParcelReader.getFieldId(account_end)) {
                case 1:
                    version = SafeParcelReader.readInt(dest, account_end);
                    break;
                case 2:
                    accountName = SafeParcelReader.createString(dest, account_end);
                    break;
                case 3:
                    isAdded = SafeParcelReader.readBoolean(dest, account_end);
                    break;
                case 4:
                    services = SafeParcelReader.createStringList(dest, account_end);
                    break;
                case 5:
                    firstName = SafeParcelReader.createString(dest, account_end);
                    break;
                case 6:
                    lastName = SafeParcelReader.createString(dest, account_end);
                    break;
                case 7:
                    // Parsed with the platform Account.CREATOR.
                    account = SafeParcelReader.createParcelable(dest, account_end, Account.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped, so parsing can go on past them.
                    SafeParcelReader.skipUnknownField(dest, account_end);
                    break;
            }
        }
        // Reading past the object's end offset is rejected here.
        if (dest.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, dest);
        }
        return new GoogleAccountData(version, accountName, isAdded, services, firstName, lastName,
                account);
    }

    @Override
    public GoogleAccountData[] newArray(int size) {
        // Required by Parcelable.Creator, and the entries start as null.
        return new GoogleAccountData[size];
    }
}
