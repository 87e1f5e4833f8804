package com.priritro.appstore.activity;

import android.os.Bundle;

import com.bumptech.glide.Glide;

/**
 * Base of the screens built from a layout, a presenter and an init step: onCreate shows
 * getLayoutId(), keeps createPresenter() in presenter, then runs initData().
 */
public abstract class BaseOneActivity<P> extends BaseActivity {

    public P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        presenter = createPresenter();
        initData();
    }

    public abstract int getLayoutId();

    /** The screen's presenter (null when it has none). */
    public abstract P createPresenter();

    /** Finds the views and starts the screen's work; the presenter is there already. */
    public abstract void initData();

    /** Frees the images the screen loaded; the screens call it as they close. */
    public void releaseResources() {
        Glide.get(this).clearMemory();
    }
}
