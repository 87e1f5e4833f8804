package com.priritro.appstore.activity;

import android.app.Activity;

/**
 * Interim, for issue 7's branch (the English, kangaroo and international homes) only: the homes
 * start this screen by class, and its real code comes in with another part of the issue. This empty
 * screen lets them compile and lets the tests read the Intent they start it with. It sits outside
 * its package's folder so that pom.xml's exclude line for a first-commit file does not leave it
 * out. Drop it when the real screen is merged.
 */
public class ProvidedClassroomActivity extends Activity {
}
