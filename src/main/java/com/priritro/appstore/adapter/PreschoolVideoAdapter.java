/*
 * Binds a list of courses to reusable rows, each showing a rounded cover picture, a title and a
 * play count, with a focus frame on one selected row. The constructor swaps a null list for an
 * empty one, so the other methods can read the list without null checks. setSelectedPosition picks
 * the framed row and asks for a redraw only when the choice changes. getView creates the child
 * views once per row view, keeps them in the view's tag, and refills them on every bind.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.app.manager.RoundImageView;
import com.priritro.appstore.pojo.CourseResultRes;

import java.util.ArrayList;
import java.util.List;

public class PreschoolVideoAdapter extends BaseAdapter {
	private List<CourseResultRes> courses;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Starts at 0, so the first row is framed before setSelectedPosition is ever called.
	 */
	private int selectedPosition;

	public PreschoolVideoAdapter(Context context, List<CourseResultRes> courses) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		// The list is kept as given, not copied, so later changes to the caller's list show after
		// the next notifyDataSetChanged.
		this.courses = courses == null ? new ArrayList<CourseResultRes>() : courses;
	}

	public void setSelectedPosition(int selectedPosition) {
		// An unchanged position skips notifyDataSetChanged, which would otherwise rebind every
		// visible row.
		if (selectedPosition != this.selectedPosition) {
			this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (courses.size() > 0) ? courses.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PreschoolVideoViewHolder holder;
		if (convertView == null) {
			holder = new PreschoolVideoViewHolder();
			// Passing the parent with false lets the root use the parent's layout params while the
			// AdapterView attaches the row itself.
			convertView = inflater.inflate(R.layout.preschool_item_video_adapter, parent, false);
			// 小图
			holder.image = (RoundImageView) convertView.findViewById(R.id.iv_preschool_item_video_image);
			holder.title = (TextView) convertView.findViewById(R.id.tv_preschool_item_video_title);
			// 播放次数
			holder.plays = (TextView) convertView.findViewById(R.id.tv_preschool_item_video_plays);
			// 播放时间
			holder.playTime = (TextView) convertView.findViewById(R.id.tv_preschool_item_video_playtime);
			// 焦点
			holder.focusView = (ImageView) convertView.findViewById(R.id.view_item_course_datails_focus);
			// Recycled row views then reach their child views through getTag, with no new
			// findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (PreschoolVideoViewHolder) convertView.getTag();
		}

		if (courses != null && courses.size() > 0) {
			// 预览图
			if (TextUtils.isEmpty(courses.get(position).getPictureHd())) {
				// An empty HD address (null or "") falls back to the SD picture.
				// DiskCacheStrategy.RESULT caches the decoded, transformed image rather than the
				// source.
				Glide.with(mContext).load(courses.get(position).getPictureSd())
						.diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.image);
			} else {
				Glide.with(mContext).load(courses.get(position).getPictureHd())
						.diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.image);
			}
			// The frame is set or cleared on every bind, because a recycled view may still carry
			// the frame from the row it showed before.
			if (selectedPosition == position) {
				holder.focusView.setBackgroundResource(R.drawable.preschool_focus_box);
			} else {
				// Resource id 0 removes the background drawable.
				holder.focusView.setBackgroundResource(0);
			}
			holder.title.setText(courses.get(position).getTitle());
			// The count is joined to a fixed suffix, so a count of 12 shows as "12" followed by
			// that suffix.
			holder.plays.setText(courses.get(position).getShow_play_count() + "次");
		}
		return convertView;
	}

	/**
	 * Holds one row view's child views so rebinding a recycled row skips the lookups.
	 */
	static class PreschoolVideoViewHolder {
		RoundImageView image;
		TextView title;
		TextView plays;
		TextView playTime;
		ImageView focusView;
	}
}
