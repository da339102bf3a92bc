/*
 * Reads and writes a GetAndAdvanceOtpCounterResponse in SafeParcel form. Field 1 is an int version
 * taken from mVersion, and field 2 is the counter as a boxed Long. createFromParcel collects both
 * by id until the object's end offset and passes them to the constructor.
 */
package com.google.android.gms.auth.firstparty.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class GetAndAdvanceOtpCounterResponseCreator implements
        Parcelable.Creator<GetAndAdvanceOtpCounterResponse> {

    static void writeGetAndAdvanceOtpCounterResponse(GetAndAdvanceOtpCounterResponse object,
            Parcel dest, int flags) {
        int object_begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, object.mVersion);
        // The counter is written as a Long object rather than a primitive, matching readLongObject
        // on the reading side.
        SafeParcelWriter.writeLongObject(dest, 2, object.counter, false);
        SafeParcelWriter.finishObjectHeader(dest, object_begin);
    }

    @Override
    public GetAndAdvanceOtpCounterResponse createFromParcel(Parcel dest) {
        int size = SafeParcelReader.validateObjectHeader(dest);
        Long counter;
        int i = 0;
        int version;
        version = 0;
        // The counter starts null, so a parcel lacking field 2 yields a response with no counter
        // instead of 0.
        counter = null;
        while (dest.dataPosition() < size) {
            i = SafeParcelReader.readHeader(dest);
            switch (SafeParcelReader.getFieldId(i)) {
                case 1:
                    version = SafeParcelReader.readInt(dest, i);
                    break;
                case 2:
                    counter = SafeParcelReader.readLongObject(dest, i);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(dest, i);
                    break;
            }
        }
        // A position past size means the last read overran the object, so ParseException is
        // thrown.
        if (dest.dataPosition() != size) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + size, dest);
        }
        return new GetAndAdvanceOtpCounterResponse(version, counter);
    }

    @Override
    public GetAndAdvanceOtpCounterResponse[] newArray(int size) {
        return new GetAndAdvanceOtpCounterResponse[size];
    }
}
