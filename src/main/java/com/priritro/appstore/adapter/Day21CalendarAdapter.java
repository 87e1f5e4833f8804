/*
 * Binds a list of per-day log records to calendar cells, one cell per list entry, each showing the
 * day's group label and six completion icons: three subjects plus a test for each. Cells whose
 * position is past maxDay get a not-finished background, with the icons and highlight hidden. The
 * other cells show icons driven by that day's user logs, and the cell equal to selectedIndex shows
 * its highlight image. setSelectedIndex moves the highlight by triggering a rebind of the visible
 * cells. Views are recycled through a holder that also remembers the layout's original background.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.Day21UserLog;
import com.priritro.appstore.pojo.ZhztList21DayLogVO;

import java.util.List;

public class Day21CalendarAdapter extends BaseAdapter {
    //定义Context
    private Context mContext;

    private List<ZhztList21DayLogVO> logList;
    /**
     * Last position that counts as open; a position equal to maxDay is still open, e.g. maxDay 5
     * opens positions 0 through 5. It must be non-null when getView runs, because the comparison
     * unboxes it.
     */
    private Integer maxDay;
    //定义选中的position
    private int selectedIndex;
    /**
     * Comma-joined orders seen so far in the row being bound, e.g. "1,3,". It is shared across
     * getView calls, so it is cleared after each row's log loop.
     */
    private String finishedOrder = "";

    public Day21CalendarAdapter(Context mContext, List<ZhztList21DayLogVO> logList, Integer maxDay) {
        this.mContext = mContext;
        this.logList = logList;
        this.maxDay = maxDay;
    }

    //设置选中的position,并且刷新页面
    public void setSelectedIndex(int selectedIndex) {
        // Skipping an equal value avoids a needless rebind of every visible cell.
        if (selectedIndex != this.selectedIndex){
            this.selectedIndex = selectedIndex;
            //通知UI根据数据更新View状态的接口
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        // One cell per log entry; logList must be non-null.
        return logList.size();
    }

    @Override
    public Object getItem(int position) {
        return logList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Day21CalendarViewHolder holder;
        // A new cell is inflated and its children are looked up once; a recycled cell brings its
        // holder back through the tag.
        if (convertView == null){
            holder = new Day21CalendarViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_days21_right_home_rili,parent,false);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_day21_right_home_rili);
            holder.dateBg = (ImageView) convertView.findViewById(R.id.iv_day21_right_home_rili_bg);
            holder.itemBg = (RelativeLayout) convertView.findViewById(R.id.rili_item_rlayot_bg);
            // Captured before any locked styling is applied, so a recycled cell last shown as
            // locked can get the layout's own background back in the open branch below.
            holder.defaultBg = holder.itemBg.getBackground();
            holder.subjectLayout = (LinearLayout) convertView.findViewById(R.id.ll_day21_right_home_rili_subject);
            holder.chineseImage = (ImageView) convertView.findViewById(R.id.iv_rili_item_chinese);
            holder.chineseTestImage = (ImageView) convertView.findViewById(R.id.iv_rili_item_chinese_ceshi);
            holder.mathImage = (ImageView) convertView.findViewById(R.id.iv_rili_item_math);
            holder.mathTestImage = (ImageView) convertView.findViewById(R.id.iv_rili_item_math_ceshi);
            holder.englishImage = (ImageView) convertView.findViewById(R.id.iv_rili_item_english);
            holder.englishTestImage = (ImageView) convertView.findViewById(R.id.iv_rili_item_english_ceshi);
            convertView.setTag(holder);
        }else {
            holder = (Day21CalendarViewHolder) convertView.getTag();
        }
        //判断是否设置背景颜色
        if (position > maxDay){
            // Locked day: only the group label is shown, and the subject row and highlight are
            // hidden.
            holder.itemBg.setBackgroundResource(R.drawable.rili_item_nofinish_bg);
            holder.subjectLayout.setVisibility(View.GONE);
            holder.dateBg.setVisibility(View.GONE);
            holder.dateText.setText(logList.get(position).getGroupLists().getList_group());
        }else {
            // Both the background and the subject row are restored, because a recycled view may
            // last have shown a locked day.
            holder.itemBg.setBackgroundDrawable(holder.defaultBg);
            holder.subjectLayout.setVisibility(View.VISIBLE);
            // Only the selected cell shows the highlight; the else branch clears it on recycled
            // views.
            if (selectedIndex == position){
                holder.dateBg.setVisibility(View.VISIBLE);
            }else {
                holder.dateBg.setVisibility(View.GONE);
            }
            ZhztList21DayLogVO day21DayLogVO = logList.get(position);
            CourseResultRes courseResultRes = day21DayLogVO.getGroupLists();
            //显示数据
            holder.dateText.setText(courseResultRes.getList_group());
            List<Day21UserLog> userLogList = day21DayLogVO.getUserLogLists();
            // All six icons start not-finished, so a null or empty log list, meaning nothing has been
            // done that day, leaves them so.
            holder.chineseImage.setImageResource(R.drawable.rili_item_chinese_nofinish);
            holder.mathImage.setImageResource(R.drawable.rili_item_math_nofinish);
            holder.englishImage.setImageResource(R.drawable.rili_item_english_nofinish);
            holder.chineseTestImage.setImageResource(R.drawable.rili_item_ceshi_nofinish);
            holder.mathTestImage.setImageResource(R.drawable.rili_item_ceshi_nofinish);
            holder.englishTestImage.setImageResource(R.drawable.rili_item_ceshi_nofinish);
            // For each non-null log, an order from 1 to 6 marks one icon finished: 1 Chinese, 2
            // math, 3 English, and 4 to 6 the matching tests. Other orders mark nothing but are
            // still added to finishedOrder.
            if (userLogList != null && userLogList.size() > 0){
                for (Day21UserLog u : userLogList) {
                    if (u != null){
                        // A log with no order resets all six icons to not-finished, including any
                        // an earlier log in this loop set to finished; later logs in the loop can
                        // set them again.
                        if (u.getDisplayorder() == null){
                            holder.chineseImage.setImageResource(R.drawable.rili_item_chinese_nofinish);
                            holder.mathImage.setImageResource(R.drawable.rili_item_math_nofinish);
                            holder.englishImage.setImageResource(R.drawable.rili_item_english_nofinish);
                            holder.chineseTestImage.setImageResource(R.drawable.rili_item_ceshi_nofinish);
                            holder.mathTestImage.setImageResource(R.drawable.rili_item_ceshi_nofinish);
                            holder.englishTestImage.setImageResource(R.drawable.rili_item_ceshi_nofinish);
                        }else {
                            if (u.getDisplayorder() == 1) {
                                holder.chineseImage.setImageResource(R.drawable.rili_item_chinese_finish);
                            } else if (u.getDisplayorder() == 2) {
                                holder.mathImage.setImageResource(R.drawable.rili_item_math_finish);
                            } else if (u.getDisplayorder() == 3) {
                                holder.englishImage.setImageResource(R.drawable.rili_item_english_finish);
                            } else if (u.getDisplayorder() == 4) {
                                holder.chineseTestImage.setImageResource(R.drawable.rili_item_ceshi_finish);
                            } else if (u.getDisplayorder() == 5) {
                                holder.mathTestImage.setImageResource(R.drawable.rili_item_ceshi_finish);
                            } else if (u.getDisplayorder() == 6) {
                                holder.englishTestImage.setImageResource(R.drawable.rili_item_ceshi_finish);
                            }
                            // Records the order so that a later null entry can tell which icons to
                            // leave finished.
                            finishedOrder += u.getDisplayorder() + ",";
                        }
                    }else {
                        // For a null entry, each icon whose digit is absent from finishedOrder is
                        // set not-finished. E.g. after orders 1 and 3 the string is "1,3,", so
                        // Chinese and English stay finished and the other four are set
                        // not-finished. The check is a substring test on the digit.
                        if (!finishedOrder.contains("1")){
                            holder.chineseImage.setImageResource(R.drawable.rili_item_chinese_nofinish);
                        }
                        if (!finishedOrder.contains("2")){
                            holder.mathImage.setImageResource(R.drawable.rili_item_math_nofinish);
                        }
                        if (!finishedOrder.contains("3")){
                            holder.englishImage.setImageResource(R.drawable.rili_item_english_nofinish);
                        }
                        if (!finishedOrder.contains("4")){
                            holder.chineseTestImage.setImageResource(R.drawable.rili_item_ceshi_nofinish);
                        }
                        if (!finishedOrder.contains("5")){
                            holder.mathTestImage.setImageResource(R.drawable.rili_item_ceshi_nofinish);
                        }
                        if (!finishedOrder.contains("6")){
                            holder.englishTestImage.setImageResource(R.drawable.rili_item_ceshi_nofinish);
                        }
                    }

                }
                // This branch is the only place that appends, so clearing here makes every row
                // start from an empty string.
                finishedOrder ="";
            }
        }
        return convertView;
    }

    /**
     * Caches the cell's child views plus the inflated background drawable, one holder per inflated
     * cell.
     */
    static class Day21CalendarViewHolder{
        private TextView dateText;
        private ImageView dateBg;
        private RelativeLayout itemBg;
        private Drawable defaultBg;
        private LinearLayout subjectLayout;
        private ImageView chineseImage;
        private ImageView chineseTestImage;
        private ImageView mathImage;
        private ImageView mathTestImage;
        private ImageView englishImage;
        private ImageView englishTestImage;
    }

}
