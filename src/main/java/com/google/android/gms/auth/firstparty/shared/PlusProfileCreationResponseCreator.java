/*
 * Serializes PlusProfileCreationResponse as a SafeParcel object with two entries: the int version
 * at id 1 and a string at id 2. It decodes the object by scanning headers up to the object's end.
 */
package com.google.android.gms.auth.firstparty.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PlusProfileCreationResponseCreator
  implements Parcelable.Creator<PlusProfileCreationResponse>
{
  static void zza(PlusProfileCreationResponse response, Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, response.version);
    // With the false flag a null string is not written, so the reader sees no id 2 and keeps null.
    SafeParcelWriter.writeString(parcel, 2, response.zzWG, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public PlusProfileCreationResponse createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String field2 = null;
    while (parcel.dataPosition() < end)
    {
      int header;
      switch (SafeParcelReader.getFieldId(header = SafeParcelReader.readHeader(parcel)))
      {
      // Ids other than 1 and 2 are skipped by their size, so a parcel with more entries can still
      // be read.
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      case 1:
        version = SafeParcelReader.readInt(parcel, header);
        break;
      case 2:
        field2 = SafeParcelReader.createString(parcel, header);
      }
    }
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new PlusProfileCreationResponse(version, field2);
  }

  @Override
  public PlusProfileCreationResponse[] newArray(int size)
  {
    return new PlusProfileCreationResponse[size];
  }
}
