/*
 * An Android TV activity that walks through a set of single-choice questions one page at a time.
 * Each page is fetched through SpecialExercisesPresenter, which answers in onEntityLoaded, and is
 * then cached in map under its page number. The letter chosen on each page is kept in answers, and
 * is saved only when the user moves to another page or submits. Submit hands both maps to
 * CheckAnswerActivity. Its result can send the user back to a given page, showing either the
 * question picture or the analysis picture, or it can close this screen.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.presenter.SpecialExercisesPresenter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.SpecialExercisesEntity;
import com.priritro.appstore.utils.AnswerStore;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.MainUpView;

import java.util.HashMap;
import java.util.Map;

/**
 * 专项练习
 */
public class SpecialExercisesActivity extends BaseOneActivity implements View.OnClickListener, SpecialExercisesPresenter.ExerciseCallback {

    // 标题
    private String title;
    // 题id
    private String sourceId;
    // 页码
    private int pageNo = 1;
    // 总题数
    private int totalCount = 0;
    // 已加载的题目页码
    private int loadedPageNo = 0;
    // 每页实例
    private Map<Integer, SpecialExercisesEntity> map;
    // 用户答案
    private Map<Integer, String> answers;
    // 题目返回实体
    private SpecialExercisesEntity currentEntity;
    // 是否需要加载背景图
    private boolean needBackgroundLoad = true;
    // 是否需要初始化答案
    private boolean needInitAnswers = true;
    // bg_pic
    private String bgPic = "";
    // 为true时显示题目图片，否则显示解析图片
    private boolean showAnalysis = true;
    // 渠道号
    private String channelType;

    private ImageView backImage; // 返回键
    private TextView titleText, numText; // 标题，题号
    private ImageView backgroundImage, contentImage; // 背景图 题目图片
    private RadioGroup optionGroup; // 选项
    private RadioButton optionA, optionB, optionC, optionD; // 选项ABCD
    private Button nextButton, previousButton, submitButton; // 下一题 前一题 提交答案
    /**
     * Set only by OptionCheckListener, or reset to "" when a page with no answer is shown; each
     * navigation writes it into answers under the page being left.
     */
    private String selectedAnswer; // 被选中的答案
    private MainUpView mainUpView; // 焦点框
    private EffectNoDrawBridge effectBridge;
    /**
     * The view that had focus before, so the focus frame can animate from it to the newly focused
     * view.
     */
    private View lastFocusedView;

