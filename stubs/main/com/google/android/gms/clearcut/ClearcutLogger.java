package com.google.android.gms.clearcut;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google's log upload service client (not available outside Google Play services):
 * each event is handed on to the Android log with its log source and size instead of being
 * uploaded. Only the members this app calls.
 */
public class ClearcutLogger {
    private final String mLogSource;

    public ClearcutLogger(Context context, String logSource, String uploadAccountName,
            String loggingId) {
        mLogSource = logSource;
    }

    public LogEventBuilder newEvent(byte[] event) {
        return new LogEventBuilder(event);
    }

    public class LogEventBuilder {
        private final byte[] mEvent;

        LogEventBuilder(byte[] event) {
            mEvent = event;
        }

        public void logAsync() {
            Log.i("ClearcutLogger", mLogSource + " event, " + mEvent.length + " bytes");
        }
    }
}
