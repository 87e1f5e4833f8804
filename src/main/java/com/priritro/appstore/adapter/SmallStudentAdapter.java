/*
 * Shows a picture, a title and a focus frame for each Config in a ConfigResultRes, with the frame
 * on the selected row only. A null response or a null config list becomes an empty list. Each bind
 * appends its ImageView to loadedImages. recycleImages cancels Glide's work on every recorded view
 * and empties the record. Every row reports item id 0.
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
import com.priritro.appstore.R;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ConfigResultRes;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class SmallStudentAdapter extends BaseAdapter {

	private List<Config> configs;
	private Context context;
	private SoftReference<ImageView> imageRef;
	/**
	 * Grows by one entry per getView call, so a recycled view appears more than once, until
	 * recycleImages empties the list.
	 */
	private List<ImageView> loadedImages;
	private int selectedPosition = -1;

	public SmallStudentAdapter(Context context, ConfigResultRes res) {
		this.context = context;
		// A null response is replaced by a new empty one before its config list is read, and a
		// null list is then replaced by an empty one.
		res = res == null ? new ConfigResultRes() : res;
		this.configs = res.getConfigs();
		this.configs = configs == null ? new ArrayList<Config>() : configs;
		loadedImages = new ArrayList<ImageView>();
	}

	public void setSelectedPosition(int selectedPosition) {
		if (selectedPosition != this.selectedPosition) {
			this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return configs.size();
	}

	@Override
	public Object getItem(int position) {
		return configs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row returns the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SmallStudentViewHolder holder;
		if (convertView == null) {
			holder = new SmallStudentViewHolder();
			// Inflated without a parent, so the root layout's own layout attributes are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_samll_student, null);
			holder.image = (ImageView) convertView.findViewById(R.id.samll_student_iv);
			holder.title = (TextView) convertView.findViewById(R.id.samll_student_tv);
			holder.focusView = convertView.findViewById(R.id.view_item_course_datails_focus);
			convertView.setTag(holder);
		} else {
			holder = (SmallStudentViewHolder) convertView.getTag();
		}
		// The frame drawable is set or removed on every bind, so a recycled view does not keep the
		// frame of its earlier row.
		if (selectedPosition == position) {
			holder.focusView.setBackgroundResource(R.drawable.student_frame);
		} else {
			holder.focusView.setBackgroundResource(0);
		}
		if (!TextUtils.isEmpty(configs.get(position).getPicture())) {
			loadImage(holder.image, configs.get(position).getPicture());
		} else {
			// Clearing the request stops a pending load for the view's earlier row from landing in
			// it, and the drawable is then emptied so nothing old stays visible.
			Glide.clear(holder.image);
			holder.image.setImageDrawable(null);
		}
		holder.title.setText(configs.get(position).getTitle());
		loadedImages.add(holder.image);
		return convertView;
	}

	private class SmallStudentViewHolder {
		private ImageView image;
		private TextView title;
		private View focusView;
	}

	/**
	 * Same wrapper pattern as the other adapters: the SoftReference is read back at once, so the
	 * view passed in is the one loaded into.
	 */
	private void loadImage(ImageView imageView, String url) {
		imageRef = new SoftReference<ImageView>(imageView);
		imageView = imageRef.get();
		Glide.with(context).load(url).into(imageView);
	}

	/**
	 * Passes each recorded view to Glide.clear, then clears the list so later binds start a
	 * new record.
	 */
	public void recycleImages() {
		for (int i = 0; i < loadedImages.size(); i++) {
			Glide.clear(loadedImages.get(i));
		}
		loadedImages.clear();
	}
}
