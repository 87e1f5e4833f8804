package net.tsz.afinal;

import android.app.Activity;

/**
 * Stand-in for afinal's FinalActivity (the afinal library is not served). The app's screens only
 * extend it as a plain Activity; nothing of afinal's view injection is used.
 */
public class FinalActivity extends Activity {
}
