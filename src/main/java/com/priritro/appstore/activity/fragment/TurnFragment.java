/*
 * Carousel page: initView fetches the fixed "v2_menu_xxtb_turn" list on a worker thread and posts
 * it to TurnHandler as message 1, and showPictures parses it and starts the loop. Each turn shows
 * pictures[current], advances current and posts message 2 TURN_MS later, whose handling calls turn
 * again. The loop therefore runs on the handler until onDestroy removes its messages. pictures and
 * current are written only on the handler's thread.
 */
package com.priritro.appstore.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.presenter.JsonLists;
import com.priritro.sdk.api.ApiClient;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 轮播: the home's carousel page. It shows the pictures of the "v2_menu_xxtb_turn" list one after
 * another, each for TURN_MS; up goes back to the page's menu button.
 */
public class TurnFragment extends BaseFragment {
    /**
     * 5 s between pictures.
     */
    private static final int TURN_MS = 5000;
    private ImageView turnImage;
    private int position;
    private List<Config> pictures;
    /**
     * Index of the picture the next turn shows.
     */
    private int current;
    /**
     * Holds the fragment weakly; it carries both the list result (what 1) and the turn ticks (what
     * 2).
     */
    private TurnHandler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_turn;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only position is read; this page takes no config.
            position = bundle.getInt("position");
        }
        handler = new TurnHandler(this);
        turnImage = findViewById(R.id.iv_turn_fragment_image);
        // Up from the picture goes to the view with id position + 2184.
        turnImage.setNextFocusUpId(position + 2184);
        final String apkType = (String) PrefStore.get(mActivity, "apk_type", "");
        final String channelType = (String) PrefStore.get(mActivity, "channel_type", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getConfigList("v2_menu_xxtb_turn", apkType, channelType, "1", "", 0, session.getAuthority());
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    private void showPictures(String result) {
        if (TextUtils.isEmpty(result) || "null".equals(result)) {
            return;
        }
        pictures = JsonLists.of(result, "result", Config.class);
        // An empty list starts no loop, which keeps turn from taking a remainder by zero.
        if (pictures.size() > 0) {
            current = 0;
            turn();
        }
    }

    /** Shows the current picture and schedules the next; one turn is pending at a time. */
    private void turn() {
        loadImage(turnImage, pictures.get(current).getPicture());
        // Wraps back to the first picture: with 3 pictures, current 2 becomes 0.
        current = (current + 1) % pictures.size();
        // Dropping a pending tick first means a second call to turn, e.g. from a second result,
        // does not start a second loop.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, TURN_MS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick, which ends the loop.
        handler.removeCallbacksAndMessages(null);
    }

    private static class TurnHandler extends Handler {
        private final WeakReference<TurnFragment> fragmentRef;

        TurnHandler(TurnFragment fragment) {
            fragmentRef = new WeakReference<TurnFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TurnFragment fragment = fragmentRef.get();
            // Once the fragment is collected, results and ticks are ignored and the loop ends.
            if (fragment == null) {
                return;
            }
            if (msg.what == 1) {
                fragment.showPictures((String) msg.obj);
            } else if (msg.what == 2) {
                fragment.turn();
            }
        }
    }
}
