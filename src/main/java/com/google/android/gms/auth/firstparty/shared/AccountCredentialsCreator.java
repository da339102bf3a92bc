/*
 * Serializes AccountCredentials to and from a Parcel in SafeParcel form. The static writer emits
 * nine numbered fields inside an object header, and createFromParcel reads them back by field
 * number into locals that it then passes to the constructor. Both directions must agree on ids 1
 * to 9 and their types. The reader matches entries by id, so their order in the stream does not
 * matter to it.
 */
package com.google.android.gms.auth.firstparty.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class AccountCredentialsCreator
  implements Parcelable.Creator<AccountCredentials>
{
  /**
   * Writes each field under a fixed id between beginObjectHeader and finishObjectHeader. The
   * finish call patches the total size into the header so a reader can find the object's end.
   * Strings are written with a false null flag, so a null one is left out of the stream rather
   * than written as an entry.
   */
  static void zza(AccountCredentials credentials, Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, credentials.version);
    SafeParcelWriter.writeBoolean(parcel, 2, credentials.zzWi);
    SafeParcelWriter.writeString(parcel, 3, credentials.zzRC, false);
    SafeParcelWriter.writeString(parcel, 4, credentials.zzWj, false);
    SafeParcelWriter.writeString(parcel, 5, credentials.zzWk, false);
    SafeParcelWriter.writeString(parcel, 6, credentials.zzSu, false);
    SafeParcelWriter.writeString(parcel, 7, credentials.zzWl, false);
    SafeParcelWriter.writeString(parcel, 8, credentials.zzWm, false);
    SafeParcelWriter.writeString(parcel, 9, credentials.mAccountType, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public AccountCredentials createFromParcel(Parcel parcel)
  {
    boolean field2 = false;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String field3 = null;
    String field4 = null;
    String field5 = null;
    String field6 = null;
    String field7 = null;
    // Field 9 is the only field with a non-null default. A parcel lacking entry 9 yields account
    // type "com.google" rather than null.
    String accountType = "com.google";
    String field8 = null;
    // Each header carries a field id and a size. Unknown ids are skipped by that size, so a parcel
    // with extra fields still decodes.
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
        field4 = SafeParcelReader.createString(parcel, header);
        break;
      case 5:
        field5 = SafeParcelReader.createString(parcel, header);
        break;
      case 6:
        field6 = SafeParcelReader.createString(parcel, header);
        break;
      case 7:
        field7 = SafeParcelReader.createString(parcel, header);
        break;
      case 8:
        field8 = SafeParcelReader.createString(parcel, header);
        break;
      case 9:
        accountType = SafeParcelReader.createString(parcel, header);
        break;
      }
    }
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new AccountCredentials(version, field2, field3, field4, field5, field6, field7, field8, accountType);
  }

  @Override
  public AccountCredentials[] newArray(int size)
  {
    return new AccountCredentials[size];
  }
}
