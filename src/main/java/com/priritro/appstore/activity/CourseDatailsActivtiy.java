/*
 * Shows a course topic's menus as a row of image radio buttons and puts the chosen menu's page
 * below them. initData loads the menus through CoursePresenter, either by menu id or by topic id,
 * and onMenusLoaded builds the buttons and opens the start menu. showMenu either builds a
 * classroom page at once or, for a "tbzw" group type, asks the presenter for groups and waits for
 * onGroupsLoaded. currentMenuIndex is shared by the focus, click and load callbacks to know which
 * menu is shown.
 */
package com.priritro.appstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.user.ClassroomFragment;
import com.priritro.appstore.activity.user.CompositionTbFragment;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.ZhztInfoMenu;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.appstore.presenter.CoursePresenter;

import java.util.List;

/**
 * A synchronous-course topic: its menu row (ids 1911 + index) over the menu's page. A classroom
 * menu shows ClassroomFragment (the menu's groups and their courses); a menu whose group type
 * ends in "tbzw" shows CompositionTbFragment for the group of that type. The menu named by the
 * caller (start_activity_menu_id) opens first, else the first one; a click opens another.
 */
public class CourseDatailsActivtiy extends BaseOneActivity implements CoursePresenter.CourseView {

    private ImageView backgroundImage;
    private ImageView backButton;
    private RadioGroup menuGroup;
    private RadioButton[] menuButtons;
    private List<ZhztInfoMenu> menus;
    /**
     * Index of the menu whose page is shown; -1 until the first showMenu, so the first call has no
     * previous button to reset.
     */
    private int currentMenuIndex = -1;

    private String startZtId;
    private String startMenuId;
    /**
     * When the intent carries a menu id, menus are loaded by it; otherwise they are loaded by the
     * topic id.
     */
    private String menuId;
    private String gradeId;
    private String zt_type;
    private String fromType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_datails;
    }

    @Override
    public Object createPresenter() {
        return new CoursePresenter(this, this);
    }

    @Override
    public void initData() {
        startZtId = getIntent().getStringExtra("start_activity_zt_id");
        startMenuId = getIntent().getStringExtra("start_activity_menu_id");
        menuId = getIntent().getStringExtra("menuId");
        gradeId = getIntent().getStringExtra("course_play_grade_id");
        zt_type = getIntent().getStringExtra("zt_type");
        fromType = (String) PrefStore.get(this, "fromType", "");

        backgroundImage = (ImageView) findViewById(R.id.iv_course_datails_bg);
        backButton = (ImageView) findViewById(R.id.iv_course_datails_back);
        menuGroup = (RadioGroup) findViewById(R.id.rg_course_datails_menu);
        loadImage(backgroundImage, getIntent().getStringExtra("start_zt_send_backgroup"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The presenter answers through onMenusLoaded.
        if (TextUtils.isEmpty(menuId)) {
            ((CoursePresenter) presenter).loadMenusByZtId(startZtId);
        } else {
            ((CoursePresenter) presenter).loadMenusByMenuId(menuId);
        }
    }

    @Override
    public void onMenusLoaded(List<ZhztInfoMenu> list) {
        menus = list;
        menuButtons = new RadioButton[list.size()];
        // Stays 0 when no menu matches startMenuId; when several match, the loop keeps the last
        // one.
        int start = 0;
        for (int i = 0; i < list.size(); i++) {
            menuButtons[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_course_type, null);
            // Fixed ids from 1911 upward give each runtime-made button a distinct id inside the
            // RadioGroup.
            menuButtons[i].setId(1911 + i);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_110), (int) getResources().getDimension(R.dimen.h_65));
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.w_10), 0, 0, 0);
            menuButtons[i].setLayoutParams(layoutParams);
            loadImage(menuButtons[i], list.get(i).getMenu_default());
            final int index = i;
            // Picks the button's image. A focused button shows its focused image; a button losing
            // focus shows its current image if its page is shown, else its default. For example,
            // with menus 0 and 1 and page 0 shown, moving focus to 1 turns button 0 to its current
            // image.
            menuButtons[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        loadImage(menuButtons[index], menus.get(index).getMenu_focused());
                    } else if (index == currentMenuIndex) {
                        loadImage(menuButtons[index], menus.get(index).getMenu_current());
                    } else {
                        loadImage(menuButtons[index], menus.get(index).getMenu_default());
                    }
                }
            });
            menuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(index);
                }
            });
            menuGroup.addView(menuButtons[i]);
            // Compares the list's id against the caller's, so a null startMenuId simply never
            // matches.
            if (list.get(i).getMenu_id().equals(startMenuId)) {
                start = i;
            }
        }
        // Focus comes before showMenu, so the start button first shows its focused image.
        menuButtons[start].requestFocus();
        showMenu(start);
    }

    private void showMenu(int index) {
        // Clicking the menu already shown keeps its page instead of building a new one.
        if (index == currentMenuIndex) {
            return;
        }
        // The previous menu's button goes back to its default image, since it is no longer
        // current.
        if (currentMenuIndex != -1) {
            loadImage(menuButtons[currentMenuIndex], menus.get(currentMenuIndex).getMenu_default());
        }
        currentMenuIndex = index;
        menuButtons[index].setChecked(true);
        ZhztInfoMenu menu = menus.get(index);
        // Composition menus need their group from the server first, so their page is built later
        // in onGroupsLoaded; every other menu gets its ClassroomFragment right away.
        if (menu.getGroup_type().endsWith("tbzw")) {
            ((CoursePresenter) presenter).loadGroups(menu.getGroup_type());
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("zhztInfoMenus", menu);
            bundle.putInt("position", index);
            bundle.putString("gradeId", gradeId);
            bundle.putString("fromType", fromType);
            bundle.putString("zt_type", zt_type);
            Fragment fragment = new ClassroomFragment();
            fragment.setArguments(bundle);
            showPage(fragment);
        }
    }

    @Override
    public void onGroupsLoaded(List<Ztgroup> groups) {
        // The user may have switched to a classroom menu before the groups arrived, and then the
        // late reply is dropped.
        if (!menus.get(currentMenuIndex).getGroup_type().endsWith("tbzw")) {
            return;
        }
        Bundle bundle = new Bundle();
        // Only the first group of the reply is passed to the page.
        bundle.putSerializable("ztgroup", groups.get(0));
        bundle.putInt("position", currentMenuIndex);
        bundle.putString("gradeId", gradeId);
        bundle.putString("fromType", fromType);
        bundle.putString("zt_type", zt_type);
        Fragment fragment = new CompositionTbFragment();
        fragment.setArguments(bundle);
        showPage(fragment);
    }

    private void showPage(Fragment fragment) {
        // Allows state loss because the page can be replaced from an asynchronous callback after
        // the activity has saved its state, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_course_datails_content, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter once the screen is destroyed.
        super.onDestroy();
        ((CoursePresenter) presenter).release();
    }
}
