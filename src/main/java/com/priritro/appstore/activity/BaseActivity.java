package com.priritro.appstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.R;
import com.priritro.appstore.utils.CacheHelper;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.payment.util.DialogUtils;

import java.lang.reflect.Field;

/**
 * Base of the appstore screens: the session, its refresh, the screen's size, design sizes for
 * text, the loading dialog and image loading (Glide).
 */
public class BaseActivity extends FragmentActivity {

    /** The session (getAuthority() is the JSESSIONID the server calls take). */
    public SessionStore session;

    /** Asks the server for a session again (fetchSession, synchronous: call it off the UI thread). */
    public PrefSessionFetcher loginManager;

    /** Design sizes (R.dimen) for this screen: getTextSize for setTextSize. */
    public CacheHelper ScreenScale;

    // 屏幕宽高信息
    public int width;
    public int height;
    public int densityDpi;

    /** Set by the start screen when it closes the app on an expired licence; nothing reads it. */
    public boolean exitFlag;

    private Dialog loadingDialog; // 等待对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionStore(this);
        loginManager = new PrefSessionFetcher(this);
        ScreenScale = new CacheHelper(this);
        initDisplayMetrics();
    }

    /**
     * Sizes are in pixels. For example, densityDpi 320 gives density 2.0.
     */
    private void initDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        densityDpi = dm.densityDpi;
    }

    /**
     * Called with the session id when PrefSessionFetcher.fetchSessionAsync has asked the server for
     * one (the fetcher has saved it already).
     */
    public void onSessionReceived(String sessionId) {
    }

    /**
     * Each call builds a new dialog and keeps only the latest, so dismissDialog closes only that
     * one.
     */
    public void showDialog() {
        loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.request_data), true);
        loadingDialog.show();
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** A picture (URL or drawable id) into an ImageView, or as the background of another view. */
    public void loadImage(View view, Object model) {
        loadImage(this, model, view, DiskCacheStrategy.RESULT, false);
    }

    public void loadImage(Object model, View view, DiskCacheStrategy strategy) {
        loadImage(this, model, view, strategy, false);
    }

    public void loadImage(Object model, View view, DiskCacheStrategy strategy, boolean skipMemoryCache) {
        loadImage(this, model, view, strategy, skipMemoryCache);
    }

    /** The image loading of the screens and their pages. */
    public static void loadImage(Context context, Object model, final View view, DiskCacheStrategy strategy,
                                 boolean skipMemoryCache) {
        DrawableTypeRequest<Object> request = Glide.with(context).load(model);
        request.diskCacheStrategy(strategy).skipMemoryCache(skipMemoryCache);
        if (view instanceof ImageView) {
            request.into((ImageView) view);
        } else {
            request.into(new ViewTarget<View, GlideDrawable>(view) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    view.setBackgroundDrawable(resource);
                }
            });
        }
    }

    /** Page changes of the pager take the given time (ms) instead of the pager's own. */
    public void setScrollDuration(ViewPager viewPager, final int duration) {
        try {
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new Scroller(this, (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }
}
