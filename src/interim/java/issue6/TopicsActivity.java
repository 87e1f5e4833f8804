package com.priritro.appstore.activity;

import android.app.Activity;

/**
 * Interim, for issue 6's branch only: the home's pages start this screen by class, and its real
 * code comes in with another issue. This empty screen lets them compile and lets the tests read
 * the Intent they start it with. It sits outside its package's folder so that pom.xml's exclude
 * line for the first-commit file does not leave it out. Drop src/interim (and its line in pom.xml)
 * when the real screen is merged.
 */
public class TopicsActivity extends Activity {
}
