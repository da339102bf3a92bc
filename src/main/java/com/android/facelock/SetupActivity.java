package com.android.facelock;

import android.app.Activity;

/**
 * Base Activity of the setup screens.
 */
public abstract class SetupActivity extends Activity {
}
