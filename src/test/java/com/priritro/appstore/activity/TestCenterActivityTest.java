/*
 * Opens the test centre for one exam, as the mock-test list does, and checks that it lists two
 * papers. A paper's button must open the exercise screen titled with that paper and showing the
 * first of its four questions. BACK must return to the same test centre with its button layout
 * visible.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.ExamVo;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import net.tsz.afinal.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class TestCenterActivityTest {

    private final Host host = new Host();

    @Test
    public void aPaperOpensItsQuestionsAndBackShowsThePapersAgain() {
        host.session("LeTV", "dldj");
        // As the mock test list opens it: the exam it lists.
        ExamVo exam = JsonUtil.fromJson("{\"id\":\"exam_yw_3a\",\"name\":\"三年级上册语文测试\"}", ExamVo.class);
        TestCenterActivity papers = host.start(new Intent(host.context, TestCenterActivity.class).putExtra("exam", exam));
        assertTrue(host.texts().contains("三年级上册语文期中测试"));
        assertTrue(host.texts().contains("三年级上册语文期末测试"));

        host.click(papers.findViewById(R.id.iv_test_center_button_two));
        assertTrue(host.top() instanceof SpecialExercisesActivity);
        assertEquals("三年级上册语文期中测试",
                ((TextView) host.top().findViewById(R.id.sepecial_title_text)).getText().toString());
        assertEquals("1/4", ((TextView) host.top().findViewById(R.id.sepecial_num_text)).getText().toString());

        // BACK finishes the exercise screen; the assertion requires the very same test centre
        // instance on top, not a recreated one.
        host.key(KeyEvent.KEYCODE_BACK);
        assertSame(papers, host.top());
        assertEquals(View.VISIBLE, papers.findViewById(R.id.rl_test_center_button_layout).getVisibility());
    }
}
