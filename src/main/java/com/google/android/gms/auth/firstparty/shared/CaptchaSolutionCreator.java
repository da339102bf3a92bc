/*
 * Serializes CaptchaSolution as a SafeParcel object of three entries: an int version at id 1 and
 * strings at ids 2 and 3. It decodes the object by reading headers up to the object's end and
 * matching their ids.
 */
package com.google.android.gms.auth.firstparty.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class CaptchaSolutionCreator
  implements Parcelable.Creator<CaptchaSolution>
{
  static void zza(CaptchaSolution solution, Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, solution.version);
    SafeParcelWriter.writeString(parcel, 2, solution.zzUN, false);
    SafeParcelWriter.writeString(parcel, 3, solution.zzWs, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public CaptchaSolution createFromParcel(Parcel parcel)
  {
    // validateObjectHeader reads the object header and returns the absolute position where this
    // object ends. Reading stops there, so data after it, such as a following object, is not
    // consumed.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String field2 = null;
    String field3 = null;
    while (parcel.dataPosition() < end)
    {
      int header;
      switch (SafeParcelReader.getFieldId(header = SafeParcelReader.readHeader(parcel)))
      {
      // Unknown ids are skipped by the size in their header, so a parcel whose writer added more
      // fields still decodes.
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      case 1:
        version = SafeParcelReader.readInt(parcel, header);
        break;
      case 2:
        field2 = SafeParcelReader.createString(parcel, header);
        break;
      case 3:
        field3 = SafeParcelReader.createString(parcel, header);
      }
    }
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new CaptchaSolution(version, field2, field3);
  }

  @Override
  public CaptchaSolution[] newArray(int size)
  {
    return new CaptchaSolution[size];
  }
}
