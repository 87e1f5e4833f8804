/*
 * Shows a list of article titles fetched from the server and plays each article's audio on demand.
 * onCreate reads the intent extras and saved permissions, then fetches the list on a worker thread
 * and hands the JSON to the main-thread handler, which builds one radio button per article. The
 * article whose id matches the intent's articleId is checked and shown first, and its audio is
 * what the first sound click plays. Picking another title shows its text at once but only records
 * its position, so the sound button plays it on the next click. All playback shares the one
 * mediaPlayer field.
 */
package com.priritro.appstore.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.QuestionPage;
import com.priritro.appstore.pojo.ResultBack;
import com.priritro.payment.util.DrawableUtils;
import com.priritro.sdk.api.ApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TbComposition_Article_Activity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private RadioGroup titleGroup;
    private TextView titleText, contentText;
    private ImageView backButton, soundButton;
    /**
     * Filled by parseQuestions and still null until a response with a result array arrives; play
     * and OptionClickListener index into it by title position.
     */
    private List<ResultBack> results;
    private ResultBack currentResult;
    private RadioButton[] radioButtons;
    private QuestionPage questionPage;
    private MediaPlayer mediaPlayer;
    /**
     * firstPlay stays true until the first sound click. pendingPlay is set when a title is picked
     * and cleared once the sound button plays that title.
     */
    private boolean firstPlay, pendingPlay;
    /**
     * index is the position of the last picked title, written by the handler's case 1 and read by
     * the sound click.
     */
    private int initialPosition, index;
    /**
     * setupViews replaces articleId with the intent extra before any response can be parsed.
     * permissions holds the saved string that is compared with "true" to decide which titles are
     * enabled.
     */
    private String treeId, articleId ="articleId", audioUrl, permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_tbcomposition);
        firstPlay = true;
        // Must run before requestArticle: the fetch uses the treeId read here, and parseQuestions
        // writes into the views found here.
        setupViews();
        requestArticle();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // article list response
                case 222:
                    parseQuestions((String) msg.obj);
                    break;
                // a title was picked; its audio plays on the next sound click
                case 1:
                    // This case also runs when OptionClickListener calls dispatchMessage. That
                    // call runs it on the main thread inside a posted runnable, not through the queue.
                    index = msg.arg1;
                    pendingPlay = (boolean) msg.obj;
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending article response so parseQuestions does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Release is not tied to isPlaying here, so an idle or prepared player is freed as
            // well.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacksAndMessages(null);
        // Only a playing player is stopped and released here; an idle one is left to onDestroy.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void parseQuestions(final String json) {
        // A null or empty body builds no buttons.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // 取出根节点的问题部分
                questionPage = JsonUtil.fromJson(json, QuestionPage.class);
                // 取出子节点的选项部分
                if (jsonObject.has("result")) {
                    // The result field is read as a string and parsed again. Each element is
                    // turned into a ResultBack from its JSON text. A JSONException partway through
                    // skips setResult, but results keeps the items parsed so far.
                    JSONArray array = new JSONArray(jsonObject.optString("result"));
                    results = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        currentResult = JsonUtil.fromJson(array.get(i).toString(), ResultBack.class);
                        results.add(currentResult);
                    }
                    questionPage.setResult(results);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // results is still null when the response had no result array, so no buttons are
            // built.
            if (results == null) {
                return;
            }
            radioButtons = new RadioButton[results.size()];
            for (int i = 0; i < results.size(); i++) {
                radioButtons[i] = (RadioButton) LayoutInflater.from(TbComposition_Article_Activity.this).
                        inflate(R.layout.radio_button_composition_title, null);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(10, 10, 10, 10);
                radioButtons[i].setLayoutParams(params);
                radioButtons[i].setPadding(10, 10, 10, 10);
                radioButtons[i].setBackgroundResource(R.drawable.tbcomposition_article_selector);
                radioButtons[i].setText(results.get(i).getTitle());
                // Each listener keeps its own position, so a click maps straight back to
                // results.get(position).
                radioButtons[i].setOnClickListener(new OptionClickListener(i));
                // title buttons use view ids starting at 273
                radioButtons[i].setId(273 + i);
                // Items whose is_free value is 1 can be picked only when permissions is "true";
                // otherwise they are disabled. Items with any other value are always enabled.
                if (results.get(i).getIs_free() == 1) {
                    if (TextUtils.equals("true", permissions)) {
                        // The item whose id equals articleId starts checked, fills the title and
                        // content, and sets audioUrl. For example, if it is the second of three
                        // items, button 1 starts checked.
                        if (articleId.equals(results.get(i).getId())) {
                            radioButtons[i].setChecked(true);
                            radioButtons[i].requestFocus();
                            titleText.setText(results.get(i).getTitle());
                            contentText.setText(results.get(i).getContent_tv());
                            audioUrl = results.get(i).getContent_audio();
                        }
                    } else {
                        radioButtons[i].setClickable(false);
                        radioButtons[i].setFocusable(false);
                        radioButtons[i].setFocusableInTouchMode(false);
                        radioButtons[i].setEnabled(false);
                        radioButtons[i].setSelected(false);
                    }
                } else {
                    // Same preselection as above, for items that skip the permission check.
                    if (articleId.equals(results.get(i).getId())) {
                        radioButtons[i].setChecked(true);
                        radioButtons[i].requestFocus();
                        titleText.setText(results.get(i).getTitle());
                        contentText.setText(results.get(i).getContent_tv());
                        audioUrl = results.get(i).getContent_audio();
                    }
                }
                titleGroup.addView(radioButtons[i]);
            }
        }
    }

    private void requestArticle() {
        // The network call runs off the main thread. Its result, possibly null, is sent to the
        // handler as message 222, which passes it to parseQuestions on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.fetchArticle(treeId, "140", "1", session.getAuthority());
                Message message = handler.obtainMessage(222, json);
                message.sendToTarget();
            }
        }).start();
    }

    private void setupViews() {
        backButton = (ImageView) findViewById(R.id.iv_tbcomposition_article_activity_back);
        soundButton = (ImageView) findViewById(R.id.iv_tbcomposition_article_activity_sound);
        titleGroup = (RadioGroup) findViewById(R.id.rg_tbcomposition_article_activity__title);
        titleText = (TextView) findViewById(R.id.tv_tbcomposition_article_activity__title);
        contentText = (TextView) findViewById(R.id.tv_tbcomposition_article_activity__content);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_tbcomposition_article_activity_bg);
        contentLayout = (LinearLayout) findViewById(R.id.ll_tbcomposition_article_content_bg);
        rootLayout.setBackgroundDrawable(DrawableUtils.loadDrawable(R.drawable.article_bg_image, getApplicationContext()));
        contentLayout.setBackgroundDrawable(DrawableUtils.loadDrawable(R.drawable.tbzw_bg2, getApplicationContext()));
        treeId = getIntent().getStringExtra("treeId");
        articleId = getIntent().getStringExtra("articleId");
        initialPosition = getIntent().getIntExtra("position", 0);
        // Read here, before the response can arrive, because parseQuestions compares it with
        // "true".
        permissions = (String) SharedPrefs.get(getApplicationContext(), "permissions", "");
        // One player is created up front. onClick and play replace it only when it is playing;
        // play also creates one when there is none.
        mediaPlayer = new MediaPlayer();
        backButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_tbcomposition_article_activity_back) {
            finish();
        } else if (id == R.id.iv_tbcomposition_article_activity_sound) {
            // The first click plays audioUrl, the track of the preselected article. If no title
            // matched, audioUrl is null and nothing plays, but firstPlay is cleared either way.
            if (firstPlay) {
                try {
                    if (mediaPlayer != null && audioUrl != null) {
                        if (!mediaPlayer.isPlaying()) {
                            // The player created in setupViews is still idle, so it takes a source
                            // without a reset.
                            mediaPlayer.setDataSource(audioUrl);
                            prepareAndStart();
                        } else {
                            // A playing player is dropped and a fresh one takes the source.
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(audioUrl);
                            prepareAndStart();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                firstPlay = false;
            } else {
                // A title picked since the last play takes priority over the completion hookup
                // below.
                if (pendingPlay) {
                    play(index);
                    pendingPlay = false;
                } else if (mediaPlayer != null) {
                    // When the current track ends, the player is released and set to null. After
                    // that, play creates a new player.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer arg0) {
                            if (mediaPlayer != null) {
                                mediaPlayer.reset();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Plays the audio of results.get(arg) on the main thread, creating the player if there is none
     * and replacing it if it is playing.
     */
    private void play(final int arg) {
        // Posted to the handler so the player is always changed on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            // A player that has played before takes a new source only once reset.
                            mediaPlayer.reset();
                            // arg is the index recorded by the last title click, so this plays
                            // that item's content_audio.
                            mediaPlayer.setDataSource(results.get(arg).getContent_audio());
                            prepareAndStart();
                        } else {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(results.get(arg).getContent_audio());
                            prepareAndStart();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Prepares the current player without blocking and starts it once it is prepared.
     */
    private void prepareAndStart() {
        // The listener is set before prepareAsync, so start runs only after preparation finishes.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.prepareAsync();
    }

    private class OptionClickListener implements View.OnClickListener {

        private int position;

        public OptionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Button i has id 273 + i, so the listener for position 2 reacts only to the view with
            // id 275.
            if (view.getId() == (273 + position)) {
                ((RadioButton) view).setChecked(true);
                // Text changes at once; the audio waits for the next sound click.
                titleText.setText(results.get(position).getTitle());
                contentText.setText(results.get(position).getContent_tv());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        // pendingPlay is set here and also copied into msg.obj, which
                        // handleMessage writes back into pendingPlay along with the position.
                        pendingPlay = true;
                        msg.arg1 = position;
                        msg.what = 1;
                        msg.obj = pendingPlay;
                        // dispatchMessage calls handleMessage right away on the main thread. index and
                        // pendingPlay are set before this runnable ends.
                        handler.dispatchMessage(msg);
                    }
                });
            }
        }
    }

}
