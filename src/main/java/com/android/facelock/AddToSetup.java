/*
 * Shows the introduction screen with its bullet text and waits for a button press. Continue checks
 * the camera permission: if it is already granted, the enrollment screen starts at once. Otherwise
 * the permission is requested, and the enrollment screen starts only after a well-formed result
 * arrives. The enrollment screen is told whether the permission was granted, and this activity
 * finishes so that the enrollment result goes back to whoever started it. Cancel, or any unknown
 * button id, simply closes the screen.
 */
package com.android.facelock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Introduction screen that takes the user on to the enrollment screen.
 */
public final class AddToSetup extends SetupActivity implements View.OnClickListener {

    private static final String TAG = "FULAddToSetup";
    /**
     * onRequestPermissionsResult compares against this code, and results that carry any other code
     * are logged and ignored.
     */
    private static final int REQUEST_CODE_FOR_CAMERA_PERMISSIONS = 1;

    private Button mCancelButton;
    private Button mContinueButton;

    /**
     * The permission outcome travels as an extra, so the enrollment screen starts even after a
     * denial and must handle hasCameraPermission being false itself.
     */
    private void advanceToEnrollmentScreen(boolean hasCameraPermission) {

        Intent intent = new Intent(this, SetupEnrollmentScreen.class);

        /*
         * FLAG_ACTIVITY_FORWARD_RESULT passes the result of the enrollment
         * screen back to whoever started this activity.
         */
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("addToSetup", true);
        intent.putExtra("hasCameraPermission", hasCameraPermission);
        startActivity(intent);

        // Finishing right after startActivity drops the intro screen from the back stack.
        // overridePendingTransition(0, 0) suppresses the switch animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.continue_button) {
            // If the permission is missing, the answer arrives later in onRequestPermissionsResult
            // and not here.
            int res = checkSelfPermission(Manifest.permission.CAMERA);
            if (res != PackageManager.PERMISSION_GRANTED) {
                String permissions[] = {Manifest.permission.CAMERA};
                requestPermissions(permissions, REQUEST_CODE_FOR_CAMERA_PERMISSIONS);
            } else {
                advanceToEnrollmentScreen(true);
            }
        } else if (view.getId() == R.id.cancel_button) {
            finish();
        } else {
            // An unexpected id is logged, and the screen then closes just as it does on cancel.
            Log.e(TAG, "Invalid button id: " + view.getId());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_to_setup_intro_screen);

        /* Lay out the content behind the status bar. */
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);
        mContinueButton = (Button) findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);

        TextView bulletText = (TextView) findViewById(R.id.bullet_text);
        FaceLockUtil.createBulletPoints(bulletText);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != REQUEST_CODE_FOR_CAMERA_PERMISSIONS) {
            Log.w(TAG, "Unexpected request code: " + requestCode);
            return;
        }
        // Only one permission is ever requested, so any other length, such as empty arrays from an
        // interrupted request, leaves the user on this screen.
        if (permissions.length != 1 || grantResults.length != 1) {
            Log.e(TAG, "Unexpected number of permissions");
            Log.e(TAG, "permissions.length: " + permissions.length);
            Log.e(TAG, "grantResults.length: " + grantResults.length);
            return;
        }
        // A denial does not stop setup; only the flag passed on changes.
        boolean hasCameraPermission = true;
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "The user denied the camera run-time permission");
            hasCameraPermission = false;
        }
        advanceToEnrollmentScreen(hasCameraPermission);
    }

}
