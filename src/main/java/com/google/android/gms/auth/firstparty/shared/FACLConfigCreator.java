/*
 * Converts FACLConfig to and from a Parcel in SafeParcel form: the version at id 1, booleans at
 * ids 2, 4, 5, 6 and 7, and one string at id 3. The static writer and createFromParcel share this
 * id table. Moving a field to another id breaks decoding of parcels written with the old table.
 */
package com.google.android.gms.auth.firstparty.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class FACLConfigCreator
  implements Parcelable.Creator<FACLConfig>
{
  /**
   * Writes all fields in id order. Booleans are always written since they have no null case, while
   * the id 3 string is omitted when null.
   */
  static void zza(FACLConfig config, Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, config.version);
    SafeParcelWriter.writeBoolean(parcel, 2, config.zzWt);
    SafeParcelWriter.writeString(parcel, 3, config.zzWu, false);
    SafeParcelWriter.writeBoolean(parcel, 4, config.zzWv);
    SafeParcelWriter.writeBoolean(parcel, 5, config.zzWw);
    SafeParcelWriter.writeBoolean(parcel, 6, config.zzWx);
    SafeParcelWriter.writeBoolean(parcel, 7, config.zzWy);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public FACLConfig createFromParcel(Parcel parcel)
  {
    // Every boolean defaults to false and the string to null. A parcel holding only id 1 therefore
    // yields a config with all flags off.
    boolean field2 = false;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    boolean field4 = false;
    String field3 = null;
    boolean field5 = false;
    boolean field6 = false;
    boolean field7 = false;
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
        field2 = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 3:
        field3 = SafeParcelReader.createString(parcel, header);
        break;
      case 4:
        field4 = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 5:
        field5 = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 6:
        field6 = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 7:
        field7 = SafeParcelReader.readBoolean(parcel, header);
      }
    }
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    // Arguments go to the constructor in id order, 1 through 7.
    return new FACLConfig(version, field2, field3, field4, field5, field6, field7);
  }

  @Override
  public FACLConfig[] newArray(int size)
  {
    return new FACLConfig[size];
  }
}
