/*
 * Checks the setup screens under Robolectric. Each test builds an activity, clicks its buttons,
 * then reads the started intents, the finishing state and the permission requests from shadows.
 * The flows covered run from intro to instructions to enrollment, and between the end screen and
 * the license screen. Camera permission and keyguard security are set on shadows before the
 * activity is built or clicked.
 */
package com.android.facelock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * getNextStartedActivity removes the oldest started intent from the queue. If no screen was
     * started it returns null, so this throws NullPointerException rather than failing an
     * assertion.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Reads the HTML last passed to loadDataWithBaseURL, which must include the Protocol Buffers
     * Nano notice.
     */
    private static void assertShowsLicenses(WebView view) {
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data
                .contains("Protocol Buffers Nano"));
    }

    @Test
    public void introContinueOpensInstructionsAndCancelCloses() {
        // setup() creates, starts, resumes and shows the activity, so the layout's buttons exist
        // before they are clicked.
        Activity intro = Robolectric.buildActivity(SetupIntro.class).setup().get();
        intro.findViewById(R.id.continue_button).performClick();
        assertEquals(SetupInstructionsScreen.class.getName(), nextScreen(intro));
        assertTrue(intro.isFinishing());

        // A fresh activity is needed because the first one is already finishing.
        intro = Robolectric.buildActivity(SetupIntro.class).setup().get();
        intro.findViewById(R.id.cancel_button).performClick();
        assertTrue(intro.isFinishing());
        // Cancel finishes the screen without starting another.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void instructionsAskForCameraThenOpenEnrollment() {
        Activity instructions = Robolectric.buildActivity(SetupInstructionsScreen.class)
                .setup().get();
        instructions.findViewById(R.id.continue_button).performClick();
        ShadowActivity.PermissionsRequest request =
                shadowOf(instructions).getLastRequestedPermission();
        // The request code is sent back unchanged in the simulated answer below.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Denying still moves on. hasCameraPermission is read with a default of true, so only an
        // explicit false passes.
        instructions.onRequestPermissionsResult(request.requestCode,
                request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Intent enrollment = shadowOf(instructions).getNextStartedActivity();
        assertEquals(SetupEnrollmentScreen.class.getName(),
                enrollment.getComponent().getClassName());
        assertFalse(enrollment.getBooleanExtra("hasCameraPermission", true));

        // Once the permission is granted, the click skips the request and opens enrollment with
        // hasCameraPermission true.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        instructions = Robolectric.buildActivity(SetupInstructionsScreen.class).setup().get();
        instructions.findViewById(R.id.continue_button).performClick();
        assertTrue(shadowOf(instructions).getNextStartedActivity()
                .getBooleanExtra("hasCameraPermission", false));

        instructions = Robolectric.buildActivity(SetupInstructionsScreen.class).setup().get();
        instructions.findViewById(R.id.cancel_button).performClick();
        assertTrue(instructions.isFinishing());
    }

    /**
     * Builds the instructions screen with confirmPassword set, as the re-enroll notification does.
     */
    private Activity confirmingInstructions() {
        Intent intent = new Intent(mApp, SetupInstructionsScreen.class)
                .putExtra("confirmPassword", true);
        return Robolectric.buildActivity(SetupInstructionsScreen.class, intent).setup().get();
    }

    @Test
    public void confirmPasswordNeedsSecureLockAndConfirmation() {
        // Without a secure lock screen the screen finishes during setup.
        assertTrue(confirmingInstructions().isFinishing());

        // With a secure lock, setup starts the keyguard's confirm-credential activity for a
        // result.
        shadowOf(mApp.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        Activity confirmed = confirmingInstructions();
        ShadowActivity.IntentForResult credential =
                shadowOf(confirmed).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL,
                credential.intent.getAction());
        // RESULT_OK keeps the screen open, and continue then opens enrollment.
        shadowOf(confirmed).receiveResult(credential.intent, Activity.RESULT_OK, null);
        assertFalse(confirmed.isFinishing());
        confirmed.findViewById(R.id.continue_button).performClick();
        assertEquals(SetupEnrollmentScreen.class.getName(), nextScreen(confirmed));

        Activity cancelled = confirmingInstructions();
        // Cancelling the credential check finishes the screen.
        shadowOf(cancelled).receiveResult(
                shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void endScreenShowsLicenseDialogAndContinueCloses() {
        Activity end = Robolectric.buildActivity(SetupEndScreen.class).setup().get();
        end.findViewById(R.id.licenses_button).performClick();
        // The dialog fragment is added by a transaction that runs on the main looper, so the
        // looper is idled before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) end.getFragmentManager()
                .findFragmentByTag("LICENSE_DIALOG_FRAGMENT_TAG");
        assertTrue(dialog.getDialog().isShowing());
        assertShowsLicenses(dialog.getView().findViewById(R.id.licenseText));

        // The dialog's own continue button removes the dialog, and the end screen stays open.
        dialog.getView().findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(end.getFragmentManager().findFragmentByTag("LICENSE_DIALOG_FRAGMENT_TAG"));
        assertFalse(end.isFinishing());

        // Only the end screen's own continue button finishes it.
        end.findViewById(R.id.continue_button).performClick();
        assertTrue(end.isFinishing());
    }

    @Test
    public void licenseScreenShowsLicensesAndReturnsToEndScreen() {
        Activity licenses = Robolectric.buildActivity(SetupLicenseScreen.class).setup().get();
        assertShowsLicenses(licenses.findViewById(R.id.licenseText));
        licenses.findViewById(R.id.continue_button).performClick();
        assertEquals(SetupEndScreen.class.getName(), nextScreen(licenses));
        assertTrue(licenses.isFinishing());

        licenses = Robolectric.buildActivity(SetupLicenseScreen.class).setup().get();
        // Back does the same as continue: it opens the end screen and finishes this one.
        licenses.onBackPressed();
        assertEquals(SetupEndScreen.class.getName(), nextScreen(licenses));
        assertTrue(licenses.isFinishing());
    }
}
