/*
 * Shows the setup instructions and gates the move to the enrollment screen. When the
 * "confirmPassword" extra is set, onCreate first launches device credential confirmation, and the
 * screen finishes unless onActivityResult reports success. Continue checks the camera runtime
 * permission, requesting it if needed, then starts enrollment with a flag telling it whether
 * permission was granted. The credential request and the permission request both use request code
 * 1.
 */
package com.android.facelock;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Displays instructions for the Trusted Face setup process.
 */
public final class SetupInstructionsScreen extends SetupActivity
        implements View.OnClickListener {

    private static final String TAG = "FULSetupInstructionsScreen";

    private Button mCancelButton;

    private Button mContinueButton;

    /**
     * Set from the "confirmPassword" extra; when true, advancing requires mPasswordConfirmed.
     */
    private boolean mRequireConfirmPassword = false;

    private boolean mPasswordConfirmed = false;

    /**
     * A denied permission still advances, passing false so the enrollment screen shows its
     * permission error. Result forwarding lets the enrollment screen's result reach this screen's
     * caller, and finishing removes the instructions from the back stack.
     */
    private void advanceToEnrollmentScreen(boolean hasCameraPermission) {
        if (mRequireConfirmPassword && !mPasswordConfirmed) {
            Log.e(TAG, "Password not confirmed, exiting");
            finish();
            return;
        }
        // Advance to enrollment screen
        Intent intent = new Intent(this, SetupEnrollmentScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("hasCameraPermission", hasCameraPermission);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continue_button) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult with request code 1.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                advanceToEnrollmentScreen(true);
            }
        } else if (v.getId() == R.id.cancel_button) {
            finish();
        } else {
            Log.e(TAG, "Invalid button id: " + v.getId());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.instructions_screen);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);

        mContinueButton = (Button) findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);

        TextView bulletText = (TextView) findViewById(R.id.bullet_text);
        FaceLockUtil.createBulletPoints(bulletText);

        mRequireConfirmPassword = getIntent().getBooleanExtra("confirmPassword", false);
        if (mRequireConfirmPassword) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // The keyguard returns null here when no secure lock is set, and this screen cannot
            // proceed without one.
            Intent intent = km.createConfirmDeviceCredentialIntent(null, null);
            if (intent == null) {
                Log.e(TAG, "No password set, trusted face can't be used without a password");
                finish();
                return;
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The outcome arrives in onActivityResult with request code 1.
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result of the password confirmation
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mPasswordConfirmed = true;
        } else {
            Log.e(TAG, "Confirm credentials failed, requestCode = " + requestCode +
                    " resultCode = " + resultCode);
            mPasswordConfirmed = false;
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Any other shape, such as the empty arrays of an interrupted request, just returns
            // and leaves the screen open.
            if (permissions.length != 1 || grantResults.length != 1) {
                Log.e(TAG, "Unexpected number of permissions");
                Log.e(TAG, "permissions.length: " + permissions.length);
                Log.e(TAG, "grantResults.length: " + grantResults.length);
                return;
            }
            boolean success = true;
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "The user denied the camera run-time permission");
                success = false;
            }
            advanceToEnrollmentScreen(success);
        } else {
            Log.w(TAG, "Unexpected request code: " + requestCode);
        }
    }
}
