/*
 * Fills a grid of course tiles, each with a cover, a kind name, a play count, a title, an exercise
 * button and a badge driven by the course's is_free value. A CourseListListener chooses the mode.
 * With one, a tile click goes to onCourseClick and a button click to onExerciseClick. Without one,
 * the grid keeps the focus and handles tile clicks itself, and the button is hidden. The level id
 * picks the tile background, and the skin id read at construction picks the exercise button's
 * background. setFocusedPosition sets the upward focus target of the first three tiles, and
 * setSelectedPosition sets which tile looks selected.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.manager.listener.CourseListListener;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.utils.SkinManager;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 课程列表
 */
public class SchoolOpensListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CourseResultRes> list;
	/**
	 * Overwritten at the start of every getView, so it only holds meaning during a single bind.
	 */
	private SchoolOpensListViewHolder holder;
	private SoftReference<ImageView> imageRef;
	private CourseListListener listener;
	/**
	 * Compared against "1", "2" and "3" for the tile background. The value is also searched for
	 * "vip" to choose the button background.
	 */
	private String vipType, vipLevel;
	/**
	 * -1 means the first row's tiles get no explicit upward focus target.
	 */
	private int focusedPosition = -1;
	/**
	 * The tile drawn selected (its background's selected look); -1 for none.
	 */
	private int selectedPosition = -1;

	public SchoolOpensListAdapter(Context context, List<CourseResultRes> list, CourseListListener listener, String levelId) {
		mContext = context;
		this.list = list;
		this.listener = listener;
		this.vipLevel = levelId;
		// The skin id is read once, so a later skin change shows only in an adapter created after
		// it.
		this.vipType = SkinManager.getInstance(context).getSkinId();
	}

	/**
	 * Unlike setSelectedPosition, this always triggers a redraw, even when the value is unchanged.
	 */
	public void setFocusedPosition(int focusedPosition) {
		this.focusedPosition = focusedPosition;
		notifyDataSetChanged();
	}

	/**
	 * For grids that handle the clicks themselves (built with no listener): the tile the grid's
	 * selection is on.
	 */
	public void setSelectedPosition(int selectedPosition) {
		if (selectedPosition != this.selectedPosition) {
			this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			holder = new SchoolOpensListViewHolder();
			// With no parent, the root layout's own layout attributes are not turned into layout
			// params; the grid supplies its defaults.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_schoolopens_left_home, null);
			holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_item_schoolopens_left_bg);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_item_schoolopens_left);
			holder.smallTitle = (TextView) convertView.findViewById(R.id.tv_item_schoolopens_left_smalltitle);
			holder.playCount = (TextView) convertView.findViewById(R.id.tv_item_schoolopens_left_playnumber);
			holder.bigTitle = (TextView) convertView.findViewById(R.id.tv_item_schoolopens_left_bigtitle);
			holder.actionButton = (TextView) convertView.findViewById(R.id.tv_item_schoolopens_left);
			holder.freeBadge = (ImageView) convertView.findViewById(R.id.iv_free);
			convertView.setTag(holder);
		} else {
			holder = (SchoolOpensListViewHolder) convertView.getTag();
		}

		// Both listeners capture the row position at bind time and are replaced on every bind, so
		// a recycled view reports its current position. Without a listener the grid's own item
		// click handles the tiles.
		if (listener != null) {
			holder.background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCourseClick(position);
				}
			});
			holder.actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onExerciseClick(position);
				}
			});
		}
		// Set on every bind, so a recycled tile drops the selected look of its earlier row.
		holder.background.setSelected(position == selectedPosition);
		// Only positions 0 to 2 get an upward target: its id is focusedPosition + 2457, so
		// focusedPosition 1 gives 2458. All other tiles are reset to NO_ID, so a recycled view
		// cannot keep an old target.
		if (focusedPosition != -1 && position <= 2) {
			holder.background.setNextFocusUpId(focusedPosition + 2457);
		} else {
			holder.background.setNextFocusUpId(View.NO_ID);
		}
		// Always the HD picture, with no fallback to SD.
		loadImage(holder.cover, list.get(position).getPictureHd());
		// A course with no kind shows an empty kind label instead of failing.
		holder.smallTitle.setText(list.get(position).getCoursekind() != null ? list.get(position).getCoursekind().getKindname() : "");
		holder.playCount.setText(list.get(position).getShow_play_count() + "次");
		holder.bigTitle.setText(list.get(position).getTitle());

		// Comparing on the literal also handles a null level, which falls through to the default
		// background along with any value other than "1", "2" or "3".
		if ("1".equals(vipLevel)) {
			holder.background.setBackgroundResource(R.drawable.schoolopens_item_left_selector_vip_violet_bg);
		} else if ("2".equals(vipLevel)) {
			holder.background.setBackgroundResource(R.drawable.schoolopens_item_left_selector_vip_green_bg);
		} else if ("3".equals(vipLevel)) {
			holder.background.setBackgroundResource(R.drawable.schoolopens_item_left_selector_vip_blue_bg);
		} else {
			holder.background.setBackgroundResource(R.drawable.schoolopens_item_left_selector_bg);
		}

		// A course with no item id gets a disabled, unfocusable button showing the item name, or a
		// fixed placeholder when the name is empty. Both branches set all four flags, because a
		// recycled view may carry the other branch's state.
		if (TextUtils.isEmpty(list.get(position).getItem_id())) {
			if (TextUtils.isEmpty(list.get(position).getItem_name())) {
				holder.actionButton.setText("暂无练习");
			} else {
				holder.actionButton.setText(list.get(position).getItem_name());
			}
			holder.actionButton.setBackgroundResource(R.drawable.schoolopens_item_left_tv_selector_nosubject_bg);
			holder.actionButton.setClickable(false);
			holder.actionButton.setEnabled(false);
			holder.actionButton.setFocusable(false);
			holder.actionButton.setFocusableInTouchMode(false);
		} else {
			if (TextUtils.isEmpty(list.get(position).getItem_name())) {
				holder.actionButton.setText("课后练习");
			} else {
				holder.actionButton.setText(list.get(position).getItem_name());
			}

			// Any skin id containing "vip" gets the VIP button background.
			if (vipType.contains("vip")) {
				holder.actionButton.setBackgroundResource(R.drawable.schoolopens_item_left_tv_selector_vip_bg);
			} else {
				holder.actionButton.setBackgroundResource(R.drawable.schoolopens_item_left_tv_selector_bg);
			}

			holder.actionButton.setClickable(true);
			holder.actionButton.setEnabled(true);
			holder.actionButton.setFocusable(true);
			holder.actionButton.setFocusableInTouchMode(true);
		}

		// Without a listener the grid keeps the focus, and its own item click handles the tiles;
		// nothing would take the exercise button's click, so it is not shown.
		if (listener == null) {
			// Neither setting is undone for later rows, and none needs to be, since the listener
			// is set once in the constructor and every row of an adapter is in the same mode.
			holder.background.setFocusable(false);
			holder.actionButton.setVisibility(View.GONE);
		}
		// The badge shows for any is_free value other than 1 (for example 0 or 2) and hides for 1.
		if (list.get(position).getIs_free() != 1) {
			holder.freeBadge.setVisibility(View.VISIBLE);
		} else {
			holder.freeBadge.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class SchoolOpensListViewHolder {
		RelativeLayout background;
		ImageView cover;
		TextView smallTitle;
		TextView playCount;
		TextView bigTitle;
		TextView actionButton;
		ImageView freeBadge;
	}

	/**
	 * skipMemoryCache makes Glide skip the memory cache, so each bind loads again from the disk
	 * cache or the network.
	 */
	private void loadImage(ImageView imageView, String url) {
		imageRef = new SoftReference<ImageView>(imageView);
		imageView = imageRef.get();
		Glide.with(mContext).load(url).skipMemoryCache(true).into(imageView);
	}
}
