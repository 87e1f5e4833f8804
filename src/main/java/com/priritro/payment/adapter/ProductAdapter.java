/*
 * Lists products stored as maps and marks the selected one. Each row shows the image at its
 * "bigPic" path. The selected row loads that file as is and shows the ok drawable. Every other row
 * loads a sibling file with "_onblur" inserted before the extension and clears the check
 * background. update changes the selection and rebinds the visible rows.
 */
package com.priritro.payment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritro.payment.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 商品列表适配器
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> products;
	private Integer selectedIndex;

	public ProductAdapter(Context context, List<HashMap<String, Object>> products, Integer selectedIndex) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.products = products == null ? new ArrayList<HashMap<String, Object>>() : products;
		this.selectedIndex = selectedIndex;
	}

	public void update(int selectedIndex) {
		this.selectedIndex = selectedIndex;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is replaced in both branches below.
		ProductViewHolder viewHolder = new ProductViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_payment_product, null);
			viewHolder = new ProductViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.phone_iv_item_product);
			viewHolder.checkIcon = (TextView) convertView.findViewById(R.id.phone_iv_item_product_ok);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProductViewHolder) convertView.getTag();
		}
		// Each map must contain a "bigPic" value, or toString throws.
		String path = products.get(position).get("bigPic").toString();
		// For "img/tv.png", format is "png" and noFormatPath is "img/tv", so unselected rows load
		// "img/tv_onblur.png".
		String format = path.substring(path.lastIndexOf(".") + 1, path.length());
		// replace removes every occurrence of the dotted extension, not only the last one.
		String noFormatPath = path.replace("." + format, "");
		if (selectedIndex != position) {
			// 未选中的项使用带 _onblur 后缀的图片
			path = noFormatPath + "_onblur." + format;
			// Resource id 0 removes any background left from a recycled selected row.
			viewHolder.checkIcon.setBackgroundResource(0);
		} else {
			path = noFormatPath + "." + format;
			viewHolder.checkIcon.setBackgroundResource(R.drawable.ok);
		}
		// Creates a FinalBitmap instance on each bind.
		FinalBitmap.create(context).display(viewHolder.image, path);

		return convertView;
	}

	private class ProductViewHolder {
		private ImageView image;
		private TextView checkIcon;
	}
}
