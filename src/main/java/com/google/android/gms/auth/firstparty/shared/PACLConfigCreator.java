/*
 * Converts PACLConfig to and from a SafeParcel Parcel holding an int version at id 1 and strings
 * at ids 2 and 3. The writer and reader must keep this id-to-type mapping in step.
 */
package com.google.android.gms.auth.firstparty.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PACLConfigCreator
  implements Parcelable.Creator<PACLConfig>
{
  /**
   * finishObjectHeader writes the object's total size back at start. validateObjectHeader later
   * reads that size to compute end.
   */
  static void zza(PACLConfig config, Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, config.version);
    SafeParcelWriter.writeString(parcel, 2, config.zzWE, false);
    SafeParcelWriter.writeString(parcel, 3, config.zzWF, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public PACLConfig createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String field2 = null;
    String field3 = null;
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
        field2 = SafeParcelReader.createString(parcel, header);
        break;
      case 3:
        field3 = SafeParcelReader.createString(parcel, header);
      }
    }
    // If the last entry's declared size carried the position beyond end, the data is inconsistent
    // and a ParseException is thrown.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new PACLConfig(version, field2, field3);
  }

  @Override
  public PACLConfig[] newArray(int size)
  {
    return new PACLConfig[size];
  }
}
