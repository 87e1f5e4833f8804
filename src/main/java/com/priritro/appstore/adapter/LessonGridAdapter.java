/*
 * Grid adapter over a course's lessons. The caller sets pageNumber for the course and
 * selectedPosition for the highlighted cell, and each setter redraws the grid. Each cell's number
 * is built from pageNumber and the cell's index plus 1, and its background from whether it is the
 * selected cell.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.InternationalClassEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of the international class's chosen course: each cell shows the lesson's number
 * ("page-lesson", e.g. "2-3" for the third lesson of the second course) and its title; the cell at
 * selectedPosition is drawn selected.
 */
public class LessonGridAdapter extends BaseAdapter {

    private Context context;
    private List<InternationalClassEntity.ZhztListBean> lessons;
    /**
     * -1 means no cell is selected.
     */
    private int selectedPosition = -1;
    /**
     * Starts at 1, so numbers read "1-1", "1-2" and so on until setPageNumber is called.
     */
    private int pageNumber = 1;

    public LessonGridAdapter(Context context, List<InternationalClassEntity.ZhztListBean> lessons) {
        this.context = context;
        // A null list is treated as empty.
        this.lessons = lessons == null ? new ArrayList<InternationalClassEntity.ZhztListBean>() : lessons;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Redraws only when the selection changes; setting the same position again does nothing.
        if (selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /** The course the lessons belong to, counted from 1. */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        // Always redraws, even for the same number, since every cell's number depends on it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lesson_grid, parent, false);
            holder.number = (TextView) convertView.findViewById(R.id.tv_item_lesson_number);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_lesson_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position is 0-based, so the first cell of course 1 reads "1-1".
        holder.number.setText(pageNumber + "-" + (position + 1));
        holder.title.setText(lessons.get(position).getTitle());
        // Both states set the background, so a recycled cell does not keep the selected look.
        convertView.setBackgroundResource(position == selectedPosition
                ? R.drawable.lesson_item_selected : R.drawable.lesson_item_default);
        return convertView;
    }

    private class ViewHolder {
        private TextView number;
        private TextView title;
    }
}
