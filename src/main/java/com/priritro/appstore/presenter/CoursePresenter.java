/*
 * Every load method pairs a worker thread with a runnable posted to the main looper. The thread
 * makes the ApiClient call, using the session read at that moment, and parses the answer; the
 * runnable null-checks the view and writes map. Calls do not wait on each other, so several
 * answers may arrive in any order. release ends the cycle by dropping queued answers, the view and
 * the cached objects.
 */
package com.priritro.appstore.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.QuestionPage;
import com.priritro.appstore.pojo.ResultBack;
import com.priritro.appstore.pojo.ZhztInfoMenu;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The course screens' server work: a topic's menus, the groups of a menu or a topic, a group's
 * courses, the composition tree of a group, an article page and the permission to read one. Each
 * call runs on a worker thread; its answer reaches the screen on the main thread, through
 * handler. Courses and article pages are also kept in map, by the id they were asked for.
 */
public class CoursePresenter {

    /** What a screen does with the answers; it overrides those of the calls it makes. */
    public interface CourseView {
        /**
         * Each callback has an empty default body, so a screen need not override callbacks for
         * calls it never makes.
         */
        default void onMenusLoaded(List<ZhztInfoMenu> menus) {
        }

        default void onGroupsLoaded(List<Ztgroup> groups) {
        }

        default void onCourseLoaded(Course course, String zhztinfoid) {
        }

        default void onCompositionsLoaded(String compositions) {
        }

        default void onQuestionPageLoaded(QuestionPage questionPage, String key) {
        }

        default void onArticleResult(String result, int position) {
        }
    }

    /**
     * Bound to the main looper, so every posted runnable, and with it every view callback and map
     * write, runs on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written only from runnables on the main thread. loadCourse stores a Course under its
     * zhztinfoid and loadQuestionPage stores a QuestionPage under its compositionId, so a key used
     * by both holds whichever answer came last.
     */
    public Map<String, Object> map = new HashMap<String, Object>();
    private Activity activity;
    private CourseView view;
    private String apkType;
    private String channelType;

    /**
     * Reads apk_type and channel_type once; a later change in SharedPrefs is not seen by this
     * presenter.
     */
    public CoursePresenter(Activity activity, CourseView view) {
        this.activity = activity;
        this.view = view;
        apkType = (String) SharedPrefs.get(activity, "apk_type", "");
        channelType = (String) SharedPrefs.get(activity, "channel_type", "");
    }

    /**
     * Builds a new SessionStore per call, so each request carries the authority current when its
     * thread runs.
     */
    private String session() {
        return new SessionStore(activity).getAuthority();
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** The menus of a topic. */
    public void loadMenusByZtId(final String ztId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postMenus(ApiClient.getCourseList(ztId, apkType, session()));
            }
        }).start();
    }

    /** The menus a home entry names. */
    public void loadMenusByMenuId(final String menuId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postMenus(ApiClient.getMenusByMenuId(menuId, apkType, session()));
            }
        }).start();
    }

    /**
     * Runs on the worker thread; an empty list posts nothing, so the screen keeps what it showed
     * before.
     */
    private void postMenus(String json) {
        final List<ZhztInfoMenu> menus = JsonLists.of(json, null, ZhztInfoMenu.class);
        if (menus.size() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.onMenusLoaded(menus);
                    }
                }
            });
        }
    }

    /** The groups of a topic. */
    public void loadTopics(final String ztId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postGroups(ApiClient.getZtGroups(ztId, apkType, session()));
            }
        }).start();
    }

    /** The groups of a menu's group type. */
    public void loadGroups(final String groupType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postGroups(ApiClient.getZtgroupList(groupType, apkType, session()));
            }
        }).start();
    }

    /**
     * Same rule as postMenus: the screen hears only of a non-empty group list.
     */
    private void postGroups(String json) {
        final List<Ztgroup> groups = JsonLists.of(json, null, Ztgroup.class);
        if (groups.size() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.onGroupsLoaded(groups);
                    }
                }
            });
        }
    }

    /** The video courses of a group; the items keep their course kind. */
    public void loadCourse(final String zhztinfoid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.fetchCourses(zhztinfoid, "1", "100", "video", session());
                // An empty answer ends the thread with no callback and no map entry.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    // Parses the whole answer as a Course first. It then reads its result array a
                    // second time, converts each item to a CourseResultRes and sets that list on
                    // the course with setResultRes.
                    final Course course = JsonUtil.fromJson(json, Course.class);
                    // An answer without a result array throws JSONException here, caught below, so
                    // nothing is posted.
                    JSONArray array = new JSONObject(json).getJSONArray("result");
                    List<CourseResultRes> list = new ArrayList<CourseResultRes>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(JsonUtil.fromJson(array.getString(i), CourseResultRes.class));
                    }
                    course.setResultRes(list);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The map write comes before the callback, so onCourseLoaded can
                            // already read the course back from map by zhztinfoid.
                            map.put(zhztinfoid, course);
                            if (view != null) {
                                view.onCourseLoaded(course, zhztinfoid);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure is only printed; the screen gets no answer for this group.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** The composition tree of a group, handed on as the server's JSON array. */
    public void loadCompositions(final String zhztinfoid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The answer is posted without any check, so onCompositionsLoaded receives it
                // exactly as ApiClient returned it.
                final String json = ApiClient.getCompositionTree(zhztinfoid, session());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onCompositionsLoaded(json);
                        }
                    }
                });
            }
        }).start();
    }

    /** The articles under a node of the composition tree. */
    public void loadQuestionPage(final String compositionId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Mirrors loadCourse: the page is parsed whole, then its result list is replaced
                // with each array item converted to ResultBack. An empty answer or a JSONException
                // posts nothing.
                String json = ApiClient.fetchArticle(compositionId, "150", "1", session());
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    final QuestionPage questionPage = JsonUtil.fromJson(json, QuestionPage.class);
                    JSONArray array = new JSONObject(json).getJSONArray("result");
                    List<ResultBack> list = new ArrayList<ResultBack>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(JsonUtil.fromJson(array.getString(i), ResultBack.class));
                    }
                    questionPage.setResult(list);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Cached under compositionId before the callback, as in loadCourse.
                            map.put(compositionId, questionPage);
                            if (view != null) {
                                view.onQuestionPageLoaded(questionPage, compositionId);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Whether the user may read the article at position: the server's answer as it came, the
     * device's form when a user dictionary ("dicname") is set.
     */
    public void loadArticlePermission(final int position, final String gradeId, final String zt_type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json;
                // The device form is chosen when dicname is non-empty and also sends channel type,
                // device id and device name; both forms pass null for the course id.
                if (!TextUtils.isEmpty((String) SharedPrefs.get(activity, "dicname", ""))) {
                    json = ApiClient.checkDeviceVideoAuth(gradeId, channelType, apkType, PaymentUtil.getDeviceId(activity),
                            DeviceUtils.getDeviceName(activity), null, zt_type, session());
                } else {
                    json = ApiClient.checkVideoAuth(gradeId, apkType, null, zt_type, session());
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            // position is handed back untouched so the screen can match the answer
                            // to the item it asked about.
                            view.onArticleResult(json, position);
                        }
                    }
                });
            }
        }).start();
    }

    public void release() {
        // Drops runnables still queued. A thread that finishes later posts again, but the null
        // view keeps its callback from running.
        handler.removeCallbacksAndMessages(null);
        view = null;
        map.clear();
    }
}
