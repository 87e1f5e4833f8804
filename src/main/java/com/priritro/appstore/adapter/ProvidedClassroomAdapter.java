/*
 * Shows one image per Config and switches that image by selection: the selected row loads the
 * focused-button picture and every other row loads the default-button picture. The selection
 * starts at -1, so no row shows the focused picture until setSelectedPosition is called, and
 * changing it triggers a full redraw. getView reuses row views through a holder in the tag and
 * reloads the picture on every bind.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.pojo.Config;

import java.lang.ref.SoftReference;
import java.util.List;

public class ProvidedClassroomAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<Config> configs;
	/**
	 * -1 matches no row, so every row starts with its default picture.
	 */
	private int selectedPosition = -1;
	private SoftReference<ImageView> imageRef;

	public ProvidedClassroomAdapter(Context context, List<Config> configs) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// The list must not be null, because getCount calls size on it directly.
		this.configs = configs;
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
		// Returns the boxed position, not the Config at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProvidedClassroomViewHolder holder;
		if (convertView == null) {
			holder = new ProvidedClassroomViewHolder();
			convertView = inflater.inflate(R.layout.item_provided_classroom_home, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_item_provided_classroom_images);
			convertView.setTag(holder);
		} else {
			holder = (ProvidedClassroomViewHolder) convertView.getTag();
		}
		// The picture is reloaded on every bind, so a recycled view always gets the address for
		// its current row and selection state.
		if (selectedPosition == position) {
			loadImage(holder.image, configs.get(position).getBtn_focused());
		} else {
			loadImage(holder.image, configs.get(position).getBtn_default());
		}
		return convertView;
	}

	static class ProvidedClassroomViewHolder {
		ImageView image;
	}

	/**
	 * The view is wrapped and read back at once while the local still holds it, so get returns the
	 * same view. The field keeps only the most recent wrapper.
	 */
	private void loadImage(ImageView imageView, String url) {
		imageRef = new SoftReference<ImageView>(imageView);
		imageView = imageRef.get();
		Glide.with(mContext).load(url).into(imageView);
	}
}
