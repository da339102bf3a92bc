/*
 * Writes and reads PasswordSettings, which is a version plus a status string, as a SafeParcel
 * object in a Parcel, using ids 1 and 2 in both directions.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PasswordSettingsCreator
  implements Parcelable.Creator<PasswordSettings>
{
  static void writeToParcel(PasswordSettings settings, Parcel parcel, int flags)
  {
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, settings.version);
    SafeParcelWriter.writeString(parcel, 2, settings.status, false);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }

  @Override
  public PasswordSettings createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    // status stays null if the parcel has no id 2.
    String status = null;
    while (parcel.dataPosition() < end)
    {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header))
      {
      case 1:
        version = SafeParcelReader.readInt(parcel, header);
        break;
      case 2:
        status = SafeParcelReader.createString(parcel, header);
        break;
      // Ids other than 1 and 2 are skipped by their stated size.
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      }
    }
    // A position past end means the last field overran the object, so a parse error is thrown.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new PasswordSettings(version, status);
  }

  @Override
  public PasswordSettings[] newArray(int size)
  {
    return new PasswordSettings[size];
  }
}