    // 二维码
    private ImageView zxingImage;
    private RelativeLayout zxingLayout;

    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_special_exercises;
    }

    public SpecialExercisesPresenter buildPresenter() {
        return new SpecialExercisesPresenter(SpecialExercisesActivity.this, this);
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("zhztTitle");
        sourceId = getIntent().getStringExtra("sourceid");
        map = new HashMap<>();
        answers = new HashMap<>();
        initViews();
    }

    private void initViews() {
        channelType = (String) SharedPrefs.get(this, "channel_type", "");
        backImage = (ImageView) this.findViewById(R.id.iv_termreview_practice_back);
        titleText = (TextView) this.findViewById(R.id.sepecial_title_text);
        numText = (TextView) this.findViewById(R.id.sepecial_num_text);
        contentImage = (ImageView) this.findViewById(R.id.spercial_content_image);
        backgroundImage = (ImageView) this.findViewById(R.id.special_bg_image);
        optionGroup = (RadioGroup) this.findViewById(R.id.rg_topic_radio_group);
        optionA = (RadioButton) this.findViewById(R.id.rb_special_A);
        optionB = (RadioButton) this.findViewById(R.id.rb_special_B);
        optionC = (RadioButton) this.findViewById(R.id.rb_special_C);
        optionD = (RadioButton) this.findViewById(R.id.rb_special_D);
        optionGroup.setOnCheckedChangeListener(new OptionCheckListener());
        nextButton = (Button) this.findViewById(R.id.btn_special_next);
        previousButton = (Button) this.findViewById(R.id.btn_special_previou);
        submitButton = (Button) this.findViewById(R.id.btn_special_submit);

        backImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        titleText.setText(title);
        mainUpView = (MainUpView) this.findViewById(R.id.mainUpView);
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        // The bridge is read back from mainUpView so the 200 ms move animation is set on the
        // instance the view actually uses.
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.spercial_content_image_focus_bg);
        mainUpView.setDrawUpRectPadding(new Rect(5, 5, 5, 10));
        // Raised above its siblings so the focus frame is drawn over the content image instead of
        // behind it.
        mainUpView.bringToFront();
        nextButton.requestFocus();
        // 二维码
        zxingImage = (ImageView) findViewById(R.id.iv_miniprogram_practice_zxing);
        zxingLayout = (RelativeLayout) findViewById(R.id.rl_miniprogram_practice_zxing_bg);
        // The QR-code panel is hidden when the stored channel contains one marker or equals
        // another; every other channel, including an empty one, shows it.
        if (channelType.contains("LeTV") || "FunTV".equals(channelType)) {
            zxingLayout.setVisibility(View.GONE);
        } else {
            zxingLayout.setVisibility(View.VISIBLE);
        }
        ((SpecialExercisesPresenter) presenter).loadExercise(sourceId, pageNo, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_termreview_practice_back) {
            finish();
        } else if (v.getId() == R.id.btn_special_next) {
            next();
        } else if (v.getId() == R.id.btn_special_previou) {
            previous();
        } else if (v.getId() == R.id.btn_special_submit) {
            // The current page's choice is saved here because only next and previous store it
            // otherwise; without this the last page viewed would reach the checking screen with a
            // stale or empty answer.
            answers.put(pageNo, selectedAnswer);
            Intent intent = new Intent(SpecialExercisesActivity.this, CheckAnswerActivity.class);
            AnswerStore store = new AnswerStore();
            store.setMap(map);
            store.setAnswers(answers);
            intent.putExtra("map", store);
            intent.putExtra("titile", title);
            intent.putExtra("pic", bgPic);
            intent.putExtra("totalCount", totalCount);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Renders currentEntity. It restores the saved choice, then sets the counter, picture, focus
     * handling and QR image; the background is loaded only on the first render.
     */
    private void showCurrentPage() {
        // 显示已经选中的答案
        String answer = answers.get(currentEntity.getPageNo());
        // A page with no entry in answers returns here before any view is updated; onEntityLoaded
        // fills pages 1 to totalCount on the first load, so pages in that range always have an
        // entry.
        if (answer == null) {
            return;
        }
        switch (answer) {
            // An empty answer, which every page gets on first load, leaves every option unchecked.
            case "":
                // clearCheck calls the listener with no matching id, which it ignores, so
                // selectedAnswer must be reset by hand here.
                optionGroup.clearCheck();
                selectedAnswer = "";
                break;
            case "A":
                // setChecked fires OptionCheckListener, which also sets selectedAnswer to this
                // letter for the restored page.
                optionA.setChecked(true);
                break;
            case "B":
                optionB.setChecked(true);
                break;
            case "C":
                optionC.setChecked(true);
                break;
            case "D":
                optionD.setChecked(true);
                break;
            default:
                break;
        }
        // 题号
        numText.setText(currentEntity.getPageNo() + "/" + totalCount);
        // True shows the question picture and false shows the analysis picture; the flag is
        // changed only by the result from CheckAnswerActivity.
        if (showAnalysis) {
            Glide.with(SpecialExercisesActivity.this).load(currentEntity.getResult().get(0).getContentPic()).into(contentImage);
        } else {
            Glide.with(SpecialExercisesActivity.this).load(currentEntity.getResult().get(0).getAnalysis_pic()).into(contentImage);
        }
        // Set again on every render: gaining focus moves the frame onto the image at scale 1.0,
        // and losing focus hides the frame.
        contentImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mainUpView.setFocusView(view, lastFocusedView, 1.0f);
                    lastFocusedView = view;
                } else {
                    mainUpView.setVisibility(View.GONE);
                }
            }
        });
        // 是否需要加载背景图
        if (needBackgroundLoad) {
            // Kept in bgPic because submit passes it on to the checking screen.
            bgPic = currentEntity.getResult().get(0).getBg_pic();
            loadImage(bgPic, backgroundImage, DiskCacheStrategy.NONE);
            needBackgroundLoad = false;
        }
        // 小程序二维码
        loadImage(currentEntity.getParams().getPracticePic(), zxingImage, DiskCacheStrategy.NONE, true);

    }

    /**
     * Example: on page 3 of 10 with hasNext true, the choice is saved under 3 and pageNo becomes
     * 4. A cached page 4 is shown at once; otherwise it is requested with mode 1 and shown when
     * onEntityLoaded runs.
     */
    private void next() {
        if (currentEntity == null) {
            return;
        }
        // Both the entity's hasNext flag and its page total must allow the step; otherwise only a
        // toast appears and pageNo is unchanged.
        if (currentEntity.isHasNext() && (pageNo + 1) <= currentEntity.getTotalPages()) {
            answers.put(pageNo, selectedAnswer);
            pageNo++;
            if (map.get(pageNo) == null) {
                ((SpecialExercisesPresenter) presenter).loadExercise(sourceId, pageNo, 1);
            } else {
                currentEntity = map.get(pageNo);
                showCurrentPage();
            }
        } else {
            Toast.makeText(SpecialExercisesActivity.this, "这已经是最后一题~", Toast.LENGTH_LONG).show();
        }
    }

    private void previous() {
        if (currentEntity == null) {
            return;
        }
        // Mirrors next: the step needs hasPre and a page of at least 1, and an uncached page is
        // requested with mode 2.
        if (currentEntity.isHasPre() && (pageNo - 1) >= 1) {
            answers.put(pageNo, selectedAnswer);
            pageNo--;
            if (map.get(pageNo) == null) {
                ((SpecialExercisesPresenter) presenter).loadExercise(sourceId, pageNo, 2);
            } else {
                currentEntity = map.get(pageNo);
                showCurrentPage();
            }
        } else {
            Toast.makeText(SpecialExercisesActivity.this, "这已经是第一题~", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onEntityLoaded(SpecialExercisesEntity entity) {
        // Whichever page arrives becomes the one shown, so a late reply to an earlier request
        // replaces the page on screen.
        loadedPageNo = entity.getPageNo();
        totalCount = entity.getTotalCount();
        currentEntity = entity;
        map.put(entity.getPageNo(), entity);
        //  初始化已选答案
        if (needInitAnswers) {
            // Only the first loaded entity sets this up. For example, totalCount 5 gives keys 1 to
            // 5, each with an empty answer; later pages reuse these entries.
            for (int i = 1; i <= entity.getTotalCount(); i++) {
                answers.put(i, "");
            }
            needInitAnswers = false;
        }
        showCurrentPage();
    }

    @Override
    public void onPageError(int currentPage) {

    }

    // 获取被选中的答案
    private class OptionCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ids that match none of the four buttons, such as the one passed by clearCheck, leave
            // selectedAnswer unchanged.
            if (checkedId == R.id.rb_special_A) {
                selectedAnswer = "A";
            } else if (checkedId == R.id.rb_special_B) {
                selectedAnswer = "B";
            } else if (checkedId == R.id.rb_special_C) {
                selectedAnswer = "C";
            } else if (checkedId == R.id.rb_special_D) {
                selectedAnswer = "D";
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled. Inside it, the "code" extra defaults to 1, which jumps to
        // a page, and -1 finishes this screen with result 0.
        if (resultCode == 1) {
            int code = data.getIntExtra("code", 1);
            if (code == 1) {
                // The target page defaults to 0 when the extra is missing; an uncached page is
                // requested with mode 0, as on first load.
                pageNo = data.getIntExtra("position", 0);
                showAnalysis = data.getBooleanExtra("isanalysis", true);
                loadedPageNo = pageNo;
                if (map.get(loadedPageNo) == null) {
                    ((SpecialExercisesPresenter) presenter).loadExercise(sourceId, pageNo, 0);
                } else {
                    currentEntity = map.get(pageNo);
                    showCurrentPage();
                }
            } else if (code == -1) {
                SpecialExercisesActivity.this.setResult(0);
                this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cached pages and answers when the activity is destroyed.
        map.clear();
        answers.clear();
    }
}
