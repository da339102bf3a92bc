/*
 * Serializes LatencyTracker with an int version, a name, a long value and an optional parent
 * LatencyTracker at ids 1 to 4. The parent is itself written through writeParcelable and read
 * through LatencyTracker.CREATOR. A chain of parents is thus encoded as nested objects and decoded
 * recursively, one level per parent.
 */
package com.google.android.gms.auth.firstparty.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class LatencyTrackerCreator
  implements Parcelable.Creator<LatencyTracker>
{
  static void zza(LatencyTracker tracker, Parcel parcel, int flags)
  {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, tracker.mVersion);
    SafeParcelWriter.writeString(parcel, 2, tracker.mName, false);
    SafeParcelWriter.writeLong(parcel, 3, tracker.zzWD);
    // A null parent is left out, which ends the chain. For example, a tracker with one parent
    // writes two nested object headers.
    SafeParcelWriter.writeParcelable(parcel, 4, tracker.parent, flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @Override
  public LatencyTracker createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String name = null;
    // Missing ids keep these defaults: version 0, name null, the long 0 and parent null. A null
    // parent marks the top of the chain.
    long field3 = 0L;
    LatencyTracker parent = null;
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
        name = SafeParcelReader.createString(parcel, header);
        break;
      case 3:
        field3 = SafeParcelReader.readLong(parcel, header);
        break;
      case 4:
        parent = SafeParcelReader.createParcelable(parcel, header, LatencyTracker.CREATOR);
      }
    }
    if (parcel.dataPosition() != end)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    return new LatencyTracker(version, name, field3, parent);
  }

  @Override
  public LatencyTracker[] newArray(int size)
  {
    return new LatencyTracker[size];
  }
}
