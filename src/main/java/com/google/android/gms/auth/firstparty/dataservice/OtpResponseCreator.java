/*
 * Writes and reads OtpResponse, which is a version plus one otp string, as a two-field SafeParcel
 * object in a Parcel; ids 1 and 2 must match between writeToParcel and createFromParcel.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class OtpResponseCreator
  implements Parcelable.Creator<OtpResponse>
{
  static void writeToParcel(OtpResponse response, Parcel parcel, int flags)
  {
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, response.mVersion);
    SafeParcelWriter.writeString(parcel, 2, response.otp, false);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }

  @Override
  public OtpResponse createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    // If the parcel carries no id 2, the response is built with a null otp.
    String otp = null;
    while (parcel.dataPosition() < end)
    {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header))
      {
      case 1:
        version = SafeParcelReader.readInt(parcel, header);
        break;
      case 2:
        otp = SafeParcelReader.createString(parcel, header);
        break;
      // Ids other than 1 and 2 are skipped by their stated size, so extra fields do not break the
      // read.
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      }
    }
    // Reading past end, as when the otp field's stated size exceeds the object, throws instead of
    // returning.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new OtpResponse(version, otp);
  }

  @Override
  public OtpResponse[] newArray(int size)
  {
    return new OtpResponse[size];
  }
}
