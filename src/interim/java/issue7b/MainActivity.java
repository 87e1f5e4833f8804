package com.priritro.appstore.activity;

import android.app.Activity;

/**
 * Interim, for issue 7's branch i7b only: the teacher choice reopens the app's splash by class, and
 * the splash's real code (com/priritro/appstore/activity/MainActivity.java, still out of the build)
 * comes in with a later issue. This empty screen lets the teacher choice compile. It sits outside its
 * package's folder so that pom.xml's exclude line for the first-commit file does not leave it out.
 * Drop it when the real splash is in the build.
 */
public class MainActivity extends Activity {
}
