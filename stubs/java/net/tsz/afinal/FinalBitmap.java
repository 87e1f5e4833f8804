package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for afinal's FinalBitmap (the afinal library is not served): image display handed on
 * to Glide 3. An ImageView shows the picture; any other view gets it as its background, as afinal
 * does. Like afinal, it leaves the view's tag to the app (adapters keep their view holders there):
 * the view's pending request is kept here instead, so a new picture for the view still replaces
 * the one being loaded.
 */
public class FinalBitmap {

    private static final Map<View, Request> REQUESTS = new WeakHashMap<View, Request>();

    private final Context context;

    private FinalBitmap(Context context) {
        this.context = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(View view, String url) {
        Glide.with(context).load(url).into(new Target(view));
    }

    public void display(View view, String url, int loadingRes, int failRes) {
        Glide.with(context).load(url).placeholder(loadingRes).error(failRes).into(new Target(view));
    }

    private static final class Target extends ViewTarget<View, GlideDrawable> {

        Target(View view) {
            super(view);
        }

        @Override
        public void setRequest(Request request) {
            synchronized (REQUESTS) {
                REQUESTS.put(view, request);
            }
        }

        @Override
        public Request getRequest() {
            synchronized (REQUESTS) {
                return REQUESTS.get(view);
            }
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(resource);
            } else {
                view.setBackgroundDrawable(resource);
            }
        }
    }
}
