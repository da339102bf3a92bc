/*
 * Converts GoogleAccountSetupRequest objects to and from the SafeParcel format carried in an
 * Android Parcel. writeToParcel stores each field under a fixed numeric id inside an object
 * header, and the header's size is filled in once every field is written. createFromParcel
 * validates that header, then reads one tagged field at a time and dispatches on its id until the
 * recorded end is reached. The id-to-field mapping in the two methods is the only thing linking a
 * written value to the variable it is read into, so both must change together.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AccountCredentials;
import com.google.android.gms.auth.firstparty.shared.AppDescription;
import com.google.android.gms.auth.firstparty.shared.CaptchaSolution;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class GoogleAccountSetupRequestCreator
  implements Parcelable.Creator<GoogleAccountSetupRequest>
{
  /**
   * Every field write must sit between beginObjectHeader and finishObjectHeader, because the
   * second call uses headerStart to patch in the object's total size once the fields are known;
   * flags is passed on to the three nested Parcelable writes.
   */
  static void writeToParcel(GoogleAccountSetupRequest request, Parcel parcel, int flags)
  {
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, request.version);
    SafeParcelWriter.writeBundle(parcel, 2, request.options, false);
    SafeParcelWriter.writeBoolean(parcel, 3, request.setupFlag3);
    SafeParcelWriter.writeBoolean(parcel, 4, request.setupFlag4);
    SafeParcelWriter.writeBoolean(parcel, 5, request.setupFlag5);
    SafeParcelWriter.writeString(parcel, 6, request.firstName, false);
    SafeParcelWriter.writeString(parcel, 7, request.lastName, false);
    SafeParcelWriter.writeString(parcel, 8, request.secondaryEmail, false);
    SafeParcelWriter.writeString(parcel, 9, request.gender, false);
    SafeParcelWriter.writeBoolean(parcel, 10, request.setupFlag10);
    SafeParcelWriter.writeBoolean(parcel, 11, request.setupFlag11);
    SafeParcelWriter.writeBoolean(parcel, 12, request.setupFlag12);
    SafeParcelWriter.writeString(parcel, 13, request.setupText13, false);
    SafeParcelWriter.writeParcelable(parcel, 14, request.callingAppDescription, flags, false);
    SafeParcelWriter.writeParcelable(parcel, 15, request.accountCredentials, flags, false);
    // Field 17 is written before field 16, but the reader matches on ids, not on position, so the
    // order of these writes does not change what is read back.
    SafeParcelWriter.writeString(parcel, 17, request.phoneNumber, false);
    SafeParcelWriter.writeParcelable(parcel, 16, request.captchaSolution, flags, false);
    SafeParcelWriter.writeString(parcel, 18, request.phoneCountryCode, false);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }

  /**
   * Rebuilds a request from the parcel's current position; any field id absent from the parcel
   * leaves the default set below, which is 0, false or null.
   */
  @Override
  public GoogleAccountSetupRequest createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    // Unlike the other locals, options starts as an empty Bundle, so a parcel without field 2
    // yields an empty Bundle rather than null.
    Bundle options = new Bundle();
    boolean setupFlag3 = false;
    boolean setupFlag4 = false;
    boolean setupFlag5 = false;
    String firstName = null;
    String lastName = null;
    String secondaryEmail = null;
    String gender = null;
    boolean setupFlag10 = false;
    boolean setupFlag11 = false;
    boolean setupFlag12 = false;
    String setupText13 = null;
    AppDescription callingAppDescription = null;
    AccountCredentials accountCredentials = null;
    CaptchaSolution captchaSolution = null;
    String phoneNumber = null;
    String phoneCountryCode = null;
    // Each pass reads one field header and consumes that field's data, so the position moves
    // forward until it reaches end.
    while (parcel.dataPosition() < end)
    {
      int header = SafeParcelReader.readHeader(parcel);
      // A repeated id overwrites the earlier value, so the last occurrence in the parcel wins.
      switch (SafeParcelReader.getFieldId(header))
      {
        case 1:
          version = SafeParcelReader.readInt(parcel, header);
          break;
        case 2:
          options = SafeParcelReader.createBundle(parcel, header);
          break;
        case 3:
          setupFlag3 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 4:
          setupFlag4 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 5:
          setupFlag5 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 6:
          firstName = SafeParcelReader.createString(parcel, header);
          break;
        case 7:
          lastName = SafeParcelReader.createString(parcel, header);
          break;
        case 8:
          secondaryEmail = SafeParcelReader.createString(parcel, header);
          break;
        case 9:
          gender = SafeParcelReader.createString(parcel, header);
          break;
        case 10:
          setupFlag10 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 11:
          setupFlag11 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 12:
          setupFlag12 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 13:
          setupText13 = SafeParcelReader.createString(parcel, header);
          break;
        case 14:
          callingAppDescription = SafeParcelReader.createParcelable(parcel, header, AppDescription.CREATOR);
          break;
        case 15:
          accountCredentials = SafeParcelReader.createParcelable(parcel, header, AccountCredentials.CREATOR);
          break;
        case 16:
          captchaSolution = SafeParcelReader.createParcelable(parcel, header, CaptchaSolution.CREATOR);
          break;
        case 17:
          phoneNumber = SafeParcelReader.createString(parcel, header);
          break;
        case 18:
          phoneCountryCode = SafeParcelReader.createString(parcel, header);
          break;
        default:
          // fields this version does not know are skipped
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    // The check needs an exact match: if end is 200 and a field's data carries the position to
    // 208, the parse fails instead of returning an object built from misaligned data.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    // Arguments follow field id order from 1 to 18.
    return new GoogleAccountSetupRequest(version, options, setupFlag3, setupFlag4, setupFlag5, firstName, lastName, secondaryEmail, gender, setupFlag10, setupFlag11, setupFlag12, setupText13, callingAppDescription, accountCredentials, captchaSolution, phoneNumber, phoneCountryCode);
  }

  /**
   * Parcel uses this to allocate typed arrays; every element starts as null.
   */
  @Override
  public GoogleAccountSetupRequest[] newArray(int size)
  {
    return new GoogleAccountSetupRequest[size];
  }
}
