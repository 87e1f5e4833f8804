package com.priritro.appstore.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.pojo.SpecialExercisesEntity;
import com.priritro.sdk.api.ApiClient;

import net.tsz.afinal.JsonUtil;

/**
 * Loads the questions of an exercise, one page (one question) at a time, on a worker thread; the
 * page reaches the screen on the main thread.
 */
public class SpecialExercisesPresenter {

    public interface ExerciseCallback {
        void onEntityLoaded(SpecialExercisesEntity entity);

        /** The page could not be loaded; the screen is still on currentPage. */
        void onPageError(int currentPage);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private ExerciseCallback callback;

    public SpecialExercisesPresenter(Activity activity, ExerciseCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * mode says how the screen got to pageNo: 0 first page or a jump, 1 the next page (it was on
     * pageNo - 1), 2 the previous one (it was on pageNo + 1).
     */
    public void loadExercise(final String sourceId, final int pageNo, final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getExercisePage(sourceId, String.valueOf(pageNo),
                        new SessionStore(activity).getAuthority());
                SpecialExercisesEntity entity = null;
                try {
                    entity = TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, SpecialExercisesEntity.class);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                final SpecialExercisesEntity page = entity;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page != null && page.getResult() != null && page.getResult().size() > 0) {
                            callback.onEntityLoaded(page);
                        } else {
                            callback.onPageError(mode == 1 ? pageNo - 1 : mode == 2 ? pageNo + 1 : pageNo);
                        }
                    }
                });
            }
        }).start();
    }
}
