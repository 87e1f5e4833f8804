package com.priritro.appstore.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.Config;

/**
 * The home page of the "menu_xxtb00" entry: its menu entry's picture over the whole page; up goes
 * back to the page's menu button.
 */
public class Xxtb00Fragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_xxtb00;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Bundle bundle = getArguments();
        int position = 0;
        Config config = null;
        if (bundle != null) {
            position = bundle.getInt("position");
            config = (Config) bundle.getSerializable("config");
        }
        ImageView picture = findViewById(R.id.iv_xxtb00_fragment_picture);
        picture.setNextFocusUpId(position + 2184);
        if (config != null && !TextUtils.isEmpty(config.getPicture())) {
            loadImage(picture, config.getPicture());
        }
    }
}
