/*
 * Serializes GplusInfoRequest to a Parcel in SafeParcel form and reads it back. The request
 * carries a version, an account name, a CaptchaSolution and an Account. writeToParcel tags these
 * with ids 1 to 4 inside a sized object header. createFromParcel loops over the tagged fields
 * until the header's end position and skips ids it does not know.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.firstparty.shared.CaptchaSolution;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class GplusInfoRequestCreator
  implements Parcelable.Creator<GplusInfoRequest>
{
  /**
   * flags is passed through to both nested Parcelable writes, so the captcha solution and the
   * Account get the same write flags as the outer call.
   */
  static void writeToParcel(GplusInfoRequest request, Parcel parcel, int flags)
  {
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, request.version);
    SafeParcelWriter.writeString(parcel, 2, request.accountName, false);
    SafeParcelWriter.writeParcelable(parcel, 3, request.captchaSolution, flags, false);
    SafeParcelWriter.writeParcelable(parcel, 4, request.account, flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }

  @Override
  public GplusInfoRequest createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String accountName = null;
    CaptchaSolution captchaSolution = null;
    Account account = null;
    // Fields absent from the parcel keep the defaults above, so a parcel holding only id 2 gives
    // version 0 and a null captchaSolution and account.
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
        captchaSolution = SafeParcelReader.createParcelable(parcel, header, CaptchaSolution.CREATOR);
        break;
      case 4:
        // Account is a platform Parcelable and is decoded with its own CREATOR.
        account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      }
    }
    // A position past end means a field claimed more bytes than the object holds, so the read
    // fails.
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new GplusInfoRequest(version, accountName, captchaSolution, account);
  }

  @Override
  public GplusInfoRequest[] newArray(int size)
  {
    return new GplusInfoRequest[size];
  }
}
