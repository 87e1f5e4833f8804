/*
 * Loads three remote background images for a button (default, focused and current) from whichever
 * data source was set, then sizes the view and installs a background that changes with focus and
 * checked state. Callers set one source through setCourseResult, setConfig, setZtGroup or
 * setZhztMenu and then call loadAndApply, which starts a ButtonImageLoader AsyncTask: the images
 * download in doInBackground and applyLayout runs on the main thread afterwards.
 * setStateBackground builds the StateListDrawable and then clears all four sources, so each button
 * needs a source set again before its own loadAndApply. getInstance shares one helper and rebinds
 * it to the latest activity on every call.
 */
package com.priritro.appstore.utils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.BaseActivity;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.ZhztInfoMenu;
import com.priritro.appstore.pojo.Ztgroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ButtonDrawableHelper {
    private BaseActivity activity;
    private CacheHelper resourceHelper;
    private Config config;
    private ZhztInfoMenu zhztMenu;
    private Ztgroup ztGroup;
    private CourseResultRes courseResult;
    /**
     * The single shared helper; its activity and source fields are shared as well, so loadAndApply
     * uses whatever any caller set last.
     */
    private static ButtonDrawableHelper instance = null;
    /**
     * Size codes matched by the switch in applyLayout; case labels must stay distinct, and
     * TYPE_RADIO_MARGIN (4) also selects the margin layout branch.
     */
    private static final int SIZE_SMALL = 0;
    private static final int SIZE_HUGE = 6;
    private static final int SIZE_MEDIUM = 1;
    private static final int SIZE_LARGE = 2;
    private static final int SIZE_XLARGE = 3;
    private static final int SIZE_XXL= 5;
    private static final int SIZE_FIXED_WIDE = 1001;
    private static final int SIZE_SCALED = 1002;
    private static final int SIZE_SQUARE = 1003;
    private static final int TYPE_RADIO_MARGIN = 4;

    /**
     * Not synchronized; the activity is replaced on every call, so a helper obtained earlier will
     * use the newest activity for resources and screen width.
     */
    public static ButtonDrawableHelper getInstance(BaseActivity activity) {
        if(instance == null) {
            instance = new ButtonDrawableHelper(activity);
        }
        instance.activity = activity;
        return instance;
    }

    public ButtonDrawableHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Sources are checked in the order courseResult, config, ztGroup, zhztMenu, and only the first
     * non-null one is used; with none set, no task starts and the view is left as it was. A new
     * CacheHelper is made on each call, and applyLayout reads the most recent one for its margin.
     */
    public void loadAndApply(View view, ViewGroup radioGroup, int position,int sizeType) {//加载按钮背景图
        resourceHelper = new CacheHelper(activity);
        if (courseResult!= null) {
            new ButtonImageLoader(getCourseResult(), view, radioGroup, position, sizeType).execute();
        } else if (config != null) {
            new ButtonImageLoader(getConfig(), view, radioGroup, position, sizeType).execute();
        } else if (ztGroup != null) {
            new ButtonImageLoader(getZtGroup(), view, radioGroup, position, sizeType).execute();
        } else if (zhztMenu != null) {
            new ButtonImageLoader(getZhztMenu(), view, radioGroup, position, sizeType).execute();
        }

    }

    /**
     * Each loader keeps its own reference to one source from construction, so clearing or changing
     * the helper's fields later does not affect a task already running.
     */
    private class ButtonImageLoader extends AsyncTask<String, Integer, Drawable> {//实现异步任务
        private String defaultUrl;
        private String focusedUrl;
        private String currentUrl;
        private Config config;
        private CourseResultRes courseResult;
        private ZhztInfoMenu zhztMenu;
        private Ztgroup ztGroup;
        private Drawable defaultDrawable;//默认背景
        private Drawable focusedDrawable; //焦点背景
        private Drawable currentDrawable;//当前背景
        private View mView;
        private int num;
        private String typeTag;
        private ViewGroup mViewGroup;

        /**
         * Runs off the main thread; loadAndApply calls execute with no params and loadImages does
         * not read them.
         */
        protected Drawable doInBackground(String... params) {
            return loadImages(params);
        }

        /**
         * drawable is always null because loadImages returns null; applyLayout works from the
         * three drawable fields instead.
         */
        @Override
        protected void onPostExecute(Drawable drawable) {//主线程执行
            applyLayout(drawable);

        }

        /**
         * Declared after the constructors, but as a field initializer it runs before each
         * constructor body assigns sizeType.
         */
        private int sizeType = 0;
        public ButtonImageLoader(Config config, View mView, ViewGroup mViewGroup, int num, int sizeType) {
            this.config = config;
            this.mView = mView;
            this.mViewGroup = mViewGroup;
            this.num = num;
            this.sizeType = sizeType;
        }

        public ButtonImageLoader(CourseResultRes courseResult, View mView, ViewGroup mViewGroup, int num, int sizeType) {
            this.courseResult = courseResult;
            this.mView = mView;
            this.mViewGroup = mViewGroup;
            this.num = num;
            this.sizeType = sizeType;
        }

        public ButtonImageLoader(ZhztInfoMenu zhztMenu, View mView, ViewGroup mViewGroup, int num, int sizeType) {
            this.zhztMenu = zhztMenu;
            this.mView = mView;
            this.mViewGroup = mViewGroup;
            this.num = num;
            this.sizeType = sizeType;
        }

        public ButtonImageLoader(Ztgroup ztGroup, View mView, ViewGroup mViewGroup, int num, int sizeType) {
            this.ztGroup = ztGroup;
            this.mView = mView;
            this.mViewGroup = mViewGroup;
            this.num = num;
            this.sizeType = sizeType;
        }

        //从网络获得按钮背景图
        protected Drawable loadImages(String... params) {
            // Each task has exactly one non-null source, so one branch fills the three URLs;
            // ztGroup and courseResult supply their select image as the focused one. Any failure
            // is caught here, leaving that drawable and those not yet loaded null, with no retry.
            try {
                if ((config != null)) {
                    defaultUrl = config.getBtn_default();//默认
                    currentUrl = config.getBtn_current();//当前
                    focusedUrl = config.getBtn_focused();//焦点
                    typeTag = typeTag + "config";//图片类型标记
                } else if ((zhztMenu != null)) {
                    defaultUrl = zhztMenu.getMenu_default();
                    currentUrl = zhztMenu.getMenu_current();
                    focusedUrl = zhztMenu.getMenu_focused();
                    typeTag = typeTag + "zhzt";
                } else if (ztGroup != null){
                    defaultUrl = ztGroup.getBtn_default();
                    currentUrl = ztGroup.getBtn_current();
                    focusedUrl = ztGroup.getBtn_select();
                    typeTag = typeTag + "ztgroup";
                } else if (courseResult != null){
                    defaultUrl = courseResult.getBtn_default();
                    currentUrl = courseResult.getBtn_current();
                    focusedUrl = courseResult.getBtn_select();
                    typeTag = typeTag + "courseResultRes";
                }

                // Loaded in the order default, focused, current, so a failure on the default image
                // means the other two are not attempted. Each name combines state, source tag and
                // position num and is passed only as the source name to createFromStream.
                defaultDrawable = loadDrawable(defaultUrl, "default" + typeTag + num + ".jpg");
                focusedDrawable = loadDrawable(focusedUrl, "focused" + typeTag + num + ".jpg");
                currentDrawable = loadDrawable(currentUrl, "current" + typeTag + num + ".jpg");

            } catch (final Exception e) {

            }
            return null;
        }

        /**
         * A sizeType matching no case keeps the 1 by 1 starting size.
         */
        protected void applyLayout(Drawable drawable) {//设置控件尺寸与背景
            int w = 1;
            int h = 1;

            switch (sizeType) {
                case SIZE_SMALL:
                    w = (int) activity.getResources().getDimension(R.dimen.w_110);
                    h = (int) activity.getResources().getDimension(R.dimen.h_65);
                    break;
                case SIZE_MEDIUM:
                    w = (int) activity.getResources().getDimension(R.dimen.w_155);
                    h = (int) activity.getResources().getDimension(R.dimen.h_41);
                    break;
                case SIZE_LARGE:
                    w = (int) activity.getResources().getDimension(R.dimen.w_105);
                    h = (int) activity.getResources().getDimension(R.dimen.h_60);
                    break;
                case SIZE_XLARGE:
                    w = (int) activity.getResources().getDimension(R.dimen.w_123);
                    h = (int) activity.getResources().getDimension(R.dimen.h_65);
                    break;
                case SIZE_XXL:
                    w = (int) activity.getResources().getDimension(R.dimen.w_130);
                    h = (int) activity.getResources().getDimension(R.dimen.h_65);
                    break;
                case SIZE_HUGE:
                    w = (int) activity.getResources().getDimension(R.dimen.w_212);
                    h = (int) activity.getResources().getDimension(R.dimen.h_89);
                    break;
                case SIZE_FIXED_WIDE:
                    w = (int) activity.getResources().getDimension(R.dimen.w_162);//宽
                    h = (int) activity.getResources().getDimension(R.dimen.h_62);//高
                    break;
                // Scales the default image's pixel width by activity.width / 1920, multiplying
                // before dividing so truncation happens once: a 300 px image on a 1280 wide screen
                // gives 300 * 1280 / 1920 = 200. The loaded drawable must be a BitmapDrawable;
                // with no default image the width wraps its content.
                case SIZE_SCALED:
                    if (defaultDrawable != null) {
                        w = ((BitmapDrawable) defaultDrawable).getBitmap().getWidth() * activity.width / 1920;
                    } else {
                        w = LinearLayout.LayoutParams.WRAP_CONTENT;
                    }
                    h = (int) activity.getResources().getDimension(R.dimen.h_62);
                    break;
                case SIZE_SQUARE:
                    w = (int) activity.getResources().getDimension(R.dimen.w_93);
                    // Both sides come from the same width resource, so the view stays square.
                    h = (int) activity.getResources().getDimension(R.dimen.w_93);
                    break;
                case TYPE_RADIO_MARGIN:
                    w = (int) activity.getResources().getDimension(R.dimen.w_143);
                    h = (int) activity.getResources().getDimension(R.dimen.h_65);
                    break;
            }

            // Only this branch pads the parent group, so mViewGroup must be non-null for this size
            // type; the other types never touch it.
            if (sizeType == TYPE_RADIO_MARGIN) {//按钮样式
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(w, h);
                lp.setMargins((int) resourceHelper.getDimension(R.dimen.w_35), 0, 0, 0);
                mView.setLayoutParams(lp);
                mViewGroup.setPadding((int) activity.getResources().getDimension(R.dimen.w_40), 0, 0, (int) activity.getResources().getDimension(R.dimen.w_10));
            } else if (sizeType == SIZE_SQUARE) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
                mView.setLayoutParams(lp);
            } else {
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(w, h);
                mView.setLayoutParams(lp);
            }

            // Besides setting the background, this clears the helper's source fields through
            // clearSources.
            setStateBackground(mView, defaultDrawable, currentDrawable, focusedDrawable);
        }
    }

    /**
     * Blocking network read, so it must run off the main thread. The stream is closed even when
     * decoding throws, and IOException from opening or reading goes to the caller; the result may
     * be null when the data cannot be decoded.
     */
    public static Drawable loadDrawable(String url, String name) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            return Drawable.createFromStream(in, name);
        } finally {
            in.close();
        }
    }

    public void setCourseResult(CourseResultRes courseResult) {
        this.courseResult = courseResult;
    }

    public CourseResultRes getCourseResult() {
        return courseResult;
    }

    public void setZhztMenu(ZhztInfoMenu zhztMenu) {
        this.zhztMenu = zhztMenu;
    }

    public ZhztInfoMenu getZhztMenu() {
        return zhztMenu;
    }

    public void setZtGroup(Ztgroup ztGroup) {
        this.ztGroup = ztGroup;
    }

    public Ztgroup getZtGroup() {
        return ztGroup;
    }

    public void setConfig (Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Same state logic as setStateBackground but with local resource drawables, so no download is
     * needed; it too clears the sources.
     */
    public void setStateDrawablesById(View v, int idDefault, int idCurrent, int idFocused) {
        setStateBackground(v, getDrawable(idDefault), getDrawable(idCurrent), getDrawable(idFocused));
    }

    /**
     * Resolves through the activity bound by the most recent getInstance call.
     */
    public Drawable getDrawable(int drawableId) {
        return activity.getResources().getDrawable(drawableId);
    }

    /**
     * Focused and current fill in for each other when one is missing, so a source with only one of
     * them still shows it for both focus and checked.
     */
    public void setStateBackground(View v, @NonNull Drawable defaultDrawable, Drawable currentDrawable, Drawable focusedDrawable) {
        if (focusedDrawable == null) {
            focusedDrawable = currentDrawable;
        }

        if (currentDrawable == null) {
            currentDrawable = focusedDrawable;
        }

        // StateListDrawable uses the first state set that matches, so order matters: focus wins
        // over checked, checked without focus gets the current image, and the empty set, which
        // matches any state, must stay last.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_checked}, focusedDrawable);//获取焦点和选中两特性,被选中并获得焦点时
        bg.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);//获取焦点特性，获取焦点时
        bg.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_checked}, currentDrawable);//被选中特性，被选中时
        bg.addState(new int[]{android.R.attr.state_checked}, currentDrawable);//在位被选特性，失去焦点时，已经被选中
        bg.addState(new int[]{}, defaultDrawable);//默认特性 ，无焦点时
        v.setBackgroundDrawable(bg);
        clearSources(v);
    }

    /**
     * Resets all four sources after each background is applied, so a later loadAndApply finds
     * nothing to load unless a source is set again.
     */
    public void clearSources(View v) {
        if (config != null) {
            config = null;
        }

        if (zhztMenu != null) {
            zhztMenu = null;
        }

        if (ztGroup != null) {
            ztGroup = null;
        }
        if (courseResult != null) {
            courseResult = null;
        }
    }
}
