/*
 * Moves CaptchaChallenge across a Parcel in SafeParcel form: an int version, two strings and a
 * Bitmap at ids 1 to 4. The writer nests the Bitmap as a Parcelable with the caller's flags, and
 * the reader rebuilds it through Bitmap.CREATOR.
 */
package com.google.android.gms.auth.firstparty.shared;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class CaptchaChallengeCreator
  implements Parcelable.Creator<CaptchaChallenge>
{
  static void zza(CaptchaChallenge challenge, Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, challenge.version);
    SafeParcelWriter.writeString(parcel, 2, challenge.zzUs, false);
    SafeParcelWriter.writeString(parcel, 3, challenge.zzUN, false);
    // The Bitmap is written as a nested Parcelable with its own length, and flags are passed
    // through to its own write. The false argument means a null Bitmap is left out.
    SafeParcelWriter.writeParcelable(parcel, 4, challenge.zzWr, flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public CaptchaChallenge createFromParcel(Parcel parcel)
  {
    int version = 0;
    Bitmap bitmap = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String field2 = null;
    String field3 = null;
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
        field2 = SafeParcelReader.createString(parcel, header);
        break;
      case 3:
        field3 = SafeParcelReader.createString(parcel, header);
        break;
      case 4:
        // If id 4 is absent, bitmap stays null and the challenge is built without an image.
        bitmap = SafeParcelReader.createParcelable(parcel, header, Bitmap.CREATOR);
      }
    }
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new CaptchaChallenge(version, field2, field3, bitmap);
  }

  @Override
  public CaptchaChallenge[] newArray(int size)
  {
    return new CaptchaChallenge[size];
  }
}
