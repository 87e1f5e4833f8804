/*
 * Builds a TV home screen from a configuration list and moves a sliding highlight (MainUpView)
 * over whichever item has D-pad focus. initView wires the views and starts a background request,
 * and MessageHandler brings each response back to the main thread. A message 101 goes to setData,
 * which parses the response, picks the grid column count and starts a second request. Its message
 * 102 goes to splitCategories, which fills the grid and three topic lists and then calls
 * bindAdapters, or shows the retry button when that response is empty. The item listeners share
 * selectedIndex fields and lastClickTime, so an item is first selected and opens only when clicked
 * again.
 */
package com.priritro.appstore.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priritro.appstore.R;
import com.priritro.appstore.activity.ChannelSubjectAdvertActivity;
import com.priritro.appstore.activity.TopicsActivity;
import com.priritro.appstore.adapter.GridItemAdapter;
import com.priritro.appstore.adapter.ListItemAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.ListViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the grid's selection and click listener and as the focus and key listener for the list
 * views, so these callbacks share the highlight state in lastFocusedView and focusedItemView.
 */
public class HomeFragment extends BaseFragment implements View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Registered in initView and unregistered in onDestroyView; its broadcasts show or hide the
     * highlight.
     */
    private FocusReceiver networkReceiver;
    /**
     * Previous highlight target, passed to every setFocusView call so the highlight can move from
     * it to the new view; each focus path must update it afterwards.
     */
    private View lastFocusedView;
    private Config config;
    private int position;
    private RelativeLayout rootLayout;

    private MainUpView mainUpView;
    private EffectNoDrawBridge effectBridge;

    private GridViewTV gridView;
    private ListViewTV listView1, listView2, listView3, selectedListView;
    private LinearLayout layout1, layout2, layout3, selectedLayout;
    private TextView mTextView, textView2, textView3, selectedTextView;
    private Button upNextButton;
    private ImageView upArrow, downArrow;
    private String channelType, apkType, userAccount;

    /**
     * gridItems feeds the grid and grows only in splitCategories; categoryList holds the last
     * parsed category response.
     */
    private List<Config> gridItems, categoryList;
    /**
     * Each topic list is capped at five entries by splitCategories. selectedList is parsed from
     * configJson instead and may be null when that JSON is empty.
     */
    private List<Config> topicList1, topicList2, topicList3, selectedList;
    private ListItemAdapter listAdapter1, listAdapter2, listAdapter3, selectedAdapter;
    private GridItemAdapter gridAdapter;

    /**
     * Created in initView on the main thread, so its messages and posted runnables run there;
     * onDestroy clears everything still queued.
     */
    private MessageHandler handler;
    private Gson gson;
    private String configJson = "";
    private List<Config> configs;
    private boolean isFocus;

    private boolean leftKeyPressed = false;
    /**
     * Entry count of the first response; bindAdapters hides the second and third lists when it is
     * 2, and the third when it is 3.
     */
    private int configCount = 0;
    /**
     * Grid column count; it stays 1 unless setData picks a wider layout from the first entry's
     * kind, and the arrow logic divides rows by it.
     */
    private int numColumns = 1;
    private boolean initialized = true;
    // Store the selected index for click detection
    private int selectedIndex = 0, selectedIndex1 = 0, selectedIndex2 = 0, selectedIndex3 = 0, selectedIndex4 = 0;
    /**
     * Time of the last opened screen, shared by openTopic and openChannelSubject so that both obey
     * one 1000 ms debounce.
     */
    private long lastClickTime = 0;
    private static final int CLICK_INTERVAL_MS = 1000;
    /**
     * Last grid item reported by onItemSelected; the grid's focus listener puts the highlight back
     * on it when focus returns to the grid.
     */
    private View focusedItemView;
    private int focusIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_v2_new;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        gson = new Gson();
        handler = new MessageHandler(this);
        networkReceiver = new FocusReceiver();
        // Registered before any data loads so that focus broadcasts can hide or show the highlight
        // from the start; onDestroyView undoes it.
        PaymentManager.getInstance().registerReceiver(mActivity, networkReceiver,
                "hasFocuable");
        Bundle args = getArguments();
        if (args != null) {
            config = (Config) args.getSerializable("config");
            position = args.getInt("position");
            configJson = args.getString("json");
        }
        // Falls back to a JSON string kept in SharedPrefs when the arguments carry none or an
        // empty one.
        if (TextUtils.isEmpty(configJson)) {
            configJson = (String) SharedPrefs.get(getActivity(), "", "");
        }
        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        rootLayout = rootView.findViewById(R.id.relativelayout);
        gridView = rootView.findViewById(R.id.home_fragment_gridView);
        listView1 = rootView.findViewById(R.id.home_fragment_listview);
        listView2 = rootView.findViewById(R.id.home_fragment_listview2);
        listView3 = rootView.findViewById(R.id.home_fragment_listview3);
        selectedListView = rootView.findViewById(R.id.home_fragment_selected_listview);

        layout1 = rootView.findViewById(R.id.home_fragment_llayout);
        layout2 = rootView.findViewById(R.id.home_fragment_llayout2);
        layout3 = rootView.findViewById(R.id.home_fragment_llayout3);
        selectedLayout = rootView.findViewById(R.id.home_fragment_selected_llayout);

        mTextView = rootView.findViewById(R.id.home_fragment_textview);
        textView2 = rootView.findViewById(R.id.home_fragment_textview2);
        textView3 = rootView.findViewById(R.id.home_fragment_textview3);
        selectedTextView = rootView.findViewById(R.id.home_fragment_selected_textview);

        downArrow = rootView.findViewById(R.id.iv_home_fragment_image_down);
        upArrow = rootView.findViewById(R.id.iv_home_fragment_image_up);

        mainUpView = rootView.findViewById(R.id.mainUpView);
        // The bridge is installed and then read back with a cast, so later calls such as
        // setTranDurAnimTime (200 ms per move) reach the same instance.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.white_light_10);
        mainUpView.setDrawUpRectPadding(new Rect((int) mActivity.getResources().getDimension(R.dimen.w_10),
                (int) mActivity.getResources().getDimension(R.dimen.w_10),
                (int) mActivity.getResources().getDimension(R.dimen.w_3),
                (int) mActivity.getResources().getDimension(R.dimen.w_10)));
        // Brings the highlight view to the front so it is drawn above the grid and lists.
        mainUpView.bringToFront();
        configs = new ArrayList<>();
        gridItems = new ArrayList<>();
        topicList1 = new ArrayList<>();
        topicList2 = new ArrayList<>();
        topicList3 = new ArrayList<>();
        selectedList = new ArrayList<>();
        // Replaces the empty list created above; Gson returns null for empty JSON, and
        // bindAdapters then hides the selected layout.
        selectedList = gson.fromJson(configJson, new TypeToken<List<Config>>() {
        }.getType());
        // Each list's up-focus target is derived from this fragment's position argument plus a
        // fixed offset, so pressing up leaves the content area.
        gridView.setNextFocusUpId((position + 2184));
        gridView.setOnItemSelectedListener(this);
        gridView.setOnItemClickListener(this);
        // Under this channel-type check the grid stays unfocusable for 1500 ms and is then
        // re-enabled by a posted runnable; the runnable goes through the handler, so onDestroy
        // removes it if it is still pending.
        if (channelType.contains("")) {
            gridView.setFocusable(false);
            gridView.setFocusableInTouchMode(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.setFocusable(true);
                    gridView.setFocusableInTouchMode(true);
                }
            }, 1500);
        }
        // The grid gets its own focus listener rather than this one. On gaining focus it moves the
        // highlight to the item selected last, or to the first child when no item has been
        // selected yet.
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (focusedItemView == null) {
                        mainUpView.setFocusView(gridView.getChildAt(0), lastFocusedView, 1.0f);
                        lastFocusedView = gridView.getChildAt(0);
                    } else {
                        mainUpView.setFocusView(focusedItemView, lastFocusedView, 1.0f);
                        lastFocusedView = focusedItemView;
                    }
                }
            }
        });
        listView1.setNextFocusUpId((position + 2184));
        // Each list's listeners carry an index (0 to 3) that selects which adapter, selectedIndex
        // field and topic list they use.
        listView1.setOnItemSelectedListener(new ItemSelectedListener(0));
        listView1.setOnItemClickListener(new ItemClickListener(0));
        listView1.setOnFocusChangeListener(this);
        // Only the first list reports key presses, so only a left press from that list sets
        // leftKeyPressed.
        listView1.setOnKeyListener(this);

        listView2.setNextFocusUpId((position + 2184));
        listView2.setOnItemSelectedListener(new ItemSelectedListener(1));
        listView2.setOnItemClickListener(new ItemClickListener(1));
        listView2.setOnFocusChangeListener(this);

        listView3.setNextFocusUpId((position + 2184));
        listView3.setOnItemSelectedListener(new ItemSelectedListener(2));
        listView3.setOnItemClickListener(new ItemClickListener(2));
        listView3.setOnFocusChangeListener(this);

        selectedListView.setNextFocusUpId((position + 2184));
        selectedListView.setOnItemSelectedListener(new ItemSelectedListener(3));
        selectedListView.setOnItemClickListener(new ItemClickListener(3));
        selectedListView.setOnFocusChangeListener(this);


        // All four section titles get the same size, scaled from one dimension resource.
        mTextView.setTextSize(ScreenScale.getTextSize(R.dimen.w_25));
        textView2.setTextSize(ScreenScale.getTextSize(R.dimen.w_25));
        textView3.setTextSize(ScreenScale.getTextSize(R.dimen.w_25));
        selectedTextView.setTextSize(ScreenScale.getTextSize(R.dimen.w_25));
        initialized = true;
        upNextButton = rootView.findViewById(R.id.upNextButton);
        upNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry button shown by showUpNext when the category response is empty; it
                // restarts the whole two-request chain.
                requestHomeData();
            }
        });
        requestHomeData();
    }

    @Override
    protected void initData(View rootView) {

    }

    /**
     * Refreshes every adapter that bindAdapters has already created, so the fragment can resume
     * before the data arrives.
     */
    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        if (listAdapter1 != null) {
            listAdapter1.notifyDataSetChanged();
        }
        if (listAdapter2 != null) {
            listAdapter2.notifyDataSetChanged();
        }
        if (listAdapter3 != null) {
            listAdapter3.notifyDataSetChanged();
        }
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pauses each adapter that exists and then asks the VM for a garbage collection; the null
     * checks cover a pause that comes before bindAdapters.
     */
    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        if (gridAdapter != null) {
            gridAdapter.pause();
        }
        if (listAdapter1 != null) {
            listAdapter1.pause();
        }
        if (listAdapter2 != null) {
            listAdapter2.pause();
        }
        if (listAdapter3 != null) {
            listAdapter3.pause();
        }
        if (selectedAdapter != null) {
            selectedAdapter.pause();
        }
        System.gc();
    }

    /**
     * Runs the network call off the main thread and posts the raw response as message 101; an
     * empty response stops the chain in the handler. The value from DeviceUtils.getVersionCode is
     * parsed with Integer.parseInt and must be numeric.
     */
    private void requestHomeData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String screenWidth = DeviceUtils.getVersionCode(mActivity);
                String response = ApiClient.getConfigs(config.getEntityId(), apkType, channelType, userAccount, "", Integer.parseInt(screenWidth), session.getAuthority());
                handler.obtainMessage(101, response).sendToTarget();
            }
        }).start();
    }

    /**
     * Must run on the main thread after splitCategories has filled the lists. It creates fresh
     * adapters for the grid and all four lists, shows or hides sections by content and
     * configCount, and then rebuilds left and right focus links.
     */
    private void bindAdapters() {
        gridAdapter = new GridItemAdapter(mActivity, gridItems);
        gridView.setNumColumns(numColumns);
        gridView.setAdapter(gridAdapter);
        // The down arrow appears only when the grid has more than two rows: with 6 columns it
        // needs 13 or more items.
        if (gridItems != null && gridItems.size() > (numColumns * 2)) {
            downArrow.setVisibility(View.VISIBLE);
        }

        listAdapter1 = new ListItemAdapter(mActivity, topicList1, apkType);
        listView1.setAdapter(listAdapter1);
        layout1.setVisibility(View.VISIBLE);
        listAdapter2 = new ListItemAdapter(mActivity, topicList2, apkType);
        listView2.setAdapter(listAdapter2);
        layout2.setVisibility(View.VISIBLE);
        listAdapter3 = new ListItemAdapter(mActivity, topicList3, apkType);
        listView3.setAdapter(listAdapter3);
        layout3.setVisibility(View.VISIBLE);

        selectedAdapter = new ListItemAdapter(mActivity, selectedList, apkType);
        selectedListView.setAdapter(selectedAdapter);
        if (selectedList != null && selectedList.size() > 0) {
            selectedLayout.setVisibility(View.VISIBLE);
        } else {
            selectedLayout.setVisibility(View.GONE);
        }

        if (configCount == 2) {
            listView2.setVisibility(View.GONE);
            listView3.setVisibility(View.GONE);

            textView2.setVisibility(View.GONE);
            textView3.setVisibility(View.GONE);
        }

        if (configCount == 3) {
            listView3.setVisibility(View.GONE);
            textView3.setVisibility(View.GONE);
        }

        selectedListView.setNextFocusLeftId(R.id.home_fragment_gridView);
        selectedListView.setNextFocusRightId(R.id.home_fragment_listview);
        // When the selected list is visible it sits between the grid and the first list in left
        // and right focus order; when hidden, the grid and the first list link to each other
        // directly.
        if (selectedLayout.getVisibility() == View.VISIBLE) {
            listView1.setNextFocusLeftId(R.id.home_fragment_selected_listview);
            gridView.setNextFocusRightId(R.id.home_fragment_selected_listview);
        } else {
            listView1.setNextFocusLeftId(R.id.home_fragment_gridView);
            gridView.setNextFocusRightId(R.id.home_fragment_listview);
        }
        listView2.setNextFocusLeftId(R.id.home_fragment_listview);
        listView3.setNextFocusLeftId(R.id.home_fragment_listview2);
    }


    /**
     * Parses a JSON array into Config objects with Gson; empty input yields null rather than an
     * empty list.
     */
    private List<Config> parseConfigs(String response, int llayoutId) {
        return gson.fromJson(response, new TypeToken<List<Config>>() {
        }.getType());
    }


    /**
     * Grid selection handler: it moves the highlight, records selectedIndex and focusedItemView,
     * and updates the scroll arrows when there are more than two rows.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        if (itemView != null) {
            itemView.bringToFront();
            mainUpView.setFocusView(itemView, lastFocusedView, 1.0f);
            lastFocusedView = itemView;
            selectedIndex = position;
            focusedItemView = itemView;
            if (gridView != null && gridItems.size() > (numColumns * 2)) {
                // The up arrow hides on the first two rows. For example, with 6 columns it is
                // hidden for positions 0 to 11.
                if ((numColumns * 2) > position) {
                    upArrow.setVisibility(View.GONE);
                } else {
                    upArrow.setVisibility(View.VISIBLE);
                }

                // Example with 20 items and 6 columns: 20 % 6 = 2 and the limit is 20 - 1 - 2 =
                // 17, so the down arrow hides only at positions 18 and 19.
                int lastAxisItemsNum = gridItems.size() % numColumns;
                int preBottomLimit = gridItems.size() - 1 - lastAxisItemsNum;
                if (preBottomLimit < position) {
                    downArrow.setVisibility(View.GONE);
                } else {
                    downArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Focuses a list item and positions the highlight. One channel type uses the default highlight
     * geometry; every other type gets explicit geometry from dimension resources, or no highlight
     * on screens of 2048x1536 or larger.
     */
    private void focusItem(View view, int position) {
        // Defaults to 1280x720 when no TV size is stored.
        int screenWidth = (int) SharedPrefs.get(mActivity, "tv_width", 1280);
        int screenHeight = (int) SharedPrefs.get(mActivity, "tv_height", 720);
        if ("HuanWang".equals(channelType)) {
            if (view != null) {
                view.requestFocus();
                mainUpView.setFocusView(view, lastFocusedView, 1.0f);
                view.bringToFront();
                lastFocusedView = view;
            }
        } else {
            // Returns before requesting focus, so on large screens the item neither gains focus
            // nor gets the highlight.
            if ((screenWidth >= 2048 && screenHeight >= 1536) || view == null) {
                return;
            }
            view.requestFocus();
            int mHeight = (int) mActivity.getResources().getDimension(R.dimen.w_186);// 高度
            int mWidth = (int) mActivity.getResources().getDimension(R.dimen.w_305);// 宽度
            int[] coordinate = new int[2];
            view.getLocationOnScreen(coordinate);// 获取焦点view的坐标(左上角坐标)
            int mLeft = (int) mActivity.getResources().getDimension(R.dimen.w_10);// 起始left位置 -
            // 用来设置显示的位置
            int mTop = (int) mActivity.getResources().getDimension(R.dimen.w_82) * (position + 1)
                    - (int) mActivity.getResources().getDimension(R.dimen.w_17);// 起始top位置
            // 用来设置显示的位置
            mainUpView.setFocusView(view, lastFocusedView, mLeft, mTop, mWidth, mHeight, 1.0f);
            view.bringToFront();
            lastFocusedView = view;
        }
    }

    /**
     * Two-step click: clicking an item that is not selected only moves focus and the highlight
     * there, and clicking the selected item opens it. Because onItemSelected also sets
     * selectedIndex, a D-pad selection followed by one click opens at once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {
            case R.id.item_gridview_home_fragment:
                if (selectedIndex == position) {
                    openTopic(position, gridItems);
                } else {
                    view.requestFocus();
                    mainUpView.setFocusView(view, lastFocusedView, 1.0f);
                    view.bringToFront();
                    lastFocusedView = view;
                }
                selectedIndex = position;
                break;
        }
    }

    /**
     * For a list view, focus always lands on its first row. For a grid, it lands on the last
     * column of the first row after a left press reported by onKey, otherwise on the first item,
     * and the flag is then cleared.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view != null && (view instanceof ListViewTV) && hasFocus) {
            ListViewTV listView = (ListViewTV) view;
            if (listView.getChildCount() > 0) {
                listView.getChildAt(0).bringToFront();
                mainUpView.setFocusView(listView.getChildAt(0), lastFocusedView, 1.0f);
                listView.setSelection(0);
                lastFocusedView = listView.getChildAt(0);
            }
        }
        if (view != null && (view instanceof GridViewTV) && hasFocus) {
            GridViewTV mGridViewTV = (GridViewTV) view;
            if (mGridViewTV.getChildCount() > 0) {
                int index = leftKeyPressed ? numColumns - 1 : 0;
                mGridViewTV.getChildAt(index).bringToFront();
                mainUpView.setFocusView(mGridViewTV.getChildAt(index), lastFocusedView, 1.0f);
                mGridViewTV.setSelection(index);
                lastFocusedView = mGridViewTV.getChildAt(index);
                leftKeyPressed = false;
            }
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returns false in every case so the key still goes on to normal focus handling; it only
        // records that a left press came from a list.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (view != null && (view instanceof ListViewTV)) {
                leftKeyPressed = true;
            }
        }
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Starts the topic screen with the item's link rule, ids, title and kind as extras. A second
     * call within 1000 ms of the last open is ignored.
     */
    private void openTopic(int position, List<Config> configList) {
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent(mActivity, TopicsActivity.class);
        intent.putExtra("position", position);
        // Every extra reads the same entry, so position must be a valid index into configList.
        intent.putExtra("menuId", configList.get(position).getLinkrule());
        intent.putExtra("start_activity_zt_id", configList.get(position).getEntityId());
        intent.putExtra("start_activity_menu_id", configList.get(position).getEntityteacher());
        intent.putExtra("grade_name", configList.get(position).getTitle());
        intent.putExtra("config_kind", configList.get(position).getKind());
        mActivity.startActivity(intent);
    }

    //ChannelSubjectAdvertActivity
    private void openChannelSubject(int position, List<Config> configList) {
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent(mActivity, ChannelSubjectAdvertActivity.class);
        intent.putExtra("start_activity_zt_id", configList.get(position).getEntityId());
        mActivity.startActivity(intent);
    }


    /**
     * When the "isFocus" extra is true, or missing, the highlight is cleared and hidden; when it
     * is false, the highlight is shown again.
     */
    class FocusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                isFocus = intent.getBooleanExtra("isFocus", true);
                if (isFocus) {
                    mainUpView.clearFocus();
                    mainUpView.setVisibility(View.GONE);
                } else {
                    mainUpView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Handles message 101: it replaces configs with the parsed response, picks numColumns from the
     * first entry's kind, and records configCount. Then it starts the second request, whose result
     * arrives as message 102.
     */
    private void setData(String response) {
        if (configs != null) {
            configs.clear();
            configs.addAll(parseConfigs(response, 0));
        }
        if (configs != null && configs.size() > 0) {
            if ("".equals(configs.get(0).getKind())) {
                numColumns = 6;
            } else if ("".equals(configs.get(0).getKind())) {
                numColumns = 4;
            }
        }
        if (configs != null) {
            configCount = configs.size();
        }
        // load the category entries in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                String screenWidth = DeviceUtils.getVersionCode(mActivity);
                String response = ApiClient.getConfigs(config.getEntityId(), apkType, channelType, userAccount, "", Integer.parseInt(screenWidth), session.getAuthority());
                handler.obtainMessage(102, response).sendToTarget();
            }
        }).start();
    }

    /**
     * Handles a non-empty 102 response. Each entry whose category kind matches a list's marker is
     * added to that list; the grid takes every match, and each topic list stops at five. One entry
     * can land in several lists. bindAdapters then runs even when nothing matched.
     */
    private void splitCategories(String response) {
        categoryList = parseConfigs(response, 0);
        if (categoryList != null && categoryList.size() > 0) {
            for (int i = 0; i < categoryList.size(); i++) {
                if (categoryList.get(i).getCategorykind().contains("")) {
                    gridItems.add(categoryList.get(i));
                }

                if (categoryList.get(i).getCategorykind().contains("") && topicList1.size() < 5) {
                    topicList1.add(categoryList.get(i));
                }
                if (categoryList.get(i).getCategorykind().contains("") && topicList2.size() < 5) {
                    topicList2.add(categoryList.get(i));
                }
                if (categoryList.get(i).getCategorykind().contains("") && topicList3.size() < 5) {
                    topicList3.add(categoryList.get(i));
                }
            }
        }

        bindAdapters();
    }

    /**
     * Static, holding only a weak reference to the fragment, so queued responses do not keep a
     * destroyed fragment alive; a message that arrives after collection is dropped.
     */
    public static class MessageHandler extends Handler {
        private final WeakReference<HomeFragment> fragmentRef;

        public MessageHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (message.what) {
                // category entries loaded
                case 102:
                    String configResponse = (String) message.obj;
                    // An empty category response shows the retry button instead of building the
                    // screen; a non-empty one builds it and hides the button.
                    if (TextUtils.isEmpty(configResponse)) {
                        fragment.showUpNext(true);
                    } else {
                        fragment.splitCategories(configResponse);
                        fragment.showUpNext(false);
                    }
                    break;
                // home entries loaded
                case 101:
                    String dataResponse = (String) message.obj;
                    // An empty home response is dropped without showing the retry button, so no
                    // second request is made.
                    if (!TextUtils.isEmpty(dataResponse)) {
                        fragment.setData(dataResponse);
                    }
                    break;
            }
        }
    }

    /**
     * Shows the retry button and gives it focus, then moves the highlight to the view field that
     * requestFocus is called on next; when isShow is false it only hides the button.
     */
    private void showUpNext(boolean isShow) {
        if (isShow) {
            upNextButton.setVisibility(View.VISIBLE);
            upNextButton.requestFocus();
            view.requestFocus();
            mainUpView.setFocusView(view, lastFocusedView, 1.0f);
            view.bringToFront();
            lastFocusedView = view;
        } else {
            upNextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the adapter's highlighted row and the matching selectedIndex field in step with D-pad
     * selection in one of the four lists, then moves the highlight with focusItem.
     */
    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private int num;

        public ItemSelectedListener(int num) {
            super();
            this.num = num;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
            if (itemView != null) {
                switch (num) {
                    case 0:
                        listAdapter1.setSelectedPosition(position);
                        selectedIndex1 = position;
                        break;
                    case 1:
                        listAdapter2.setSelectedPosition(position);
                        selectedIndex2 = position;
                        break;
                    case 2:
                        listAdapter3.setSelectedPosition(position);
                        selectedIndex3 = position;
                        break;
                    case 3:
                        selectedAdapter.setSelectedPosition(position);
                        selectedIndex4 = position;
                        break;
                }
                focusItem(itemView, position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Same two-step click as the grid. After each click this list's index holds the position and
     * the other three are set to -1, so a row in another list will not open on its first click.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        private int num;

        public ItemClickListener(int num) {
            super();
            this.num = num;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (num) {
                case 0:
                    if (selectedIndex1 == position) {
                        openTopic(position, topicList1);
                    } else {
                        listAdapter1.setSelectedPosition(position);
                        focusItem(view, position);
                    }
                    selectedIndex1 = position;
                    selectedIndex2 = -1;
                    selectedIndex3 = -1;
                    selectedIndex4 = -1;
                    break;
                case 1:
                    if (selectedIndex2 == position) {
                        openTopic(position, topicList2);
                    } else {
                        listAdapter2.setSelectedPosition(position);
                        focusItem(view, position);
                    }
                    selectedIndex2 = position;
                    selectedIndex1 = -1;
                    selectedIndex3 = -1;
                    selectedIndex4 = -1;
                    break;
                case 2:
                    if (selectedIndex3 == position) {
                        openTopic(position, topicList3);
                    } else {
                        listAdapter3.setSelectedPosition(position);
                        focusItem(view, position);
                    }
                    selectedIndex3 = position;
                    selectedIndex1 = -1;
                    selectedIndex2 = -1;
                    selectedIndex4 = -1;
                    break;
                case 3:
                    if (selectedIndex4 == position) {
                        openChannelSubject(position, selectedList);
                    } else {
                        selectedAdapter.setSelectedPosition(position);
                        focusItem(view, position);
                    }
                    selectedIndex4 = position;
                    selectedIndex1 = -1;
                    selectedIndex2 = -1;
                    selectedIndex3 = -1;
                    break;
            }
        }
    }

    /**
     * Uses reflection to call GridView's non-public setSelectionInt with -1, the adapter
     * no-selection position, on the view passed in. Any reflection failure is caught and printed,
     * so the call has no effect then.
     */
    public void settleUnselected(View gridView) {
        try {
            Class<?> mClass = Class.forName("android.widget.GridView");
            Method[] methods = mClass.getDeclaredMethods();
            for (Method method : methods) {
                if ("setSelectionInt".equals(method.getName())) {
                    method.setAccessible(true);
                    method.invoke(gridView, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the focus receiver set up in initView, so broadcasts stop reaching views that
     * are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (networkReceiver != null) {
            PaymentManager.getInstance().unregisterReceiver(mActivity, networkReceiver);
        }
    }

    /**
     * Removes all pending messages and runnables, including late network responses and the delayed
     * grid focus runnable, so none of them run after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
