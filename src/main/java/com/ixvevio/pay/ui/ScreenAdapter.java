/*
 * Scales pixel sizes laid out for a fixed design resolution to the real screen. The screen size is
 * read once, either lazily or through initScreenSize, and every instance shares it. Each instance
 * is cached per design size and holds that size's width, height and orientation. scaleWidth and
 * scaleHeight turn single values into screen pixels, and adaptView walks a view tree, rewriting
 * positive sizes, margins, paddings, text sizes and compound drawable bounds in place.
 */
package com.ixvevio.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

class ScreenAdapter {
    /**
     * Shared by all instances; while it is null, scaling returns its input unchanged.
     */
    private static volatile Point screenSize;
    private static Map instances;
    public static ScreenAdapter DEFAULT_INSTANCE;
    private int designWidth;
    private int designHeight;
    private int orientation;

    public static void initScreenSize(Context context) {
        Point size = new Point();
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // getRealSize is reached by reflection; on any failure the code falls back to the
            // display metrics' width and height.
            Display.class.getMethod("getRealSize", Point.class)
                    .invoke(windowManager.getDefaultDisplay(), size);
        } catch (Exception e) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            size.x = displayMetrics.widthPixels;
            size.y = displayMetrics.heightPixels;
        }
        screenSize = size;
    }

    public static ScreenAdapter getInstance(int designWidth, int designHeight) {
        Point key = new Point(designWidth, designHeight);
        // Point keys compare by value, so equal design sizes share one cached instance.
        if (!instances.containsKey(key)) {
            synchronized (ScreenAdapter.class) {
                if (!instances.containsKey(key)) {
                    instances.put(key, new ScreenAdapter(designWidth, designHeight));
                }
            }
        }
        return (ScreenAdapter) instances.get(key);
    }

    private ScreenAdapter(int designWidth, int designHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        orientation = orientationOf(designWidth, designHeight);
    }

    /**
     * When orientations match, scales by the screen width over the design width; otherwise by the
     * screen height over the design width. Integer division truncates: with a 1280x720 screen and
     * a 1920x1080 design, 100 becomes 100*1280/1920 = 66.
     */
    public int scaleWidth(int size) {
        if (screenSize == null) {
            return size;
        }
        if (orientationOf(screenSize.x, screenSize.y) == orientation) {
            return size * screenSize.x / designWidth;
        } else {
            return size * screenSize.y / designWidth;
        }
    }

    /**
     * Heights follow the same scheme: on a 1280x720 screen with a 1080-high design, 100 becomes
     * 100*720/1080 = 66.
     */
    public int scaleHeight(int size) {
        if (screenSize == null) {
            return size;
        }
        if (orientationOf(screenSize.x, screenSize.y) == orientation) {
            return size * screenSize.y / designHeight;
        } else {
            return size * screenSize.x / designHeight;
        }
    }

    public void adaptActivity(Activity activity) {
        adaptView(activity.findViewById(android.R.id.content));
    }

    public void adaptDialog(Dialog dialog) {
        adaptView(dialog.findViewById(android.R.id.content));
    }

    /**
     * Changes layout params, padding and text in place without any record of earlier scaling, so
     * running it twice on the same view scales twice; adapt each view only once.
     */
    public void adaptView(View rootView) {
        if (rootView == null) {
            return;
        }
        // The screen size is read from the first adapted view's context if it was not initialized
        // earlier.
        if (screenSize == null) {
            initScreenSize(rootView.getContext());
        }
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (layoutParams != null) {
            // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are
            // negative, stay as they are.
            if (layoutParams.width > 0) {
                layoutParams.width = scaleWidth(layoutParams.width);
            }
            if (layoutParams.height > 0) {
                layoutParams.height = scaleHeight(layoutParams.height);
            }
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.leftMargin = scaleWidth(marginLayoutParams.leftMargin);
                marginLayoutParams.topMargin = scaleHeight(marginLayoutParams.topMargin);
                marginLayoutParams.rightMargin = scaleWidth(marginLayoutParams.rightMargin);
                marginLayoutParams.bottomMargin = scaleHeight(marginLayoutParams.bottomMargin);
            }
        }
        rootView.setPadding(scaleWidth(rootView.getPaddingLeft()), scaleHeight(rootView.getPaddingTop()),
                scaleWidth(rootView.getPaddingRight()), scaleHeight(rootView.getPaddingBottom()));
        if (rootView instanceof TextView) {
            TextView textView = (TextView) rootView;
            // Text size is truncated to an int and scaled by the width ratio, so text follows
            // horizontal scaling.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth((int) textView.getTextSize()));
            textView.setCompoundDrawablePadding(scaleWidth(textView.getCompoundDrawablePadding()));
            Drawable[] drawables = textView.getCompoundDrawables();
            for (Drawable drawable : drawables) {
                Rect bounds;
                if (drawable == null) {
                    bounds = null;
                } else {
                    bounds = drawable.getBounds();
                }
                // Non-empty bounds are rescaled, left and right by width and top and bottom by
                // height, before the four drawables are set back on the view.
                if (bounds != null && !bounds.isEmpty()) {
                    bounds.set(scaleWidth(bounds.left), scaleHeight(bounds.top),
                            scaleWidth(bounds.right), scaleHeight(bounds.bottom));
                }
            }
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        // Recurses into the children present at this moment; views added later need their own
        // call.
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                adaptView(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * A width greater than the height counts as landscape; a square size counts as portrait.
     */
    private static int orientationOf(int width, int height) {
        if (width > height) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    static {
        // The map must exist before getInstance runs, so this initializer creates it first.
        instances = new HashMap();
        DEFAULT_INSTANCE = getInstance(1920, 1080);
    }
}
