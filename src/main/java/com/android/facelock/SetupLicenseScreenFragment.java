/*
 * Dialog fragment that shows the bundled license HTML in a WebView; the continue button dismisses
 * it.
 */
package com.android.facelock;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Scanner;

public class SetupLicenseScreenFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "FULSetupLicenseScreenFragment";

    private Button mContinueButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continue_button) {
            dismiss();
        } else {
            Log.w(TAG, "Invalid button, id = " + v.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.license_screen, container, false);
        // The "\\A" delimiter makes next() return the whole stream as a single token.
        Scanner scan = new Scanner(getResources().openRawResource(R.raw.licenses))
                .useDelimiter("\\A");
        ((WebView) v.findViewById(R.id.licenseText)).loadDataWithBaseURL(null, scan.next(),
                "text/html", "UTF8", null);
        scan.close();
        mContinueButton = (Button) v.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);
        return v;
    }
}
