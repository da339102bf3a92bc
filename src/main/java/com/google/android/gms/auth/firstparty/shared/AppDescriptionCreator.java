/*
 * Converts AppDescription to and from a SafeParcel Parcel with six numbered fields: ints at ids 1
 * and 2, strings at ids 3 to 5 and a boolean at id 6. zza writes them inside a sized object header
 * and createFromParcel decodes them by id, so the two must keep the same id-to-type mapping.
 */
package com.google.android.gms.auth.firstparty.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class AppDescriptionCreator
  implements Parcelable.Creator<AppDescription>
{
  static void zza(AppDescription description, Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, description.version);
    SafeParcelWriter.writeInt(parcel, 2, description.zzWo);
    SafeParcelWriter.writeString(parcel, 3, description.zzDE, false);
    SafeParcelWriter.writeString(parcel, 4, description.zzWp, false);
    SafeParcelWriter.writeString(parcel, 5, description.zzWq, false);
    SafeParcelWriter.writeBoolean(parcel, 6, description.zzUL);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public AppDescription createFromParcel(Parcel parcel)
  {
    // These defaults stand for ids missing from the stream: 0, null or false. For example, a
    // parcel holding only ids 1 and 3 gives field2 the value 0 and field6 the value false.
    boolean field6 = false;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int field2 = 0;
    int version = 0;
    String field3 = null;
    String field4 = null;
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
        field2 = SafeParcelReader.readInt(parcel, header);
        break;
      case 3:
        field3 = SafeParcelReader.createString(parcel, header);
        break;
      case 4:
        field4 = SafeParcelReader.createString(parcel, header);
        break;
      case 5:
        field5 = SafeParcelReader.createString(parcel, header);
        break;
      case 6:
        field6 = SafeParcelReader.readBoolean(parcel, header);
      }
    }
    // The loop stops at or past end. Landing past it means the last field read claimed more bytes
    // than the object header allowed, so decoding fails with a ParseException rather than
    // returning partial data.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new AppDescription(version, field2, field3, field4, field5, field6);
  }

  @Override
  public AppDescription[] newArray(int size)
  {
    return new AppDescription[size];
  }
}
