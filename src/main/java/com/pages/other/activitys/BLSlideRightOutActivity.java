/*
 * Activity subclass that adds nothing to the platform Activity.
 */
package com.pages.other.activitys;

import android.app.Activity;

public class BLSlideRightOutActivity extends Activity {

}
