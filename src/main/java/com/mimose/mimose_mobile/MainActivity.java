package com.mimose.mimose_mobile;

import android.app.Activity;

/**
 * The app's start, and the activity that a tapped notification opens with its target in the
 * "mimose_notification_target" extra.
 */
public class MainActivity extends Activity {
}
