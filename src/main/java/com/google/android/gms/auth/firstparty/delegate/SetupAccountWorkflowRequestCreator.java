/*
 * Converts SetupAccountWorkflowRequest to and from a SafeParcel record of fourteen fields: ints,
 * booleans, strings, a string list, a Bundle and two nested Parcelables. zza writes them in id
 * order, 1 to 14, between beginObjectHeader and finishObjectHeader. createFromParcel starts each
 * local at a default, overwrites it when its id is seen, and passes all fourteen to the
 * constructor. The ids are the contract between the two methods and with any other code reading
 * these parcels.
 */
package com.google.android.gms.auth.firstparty.delegate;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AppDescription;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public class SetupAccountWorkflowRequestCreator implements Parcelable.Creator<SetupAccountWorkflowRequest> {
    static void zza(SetupAccountWorkflowRequest obj, Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, obj.version);
        // Booleans are always written, even when false, because writeBoolean takes a primitive.
        // The string, list, Bundle and Parcelable fields pass false and are left out when null.
        SafeParcelWriter.writeBoolean(dest, 2, obj.isMultiUser);
        SafeParcelWriter.writeBoolean(dest, 3, obj.isSetupWizard);
        SafeParcelWriter.writeStringList(dest, 4, obj.allowedDomains, false);
        SafeParcelWriter.writeBundle(dest, 5, obj.options, false);
        SafeParcelWriter.writeParcelable(dest, 6, obj.callingAppDescription, flags, false);
        SafeParcelWriter.writeBoolean(dest, 7, obj.isCreditCardAllowed);
        SafeParcelWriter.writeString(dest, 8, obj.accountType, false);
        SafeParcelWriter.writeParcelable(dest, 9, obj.amResponse, flags, false);
        SafeParcelWriter.writeBoolean(dest, 10, obj.suppressD2d);
        SafeParcelWriter.writeBoolean(dest, 11, obj.useImmersiveMode);
        SafeParcelWriter.writeString(dest, 12, obj.purchaserGaiaEmail, false);
        SafeParcelWriter.writeString(dest, 13, obj.purchaserName, false);
        SafeParcelWriter.writeString(dest, 14, obj.accountName, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }
    
    @Override
    public SetupAccountWorkflowRequest createFromParcel(Parcel source) {
        int s = SafeParcelReader.validateObjectHeader(source);
        int version = 0;
        boolean isMultiUser = false;
        boolean isSetupWizard = false;
        // allowedDomains stays null when id 4 is absent, while options falls back to an empty
        // Bundle. When adding a field, choose its default with this in mind, because it is what
        // partial parcels produce.
        ArrayList<String> allowedDomains = null;
        Bundle options = new Bundle();
        AppDescription callingAppDescription = null;
        boolean isCreditCardAllowed = false;
        String accountType = null;
        AccountAuthenticatorResponse amResponse = null;
        boolean suppressD2d = false;
        boolean useImmersiveMode = false;
        String purchaserGaiaEmail = null;
        String purchaserName = null;
        String accountName = null;
        while (source.dataPosition() < s) {
            int f = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(f)) {
                case 1: version = SafeParcelReader.readInt(source, f); break;
                case 2: isMultiUser = SafeParcelReader.readBoolean(source, f); break;
                case 3: isSetupWizard = SafeParcelReader.readBoolean(source, f); break;
                // createStringList builds a new ArrayList<String> from the entry's bytes, matching
                // writeStringList on the write side.
                case 4: allowedDomains = SafeParcelReader.createStringList(source, f); break;
                case 5: options = SafeParcelReader.createBundle(source, f); break;
                case 6: callingAppDescription = SafeParcelReader.createParcelable(source, f, AppDescription.CREATOR); break;
                case 7: isCreditCardAllowed = SafeParcelReader.readBoolean(source, f); break;
                case 8: accountType = SafeParcelReader.createString(source, f); break;
                case 9: amResponse = SafeParcelReader.createParcelable(source, f, AccountAuthenticatorResponse.CREATOR); break;
                case 10: suppressD2d = SafeParcelReader.readBoolean(source, f); break;
                case 11: useImmersiveMode = SafeParcelReader.readBoolean(source, f); break;
                case 12: purchaserGaiaEmail = SafeParcelReader.createString(source, f); break;
                case 13: purchaserName = SafeParcelReader.createString(source, f); break;
                case 14: accountName = SafeParcelReader.createString(source, f); break;
                // An id above 14 is skipped using the size in its header, so the remaining fields
                // still parse.
                default: SafeParcelReader.skipUnknownField(source, f);
            }
        }
        if (source.dataPosition() != s) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + s, source);
        }
        // Argument order here must follow the constructor's parameter order, not the ids. Several
        // neighbouring arguments share a type (five booleans, four strings), so a swap would
        // compile and silently mix values.
        return new SetupAccountWorkflowRequest(version, isMultiUser, isSetupWizard, allowedDomains, options, callingAppDescription, isCreditCardAllowed, accountType, amResponse, suppressD2d, useImmersiveMode, purchaserGaiaEmail, purchaserName, accountName);
    }
    
    @Override
    public SetupAccountWorkflowRequest[] newArray(int size) {
        return new SetupAccountWorkflowRequest[size];
    }
}
