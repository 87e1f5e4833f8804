/*
 * Shows course items as cells with a cover image, two test buttons and a badge, and hands every
 * tap to the owning fragment through loadPermission(position, type). The cover passes "100", the
 * word-test button "1" and the sentence button "2", so the fragment decides what each tap opens.
 * Cover images prefer the HD URL and fall back to SD when it is empty. Upward focus from the cover
 * goes to focusBaseId + 273.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.activity.user.EnglishSubjectFragment;
import com.priritro.appstore.pojo.CourseData;
import com.priritro.appstore.pojo.GroupList;

import java.util.ArrayList;
import java.util.List;

public class EnglishSubjectCourseAdapter extends BaseAdapter {

    private Context mContext;
    private List<CourseData.ResultBean> list;
    private GroupList groupList;
    private String zt_type;
    private EnglishSubjectFragment callback;
    /**
     * Type codes passed to loadPermission by the two test buttons.
     */
    private String wordTestType = "1";
    private String measureSentencesType = "2";
    private EnglishSubjectViewHolder holder;

    /**
     * Base for the cover's upward focus id; the adapter adds 273 to it.
     */
    private int focusBaseId;

    public EnglishSubjectCourseAdapter(Context context, List<CourseData.ResultBean> courseData, String zt_type, EnglishSubjectFragment callback,int focusBaseId, GroupList groupList){
        this.mContext = context;
        // Null inputs become an empty list and a new GroupList, so neither field is ever null.
        this.list = courseData == null ? new ArrayList<CourseData.ResultBean>() : courseData;
        this.zt_type = zt_type;
        this.callback = callback;
        this.focusBaseId=focusBaseId;
        this.groupList = groupList == null ? new GroupList() : groupList;
    }

    @Override
    public int getCount() {
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // holder is a field reused as scratch; each call rebinds it to this row's views.
        holder = null;
        if (convertView == null) {
            holder = new EnglishSubjectViewHolder();
            // Inflated with a null parent, so layout params on the item layout's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_englishsubjectcourselist_adapter, null);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_item_englishsubjectcourselist_image);
            holder.wordTestImage = (ImageView) convertView.findViewById(R.id.iv_item_englishsubjectcourselist_word_test);
            holder.measureSentencesImage = (ImageView) convertView.findViewById(R.id.iv_item_englishsubjectcourselist_measure_sentences);
            holder.freeImage = (ImageView) convertView.findViewById(R.id.iv_free);
            convertView.setTag(holder);
        } else {
            holder = (EnglishSubjectViewHolder) convertView.getTag();
        }

        if (list != null && list.size() > 0) {
            if (TextUtils.isEmpty(list.get(i).getPictureHd())) {
                com.bumptech.glide.Glide.with(mContext).load(list.get(i).getPictureSd()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.image);
            } else {
                com.bumptech.glide.Glide.with(mContext).load(list.get(i).getPictureHd()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.image);
            }
            holder.image.setNextFocusUpId(focusBaseId + 273);
            // Listeners carry only the position, so the fragment must resolve the item from its
            // own data at that index.
            holder.image.setOnClickListener(new SubjectImageClickListener(i));
            holder.wordTestImage.setOnClickListener(new WordTestClickListener(i, wordTestType));
            holder.measureSentencesImage.setOnClickListener(new WordTestClickListener(i, measureSentencesType));

            // The badge shows for any is_free value other than 1, e.g. 0 shows it and 1 hides it.
            // Both branches set visibility because views are recycled.
            if (list.get(i).getIs_free() != 1) {
                holder.freeImage.setVisibility(View.VISIBLE);
            } else {
                holder.freeImage.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class EnglishSubjectViewHolder {
        private ImageView image;
        private ImageView wordTestImage;
        private ImageView measureSentencesImage;
        private ImageView freeImage;
    }

    /**
     * Shared by both test buttons; only the type code passed at construction tells them apart.
     */
    public class WordTestClickListener implements View.OnClickListener {
        private int position;
        private String word_type;
        public WordTestClickListener(int position, String word_type) {
            this.position = position;
            this.word_type = word_type;
        }

        @Override
        public void onClick(View v) {
            callback.loadPermission(position, word_type);
        }
    }

    public class SubjectImageClickListener implements View.OnClickListener {
        private int position;
        public SubjectImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            callback.loadPermission(position, "100");
        }
    }
}
