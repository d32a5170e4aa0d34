/*
 * Activity base for the SDK's screens; it adds nothing to Activity.
 */
package com.lorlenix.wygamesdk.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
