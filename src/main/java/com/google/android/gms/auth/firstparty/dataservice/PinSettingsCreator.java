/*
 * Converts PinSettings to and from SafeParcel form in a Parcel. writeToParcel stores the version,
 * a status, three URL strings and an int length under ids 1 to 6. createFromParcel reads tagged
 * fields until the object header's end, then calls the constructor. Id order, write order and
 * constructor argument order do not all match here, so a new field has to be checked in all three.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PinSettingsCreator
  implements Parcelable.Creator<PinSettings>
{
  static void writeToParcel(PinSettings settings, Parcel parcel, int flags)
  {
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, settings.version);
    SafeParcelWriter.writeString(parcel, 2, settings.status, false);
    SafeParcelWriter.writeString(parcel, 3, settings.resetUrl, false);
    SafeParcelWriter.writeString(parcel, 4, settings.setupUrl, false);
    // length is the only int field besides version; it sits at id 5, between the URL strings.
    SafeParcelWriter.writeInt(parcel, 5, settings.length);
    SafeParcelWriter.writeString(parcel, 6, settings.recoveryUrl, false);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }

  @Override
  public PinSettings createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String status = null;
    String resetUrl = null;
    String setupUrl = null;
    String recoveryUrl = null;
    // length defaults to 0 and each string to null when its id is absent from the parcel.
    int length = 0;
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
      case 3:
        resetUrl = SafeParcelReader.createString(parcel, header);
        break;
      case 4:
        setupUrl = SafeParcelReader.createString(parcel, header);
        break;
      case 5:
        length = SafeParcelReader.readInt(parcel, header);
        break;
      case 6:
        recoveryUrl = SafeParcelReader.createString(parcel, header);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      }
    }
    // Overreading past end throws rather than returning settings built from misaligned data.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    // The constructor takes recoveryUrl (id 6) before length (id 5), unlike the id order the
    // writer uses.
    return new PinSettings(version, status, resetUrl, setupUrl, recoveryUrl, length);
  }

  @Override
  public PinSettings[] newArray(int size)
  {
    return new PinSettings[size];
  }
}
