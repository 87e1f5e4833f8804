/*
 * Shows one numbered row per question on a score screen, in one of two modes fixed at
 * construction. When showResult is true, each row shows an ok or error icon by comparing the
 * user's answer with the expected answer at the same index. Otherwise each row shows the user's
 * answer text, with "N" shown as blank. When userAnswers is null, only the question numbers are
 * filled in.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.Answer;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩的适配器
 */
public class ScoreImageAdapter extends BaseAdapter {

    private Context context; // 上下文
    private List<Answer> answers; // 选项
    private String[] userAnswers; // 用户选择结果
    private int totalCount; // 总共显示多少题
    private boolean showResult; // 是对错还是回答的选项

    public ScoreImageAdapter(Context context, List<Answer> answers, int totalCount, boolean showResult, String[] userAnswers) {
        this.context = context;
        // A null answer list is replaced with an empty one, so the size checks in getView need no
        // null test.
        this.answers = answers == null ? new ArrayList<Answer>() : answers;
        this.totalCount = totalCount;
        this.showResult = showResult;
        this.userAnswers = userAnswers;
    }

    @Override
    public int getCount() {
        // The row count comes from totalCount, not from either array or list. When userAnswers is
        // non-null it must hold at least totalCount entries.
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not backed by item objects: getItem returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_score_image, null);
            viewHolder.resultImage = (ImageView) convertView.findViewById(R.id.iv_score_image);
            viewHolder.questionNumber = (TextView) convertView.findViewById(R.id.tv_score_text);
            viewHolder.answerText = (TextView) convertView.findViewById(R.id.tv_score_answer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Numbering is 1-based; position 0 shows "题目1:".
        viewHolder.questionNumber.setText("题目" + (position + 1) + ":");
        // When userAnswers is null, a recycled row keeps the icon, text and visibility from its
        // previous bind.
        if (userAnswers != null) { // 有答案数据, 正常显示, 没有就不用处理了
            if (showResult) { // 对错界面
                viewHolder.resultImage.setVisibility(View.VISIBLE);
                viewHolder.answerText.setVisibility(View.GONE);
                if (answers.size() > 0) {
                    // A row is correct only when the user answered, an expected answer exists at
                    // this index, and the two strings are equal. For example, expected "B" with
                    // user "B" shows ok, while user "b" or "" shows error.
                    if (!TextUtils.isEmpty(userAnswers[position])
                            && answers.size() > position
                            && answers.get(position).getAnswer().equals(userAnswers[position])) {
                        viewHolder.resultImage.setImageResource(R.drawable.ok);
                    } else {
                        viewHolder.resultImage.setImageResource(R.drawable.error);
                    }
                } else {
                    // With no expected answers at all, every row is marked wrong.
                    viewHolder.resultImage.setImageResource(R.drawable.error);
                }
            } else { // 文字选项界面
                viewHolder.resultImage.setVisibility(View.GONE);
                viewHolder.answerText.setVisibility(View.VISIBLE);
                // "N" is shown as an empty label; any other value, including null, is passed to
                // setText as is.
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
        private TextView answerText; // 选择结果
    }

}
