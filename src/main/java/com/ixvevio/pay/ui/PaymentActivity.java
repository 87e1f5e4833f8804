/*
 * Shows the pay screen for one order. onCreate takes the order and app callback left by setPending
 * and builds the layout in code on the 1920x1080 grid. Clicks go to PaymentClickListener and
 * presenter events go to PaymentEventsImpl. The presenter calls back into showQrCode and
 * showMessage and sets resultHandler.paid. setPending must run before the activity starts, because
 * onCreate reads the static fields once and closes at once when no order was left.
 */
package com.ixvevio.pay.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvevio.pay.a_2;
import com.ixvevio.pay.b_2;

import java.util.Locale;

/**
 * 沙发支付界面：商品与价格，两种支付方式，历史订单。
 *
 * All sizes are on the 1920x1080 design grid and rescaled by ScreenAdapter, as in
 * OrderHistoryDialog. The result goes to the app's callback when the screen closes.
 */
public class PaymentActivity extends Activity {

    /**
     * Static, so b_2 can hand over the order and callback without putting them in the Intent.
     * Nothing here clears them, so a later screen reads whatever was set last.
     */
    private static a_2 pendingOrder;
    private static b_2.a pendingCallback;

    /** The order and callback for the next screen that opens. */
    public static void setPending(a_2 order, b_2.a callback) {
        pendingOrder = order;
        pendingCallback = callback;
    }

    /** Tells the app a payment started (0) and, at the end, paid (11) or not (12). */
    static class ResultHandler {
        private final a_2 order;
        private final b_2.a callback;
        /**
         * Set by the presenter when polling finds the order paid; onPayFinish reports 11 when it
         * is true and 12 when it is false.
         */
        boolean paid;

        ResultHandler(a_2 order, b_2.a callback) {
            this.order = order;
            this.callback = callback;
        }

        void onPayStart() {
            callback.a(0, order);
        }

        void onPayFinish() {
            callback.a(paid ? 11 : 12, order);
        }
    }

    View payButton;
    View altPayButton;
    View historyButton;
    ResultHandler resultHandler;

    private PaymentPresenter presenter;
    private ImageView qrView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_2 order = pendingOrder;
        if (order == null) {
            // Recreated in a new process: the order and the app's callback went with the old one.
            finish();
            return;
        }
        resultHandler = new ResultHandler(order, pendingCallback);
        presenter = new PaymentPresenter(this, order);
        presenter.events = new PaymentEventsImpl(this);

        ScreenAdapter.initScreenSize(this);
        HighlightLayout root = new HighlightLayout(this);
        root.setBackgroundColor(0xFFF7F7F7);
        // The root is laid out at the full design size. The margins and sizes below are
        // design-grid pixels, which adaptActivity rescales at the end of onCreate.
        setContentView(root, new FrameLayout.LayoutParams(1920, 1080));

        TextView title = text(String.valueOf(order.getName()), 56, 0xFF666666);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        root.addView(title, at(Gravity.CENTER_HORIZONTAL, 0, 120));
        // For a price of 6 and a quantity of 2 this shows "6.00 元 × 2"; the decimal mark follows
        // the device locale.
        root.addView(text(String.format(Locale.getDefault(), "%.2f 元 × %d", order.getPrice(), order.getQuantity()),
                42, 0xFFFB9B05), at(Gravity.CENTER_HORIZONTAL, 0, 220));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        PaymentClickListener clickListener = new PaymentClickListener(this);
        payButton = button("微信支付", clickListener);
        altPayButton = button("支付宝支付", clickListener);
        historyButton = button("历史订单", clickListener);
        // Each button is 420x110 with a 50 gap below it, so the button tops sit 160 apart in the
        // column placed at x=300, y=400.
        for (View button : new View[]{payButton, altPayButton, historyButton}) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(420, 110);
            lp.bottomMargin = 50;
            buttons.addView(button, lp);
        }
        root.addView(buttons, at(Gravity.LEFT, 300, 400));

        qrView = new ImageView(this);
        // The QR view is 440 square at (1100, 360), the same size showQrCode encodes at. The
        // message below it at y=840 sits 40 under the QR view's bottom edge, at 800.
        FrameLayout.LayoutParams qrParams = new FrameLayout.LayoutParams(440, 440);
        qrParams.leftMargin = 1100;
        qrParams.topMargin = 360;
        root.addView(qrView, qrParams);
        messageView = text("请选择支付方式", 36, 0xFF8B8B8B);
        root.addView(messageView, at(Gravity.LEFT, 1100, 840));

        ScreenAdapter.DEFAULT_INSTANCE.adaptActivity(this);
        // The listener is registered on the pay button's tree, so focus is placed only after the
        // views built above have been laid out.
        payButton.getViewTreeObserver().addOnGlobalLayoutListener(new FocusOnLayoutListener(this));
    }

    void startPayment(int way) {
        presenter.startPay(way);
    }

    void showQrCode(String content) {
        try {
            // Every cell of the encoded matrix becomes one pixel, black where the module is set
            // and white elsewhere, so the bitmap matches the matrix size.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 440, 440);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qrView.setImageBitmap(bitmap);
            showMessage("请用手机扫码支付");
        } catch (WriterException e) {
            // A failed encode keeps any earlier QR image and only changes the message.
            showMessage("二维码生成失败");
        }
    }

    void showMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling; closing the screen is left to the presenter's finish
        // event.
        presenter.finishPayment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is null when onCreate returned early because no order was pending.
        if (presenter != null) {
            presenter.release();
        }
    }

    private TextView text(String value, int size, int color) {
        TextView view = new TextView(this);
        view.setIncludeFontPadding(false);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return view;
    }

    private View button(String label, View.OnClickListener listener) {
        TextView button = text(label, 40, Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundDrawable(ShapeFactory.createRoundedDrawable(12, 0xFF10AEFE));
        button.setFocusable(true);
        button.setOnClickListener(listener);
        button.setOnFocusChangeListener(new FocusHighlightListener() {
            @Override
            public InsetBounds createHighlight(View focusedView) {
                return new InsetBounds(ShapeFactory.createRoundedDrawable(18, 0xFFFB9B05), 10, 10, 10, 10);
            }
        });
        return button;
    }

    private static FrameLayout.LayoutParams at(int gravity, int left, int top) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = gravity;
        lp.leftMargin = left;
        lp.topMargin = top;
        return lp;
    }
}
