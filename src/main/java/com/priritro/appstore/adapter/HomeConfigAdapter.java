/*
 * Supplies the tiles of one home-screen module to a grid, one image tile per Config entry of the
 * current result page. getView sizes each tile once, when it is first inflated, according to the
 * module kind. On every call it then binds the tile's picture, free badge, click target and focus
 * behaviour. A click opens course details for module_3X3 modules and video authorisation for every
 * other kind. D-pad Up on the first row or Down on the last visible row asks the PageTurnListener
 * to load the neighbouring page, so setItemListener must be called before keys arrive.
 */
package com.priritro.appstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.CourseDatailsActivtiy;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.manager.listener.PageTurnListener;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.manager.view.CenterImage;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ConfigResultRes;
import com.priritro.appstore.utils.ViewScaler;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeConfigAdapter extends BaseAdapter {
    private Context context;
    /**
     * Module whose kind selects the tile size, the count cap and the click target; its picture is
     * what gets saved as the next screen's background.
     */
    private Config moduleConfig;
    /**
     * Current page of results; its page number and hasNext flag decide which edge tiles may turn
     * pages.
     */
    private ConfigResultRes resultRes;
    private List<Config> configs;
    /**
     * Base id from which the Up focus target of first-row tiles on the first page is computed.
     */
    private int nextFocusBase;
    private PageTurnListener itemListener;
    /**
     * Tiles per row, used both to spot the first row and to locate the last visible row.
     */
    private int columns;
    private int focusPosition;
    private Intent intent;
    private int visibleCount;

    public HomeConfigAdapter(Context context, Config moduleConfig, ConfigResultRes resultRes, int nextFocusBase, int columns) {
        this.context = context;
        // A null result is replaced by an empty one so later page queries never hit null; a null
        // config list likewise becomes empty, which gives zero tiles.
        if (resultRes == null) {
            resultRes = new ConfigResultRes();
        }
        this.resultRes = resultRes;
        this.configs = resultRes.getConfigs();
        if (this.configs == null) {
            this.configs = new ArrayList<>();
        }
        this.moduleConfig= moduleConfig;
        this.nextFocusBase = nextFocusBase;
        this.columns=columns;
    }

    public void setItemListener(PageTurnListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        // module_2X4 shows at most 8 tiles even if the page holds more, e.g. 11 configs give 8 and
        // 5 give 5; canGoNext applies the same cap.
        if(moduleConfig.getKind().equals("module_2X4")){
            return configs.size()<=8?configs.size():8;
        }
        return configs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment_home_v2, null);
            holder.centerImage = (CenterImage) convertView.findViewById(R.id.ci_fragment_home_center_image);
            holder.freeBadge = (ImageView) convertView.findViewById(R.id.ci_fragment_home_center_image_free);
            convertView.setTag(holder);
            // Sizing runs only when a view is first inflated, so recycled views keep the size
            // chosen for this adapter's module kind; module_9 tiles are scaled by 1.1 with a
            // matching image size, others by 1.13.
            if ("module_9".equals(moduleConfig.getKind())) {
                ViewScaler.scale(holder.centerImage, 1.1f);
                holder.centerImage.setTopImageId(R.drawable.kuang_course_9);
                holder.centerImage.setImageSize((int) ((context.getResources().getDimension(R.dimen.w_290))*1.1), (int) ((context.getResources().getDimension(R.dimen.h_150))*1.1));
                holder.centerImage.setmWidthMargin(10);
                holder.centerImage.setmHeightMargin(-2);
            } else {
                // Default tile dimensions; module_3X3 replaces them with its own pair below.
                int width = (int) context.getResources().getDimension(R.dimen.w_350);
                int height = (int) context.getResources().getDimension(R.dimen.h_250);
                //module_3X3  3*3 宽大的瓷砖样式
                if("module_3X3".equals(moduleConfig.getKind())){
                    width = (int) context.getResources().getDimension(R.dimen.w_400);
                    height = (int) context.getResources().getDimension(R.dimen.h_180);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                holder.centerImage.setLayoutParams(params);
                ViewScaler.scale(holder.centerImage, 1.13f);
                holder.centerImage.setTopImageId(R.drawable.kuang_course_9);
                holder.centerImage.setmWidthMargin(10);
                holder.centerImage.setmHeightMargin(-2);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //加载图片
        if (!TextUtils.isEmpty(configs.get(position).getPicture())) {

            // No load starts for an empty URL, so the view keeps whatever image it currently
            // holds.
            FinalBitmap.create(context).display(holder.centerImage,configs.get(position).getPicture());
        }
        /**
         * 标记课程是否免费
         */
        holder.freeBadge.setVisibility(View.GONE);
        // The badge is hidden first because views are recycled, then shown only when displayorder
        // is "1" and the entry's own kind, not the module's, is not module_3X3.
        if(TextUtils.equals("1",configs.get(position).getDisplayorder())){
            if(!"module_3X3".equals(configs.get(position).getKind())){
                holder.freeBadge.setVisibility(View.VISIBLE);
            }
        }

        //设置点击监听器
        holder.centerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the module picture, not the tile picture, for the next screen, but only
                // when this tile has a picture.
                if (!TextUtils.isEmpty(configs.get(position).getPicture())) {
                    PrefStore.put(context, "home_to_course_backgroup", moduleConfig.getPicture());
                }
                // module_3X3 tiles open course details with grade, link rule and entity id; every
                // other kind opens video authorisation with the entity id, grade and link rule
                // plus a zt_type marker.
                if("module_3X3".equals(moduleConfig.getKind())){
                    intent = new Intent(context,CourseDatailsActivtiy.class);
                    intent.putExtra("course_play_grade_id",configs.get(position).getEntitygrade());
                    intent.putExtra("play_video_list_course",configs.get(position).getLinkrule());
                    intent.putExtra("start_activity_zt_id",configs.get(position).getEntityId());
                    context.startActivity(intent);
                }else{
                    intent = new Intent(context, VideoAuthActivity.class);
                    intent.putExtra("course_play_video_id",configs.get(position).getEntityId());
                    intent.putExtra("course_play_grade_id",configs.get(position).getEntitygrade());
                    intent.putExtra("play_video_list_course",configs.get(position).getLinkrule());
                    intent.putExtra("zt_type","zt_type");
                    //免费课程
                    if(TextUtils.equals("1",configs.get(position).getDisplayorder())){
                        // Free courses carry is_free = 0; other courses get no is_free extra at
                        // all.
                        intent.putExtra("is_free",0);
                    }
                    context.startActivity(intent);
                }
            }
        });
        // On page 1 the first-row tiles get an Up focus target and no key listener; every other
        // tile gets an ItemKeyListener for its position. E.g. with 4 columns on page 1, positions
        // 0-3 take the focus id and 4 onward take listeners, while on page 2 every position takes
        // a listener.
        if (position < columns&&resultRes.getPageNo()==1) {
            holder.centerImage.setNextFocusUpId(nextFocusBase + 2184);
        } else {
            // The field only holds the last position given a listener; each listener keeps its own
            // copy.
            focusPosition = position;
            holder.centerImage.setOnKeyListener(new ItemKeyListener(focusPosition));
        }
        // The first tile requests focus whenever it is bound, so a refreshed page starts with
        // focus on it.
        if (position == 0) {
            holder.centerImage.requestFocus();
        }
        return convertView;
    }

    /**
     * True only for a first-row position when the page number is above 1, the same as position <
     * columns with a page check.
     */
    private boolean canGoPrev(int position) {
        //列数
        for (int i = 0; i < columns; i++) {
            if (position == i && resultRes.getPageNo() > 1)
                return true;
        }
        return false;
    }

    /**
     * Finds the start of the last visible row and reports whether position lies in that row while
     * another page exists. The row index is visibleCount/columns, minus one when the count divides
     * evenly. E.g. 10 tiles in 4 columns: 10%4=2, row 2, positions 8-11 match; 8 tiles: 8%4=0, row
     * 1, positions 4-7.
     */
    private boolean canGoNext(int position) {
        // Recomputes the same capped count getCount returns, so the last row matches what is
        // shown.
        visibleCount = configs.size();
        if(moduleConfig.getKind().equals("module_2X4")){
            visibleCount=configs.size()<=8?configs.size():8;

        }
        for (int i = 0; i < columns; i++) {
            if (resultRes.isHasNext() && position == (visibleCount % columns == 0 ? ((visibleCount / columns) - 1) : (visibleCount / columns)) * columns + i)
                return true;
        }
        return false;
    }

    private class ViewHolder {
        private CenterImage centerImage;
        private ImageView freeBadge;
    }

    /**
     * Key listener bound to one tile position; it turns the page only on the key-down action,
     * passing direction 0 for next and 1 for previous.
     */
    private class ItemKeyListener implements View.OnKeyListener {
        private int position;

        ItemKeyListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //向下滑翻页
            if (canGoNext(position) && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                // The page-turn listener's result is returned as whether the key was consumed.
                return itemListener.onPageTurn(v, resultRes.getNextPage(), event, position, 0);
            }
            //向上滑翻页
            if (canGoPrev(position) && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                return itemListener.onPageTurn(v, resultRes.getPrePage(), event, position, 1);
            }
            // Other keys, and edge keys with no page to go to, fall through to normal focus
            // movement.
            return false;
        }
    }
}
