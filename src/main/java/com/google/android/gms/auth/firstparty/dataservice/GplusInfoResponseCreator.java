/*
 * Converts GplusInfoResponse values to and from SafeParcel form in a Parcel. writeToParcel records
 * the version, two name strings, three booleans and four more strings under ids 1 to 10 inside an
 * object header. createFromParcel walks the tagged fields back into local variables and then
 * passes them to the constructor. The shared id numbering is the only link between a written value
 * and the variable it is read into.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class GplusInfoResponseCreator
  implements Parcelable.Creator<GplusInfoResponse>
{
  static void writeToParcel(GplusInfoResponse response, Parcel parcel, int flags)
  {
    // The returned start position is kept so that finishObjectHeader can write the object's size
    // after all ten fields are in place.
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, response.version);
    SafeParcelWriter.writeBoolean(parcel, 2, response.infoFlag2);
    SafeParcelWriter.writeString(parcel, 3, response.firstName, false);
    SafeParcelWriter.writeString(parcel, 4, response.lastName, false);
    SafeParcelWriter.writeString(parcel, 5, response.infoText5, false);
    SafeParcelWriter.writeBoolean(parcel, 6, response.infoFlag6);
    SafeParcelWriter.writeBoolean(parcel, 7, response.infoFlag7);
    SafeParcelWriter.writeString(parcel, 8, response.infoText8, false);
    SafeParcelWriter.writeString(parcel, 9, response.infoText9, false);
    SafeParcelWriter.writeString(parcel, 10, response.infoText10, false);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }

  @Override
  public GplusInfoResponse createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    // Booleans default to false and strings to null when their id does not appear in the parcel.
    boolean infoFlag2 = false;
    String firstName = null;
    String lastName = null;
    String infoText5 = null;
    boolean infoFlag6 = false;
    boolean infoFlag7 = false;
    String infoText8 = null;
    String infoText9 = null;
    String infoText10 = null;
    // Each pass reads one field header and consumes exactly that field's data, so the loop ends
    // when the position reaches the end recorded in the object header.
    while (parcel.dataPosition() < end)
    {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header))
      {
      case 1:
        version = SafeParcelReader.readInt(parcel, header);
        break;
      case 2:
        infoFlag2 = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 3:
        firstName = SafeParcelReader.createString(parcel, header);
        break;
      case 4:
        lastName = SafeParcelReader.createString(parcel, header);
        break;
      case 5:
        infoText5 = SafeParcelReader.createString(parcel, header);
        break;
      case 6:
        infoFlag6 = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 7:
        infoFlag7 = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 8:
        infoText8 = SafeParcelReader.createString(parcel, header);
        break;
      case 9:
        infoText9 = SafeParcelReader.createString(parcel, header);
        break;
      case 10:
        infoText10 = SafeParcelReader.createString(parcel, header);
        break;
      // Unknown ids, such as any above 10, are skipped using the size in their header, so the
      // fields after them still line up.
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      }
    }
    // A position past end means some field claimed more bytes than the object holds, and the read
    // fails instead of returning a response built from misaligned data.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    // Constructor arguments follow id order from 1 to 10.
    return new GplusInfoResponse(version, infoFlag2, firstName, lastName, infoText5, infoFlag6, infoFlag7, infoText8, infoText9, infoText10);
  }

  @Override
  public GplusInfoResponse[] newArray(int size)
  {
    return new GplusInfoResponse[size];
  }
}
