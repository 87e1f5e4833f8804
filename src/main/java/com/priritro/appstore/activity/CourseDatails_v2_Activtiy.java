/*
 * Shows a ClassroomFragment in the content frame over a background picture. The fragment gets the
 * position, grade id, topic id and type from the starting intent, plus the stored fromType
 * preference. The back image closes the screen.
 */
package com.priritro.appstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.user.ClassroomFragment;
import com.priritro.appstore.manager.prefs.PrefStore;

/**
 * A topic shown by its groups and their courses, with no menu row: ClassroomFragment with the
 * topic's id as the group to start from.
 */
public class CourseDatails_v2_Activtiy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_datails_v2);
        loadImage(findViewById(R.id.iv_course_datails_v2_bg), getIntent().getStringExtra("start_zt_send_backgroup"));
        ((ImageView) findViewById(R.id.iv_course_datails_v2_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Builds the fragment only on a fresh start. After recreation the fragment manager
        // restores it with its arguments, so adding one here too would put a second copy in the
        // frame.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // Position falls back to 0 when the intent carries none.
            bundle.putInt("position", getIntent().getIntExtra("position", 0));
            bundle.putString("gradeId", getIntent().getStringExtra("course_play_grade_id"));
            // fromType comes from stored preferences rather than the intent, and is empty if it
            // was never stored.
            bundle.putString("fromType", (String) PrefStore.get(this, "fromType", ""));
            bundle.putString("ztGroupId", getIntent().getStringExtra("start_activity_zt_id"));
            bundle.putString("zt_type", getIntent().getStringExtra("zt_type"));
            ClassroomFragment fragment = new ClassroomFragment();
            fragment.setArguments(bundle);
            // replace leaves one fragment in the frame. commitAllowingStateLoss does not throw if
            // the activity state is already saved, but the change may then be lost.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_course_datails_v2_content, fragment).commitAllowingStateLoss();
        }
    }
}
