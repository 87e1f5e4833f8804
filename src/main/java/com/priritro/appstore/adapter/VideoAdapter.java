/*
 * Lists course videos, each row with a cover image, a title and a play count, and draws a focus
 * box on one selected row. setSelectedPosition stores the selection and refreshes the list, and
 * getView compares each position against it. Covers prefer the HD picture and fall back to the SD
 * one, loaded through Glide.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.app.manager.RoundImageView;
import com.priritro.appstore.pojo.CourseResultRes;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

	private Context mContext;
	private List<CourseResultRes> courses;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first row is highlighted until another position is set.
	 */
	private int selectedPosition;

	public VideoAdapter(Context context, List<CourseResultRes> courses) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		if(courses==null){
			courses=new ArrayList<>();
		}
		this.courses = courses;
	}


	/** 更新选中位置并刷新界面 */
	public void setSelectedPosition(int position) {
		/** 避免不必要的刷新 */
		if (position != selectedPosition) {
			// notifyDataSetChanged makes every visible row rebind and re-check selectedPosition,
			// which is how the old box disappears and the new one appears.
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return courses.size()>0?courses.size():0;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.preschool_item_video_adapter,parent,false);
			holder.coverImage = (RoundImageView) convertView.findViewById(R.id.iv_preschool_item_video_image);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_preschool_item_video_title);
			holder.playsText = (TextView) convertView.findViewById(R.id.tv_preschool_item_video_plays);
			holder.durationText = (TextView) convertView.findViewById(R.id.tv_preschool_item_video_playtime);
			holder.focusBox = (ImageView) convertView.findViewById(R.id.view_item_course_datails_focus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//对象不为空且有数据
		if(courses!=null&&courses.size()>0){
			//加载图片
			if(TextUtils.isEmpty(courses.get(position).getPictureHd())){
				// An empty or null HD URL falls back to SD; DiskCacheStrategy.RESULT keeps the
				// transformed image in Glide's disk cache.
				com.bumptech.glide.Glide.with(mContext).load(courses.get(position).getPictureSd()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.coverImage);
			}else{
				com.bumptech.glide.Glide.with(mContext).load(courses.get(position).getPictureHd()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.coverImage);
			}
			//设置选中背景
			if (selectedPosition == position){
				// Each row sets its background either way, so a recycled row never keeps an old
				// box; resource 0 clears it.
				holder.focusBox.setBackgroundResource(R.drawable.preschool_focus_box);
			}else{
				holder.focusBox.setBackgroundResource(0);
			}
			//标题和播放次数
			holder.titleText.setText(courses.get(position).getTitle());
			// The count is shown followed by 次.
			holder.playsText.setText(courses.get(position).getShow_play_count()+"次");
		}
		return convertView;
	}

	/** Holder */
	static class ViewHolder {
		RoundImageView coverImage; // 封面
		TextView titleText; // 标题
		TextView playsText; // 播放次数
		TextView durationText; // 播放时长
		ImageView focusBox; // 选中背景
	}
}
