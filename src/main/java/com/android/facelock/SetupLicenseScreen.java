/*
 * Shows a setup-wizard license page: the activity rewrites its own launch intent so the settings
 * framework opens only the license fragment, with no header list. The fragment reads an HTML
 * resource into a web view and wires a continue button. Both that button and the back key start
 * the end screen, forward this activity's result to it, and close this one.
 */
package com.android.facelock;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.InputStream;
import java.util.Scanner;

public final class SetupLicenseScreen extends PreferenceActivity {

    @Override
    public Intent getIntent() {
        // Copies the launch intent and adds extras that make the framework open the named fragment
        // directly.
        Intent modIntent = new Intent(super.getIntent());
        modIntent.putExtra(EXTRA_SHOW_FRAGMENT,
                SetupLicenseScreenFragment.class.getName());
        modIntent.putExtra(EXTRA_NO_HEADERS, true);
        return modIntent;
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Rejects every fragment name except the license fragment.
        return (fragmentName.equals(SetupLicenseScreenFragment.class.getName()));
    }

    @Override
    public void onBackPressed() {
        // Bring up the end screen of the setup wizard and close this activity
        // when the user presses the back button
        Intent endIntent = new Intent(this, SetupEndScreen.class);
        // Forwarding hands this activity's result target to the end screen, so the caller still
        // gets a result after this activity finishes.
        endIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(endIntent);
        finish();
    }

    public static class SetupLicenseScreenFragment extends PreferenceFragment
            implements View.OnClickListener {

        private WebView mLicenseText;
        private Button mContinueButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.license_screen, container, false);

            mLicenseText = (WebView) v.findViewById(R.id.licenseText);
            InputStream inputStream = getResources().openRawResource(R.raw.licenses);
            // The \A delimiter matches only the start of input, so next() returns the whole
            // resource as one string.
            Scanner scan = new Scanner(inputStream).useDelimiter("\\A");
            mLicenseText.loadDataWithBaseURL(null, scan.next(), "text/html","UTF8",null);
            scan.close();

            mContinueButton = (Button) v.findViewById(R.id.continue_button);
            mContinueButton.setOnClickListener(this);

            return v;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.continue_button) {
                // Bring up the end screen of the setup wizard when clicking the
                // continue button
                Intent endIntent = new Intent(this.getActivity(), SetupEndScreen.class);
                endIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(endIntent);
                // Closes the host activity, not just the fragment, so this screen leaves the back
                // stack.
                getActivity().finish();
            } else {
                Log.w("FULSetupLicenseScreen", "Invalid button, id = " + v.getId());
            }
        }

    }
}
