/*
 * Builds score-screen rows like ScoreImageAdapter, adding two buttons per row that return to the
 * exercise screen. Each button sets result code 1 with an intent carrying the 1-based question
 * number and an isanalysis flag, then finishes the hosting activity, so the context must be an
 * Activity. In result mode, a correct answer shows only lookButton, while a wrong or unscorable
 * answer shows both buttons. In text mode, the question number and the user's answer are shown.
 */
package com.priritro.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.SpecialExercisesActivity;
import com.priritro.appstore.pojo.Answer;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩的适配器, 带返回答题页的按钮
 */
public class ScoreImageV2Adapter extends BaseAdapter {

    private Context context; // 上下文
    private List<Answer> answers; // 选项
    private String[] userAnswers; // 用户选择结果
    private int totalCount; // 总共显示多少题
    private boolean showResult; // 是对错还是回答的选项

    public ScoreImageV2Adapter(Context context, List<Answer> answers, int totalCount, boolean showResult, String[] userAnswers) {
        this.context = context;
        // A null list becomes empty, so a null list makes every row fall through to the error
        // branch.
        this.answers = answers == null ? new ArrayList<Answer>() : answers;
        this.totalCount = totalCount;
        this.showResult = showResult;
        this.userAnswers = userAnswers;
    }

    @Override
    public int getCount() {
        // Row count is totalCount; a non-null userAnswers must have at least that many entries.
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing item, so getItem returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_score_image_v2, null);
            viewHolder.resultImage = (ImageView) convertView.findViewById(R.id.iv_score_image);
            viewHolder.questionNumber = (TextView) convertView.findViewById(R.id.tv_score_text);
            viewHolder.answerText = (TextView) convertView.findViewById(R.id.tv_score_answer);
            viewHolder.checkButton = (Button) convertView.findViewById(R.id.bt_check);
            viewHolder.lookButton = (Button) convertView.findViewById(R.id.bt_look);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are attached again on every bind so that the captured final position matches
        // the row currently shown.
        viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent starts nothing here; it only carries extras back through setResult to
                // the activity that started this one for a result.
                Intent intent = new Intent(context, SpecialExercisesActivity.class);
                // The question number is sent 1-based, so row 0 sends 1.
                intent.putExtra("position", position+1);
                intent.putExtra("isanalysis", true);
                ((Activity) context).setResult(1, intent);
                ((Activity) context).finish();
            }
        });

        viewHolder.lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SpecialExercisesActivity.class);
                // Same extras as checkButton except that isanalysis is false.
                intent.putExtra("position", position+1);
                intent.putExtra("isanalysis", false);
                ((Activity) context).setResult(1, intent);
                ((Activity) context).finish();
            }
        });

        viewHolder.questionNumber.setText("题目" + (position + 1) + ":");
        // When userAnswers is null, icons, text and button visibility are left as the recycled
        // view had them.
        if (userAnswers != null) { // 有答案数据, 正常显示, 没有就不用处理了
            if (showResult) { // 对错界面
                viewHolder.resultImage.setVisibility(View.VISIBLE);
                viewHolder.answerText.setVisibility(View.GONE);

                if (answers.size() > 0) {
                    // Correct only when the answer is non-empty, an expected answer exists at this
                    // index, and the strings match exactly, case included.
                    if (!TextUtils.isEmpty(userAnswers[position])
                            && answers.size() > position
                            && answers.get(position).getAnswer().equals(userAnswers[position])) {
                        viewHolder.resultImage.setImageResource(R.drawable.ok);
                        // A correct row hides checkButton and keeps only lookButton.
                        viewHolder.lookButton.setVisibility(View.VISIBLE);
                        viewHolder.checkButton.setVisibility(View.GONE);
                    } else {
                        viewHolder.resultImage.setImageResource(R.drawable.error);
                        // A wrong or blank answer shows both buttons.
                        viewHolder.lookButton.setVisibility(View.VISIBLE);
                        viewHolder.checkButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no expected answers, every row is treated as wrong and shows both
                    // buttons.
                    viewHolder.resultImage.setImageResource(R.drawable.error);
                    viewHolder.lookButton.setVisibility(View.VISIBLE);
                    viewHolder.checkButton.setVisibility(View.VISIBLE);
                }
            } else { // 文字选项界面
                // Text mode does not change button visibility, so the buttons keep whatever state
                // the layout or an earlier bind left.
                viewHolder.resultImage.setVisibility(View.GONE);
                viewHolder.answerText.setVisibility(View.VISIBLE);
                if ("N".equals(userAnswers[position])) {
                    viewHolder.answerText.setText("");
                } else {
                    viewHolder.answerText.setText(userAnswers[position]);
                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView resultImage; // 对错图标
        private TextView questionNumber; // 题目编号
        private Button checkButton; // 查看解析按钮
        private Button lookButton; // 重新做一遍
        private TextView answerText; // 选择结果
    }

}
