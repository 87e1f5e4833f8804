package com.priritro.appstore.activity;

import android.app.Activity;

/**
 * Interim, for issue 7's branch i7b (the deep-link router and the other homes) only: the deep-link
 * router starts this screen by class, and its real code comes in with another part of the issue.
 * This empty screen lets the router compile and lets the tests read the Intent it is started with.
 * It sits outside its package's folder so that pom.xml's exclude line for the first-commit file
 * does not leave it out. Drop it when the real screen is merged.
 */
public class EnglishWord_Home_Activity extends Activity {
}
