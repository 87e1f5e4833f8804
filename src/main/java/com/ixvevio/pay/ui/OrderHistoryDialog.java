/*
 * Full-screen dialog that lists stored order ids and fills in each row's details on demand.
 * onCreate reads the ids from OrderManager, wraps them in an adapter and builds a fixed layout in
 * 1920x1080 design pixels, which ScreenAdapter then scales to the screen. As rows appear, the
 * adapter shows placeholder text and queries each order's details through OrderDetailApi. The
 * callback stores the result, or clears the entry on failure, and refreshes the list, so rows
 * rebind from the cached details.
 */
package com.ixvevio.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvevio.pay.AppConfig;
import com.ixvevio.pay.api.OrderDetailApi;
import com.ixvevio.pay.model.OrderDetail;
import com.ixvevio.pay.record.OrderManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 显示历史订单信息的窗口
 */
class OrderHistoryDialog extends Dialog {

    private OrderAdapter orderAdapter;

    public OrderHistoryDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, which buildContent calls afterwards.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFFF7F7F7));
        // The adapter must exist before buildContent, which reads its count for the summary line.
        List list = OrderManager.getInstance(getContext()).getOrderIds();
        orderAdapter = new OrderAdapter(list);
        buildContent();
    }

    private void buildContent() {
        Context context = getContext();
        FrameLayout frameLayout = new FrameLayout(context);
        // The content and all child sizes, margins and text sizes below are in design pixels for a
        // 1920x1080 screen; adaptDialog converts them later.
        setContentView(frameLayout, new FrameLayout.LayoutParams(1920, 1080));

        // add the title for this window
        TextView titleView = new TextView(context);
        titleView.setIncludeFontPadding(false);
        titleView.setText("历史订单详情");
        titleView.setTextColor(0xFF666666);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = 60;
        frameLayout.addView(titleView, layoutParams);

        // show the order count
        titleView = new TextView(context);
        titleView.setIncludeFontPadding(false);
        // The count is taken once, when the dialog is built.
        titleView.setText(String.format(Locale.getDefault(), "共计 %d 笔订单", orderAdapter.getCount()));
        titleView.setTextColor(0xFF666666);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.topMargin = 83;
        layoutParams.rightMargin = 100;
        frameLayout.addView(titleView, layoutParams);

        // add the list view to show each order.
        ListView listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        // The divider's inset of 63 design pixels matches the 63-pixel horizontal padding of each
        // row, so the lines start and end with the row text.
        listView.setDivider(new InsetColorDrawable(0xFFF3F3F3));
        listView.setDividerHeight(1);
        listView.setSelector(new ColorDrawable(0x9910AEFE));
        listView.setVerticalScrollBarEnabled(false);

        layoutParams = new FrameLayout.LayoutParams(1535, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = 210;
        frameLayout.addView(listView, layoutParams);

        // Scales the title, the count and the list container. It runs before setAdapter, so the
        // list has no rows yet, and each row is scaled once by its own ViewHolder instead.
        ScreenAdapter.DEFAULT_INSTANCE.adaptDialog(this);

        // show the order list
        listView.setAdapter(orderAdapter);
    }

    /**
     * 在 ListView 中显示订单的数据包装类
     */
    private static class ViewHolder {

        private View rootView;
        private TextView titleView;
        private TextView priceView;
        private TextView orderNoView;
        private TextView timeView;
        private TextView amountView;

        /**
         * Builds one row of fixed 224-pixel height in design pixels, with title and price on the
         * top line and order number, time and amount on the bottom line, then scales the whole row
         * for the screen.
         */
        public ViewHolder(Context context) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setPadding(63, 0, 63, 0);
            frameLayout.setLayoutParams(new AbsListView.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, 224));

            titleView = new TextView(context);
            titleView.setIncludeFontPadding(false);
            titleView.setTextColor(0xFF666666);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
            titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 50;
            frameLayout.addView(titleView, layoutParams);

            priceView = new TextView(context);
            priceView.setIncludeFontPadding(false);
            priceView.setTextColor(0xFF8B8B8B);
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33);
            priceView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = 54;
            frameLayout.addView(priceView, layoutParams);

            orderNoView = new TextView(context);
            orderNoView.setIncludeFontPadding(false);
            orderNoView.setTextColor(0xFF8B8B8B);
            orderNoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33);
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 158;
            frameLayout.addView(orderNoView, layoutParams);

            timeView = new TextView(context);
            timeView.setIncludeFontPadding(false);
            timeView.setTextColor(0xFF8B8B8B);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33);
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // A fixed left offset of 520 keeps the time column aligned across rows, whatever the
            // length of the order number.
            layoutParams.leftMargin = 520;
            layoutParams.topMargin = 158;
            frameLayout.addView(timeView, layoutParams);

            amountView = new TextView(context);
            amountView.setIncludeFontPadding(false);
            amountView.setTextColor(0xFF8B8B8B);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33);
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = 158;
            frameLayout.addView(amountView, layoutParams);

            rootView = frameLayout;
            // Each row is scaled exactly once, here at creation; recycled rows reuse the already
            // scaled views.
            ScreenAdapter.DEFAULT_INSTANCE.adaptView(rootView);
        }

        public View getRootView() {
            return rootView;
        }

        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        public void setPrice(CharSequence price) {
            priceView.setText(price);
        }

        public void setOrderNo(String orderNo) {
            orderNoView.setText(String.format("订单号：%s", orderNo));
        }

        public void setTime(String time) {
            timeView.setText(String.format("时间：%s", time));
        }

        public void setAmount(double amount) {
            // The amount uses two decimals in the default locale, so 12.5 becomes 12.50.
            amountView.setText(String.format(Locale.getDefault(), "金额：%.2f 元", amount));
        }
    }

    /**
     * 订单适配器
     */
    private static class OrderAdapter extends BaseAdapter {

        /**
         * Order ids as returned by OrderManager; the list may be null, which getCount treats as
         * empty.
         */
        private List orders;
        /**
         * Detail state per order id. No entry or a null value means not requested or failed; the
         * id string itself means a request is pending; an OrderDetail means loaded.
         */
        private Map details;

        public OrderAdapter(List orders) {
            this.orders = orders;
            this.details = new HashMap();
        }

        @Override
        public int getCount() {
            if (orders != null) {
                return orders.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getOrder(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public String getOrder(int position) {
            // Positions at or past the end yield null.
            if (orders != null && position < orders.size()) {
                return (String) orders.get(position);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row only if it carries a ViewHolder tag; otherwise a fresh holder
            // is built and tagged.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder(parent.getContext());
                convertView = holder.getRootView();
                convertView.setTag(holder);
            }

            final String orderId = getOrder(position);
            if (orderId != null) {
                // check if we have get this order detail information before.
                Object orderDetail = details.get(orderId);
                // A pending request leaves the id string in the map. That fails this check, so the
                // row shows the placeholder without sending a second query.
                if (orderDetail instanceof OrderDetail) {
                    // bind the order information to view holder
                    bindDetail(holder, (OrderDetail) orderDetail);
                } else {
                    // show some temp data first
                    holder.setOrderNo(orderId);
                    holder.setTitle("加载中");
                    holder.setPrice("加载中");
                    // Time and amount are cleared because a recycled row may still show another
                    // order's values.
                    holder.timeView.setText("");
                    holder.amountView.setText("");
                    // request the order detail information once
                    if (orderDetail == null) {
                        details.put(orderId, orderId);
                        OrderDetailApi.queryOrderDetail(orderId, AppConfig.getAppKey(), AppConfig.getAppSecret(),
                                new DetailCallback(orderId));
                    }
                }
            }
            return convertView;
        }

        private static void bindDetail(ViewHolder holder, OrderDetail data) {
            holder.setTitle(data.title);
            // Status 0 shows the price text colored across its whole length; any other status
            // shows it plain.
            if (data.status == 0) {
                SpannableString spannableString = new SpannableString(data.priceText);
                spannableString.setSpan(new ForegroundColorSpan(0xFFFB9B05), 0, spannableString.length(), 0x21);
                holder.setPrice(spannableString);
            } else {
                holder.setPrice(data.priceText);
            }
            holder.setOrderNo(data.orderNo);
            holder.setTime(data.time);
            holder.setAmount(data.amount);
        }

        /**
         * Remembers the order id it was created for, so the reply updates that entry whichever row
         * is on screen.
         */
        private class DetailCallback implements OrderDetailApi.OrderDetailCallback {

            private String orderNo;

            public DetailCallback(String orderNo) {
                this.orderNo = orderNo;
            }

            @Override
            public void onFailure(int code, String message, Throwable e) {
                // Storing null makes the order look never requested, so the query is sent again
                // the next time its row is bound.
                details.put(orderNo, null);
                // Refreshes the list so visible rows rebind from the updated map.
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(Object result) {
                onDetailLoaded((OrderDetail) result);
            }

            public void onDetailLoaded(OrderDetail detail) {
                // Replaces the pending marker with the loaded details, which later getView calls
                // bind directly.
                details.put(orderNo, detail);
                notifyDataSetChanged();
            }
        }
    }
}
