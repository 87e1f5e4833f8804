/*
 * Lists one page of mock exams in a three-column grid, each item showing the exam name and a fixed
 * rating. getView binds the data and attaches an ItemClickListener that opens the exam in the test
 * centre. It attaches an ItemKeyListener only to edge items. Those key listeners check canGoPrev
 * and canGoNext against the ExamListVo page state and hand page turns to the PageTurnListener set
 * through setItemListener.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.TestCenterActivity;
import com.priritro.appstore.manager.listener.PageTurnListener;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ExamListVo;
import com.priritro.appstore.pojo.ExamVo;
import com.priritro.appstore.utils.KeyEventTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 模考适配器
 */
public class MockTestAdapter extends BaseAdapter {
	/**
	 * Receives every key event seen by the edge listeners, before the page-turn checks run.
	 */
	private KeyEventTracker keyTracker;
	private Context context;
	private List<ExamVo> exams;
	private PageTurnListener itemListener;
	private Config config;
	private int nextFocusBase;
	private int visibleCount;
	/**
	 * Page wrapper supplying the page number, hasNext flag and neighbouring page numbers.
	 */
	private ExamListVo examList;

	public MockTestAdapter(Context context, ExamListVo exams, Config config, int nextFocusBase) {
		this.context = context;
		this.config = config;
		this.nextFocusBase = nextFocusBase;
		this.examList = exams;
		// The passed ExamListVo must not be null; a null result list is replaced in place, so the
		// caller's object changes too and the grid shows nothing.
		if (exams.getResult() == null) {
			exams.setResult(new ArrayList<ExamVo>());
		}
		this.exams = exams.getResult();
		this.keyTracker = new KeyEventTracker();
	}

	public void setItemListener(PageTurnListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getCount() {
		return exams.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mock_test, null);
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_mock_test_layout);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_mock_test_item_name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rb_mock_test_item_ratingBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 显示数据
		holder.nameText.setText(exams.get(position).getName());
		// Every exam shows five stars; nothing from the exam sets the rating.
		holder.ratingBar.setRating(5);
		//设置点击监听器
		holder.rootLayout.setOnClickListener(new ItemClickListener(position));
		//第一行设置上面的焦点id
		if (position < 3) {
			// Positions 0-2 form the first row of three; their Up focus goes to nextFocusBase
			// offset by a fixed amount.
			holder.rootLayout.setNextFocusUpId(nextFocusBase + 2184);
		}
		//末尾四项或第一行设置按键监听
		if (position >= this.getCount() - 4 || position < 3) {
			// Listeners go on the first row and the last four items; other positions clear it
			// because a recycled view may still carry one. E.g. with 15 exams, positions 0-2 and
			// 11-14 get listeners.
			holder.rootLayout.setOnKeyListener(new ItemKeyListener(position));
		} else {
			holder.rootLayout.setOnKeyListener(null);
		}
		//第一项请求焦点
		if (position == 0) {
			holder.rootLayout.requestFocus();
		}
		return convertView;
	}

	class ViewHolder {
		private RelativeLayout rootLayout;
		private TextView nameText;
		private RatingBar ratingBar;

		ViewHolder() {
		}
	}

	/**
	 * 判断是否可以向上一页
	 */
	private boolean canGoPrev(int position) {
		//列数
		int columns = 3;
		for (int i = 0; i < columns; i++) {
			if (position == i && examList.getPageNo() > 1)
				return true;
		}
		return false;
	}

	/**
	 * 判断是否可以下一页
	 */
	private boolean canGoNext(int position) {
		//列数
		int columns = 3;
		//行数
		int rows = 5;
		// At most 15 items, 5 rows of 3, count as visible. E.g. 7 exams: 7%3=1, last row 2,
		// positions 6-8 match; 15 exams: 15%3=0, last row 4, positions 12-14.
		if (exams.size() <= rows * columns) {
			visibleCount = exams.size();
		} else {
			visibleCount = rows * columns;
		}
		for (int i = 0; i < columns; i++) {
			if (examList.isHasNext() && position == (visibleCount % columns == 0 ? ((visibleCount / columns) - 1) : (visibleCount / columns)) * columns + i)
				return true;
		}
		return false;
	}

	private class ItemKeyListener implements View.OnKeyListener {
		private int position;

		public ItemKeyListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			keyTracker.track(context, event, keyCode);
			//向下滑翻页
			if (canGoNext(position) && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
				return itemListener.onPageTurn(v, examList.getNextPage(), event, position, 0);
			}
			//向上滑翻页
			if (canGoPrev(position) && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
				return itemListener.onPageTurn(v, examList.getPrePage(), event, position, 1);

			}
			return false;
		}
	}

	private class ItemClickListener implements View.OnClickListener {

		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, TestCenterActivity.class);
			// The exam object is passed whole, so the cast requires ExamVo to be Serializable at
			// runtime.
			intent.putExtra("exam", (Serializable) exams.get(position));
			context.startActivity(intent);
			// The config picture is saved for the next screen after the activity start is
			// requested; empty URLs are not stored.
			String url = config.getPicture();
			if (!TextUtils.isEmpty(url)) {
				PrefStore.put(context, "home_to_course_backgroup", config.getPicture());
			}
		}
	}
}
