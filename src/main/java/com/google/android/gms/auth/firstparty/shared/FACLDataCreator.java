/*
 * Converts FACLData to and from SafeParcel form, with a nested FACLConfig at id 2 alongside the
 * version, two strings and a boolean. The writer hands the config to its own Parcelable writing,
 * and the reader rebuilds it through FACLConfig.CREATOR. This format therefore contains the
 * FACLConfig format inside it.
 */
package com.google.android.gms.auth.firstparty.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class FACLDataCreator
  implements Parcelable.Creator<FACLData>
{
  static void zza(FACLData data, Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, data.version);
    // The nested config is written with a length prefix, which bounds it within the outer object.
    // The false argument leaves a null config out of the stream.
    SafeParcelWriter.writeParcelable(parcel, 2, data.zzWz, flags, false);
    SafeParcelWriter.writeString(parcel, 3, data.zzWA, false);
    SafeParcelWriter.writeBoolean(parcel, 4, data.zzWB);
    SafeParcelWriter.writeString(parcel, 5, data.zzWC, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public FACLData createFromParcel(Parcel parcel)
  {
    boolean field4 = false;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    FACLConfig config = null;
    String field3 = null;
    String field5 = null;
    while (parcel.dataPosition() < end)
    {
      int header;
      switch (SafeParcelReader.getFieldId(header = SafeParcelReader.readHeader(parcel)))
      {
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      case 1:
        version = SafeParcelReader.readInt(parcel, header);
        break;
      case 2:
        // The nested read consumes exactly the entry's declared size. If id 2 is absent, config
        // stays null.
        config = SafeParcelReader.createParcelable(parcel, header, FACLConfig.CREATOR);
        break;
      case 3:
        field3 = SafeParcelReader.createString(parcel, header);
        break;
      case 4:
        field4 = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 5:
        field5 = SafeParcelReader.createString(parcel, header);
      }
    }
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new FACLData(version, config, field3, field4, field5);
  }

  @Override
  public FACLData[] newArray(int size)
  {
    return new FACLData[size];
  }
}
