package tv.huan.huanpay4;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import tv.huan.huanpay4.been.PayInfo;

/**
 * Stand-in for the HuanPay SDK's cashier view, which is not served (layouts place it as
 * huanwang_pay_view). There is no HuanPay cashier here: load shows a notice instead of the cashier
 * page, so nothing is paid. The screens send Back to the page as "javascript:onKeyBack()"; the
 * cashier page would close itself, so that hides the view.
 */
public class HuanPayView extends WebView {

    public HuanPayView(Context context) {
        super(context);
    }

    public HuanPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Activity activity, PayInfo payInfo) {
        loadData("<p>HuanPay is not available on this device. Press Back.</p>", "text/html", "UTF-8");
    }

    @Override
    public void loadUrl(String url) {
        if ("javascript:onKeyBack()".equals(url)) {
            setVisibility(View.GONE);
        } else {
            super.loadUrl(url);
        }
    }
}
