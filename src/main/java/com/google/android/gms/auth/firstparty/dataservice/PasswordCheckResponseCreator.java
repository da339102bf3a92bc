/*
 * Converts PasswordCheckResponse, which holds a version, a status string and two further strings,
 * to and from SafeParcel form in a Parcel using ids 1 to 4. writeToParcel and createFromParcel
 * must keep the same id-to-field mapping for a value to come back in the same slot.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PasswordCheckResponseCreator
  implements Parcelable.Creator<PasswordCheckResponse>
{
  static void writeToParcel(PasswordCheckResponse response, Parcel parcel, int flags)
  {
    // The start position is kept so that finishObjectHeader can record the object's size once all
    // four fields are written.
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, response.version);
    SafeParcelWriter.writeString(parcel, 2, response.status, false);
    SafeParcelWriter.writeString(parcel, 3, response.responseText3, false);
    SafeParcelWriter.writeString(parcel, 4, response.responseText4, false);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }

  @Override
  public PasswordCheckResponse createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    // Any string whose id is missing from the parcel stays null in the returned response.
    String status = null;
    String responseText3 = null;
    String responseText4 = null;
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
        responseText3 = SafeParcelReader.createString(parcel, header);
        break;
      case 4:
        responseText4 = SafeParcelReader.createString(parcel, header);
        break;
      default:
        // Skipping by header size keeps later fields aligned when an id above 4 appears.
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      }
    }
    // An overshoot past end means a field's stated size was larger than the object, and the read
    // fails.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new PasswordCheckResponse(version, status, responseText3, responseText4);
  }

  @Override
  public PasswordCheckResponse[] newArray(int size)
  {
    return new PasswordCheckResponse[size];
  }
}
