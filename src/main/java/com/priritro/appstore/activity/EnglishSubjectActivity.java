/*
 * Builds an English subject screen from presenter configs, with one focusable image button per
 * Config and two image rows (the tb and zx lists) for the subject whose button last gained focus.
 * initData asks the presenter for configs using the entityId extra. showConfigs creates the
 * buttons and focuses the first, and that button's focus listener asks for its subject's data.
 * showSubjectData rebuilds each row whose list is present, and clicking a row image opens
 * TopicsActivity with that item's entity id. The button listeners share selectedIndex, list and
 * subjectButtons to swap between default, focused and current artwork.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.presenter.EnglishSubjectPresenter;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.EnglishSubjectEntity;

import java.util.ArrayList;
import java.util.List;

public class EnglishSubjectActivity extends BaseOneActivity implements EnglishSubjectPresenter.View {
    private LinearLayout frameLayout;
    private ImageView bgImage;
    private ImageView[] subjectButtons;
    private ImageView englishBackImage;

    /**
     * Index into list and subjectButtons of the button that last gained focus; it stays -1 until
     * one does.
     */
    private int selectedIndex = -1;
    private Bundle extras;
    /**
     * Replaced wholesale by showConfigs; its order sets the button order.
     */
    private List<Config> list = new ArrayList<Config>();
    private LinearLayout topicContainer;
    private LinearLayout zxContainer;
    private List<EnglishSubjectEntity.TbListBean> topicItems = new ArrayList<>();
    private List<EnglishSubjectEntity.ZxListBean> zxItems = new ArrayList<>();

    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_english_subject;
    }


    public EnglishSubjectPresenter buildPresenter() {
        return new EnglishSubjectPresenter(this, this);
    }

    @Override
    public void initData() {

        frameLayout = findViewById(R.id.frame_linear);
        bgImage = findViewById(R.id.iv_word_subject_bg);
        extras = new Bundle();
        // extras must be non-null here, because getString is called on it directly. entityId
        // chooses which configs the presenter loads.
        extras = getIntent().getExtras();
        ((EnglishSubjectPresenter) presenter).loadConfigs(extras.getString("entityId"));
        initViews();
    }

    private void addSubjectButtons() {
        // Creates one button per config and appends it to frameLayout in list order.
        subjectButtons = new ImageView[list.size()];

        for (int i = 0; i < list.size(); i++) {
            subjectButtons[i] = (ImageView) LayoutInflater.from(this).inflate(R.layout.image_english, null);
            // Each id is a base plus the index. The three rows use bases 0x666, 0x777 and 0x888,
            // which are 0x111 (273) apart, so ids stay distinct while each row holds fewer than
            // 273 items. For example, the third button gets 0x668.
            subjectButtons[i].setId(i + 0x666);
            subjectButtons[i].setFocusable(true);
            subjectButtons[i].setFocusableInTouchMode(true);
            subjectButtons[i].setClickable(true);
            subjectButtons[i].setOnFocusChangeListener(new ButtonFocusListener(i));
            // Each button gets a fixed w_250 by h_80 size and is centered in the container.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_250), (int) getResources().getDimension(R.dimen.h_80));
            layoutParams.gravity = Gravity.CENTER;
            subjectButtons[i].setLayoutParams(layoutParams);
            subjectButtons[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Buttons start with their default artwork, and ButtonFocusListener swaps it later.
            Glide.with(this).load(list.get(i).getBtn_default()).into(subjectButtons[i]);
            frameLayout.addView(subjectButtons[i]);
        }
        if (subjectButtons.length > 0) {
            // When the first button takes focus, its listener loads the first subject's data. With
            // no configs, no subject data is requested.
            subjectButtons[0].requestFocus();
        }

    }

    /**
     * Holds the button's index so the listener can find the matching config and image.
     */
    private class ButtonFocusListener implements View.OnFocusChangeListener {

        private int number;

        public ButtonFocusListener(int number) {
            this.number = number;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Resets the previous button to its default artwork. If the same button regains
                // focus, it is reset and then set to focused two lines below, so it ends up
                // focused.
                if (selectedIndex != -1) {
                    Glide.with(EnglishSubjectActivity.this).load(list.get(selectedIndex).getBtn_default()).into(subjectButtons[selectedIndex]);
                }
                ((EnglishSubjectPresenter) presenter).loadSubjectData(list.get(number).getEntityId());
                Glide.with(EnglishSubjectActivity.this).load(list.get(number).getBtn_focused()).into(subjectButtons[number]);
                selectedIndex = number;
            } else {
                // Only the selected button shows its current artwork after losing focus. When
                // focus moves from button 1 to button 2, button 1 ends on default whatever the
                // order of the listeners. If the loss runs first, it shows current and the gain
                // then resets it. If the gain runs first, selectedIndex is already 2, so the loss
                // changes nothing.
                if (selectedIndex == number) {
                    Glide.with(EnglishSubjectActivity.this).load(list.get(number).getBtn_current()).into(subjectButtons[number]);
                }
            }
        }
    }

    private ImageView[] topicImages;
    private ImageView zxLeftArrow;
    private ImageView zxRightArrow;
    private ImageView unusedImage;
    private LinearLayout unusedLinear;
    private ImageView[] zxImages;

    private void addTopicImages() {
        // Old images are removed and the array is recreated at the new topicItems size, so the row
        // shows only the current subject's items.
        topicContainer.removeAllViews();   //每次添加前先清空
        topicImages = null;
        topicImages = new ImageView[topicItems.size()];

        for (int i = 0; i < topicItems.size(); i++) {
            topicImages[i] = (ImageView) LayoutInflater.from(this).inflate(R.layout.image_tb_english, null);
            topicImages[i].setId(i + 0x777);
            topicImages[i].setFocusable(true);
            topicImages[i].setFocusableInTouchMode(true);
            topicImages[i].setClickable(true);
            // Right on the last topic image points back at the image itself, so focus stays in the
            // row. With three items, for example, that id is 0x779.
            if (i == topicItems.size() - 1) {
                topicImages[i].setNextFocusRightId(i + 0x777);
            }
            // Weight 1 on every image gives each an equal share of the row.
            topicImages[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            topicImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
            // Each listener keeps the entity id of its own item for the click.
            topicImages[i].setOnClickListener(new TopicClickListener(topicItems.get(i).getEntityId()));
            Glide.with(this).load(topicItems.get(i).getPicture()).into(topicImages[i]);
            topicContainer.addView(topicImages[i]);
        }
    }

    private void addZxImages() {
        zxContainer.removeAllViews();   //每次添加前先清空
        zxImages = null;
        zxImages = new ImageView[zxItems.size()];

        for (int i = 0; i < zxItems.size(); i++) {
            zxImages[i] = (ImageView) LayoutInflater.from(this).inflate(R.layout.image_zx_english, null);
            zxImages[i].setId(i + 0x888);
            zxImages[i].setFocusable(true);
            zxImages[i].setFocusableInTouchMode(true);
            zxImages[i].setClickable(true);
            // Each zx image updates the arrows from its position when it gains focus.
            zxImages[i].setOnFocusChangeListener(new ArrowFocusListener(i));
            // zx images get a fixed w_190 by h_230 size instead of sharing the row by weight.
            zxImages[i].setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_190), (int) getResources().getDimension(R.dimen.h_230)));
            zxImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
            zxImages[i].setOnClickListener(new TopicClickListener(zxItems.get(i).getEntityId()));
            Glide.with(this).load(zxItems.get(i).getPicture()).into(zxImages[i]);
            zxContainer.addView(zxImages[i]);
        }
    }

    /**
     * Sets arrow visibility by position: the first image hides the left arrow, the last hides the
     * right. With a single image, position 0 is also the last, and the first branch hides both
     * arrows. Losing focus leaves the arrows as they were.
     */
    private class ArrowFocusListener implements View.OnFocusChangeListener {

        private int position;

        public ArrowFocusListener(int position) {
            this.position = position;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus){
                if (position == 0) {
                    zxLeftArrow.setVisibility(View.GONE);
                    zxRightArrow.setVisibility(zxImages.length > 1 ? View.VISIBLE : View.GONE);
                } else if (position == zxImages.length - 1) {
                    zxLeftArrow.setVisibility(View.VISIBLE);
                    zxRightArrow.setVisibility(View.GONE);
                } else {
                    zxLeftArrow.setVisibility(View.VISIBLE);
                    zxRightArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Used by both rows. It opens TopicsActivity with the id captured when the image was built.
     */
    private class TopicClickListener implements View.OnClickListener {
        private String entityId;

        public TopicClickListener(String entityId) {
            this.entityId = entityId;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(EnglishSubjectActivity.this, TopicsActivity.class);
            intent.putExtra("start_activity_zt_id", entityId);
            startActivity(intent);
        }
    }

    private void initViews() {
        // addTopicImages, addZxImages and ArrowFocusListener use these containers and arrows.
        topicContainer = findViewById(R.id.tb_linear);
        zxContainer = findViewById(R.id.zx_linear);
        zxLeftArrow = findViewById(R.id.zx_left);
        zxRightArrow = findViewById(R.id.zx_right);

        englishBackImage = findViewById(R.id.english_back_image);
        // The back image swaps between selection and vacant artwork as focus changes.
        englishBackImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Glide.with(EnglishSubjectActivity.this).load(R.drawable.back_selection).into(englishBackImage);
                } else {
                    Glide.with(EnglishSubjectActivity.this).load(R.drawable.back_vacant).into(englishBackImage);
                }
            }
        });
        englishBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Glide's RESULT disk cache strategy caches the decoded, transformed background.
        Glide.with(this).load("http://cdn.example/upload/pics/ott_app_v2/tbdc/url/tbdc_subject_bg_190530.jpg").diskCacheStrategy(DiskCacheStrategy.RESULT).into(bgImage);
    }

    @Override
    public void showConfigs(List<Config> configs) {
        // The config list is replaced by reference, and buttons are built from it.
        this.list = configs;
        addSubjectButtons();
    }

    @Override
    public void showSubjectData(EnglishSubjectEntity entity) {
        if (entity != null) {
            // For each row, a null list leaves the row unchanged, while an empty list clears it.
            if (entity.getTbList() != null) {
                topicItems.clear();
                topicItems.addAll(entity.getTbList());

                addTopicImages();
            }
            if (entity.getZxList() != null) {
                zxItems.clear();
                zxItems.addAll(entity.getZxList());
                addZxImages();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter from this view once the activity is destroyed.
        super.onDestroy();
        ((EnglishSubjectPresenter) presenter).detach();
    }
}
