package com.priritro.appstore.activity.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.activity.BaseActivity;
import com.priritro.appstore.utils.CacheHelper;

/**
 * Base of the appstore pages (the fragments of the pagers). onCreateView shows getLayoutId() and
 * runs initView, setupListeners and initData on it. While the page is shown (the pager's visible
 * page, or a page outside a pager) isPageVisible is true: the first time lazyLoad runs, each time
 * onFragmentResume; when it is hidden, onFragmentPause. onDestroyView runs onDetachView.
 */
public abstract class BaseFragment extends Fragment {

    /** The host screen. */
    protected Activity mActivity;

    /** The page's root view. */
    protected View view;

    /** The session (getAuthority() is the JSESSIONID the server calls take). */
    protected SessionStore session;

    /** Design sizes (R.dimen) for this screen: getTextSize for setTextSize. */
    protected CacheHelper ScreenScale;

    protected boolean isPageVisible;

    private boolean lazyLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        session = new SessionStore(mActivity);
        ScreenScale = new CacheHelper(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        setupListeners(view);
        initData(view);
        if (getUserVisibleHint()) {
            onPageShown();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (view == null) {
            // onCreateView looks at the hint itself.
            return;
        }
        if (isVisibleToUser) {
            onPageShown();
        } else {
            onPageHidden();
        }
    }

    private void onPageShown() {
        isPageVisible = true;
        if (!lazyLoaded) {
            lazyLoaded = true;
            lazyLoad(view);
        }
        onFragmentResume();
    }

    private void onPageHidden() {
        isPageVisible = false;
        onFragmentPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onDetachView(view);
    }

    protected abstract int getLayoutId();

    /** Finds the page's views and starts its work. */
    protected void initView(View view) {
    }

    protected void setupListeners(View view) {
    }

    protected void initData(View view) {
    }

    /** Runs once, when the page is first shown. */
    protected void lazyLoad(View view) {
    }

    protected void onFragmentResume() {
    }

    protected void onFragmentPause() {
    }

    protected void onDetachView(View view) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    /** A picture (URL or drawable id) into an ImageView, or as the background of another view. */
    protected void loadImage(View view, Object model) {
        BaseActivity.loadImage(mActivity, model, view, DiskCacheStrategy.RESULT, false);
    }

    protected void loadImage(Object model, View view, DiskCacheStrategy strategy) {
        BaseActivity.loadImage(mActivity, model, view, strategy, false);
    }

    protected void loadImage(Object model, View view, DiskCacheStrategy strategy, boolean skipMemoryCache) {
        BaseActivity.loadImage(mActivity, model, view, strategy, skipMemoryCache);
    }

    /** Closes the host screen's loading dialog. */
    protected void dismissDialog() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).dismissDialog();
        }
    }
}
