/*
 * Shows the final setup screen: the licenses button opens the license dialog fragment and the
 * continue button finishes the activity. onCreate lays out the screen edge to edge and wires both
 * buttons to this activity's onClick, which dispatches on the view id.
 */
package com.android.facelock;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class SetupEndScreen extends SetupActivity implements View.OnClickListener {
    private final String TAG = "FULSetupEndScreen";
    private Button mLicenseButton;
    private Button mContinueButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.licenses_button) {
            SetupLicenseScreenFragment dialogFragment = new SetupLicenseScreenFragment();
            dialogFragment.show(getFragmentManager(), "LICENSE_DIALOG_FRAGMENT_TAG");
        } else if(v.getId() == R.id.continue_button) {
            finish();
        } else {
            // An unknown id is logged and still finishes, so the screen never stays open on an
            // unexpected click.
            Log.e(TAG, "Invalid button id: " + v.getId());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.end_screen);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        mLicenseButton = (Button)findViewById(R.id.licenses_button);
        mLicenseButton.setOnClickListener(this);
        mContinueButton = (Button)findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);
    }
}
