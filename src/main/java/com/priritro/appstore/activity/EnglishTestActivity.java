/*
 * Asks EnglishVideoPresenter for the course named by list_id and keeps the questions whose
 * word_type matches the intent. It shows them one at a time at index. One onClick serves all three
 * buttons, and play uses a single MediaPlayer, replaced on each play. onDestroy releases both the
 * presenter and the player.
 */
package com.priritro.appstore.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.EnglishVideo;
import com.priritro.appstore.presenter.EnglishVideoPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The word test ("word_type" 1) or sentence test (2) of an English course: each of its words (or
 * sentences) shown by its picture and meaning; OK shows the English and plays it; previous and
 * next move through them.
 */
public class EnglishTestActivity extends BaseOneActivity implements EnglishVideoPresenter.Callback, View.OnClickListener {

    private ImageView pictureImage;
    private TextView meaningText, answerText, numberText;
    private List<EnglishVideo.MeTestQuestionsBean> questions = new ArrayList<EnglishVideo.MeTestQuestionsBean>();
    /**
     * Position of the question shown; stays 0 and unused while questions is empty.
     */
    private int index;
    private String wordType;
    private MediaPlayer mediaPlayer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_english_test;
    }

    @Override
    public Object createPresenter() {
        return new EnglishVideoPresenter(this, this);
    }

    @Override
    public void initData() {
        wordType = getIntent().getStringExtra("word_type");
        pictureImage = (ImageView) findViewById(R.id.iv_english_test_picture);
        meaningText = (TextView) findViewById(R.id.tv_english_test_meaning);
        answerText = (TextView) findViewById(R.id.tv_english_test_answer);
        numberText = (TextView) findViewById(R.id.tv_english_test_number);
        findViewById(R.id.btn_english_test_previous).setOnClickListener(this);
        findViewById(R.id.btn_english_test_show).setOnClickListener(this);
        findViewById(R.id.btn_english_test_next).setOnClickListener(this);
        // Focus starts on the show button, so OK reveals the first answer.
        findViewById(R.id.btn_english_test_show).requestFocus();
        ((EnglishVideoPresenter) presenter).loadEnglishVideo(getIntent().getStringExtra("list_id"));
    }

    @Override
    public void onEnglishVideoLoaded(EnglishVideo englishVideo) {
        for (EnglishVideo.MeTestQuestionsBean question : englishVideo.getMeTestQuestions()) {
            // A string comparison, so the intent's word_type must match the question's text
            // exactly, for example "1" for words.
            if (question.getWord_type().equals(wordType)) {
                questions.add(question);
            }
        }
        // With no match nothing is shown, and onClick then returns at once.
        if (!questions.isEmpty()) {
            show(0);
        }
    }

    @Override
    public void onPlayCheckResult(String result) {
    }

    /**
     * Resets the answer so each question starts hidden. The counter is one-based: position 0 of 12
     * reads 1/12.
     */
    private void show(int position) {
        index = position;
        loadImage(pictureImage, questions.get(position).getContentPic());
        meaningText.setText(questions.get(position).getWord_translation());
        answerText.setText("");
        numberText.setText((position + 1) + "/" + questions.size());
    }

    @Override
    public void onClick(View v) {
        if (questions.isEmpty()) {
            return;
        }
        // Previous on the first question and next on the last do nothing; there is no wrap-around.
        if (v.getId() == R.id.btn_english_test_previous && index > 0) {
            show(index - 1);
        } else if (v.getId() == R.id.btn_english_test_next && index < questions.size() - 1) {
            show(index + 1);
        } else if (v.getId() == R.id.btn_english_test_show) {
            EnglishVideo.MeTestQuestionsBean question = questions.get(index);
            answerText.setText(question.getContent() + "  " + question.getPhonetic_symbol());
            play(question.getContent_audio());
        }
    }

    /**
     * Releases the previous player before making a new one, so two answers never play over each
     * other. Playback starts only once asynchronous preparation finishes. A bad URL or state error
     * is logged and leaves the new player unstarted.
     */
    private void play(String url) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((EnglishVideoPresenter) presenter).release();
        // Nulled after release so a later play does not release it a second time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
