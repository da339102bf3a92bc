/*
 * Serializes PasswordCheckRequest to a Parcel in SafeParcel form and reads it back. The request
 * holds a version, an account name, a password, two further strings and an AppDescription, under
 * ids 1 to 6. writeToParcel wraps them in a sized object header. createFromParcel reads tagged
 * fields in whatever order they arrive until the header's end, then builds the request.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.AppDescription;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PasswordCheckRequestCreator
  implements Parcelable.Creator<PasswordCheckRequest>
{
  /**
   * flags affects only the AppDescription write, which is the one nested Parcelable here.
   */
  static void writeToParcel(PasswordCheckRequest request, Parcel parcel, int flags)
  {
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, request.version);
    SafeParcelWriter.writeString(parcel, 2, request.accountName, false);
    SafeParcelWriter.writeString(parcel, 3, request.password, false);
    SafeParcelWriter.writeString(parcel, 4, request.requestText4, false);
    SafeParcelWriter.writeString(parcel, 5, request.requestText5, false);
    SafeParcelWriter.writeParcelable(parcel, 6, request.appDescription, flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }

  @Override
  public PasswordCheckRequest createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String accountName = null;
    String password = null;
    String requestText4 = null;
    String requestText5 = null;
    AppDescription appDescription = null;
    // Fields are matched by id, not by position: a parcel holding id 6 and then id 2 fills
    // appDescription and accountName and leaves the rest at their defaults.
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
        password = SafeParcelReader.createString(parcel, header);
        break;
      case 4:
        requestText4 = SafeParcelReader.createString(parcel, header);
        break;
      case 5:
        requestText5 = SafeParcelReader.createString(parcel, header);
        break;
      case 6:
        appDescription = SafeParcelReader.createParcelable(parcel, header, AppDescription.CREATOR);
        break;
      // Unknown ids are skipped by their stated size, so fields added by another writer do not
      // misalign the ones after them.
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      }
    }
    // A field that runs past end makes the position overshoot, and the parse is rejected.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    // Arguments follow id order from 1 to 6.
    return new PasswordCheckRequest(version, accountName, password, requestText4, requestText5, appDescription);
  }

  @Override
  public PasswordCheckRequest[] newArray(int size)
  {
    return new PasswordCheckRequest[size];
  }
}
