/*
 * Moves OtpRequest objects through a Parcel in SafeParcel form. writeToParcel stores the version,
 * the account name, the caller's AppDescription, the challenge bytes and a legacy flag under ids 1
 * to 5. createFromParcel reads tagged fields until the object's recorded end and passes them to
 * the OtpRequest constructor.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AppDescription;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class OtpRequestCreator
  implements Parcelable.Creator<OtpRequest>
{
  static void writeToParcel(OtpRequest request, Parcel parcel, int flags)
  {
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    // The version is read from mVersion, while the other fields use plain names; the reader
    // returns it as the first constructor argument.
    SafeParcelWriter.writeInt(parcel, 1, request.mVersion);
    SafeParcelWriter.writeString(parcel, 2, request.accountName, false);
    // flags reaches only the nested AppDescription write.
    SafeParcelWriter.writeParcelable(parcel, 3, request.callerDescription, flags, false);
    SafeParcelWriter.writeByteArray(parcel, 4, request.challenge, false);
    SafeParcelWriter.writeBoolean(parcel, 5, request.isLegacyRequest);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }

  @Override
  public OtpRequest createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String accountName = null;
    AppDescription callerDescription = null;
    // If id 4 is absent, challenge stays null rather than becoming an empty array.
    byte[] challenge = null;
    boolean isLegacyRequest = false;
    while (parcel.dataPosition() < end)
    {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header))
      {
      case 1:
        version = SafeParcelReader.readInt(parcel, header);
        break;
      case 2:
        accountName = SafeParcelReader.createString(parcel, header);
        break;
      case 3:
        callerDescription = SafeParcelReader.createParcelable(parcel, header, AppDescription.CREATOR);
        break;
      case 4:
        challenge = SafeParcelReader.createByteArray(parcel, header);
        break;
      case 5:
        isLegacyRequest = SafeParcelReader.readBoolean(parcel, header);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      }
    }
    // Reading past end, for example when the challenge field's stated size runs beyond the object,
    // throws instead of returning a partial request.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new OtpRequest(version, accountName, callerDescription, challenge, isLegacyRequest);
  }

  @Override
  public OtpRequest[] newArray(int size)
  {
    return new OtpRequest[size];
  }
}
