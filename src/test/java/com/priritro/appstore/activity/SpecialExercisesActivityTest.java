/*
 * Walks one exercise set end to end: answering, moving back and forth, submitting to the answer
 * sheet, and using the sheet's buttons to return to a question. The quiz is opened the way a
 * course's exercise button opens it, with a source id and a title. Its current/total progress
 * label is the main signal of which question is shown. Pictures are checked through the Glide
 * request held in the image view's tag.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRunner.class)
public class SpecialExercisesActivityTest {

    private final Host host = new Host();

    /** The address of the picture Glide last put into an image view (its request's model). */
    private static Object picture(ImageView view) {
        return ReflectionHelpers.getField(view.getTag(), "model");
    }

    @Test
    public void pageAnswerSubmitThenSeeTheResultAnAnalysisAndDoAQuestionAgain() {
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "dldj");
        // As a course's exercise button opens it: the course's item id and question name.
        SpecialExercisesActivity quiz = host.start(new Intent(host.context, SpecialExercisesActivity.class)
                .putExtra("sourceid", "q_kx_101").putExtra("zhztTitle", "新学期的准备·练习"));
        TextView number = (TextView) quiz.findViewById(R.id.sepecial_num_text);
        // The set holds three questions, so the label starts at 1/3.
        assertEquals("1/3", number.getText().toString());

        host.click(quiz.findViewById(R.id.rb_special_C));
        host.click(quiz.findViewById(R.id.btn_special_next));
        assertEquals("2/3", number.getText().toString());
        // An unanswered question has no option checked.
        assertEquals(-1, ((RadioGroup) quiz.findViewById(R.id.rg_topic_radio_group)).getCheckedRadioButtonId());
        host.click(quiz.findViewById(R.id.rb_special_B));
        host.click(quiz.findViewById(R.id.btn_special_next));
        // Answering A on the third question and then going back shows the second question with its
        // earlier B still checked, so answers are kept per question.
        host.click(quiz.findViewById(R.id.rb_special_A));
        host.click(quiz.findViewById(R.id.btn_special_previou));
        assertEquals("2/3", number.getText().toString());
        assertTrue(((RadioButton) quiz.findViewById(R.id.rb_special_B)).isChecked());

        // Submitting opens the answer sheet as a new activity above the quiz, with one row per
        // question.
        host.click(quiz.findViewById(R.id.btn_special_submit));
        assertTrue(host.top() instanceof CheckAnswerActivity);
        ListView sheet = (ListView) host.top().findViewById(R.id.lv_check_answer);
        assertEquals(3, sheet.getChildCount());
        // 1 and 2 right (only their analysis), 3 wrong ("do it again" offered too).
        assertEquals(View.GONE, sheet.getChildAt(0).findViewById(R.id.bt_check).getVisibility());
        assertEquals("查看解析", ((TextView) sheet.getChildAt(0).findViewById(R.id.bt_look)).getText().toString());
        assertEquals(View.VISIBLE, sheet.getChildAt(2).findViewById(R.id.bt_check).getVisibility());

        // The third row's analysis button brings back the same quiz instance on question 3. Its
        // picture becomes the analysis image, whose name is built from the source id, the question
        // number and an _analysis suffix.
        host.click(sheet.getChildAt(2).findViewById(R.id.bt_look));
        assertSame(quiz, host.top());
        assertEquals("3/3", number.getText().toString());
        ImageView content = (ImageView) quiz.findViewById(R.id.spercial_content_image);
        assertEquals("http://cdn.example/upload/pics/ott_v2/exercise/q_kx_101_3_analysis.png", picture(content));

        host.click(quiz.findViewById(R.id.btn_special_submit));
        sheet = (ListView) host.top().findViewById(R.id.lv_check_answer);
        assertEquals("重新做一遍", ((TextView) sheet.getChildAt(2).findViewById(R.id.bt_check)).getText().toString());
        // The retry button also returns to the same quiz, now showing the plain question picture.
        // The content view fetched earlier stays valid because the quiz instance is reused, not
        // recreated.
        host.click(sheet.getChildAt(2).findViewById(R.id.bt_check));
        assertSame(quiz, host.top());
        assertEquals("http://cdn.example/upload/pics/ott_v2/exercise/q_kx_101_3.png", picture(content));
    }
}
