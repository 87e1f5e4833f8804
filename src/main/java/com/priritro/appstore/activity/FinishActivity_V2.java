/*
 * Shows a quit screen whose image URL, grade and subject come from the launching intent. The
 * access button opens that entity through EntityOpener with index 0, while the no and yes buttons
 * close with result 1 and -1.
 */
package com.priritro.appstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.priritro.appstore.R;
import com.priritro.appstore.utils.EntityOpener;

import net.tsz.afinal.FinalBitmap;

// 退出界面
public class FinishActivity_V2 extends BaseActivity implements View.OnClickListener {

    private Button accessButton, yesButton, noButton;
    private ImageView imageView;
    private String picture;
    private EntityOpener helper;
    private String entitygrade;
    private String entitysubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_v2);
        imageView = (ImageView) findViewById(R.id.iv_finish_v2_imageview);
        accessButton = (Button) findViewById(R.id.bt_finish_v2_access);
        yesButton = (Button) findViewById(R.id.bt_finish_v2_yes);
        noButton = (Button) findViewById(R.id.bt_finish_v2_no);
        accessButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        picture = getIntent().getStringExtra("picture");
        entitygrade = getIntent().getStringExtra("entitygrade");
        entitysubject = getIntent().getStringExtra("entitysubject");
        // FinalBitmap loads the picture URL from the intent into imageView.
        FinalBitmap.create(this).display(imageView, picture);
        helper = new EntityOpener(FinishActivity_V2.this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_finish_v2_access) {
            // 跳转
            helper.open(entitysubject, entitygrade, 0);
        } else if (v.getId() == R.id.bt_finish_v2_no) {
            setResult(1);
            finish();
        } else if (v.getId() == R.id.bt_finish_v2_yes) {
            setResult(-1);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns result 1, the same as the no button, and it is set before super finishes
        // the activity.
        setResult(1);
        super.onBackPressed();
        finish();
    }
}
