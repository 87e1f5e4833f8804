/*
 * Shows a user screen with three top icons (user, back, history) over a background image whose
 * location is read from preferences. Focus on the user or history icon decides which of two
 * fragments is visible in one shared content container. A fragment is created and added the first
 * time its icon is focused, and after that it is only shown or hidden. Every focus change also
 * repaints the icons through Glide with default, focus or "current" drawables, then broadcasts
 * whether a top icon holds focus.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.activity.user.UserFragment;
import com.priritro.appstore.activity.user.UserLookRecordFragment;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.appstore.manager.prefs.PrefStore;

public class InternationalClassUserActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{
    private ImageView userIcon;
    private ImageView backIcon;
    private ImageView historyIcon;
    private FrameLayout backgroundLayout;

    private String bg_picture;

    private UserFragment userFragment;
    private UserLookRecordFragment historyFragment;
    /**
     * Both transaction fields are replaced on every focus change, because a FragmentTransaction
     * can be committed only once.
     */
    private FragmentTransaction userTransaction;
    private FragmentTransaction historyTransaction;

    /**
     * Focus state of whichever top icon changed most recently; it is the value carried by the
     * broadcast.
     */
    private boolean isFocus;
    /**
     * One Intent is reused for every broadcast; it gets its action and extra again before each
     * send.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_class_user);
        initViews();
    }

    /**
     * Runs once from onCreate, after the layout is set, so every findViewById here returns a view
     * from that layout.
     */
    private void initViews(){
        intent = new Intent();

        bg_picture = (String) PrefStore.get(getApplicationContext(), "international_class_home_bg", "");

        userIcon = (ImageView) findViewById(R.id.iv_international_user);
        backIcon = (ImageView) findViewById(R.id.iv_international_user_back);
        historyIcon = (ImageView) findViewById(R.id.iv_international_user_history);

        backgroundLayout = (FrameLayout) findViewById(R.id.fl_international_user_layout);

        // Glide.with throws when given a destroyed activity, so all image loads are skipped once
        // the activity is gone.
        if(!isDestroyed()){
            Glide.with(this).load(R.drawable.btn_international_user_default).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(userIcon);
            Glide.with(this).load(R.drawable.btn_international_user_back_default).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(backIcon);
            Glide.with(this).load(R.drawable.btn_international_user_history_default).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(historyIcon);

            // A FrameLayout is not an ImageView, so a custom ViewTarget receives the loaded
            // drawable and sets it as the layout background.
            Glide.with(this).load(bg_picture).into(new ViewTarget<View, GlideDrawable>(backgroundLayout) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    view.setBackgroundDrawable(resource);
                }
            });
        }

        userIcon.setOnFocusChangeListener(this);
        backIcon.setOnFocusChangeListener(this);
        historyIcon.setOnFocusChangeListener(this);

        backIcon.setOnClickListener(this);

        // Focusing the user icon fires onFocusChange, which adds or shows the user fragment, so
        // that fragment is the first one visible.
        userIcon.requestFocus();
        userIcon.setNextFocusDownId(R.id.iv_fragment_user_message_new_login);
        historyIcon.setNextFocusDownId(R.id.iv_english_btn);
        // Moving down from the back icon goes to the user fragment's grid if that fragment exists
        // and is visible at this moment; otherwise it goes to the same target as the history icon.
        if (userFragment != null && !userFragment.isHidden()) {
            backIcon.setNextFocusDownId(R.id.gv_user_message_new_gridview);
        }else{
            backIcon.setNextFocusDownId(R.id.iv_english_btn);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back icon has a click listener, so this is the only click that needs handling.
        if(view.getId() == R.id.iv_international_user_back){
            finish();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Both transactions are begun on every call, but each one is committed only in a branch
        // that shows or hides its fragment.
        userTransaction = getSupportFragmentManager().beginTransaction();
        historyTransaction = getSupportFragmentManager().beginTransaction();

        if (view.getId() == R.id.iv_international_user) {
            if (hasFocus) {
                isFocus = true;
                if (!isDestroyed()) {
                    Glide.with(this).load(R.drawable.btn_international_user_focus).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(userIcon);
                    Glide.with(this).load(R.drawable.btn_international_user_history_default).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(historyIcon);

                    // Reuse the fragment if it is already attached; otherwise create it and add it
                    // to the container.
                    if(userFragment != null && userFragment.isAdded()){
                        userTransaction.show(userFragment).commit();
                    }else{
                        addUserFragment();
                    }

                    // Hide the history fragment so that only one fragment is visible in the shared
                    // container.
                    if(historyFragment != null && historyFragment.isAdded()){
                        historyTransaction.hide(historyFragment).commit();
                    }
                }
            } else {
                // On losing focus the icon switches to its "current" drawable, so the last chosen
                // tab stays marked while focus is elsewhere.
                isFocus = false;
                if (!isDestroyed()) {
                    Glide.with(this).load(R.drawable.btn_international_user_current).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(userIcon);
                }
            }
        } else if (view.getId() == R.id.iv_international_user_back) {
            if (hasFocus) {
                isFocus = true;
                if (!isDestroyed()) {
                    Glide.with(this).load(R.drawable.btn_international_user_back_focus).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(backIcon);
                }
            } else {
                isFocus = false;
                if (!isDestroyed()) {
                    Glide.with(this).load(R.drawable.btn_international_user_back_default).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(backIcon);
                }
            }
        } else if (view.getId() == R.id.iv_international_user_history) {
            if (hasFocus) {
                isFocus = true;
                if (!isDestroyed()) {
                    Glide.with(this).load(R.drawable.btn_international_user_history_focus).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(historyIcon);
                    Glide.with(this).load(R.drawable.btn_international_user_default).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(userIcon);

                    // The same show-or-add step as for the user icon, with the roles of the two
                    // fragments swapped.
                    if(historyFragment != null && historyFragment.isAdded()){
                        historyTransaction.show(historyFragment).commit();
                    }else{
                        addHistoryFragment();
                    }

                    if(userFragment != null && userFragment.isAdded()){
                        userTransaction.hide(userFragment).commit();
                    }
                }
            } else {
                isFocus = false;
                if (!isDestroyed()) {
                    Glide.with(this).load(R.drawable.btn_international_user_history_current).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(historyIcon);
                }
            }
        }

        // Sent after a focus change on any of the three icons, gaining or losing, so receivers
        // always get the latest isFocus.
        sendFocusState();
    }

    /**
     * Creates a fresh fragment and transaction and adds the fragment into the content container;
     * the field then points at the new fragment.
     */
    private void addUserFragment(){
        userTransaction = getSupportFragmentManager().beginTransaction();
        userFragment = new UserFragment();
        userTransaction.add(R.id.fl_international_user_content_layout, userFragment).commit();
    }

    private void addHistoryFragment(){
        historyTransaction = getSupportFragmentManager().beginTransaction();
        historyFragment = new UserLookRecordFragment();
        Bundle bundle = new Bundle();
        // The history fragment receives the apk type and user code from preferences as arguments,
        // with an empty string when a key is not set.
        bundle.putString("apkType", (String) PrefStore.get(this, "apk_type", ""));
        bundle.putString("uCode", (String) PrefStore.get(this, "uCode", ""));
        historyFragment.setArguments(bundle);
        historyTransaction.add(R.id.fl_international_user_content_layout, historyFragment).commit();
    }

    // Broadcasts whether one of the top buttons currently holds the focus
    private void sendFocusState() {
        // The intent is null only before initViews has run.
        if (intent != null) {
            intent.setAction("hasFocuable");
            intent.putExtra("isFocus", isFocus);
            PaymentManager.getInstance().sendBroadcast(this, intent);
        }
    }
}
