/*
 * Converts ScopeDetail to and from SafeParcel form: an int version at id 1, five strings at ids 2
 * to 6, a string list at id 7 and a nested FACLData at id 8. The reader decodes the nested
 * FACLData through its CREATOR. This format therefore contains the FACLData format, and within it
 * the FACLConfig format.
 */
package com.google.android.gms.auth.firstparty.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public class ScopeDetailCreator
  implements Parcelable.Creator<ScopeDetail>
{
  static void zza(ScopeDetail detail, Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, detail.version);
    SafeParcelWriter.writeString(parcel, 2, detail.description, false);
    SafeParcelWriter.writeString(parcel, 3, detail.zzUu, false);
    SafeParcelWriter.writeString(parcel, 4, detail.zzWH, false);
    SafeParcelWriter.writeString(parcel, 5, detail.zzWI, false);
    SafeParcelWriter.writeString(parcel, 6, detail.zzVC, false);
    // The whole list goes into one entry at id 7. Because of the false flag, a null list is left
    // out of the stream.
    SafeParcelWriter.writeStringList(parcel, 7, detail.zzWJ, false);
    SafeParcelWriter.writeParcelable(parcel, 8, detail.friendPickerData, flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public ScopeDetail createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String description = null;
    String field3 = null;
    String field4 = null;
    String field5 = null;
    String field6 = null;
    // Unlike the other fields, the list defaults to a new empty ArrayList, so a parcel without id
    // 7 yields an empty list rather than null. When id 7 is present, createStringList replaces
    // this default.
    ArrayList<String> field7 = new ArrayList<>();
    FACLData friendPickerData = null;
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
        description = SafeParcelReader.createString(parcel, header);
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
        field6 = SafeParcelReader.createString(parcel, header);
        break;
      case 7:
        field7 = SafeParcelReader.createStringList(parcel, header);
        break;
      case 8:
        // If id 8 is absent, friendPickerData stays null. When it is present, the nested read
        // consumes exactly that entry's declared size.
        friendPickerData = SafeParcelReader.createParcelable(parcel, header, FACLData.CREATOR);
      }
    }
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    // Constructor arguments follow id order, 1 to 8.
    return new ScopeDetail(version, description, field3, field4, field5, field6, field7, friendPickerData);
  }

  @Override
  public ScopeDetail[] newArray(int size)
  {
    return new ScopeDetail[size];
  }
}
