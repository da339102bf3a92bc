/*
 * Shows the setup introduction screen with bullet-point text, where continue moves on to the
 * instructions screen and cancel finishes. onCreate lays out edge to edge, wires both buttons to
 * onClick, and fills the bullet text, while onClick dispatches on the view id.
 */
package com.android.facelock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class SetupIntro extends SetupActivity implements View.OnClickListener {

    private Button mCancelButton;
    private Button mContinueButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continue_button) {
            Intent intent = new Intent(this, SetupInstructionsScreen.class);
            // Any result set by the instructions screen goes back to whoever started this
            // activity, since this one finishes right away.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
            // Called after finish to disable the transition animation, so the two screens swap
            // without visible motion.
            overridePendingTransition(0, 0);
        } else if (v.getId() == R.id.cancel_button) {
            finish();
        } else {
            Log.e("FULSetupIntro", "Invalid button id: " + v.getId());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_screen);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        mCancelButton = (Button)findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);

        mContinueButton = (Button)findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);

        TextView textLines = (TextView) findViewById(R.id.bullet_text);
        // The TextView's text is reformatted into bullet points by the shared utility.
        FaceLockUtil.createBulletPoints(textLines);
    }
}
