package com.priritro.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.ScoreImageV2Adapter;
import com.priritro.appstore.pojo.Answer;
import com.priritro.appstore.pojo.SpecialExercisesEntity;
import com.priritro.appstore.utils.AnswerStore;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The answer sheet of an exercise: each question right or wrong against the server's answers,
 * with a button to see its analysis or to do it again (both go back to the exercise at that
 * question, result 1 with "position" and "isanalysis": false for the analysis, true for the
 * question; the row's look button is the analysis, its check button the question again), and one
 * to leave the exercise (result 1 with "code" -1).
 */
public class CheckAnswerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backgroundImage;
    private TextView titleText;
    private ListView answerList;
    private Button exitButton;
    private String[] userAnswers;
    private int totalCount;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) {
                return;
            }
            showAnswers((String) msg.obj);
        }
    };

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_answer);
        backgroundImage = (ImageView) findViewById(R.id.iv_check_answer_bg);
        titleText = (TextView) findViewById(R.id.tv_check_answer_title);
        answerList = (ListView) findViewById(R.id.lv_check_answer);
        answerList.setItemsCanFocus(true);
        exitButton = (Button) findViewById(R.id.btn_check_answer_exit);
        exitButton.setOnClickListener(this);

        final AnswerStore store = (AnswerStore) getIntent().getSerializableExtra("map");
        totalCount = getIntent().getIntExtra("totalCount", 0);
        titleText.setText(getIntent().getStringExtra("titile"));
        loadImage(backgroundImage, getIntent().getStringExtra("pic"));

        // Pages are numbered from 1; a page never answered counts as no answer.
        userAnswers = new String[totalCount];
        for (int i = 0; i < totalCount; i++) {
            String answer = store.getAnswers().get(i + 1);
            userAnswers[i] = answer == null ? "" : answer;
        }
        String sourceId = null;
        for (Map.Entry<Integer, SpecialExercisesEntity> page : store.getMap().entrySet()) {
            sourceId = page.getValue().getParams().getSourceid();
        }
        final String exerciseId = sourceId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getExerciseAnswers(exerciseId, session.getAuthority());
                handler.obtainMessage(1, json).sendToTarget();
            }
        }).start();
    }

    private void showAnswers(String json) {
        List<Answer> answers = new ArrayList<Answer>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    answers.add(JsonUtil.fromJson(array.getString(i), Answer.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        answerList.setAdapter(new ScoreImageV2Adapter(this, answers, totalCount, true, userAnswers));
        answerList.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_check_answer_exit) {
            setResult(1, new Intent().putExtra("code", -1));
            finish();
        }
    }
}
