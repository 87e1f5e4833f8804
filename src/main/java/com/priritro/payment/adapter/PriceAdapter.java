/*
 * Shows one image per SetPriceRes entry and enlarges the selected row. setSelectedPosition moves
 * the highlight and triggers a rebind. getView reuses rows through a view holder and sizes each
 * image from dimension resources: the selected row gets the big picture at w_770 by h_520, and
 * every other row gets the small picture at w_150 by h_400. Glide's memory and disk caches are
 * both skipped, so each bind fetches the image again.
 */
package com.priritro.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.payment.R;
import com.priritro.payment.pojo.SetPriceRes;

import java.util.List;

public class PriceAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first row is drawn large before any selection is made.
     */
    private int selectedPosition = 0;// 选中的位置
    private Context mContext;
    private List<SetPriceRes> datas;

    public PriceAdapter(Context mContext, List<SetPriceRes> datas){
        this.mContext = mContext;
        this.datas = datas;
    }

    public void setSelectedPosition(int position) {
        // Repeating the current position triggers no refresh.
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int arg0) {
        return datas.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    private class PriceViewHolder {
        private ImageView image;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        PriceViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PriceViewHolder();
            // Inflating with a null parent means the root's XML layout params are not applied; the
            // image size is set per bind below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_payment_view_v2_iv, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_payment_v2_iv);
            // The list keeps the focus, so the remote's OK key clicks the row.
            viewHolder.image.setFocusable(false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PriceViewHolder) convertView.getTag();
        }
        Glide.with(mContext).load(datas.get(arg0).getApk().getSetprice_apk_big_prcture()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(viewHolder.image);
        // For example, with selectedPosition 2, row 2 gets the large size and big picture, and
        // rows 0, 1 and 3 get the small size and small picture.
        if (selectedPosition == arg0) {
            // getDimension returns a float pixel value, and the int cast truncates it.
            viewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams((int) mContext.getResources()
                    .getDimension(R.dimen.w_770), (int) mContext.getResources().getDimension(R.dimen.h_520)));
            Glide.with(mContext).load(datas.get(arg0).getApk().getSetprice_apk_big_prcture())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.image);
        } else {
            viewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams((int) mContext.getResources()
                    .getDimension(R.dimen.w_150), (int) mContext.getResources().getDimension(R.dimen.h_400)));
            Glide.with(mContext).load(datas.get(arg0).getApk().getSetprice_apk_small_prcture())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.image);
        }
        return convertView;
    }

}
