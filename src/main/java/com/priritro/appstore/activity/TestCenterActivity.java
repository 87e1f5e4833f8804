/*
 * Shows up to two papers for an exam passed in the intent. A background request fetches the list,
 * the handler parses it, and the first two entries fill the names, the description and the
 * buttons. buttonTwo opens entry 0 and buttonOne opens entry 1, each in SpecialExercisesActivity
 * for a result. The button and text areas are hidden while that screen runs and shown again when
 * it returns result code 0. The back label finishes the activity and changes its colour and shadow
 * with focus.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.ExamVo;
import com.priritro.appstore.pojo.TestCenter;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCenterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{
    private RelativeLayout rootLayout;
    private RelativeLayout buttonLayout;
    private LinearLayout textLayout;
    private TextView backText;
    private TextView titleText;
    private ImageView buttonOne;
    private ImageView buttonTwo;
    private TextView itemOneName;
    private TextView itemTwoName;
    private TextView itemOneDetails;
    private String picture;

    private ExamVo exam;
    private List<TestCenter> tests;


    /**
     * Reads exam, so it is only started from onCreate after exam has been checked for null; the
     * response string is posted with code 1.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String string = ApiClient.getTestCenters( exam.getId()+"", session.getAuthority());
            handler.obtainMessage(1, string).sendToTarget();
        }
    };

    /**
     * Runs showTests on the main thread for code 1; other messages are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                showTests((String)msg.obj);
            }
        }
    };

    private void showTests(String tests1) {
        // An empty response leaves the screen unchanged with no toast. A list that parses but has
        // no entries, or invalid JSON, shows the toast instead.
        if (!TextUtils.isEmpty(tests1)){
            try {
                // tests is replaced on each call, so click handlers read the latest response.
                tests = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(tests1);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TestCenter testCenter = JsonUtil.fromJson(jsonObject.toString(), TestCenter.class);
                    tests.add(testCenter);
                }
                // With one paper only buttonTwo shows, carrying entry 0. With two or more,
                // buttonOne also shows, carrying entry 1, and entries past index 1 are not
                // displayed. For example, with three papers, names 0 and 1 appear and the third is
                // ignored.
                if (tests.size()>0){
                    itemOneName.setText(tests.get(0).getName());
                    if (tests.size() > 1){
                        itemTwoName.setText(tests.get(1).getName());
                        buttonOne.setVisibility(View.VISIBLE);
                    }
                    itemOneDetails.setText(tests.get(0).getDescription());
                    buttonTwo.setVisibility(View.VISIBLE);
                    buttonTwo.requestFocus();
                }else{
                    Toast.makeText(this, "该试卷暂未上传", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "该试卷暂未上传", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_center);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_test_center_activity_layout);
        buttonLayout = (RelativeLayout) findViewById(R.id.rl_test_center_button_layout);
        textLayout = (LinearLayout) findViewById(R.id.ll_test_center_text_layout);
        titleText = (TextView) findViewById(R.id.tv_test_center_title);
        backText = (TextView) findViewById(R.id.tv_test_center_back);
        buttonOne = (ImageView) findViewById(R.id.iv_test_center_button_one);
        buttonTwo = (ImageView) findViewById(R.id.iv_test_center_button_two);
        itemOneName = (TextView) findViewById(R.id.tv_test_center_activity_itme_one);
        itemTwoName = (TextView) findViewById(R.id.tv_test_center_activity_itme_two);
        itemOneDetails = (TextView) findViewById(R.id.tv_test_center_activity_itme_one_datails);

        backText.setTextSize(ScreenScale.getTextSize(R.dimen.w_34));
        titleText.setTextSize(ScreenScale.getTextSize(R.dimen.w_44));
        itemOneName.setTextSize(ScreenScale.getTextSize(R.dimen.w_32));
        itemOneDetails.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        itemTwoName.setTextSize(ScreenScale.getTextSize(R.dimen.w_32));

        // Uses the same background preference key as the other course screens; if it is empty, the
        // layout keeps its own background.
        picture = (String) PrefStore.get(TestCenterActivity.this, "home_to_course_backgroup", "");
        if(!TextUtils.isEmpty(picture)){
            loadImage(rootLayout, picture);
        }

        // Focus is requested here and again in showTests, once buttonTwo has been made visible.
        buttonTwo.requestFocus();

        backText.setOnFocusChangeListener(this);

        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        backText.setOnClickListener(this);

        // Without an exam extra, the activity stays open with no title and no request, since the
        // runnable needs the exam's id.
        exam = (ExamVo) getIntent().getSerializableExtra("exam");
        if (exam == null){
            return;
        }
        titleText.setText(exam.getName());
        new Thread(runnable).start();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the back label registers this listener. Gaining focus turns its text red with a red
        // glow; losing focus returns it to dark grey with a white shadow.
        if (v.getId() == R.id.tv_test_center_back) {
            if (hasFocus) {
                backText.setTextColor(Color.parseColor("#ff0000"));
                ((TextView) v).setShadowLayer(8f, 0, 0, 0xffff0000);
            } else {
                backText.setTextColor(Color.parseColor("#222222"));
                ((TextView) v).setShadowLayer(8f, 0, 0, 0xffffffff);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_test_center_back){
            finish();
        }else if (view.getId() == R.id.iv_test_center_button_two){
            Intent intent = new Intent(TestCenterActivity.this, SpecialExercisesActivity.class);
            // The answer screen reads the paper's id and name under these keys.
            intent.putExtra("sourceid", tests.get(0).getId());
            intent.putExtra("zhztTitle", tests.get(0).getName());
            startActivityForResult(intent, 0);
            // Both areas stay hidden while the answer screen is open and are restored in
            // onActivityResult.
            buttonLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
        }else if (view.getId() == R.id.iv_test_center_button_one){
            Intent intent = new Intent(TestCenterActivity.this, SpecialExercisesActivity.class);
            intent.putExtra("sourceid", tests.get(1).getId());
            intent.putExtra("zhztTitle", tests.get(1).getName());
            startActivityForResult(intent, 0);
            buttonLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, which a finished screen also returns when it set no
        // result. In that case the areas reappear and focus goes back to buttonTwo; any other code
        // leaves them hidden.
        if (resultCode == 0){
            buttonLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            buttonTwo.requestFocus();
        }
    }
}
