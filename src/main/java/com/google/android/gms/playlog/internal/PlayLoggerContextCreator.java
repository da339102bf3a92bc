/*
 * Serializes and restores a PlayLoggerContext as a tagged-field parcel. The writer emits ten
 * fields under ids 1 to 10 inside a size-prefixed object header. The reader walks the headers
 * until the recorded end, keeping each known id in a local and skipping the rest. Fields are
 * matched only by number, so the ids in both methods must stay in step.
 */
package com.google.android.gms.playlog.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PlayLoggerContextCreator implements Parcelable.Creator<PlayLoggerContext> {
    static void writeContextToParcel(PlayLoggerContext context, Parcel out, int flags) {
        // beginObjectHeader returns the start position so finishObjectHeader can fill in the total
        // length afterwards; the reader uses that length as its end.
        int headerStart = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, context.versionCode);
        SafeParcelWriter.writeString(out, 2, context.packageName, false);
        SafeParcelWriter.writeInt(out, 3, context.packageVersionCode);
        SafeParcelWriter.writeInt(out, 4, context.logSource);
        SafeParcelWriter.writeString(out, 5, context.uploadAccountName, false);
        SafeParcelWriter.writeString(out, 6, context.loggingId, false);
        SafeParcelWriter.writeBoolean(out, 7, context.logAndroidId);
        SafeParcelWriter.writeString(out, 8, context.logSourceName, false);
        SafeParcelWriter.writeBoolean(out, 9, context.isAnonymous);
        SafeParcelWriter.writeInt(out, 10, context.qosTier);
        SafeParcelWriter.finishObjectHeader(out, headerStart);
    }

    @Override
    public PlayLoggerContext createFromParcel(Parcel parcel) {
        // Fields absent from the parcel keep these defaults. logAndroidId starts as true, so a
        // parcel without field 7 yields true, while other missing values are zero, false or null.
        String logSourceName = null;
        boolean isAnonymous = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean logAndroidId = true;
        int qosTier = 0;
        String loggingId = null;
        String uploadAccountName = null;
        int logSource = 0;
        int packageVersionCode = 0;
        int versionCode = 0;
        String packageName = null;
        // Each pass consumes one header and its value; a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    packageName = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    packageVersionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    logSource = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    uploadAccountName = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    loggingId = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    logAndroidId = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    logSourceName = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    isAnonymous = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    qosTier = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped rather than rejected, so a parcel carrying extra
                    // fields still decodes.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Stopping exactly at end confirms the fields fit the declared size; a field that ran past
        // it leaves the position beyond end and throws instead of returning a partly read object.
        if (parcel.dataPosition() == end) {
            return new PlayLoggerContext(versionCode, packageName, packageVersionCode, logSource, uploadAccountName,
                    loggingId, logAndroidId, logSourceName, isAnonymous, qosTier);
        }
        throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    @Override
    public PlayLoggerContext[] newArray(int size) {
        return new PlayLoggerContext[size];
    }
}
