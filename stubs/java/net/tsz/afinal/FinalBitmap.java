package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for afinal's FinalBitmap (the afinal library is not served): image display handed on
 * to Glide 3. Every caller passes an ImageView.
 */
public class FinalBitmap {

    private final Context context;

    private FinalBitmap(Context context) {
        this.context = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(View view, String url) {
        Glide.with(context).load(url).into((ImageView) view);
    }

    public void display(View view, String url, int loadingRes, int failRes) {
        Glide.with(context).load(url).placeholder(loadingRes).error(failRes).into((ImageView) view);
    }
}
