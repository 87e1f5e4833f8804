/*
 * Shows a payment screen for the Account held in the fragment arguments. It loads the pay channels
 * and each channel's icon, requests an order for the first channel, and draws that order as a QR
 * code with a centre logo; picking another tab reuses a cached order and bitmap or requests a new
 * one. Once an order arrives, a HandlerThread posts a status query every 5 seconds until the
 * server reports success or failure to the session's PayResultCallback, or until the run limit is
 * hit. Network callbacks reach the views through runOnUiThread. Status, error and cancel reports
 * go to the session API only when the session config's user id matches this payment's.
 */
package com.obrilor.sdk.internal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.api.Account;
import com.obrilor.sdk.callback.PayResultCallback;
import com.obrilor.sdk.api.callback.PayStatusCallback;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.ChannelSession;
import com.obrilor.sdk.internal.SdkConstants;
import com.obrilor.sdk.internal.http.request.ChannelListRequest;
import com.obrilor.sdk.internal.http.request.PayRequest;
import com.obrilor.sdk.internal.http.response.LoginListResponse;
import com.obrilor.sdk.internal.http.response.LoginListResponse.ListItem;
import com.obrilor.sdk.internal.http.response.PayQrResponse;
import com.obrilor.sdk.internal.http.response.PayQrResponse.PayQrCode;
import com.obrilor.sdk.internal.task.TaskManager;
import com.obrilor.sdk.internal.ui.widget.ChannelTabItem;
import com.obrilor.sdk.internal.ui.widget.ItemAdapter;
import com.obrilor.sdk.internal.ui.widget.LoadingDialog;
import com.obrilor.sdk.internal.ui.widget.TvTabIndicator;
import com.obrilor.sdk.util.AppInfoUtils;
import com.obrilor.sdk.util.BitmapUtils;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;
import com.obrilor.sdk.util.LoginReporter;
import com.obrilor.sdk.util.QrCodeGenerator;
import com.obrilor.sdk.util.SystemProps;
import com.obrilor.sdk.account1.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the tab indicator's selection listener, so onItemSelected drives channel switching.
 * The public showAgreement, showExitDialog and release methods are not called from inside this
 * class.
 */
public class PayQrCodeFragment extends Fragment implements TvTabIndicator.OnItemSelectedListener {
    private static final String TAG = "PayQrCodeFragment";
    /**
     * A channel whose remark equals this value gets the privilege drawable on its tab and a
     * description shown above it.
     */
    private static final String PRIVILEGE_FLAG = "1";
    /**
     * Endpoint that the poll task posts the signed query body to.
     */
    private static final String PAY_STATUS_URL =
            SdkConstants.HOST + "/app/v1/sdk/pay/status";

    /**
     * Read from the fragment arguments in onCreateView; supplies the package name, user id, price
     * and the other order fields.
     */
    private Account payParams;

    private View rootView;
    private TvTabIndicator tabIndicator;
    private TextView actionDescText;
    private ItemAdapter tabAdapter;
    private ImageView payImage;
    private ImageView qrCodeImage;
    private RelativeLayout priceLayout;
    private LinearLayout tipLayout;
    private TextView moneyText;
    private TextView tipSuffixText;
    private TextView checkNetText;
    private TextView reloadText;
    private View errorView;
    private AtomicBoolean requestFlag = new AtomicBoolean(false);
    /**
     * Channel list from the last successful channel request. Its indexes match tab positions and
     * the index passed to requestPayOrder.
     */
    private List<ListItem> payChannels;

    private LoadingDialog loadingDialog;
    private int qrSize; // 支付二维码图片的大小, px
    private int logoSize; // 支付二维码图片中心LOGO的大小, px
    /**
     * Read from the host activity's intent extra; chooses which TaskManager calls fetch the
     * channel list and the order.
     */
    private boolean isAccountPay = false;

    /**
     * Channel icon bitmaps keyed by channel url, filled for every channel when the list loads.
     */
    private HashMap<String, Bitmap> channelIcons = new HashMap<String, Bitmap>();
    /**
     * Order data keyed by channel id; a present entry lets onItemSelected skip the order request.
     */
    private HashMap<String, PayQrCode> orders = new HashMap<String, PayQrCode>();
    /**
     * Rendered QR bitmaps keyed by channel id, so returning to a tab reuses the image instead of
     * generating it again.
     */
    private HashMap<String, Bitmap> qrBitmaps = new HashMap<String, Bitmap>();
    /**
     * Created on pollThread's looper by startPolling and set back to null by stopPolling.
     */
    private Handler pollHandler;
    /**
     * Set through setPollingActive; when it is false the poll task returns at its first line, so a
     * run that starts after a stop does nothing.
     */
    private boolean pollingActive = false;
    /**
     * Counts every poll run and is not reset anywhere here, so the 360 cap covers all polling on
     * this fragment instance.
     */
    private int pollCount;
    private HandlerThread pollThread;
    // Queries the pay status every 5 seconds, at most 360 times.
    private Runnable pollTask = new Runnable() {
        // Runs on pollThread through pollHandler, so the HTTP post below never blocks the UI
        // thread. A full 360 runs at 5000 ms apart span 30 minutes.
        public void run() {
            if (!isPollingActive()) return; // 结束轮询
            pollCount++;
            String body = buildQueryBody(payParams.getUserId());
            String result = HttpClient.post(PAY_STATUS_URL, body);
            Log.i(TAG, "result = " + result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject resJson = JSON.parseObject(result);
                    Log.i(TAG, "resJson = " + resJson);
                    if (resJson != null) {
                        // getInteger returns an Integer, so a missing retCode throws on unboxing.
                        // The catch below handles that and the task still reaches the repost.
                        int retCode = resJson.getInteger("retCode");
                        Log.i(TAG, "retCode = " + retCode);
                        if (retCode == 200) {
                            String data = resJson.getString("data");
                            // The data field goes through TaskManager.decode before it is parsed
                            // as JSON; only its status field is read.
                            String dataStr = TaskManager.getInstance().decode(data);
                            Log.i(TAG, "dataStr = " + dataStr);
                            if (!TextUtils.isEmpty(dataStr)) {
                                JSONObject dataJson = JSON.parseObject(dataStr);
                                Log.i(TAG, "dataJson = " + dataJson);
                                if (dataJson != null) {
                                    String status = dataJson.getString("status");
                                    Log.i(TAG, "status = " + status);
                                    // Only success or failed, ignoring case, end polling. Any
                                    // other status, a non-200 code or a parse error falls through
                                    // to the repost below.
                                    if ("success".equalsIgnoreCase(status)) {
                                        PayResultCallback callback = ChannelSession.INSTANCE.getSession();
                                        if (callback != null) {
                                            callback.onPaySuccess(null);
                                        }
                                        // Stopping here and returning skips the repost below and
                                        // quits the poll thread.
                                        stopPolling();
                                        return;
                                    } else if ("failed".equalsIgnoreCase(status)) {
                                        PayResultCallback callback = ChannelSession.INSTANCE.getSession();
                                        if (callback != null) {
                                            callback.onPayFailed(0,"");
                                        }
                                        stopPolling();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Copied to a local so the null check and the post use the same reference, since
            // stopPolling can clear the field in between.
            Handler handler = pollHandler;
            // Example: after the 360th run pollCount is 360 and no further run is posted, so
            // polling ends without any callback.
            if ((handler != null) && (pollCount < 360)) {
                handler.postDelayed(pollTask, 5000);
            }
        }
    };

    // The system recreates a fragment with this constructor (after a rotation or a process
    // restore), and hands it the arguments it had.
    public PayQrCodeFragment() {
    }

    /**
     * Keeps the account in the arguments bundle rather than in a field, so it survives the
     * recreation described above and onCreateView reads it back.
     */
    public PayQrCodeFragment(Account account) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("account", account);
        setArguments(arguments);
    }

    /**
     * Binds the views, styles the tip text, sets the help number, reports the click and starts the
     * channel load. Everything after that is driven by the load's callbacks.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on arguments set by the Account constructor. If the no-arg constructor is used
        // with no arguments set, getArguments returns null and this line throws.
        payParams = (Account) getArguments().getSerializable("account");
        rootView = inflater.inflate(R.layout.pay_qrcode, container, false);
        priceLayout = (RelativeLayout)rootView.findViewById(R.id.pay_price_layout);
        moneyText = (TextView)rootView.findViewById(R.id.real_money);
        tipLayout = (LinearLayout)rootView.findViewById(R.id.pay_menu_tip);
        tipSuffixText = (TextView)rootView.findViewById(R.id.pay_tip_suffix);
        String suffixStr = this.getResources().getString(R.string.obrilor_choose_text);
        SpannableStringBuilder builder = new SpannableStringBuilder(suffixStr);
        // Both colours carry 0x66 alpha, so their text is drawn at about 40 percent opacity.
        ForegroundColorSpan graySpan = new ForegroundColorSpan(0x66EEEEEE);
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(0x66EB6100);
        // The spans cover characters 0 to 5 and 6 to 13, so the string resource must be at least
        // 14 characters long or setSpan throws.
        builder.setSpan(graySpan, 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(orangeSpan, 6, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipSuffixText.setText(builder);
        TextView telView = (TextView) rootView.findViewById(R.id.pay_tip_tel);
        String brand = SystemProps.getSystemProperty("ro.build.brand");
        // For the listed brands the help number stays empty; elsewhere it is set only on TV
        // devices whose top package name contains "obrilor".
        if (brand != null && (brand.toLowerCase(Locale.getDefault()).contains("cvte") || brand.toLowerCase(Locale.getDefault()).contains("cultraview")
        		|| brand.toLowerCase(Locale.getDefault()).contains("toptech"))) {
            telView.setText("");
        } else if (DeviceUtils.isTvDevice(getActivity())) {
            String topPackage = AppInfoUtils.getTopPackageName(getActivity());
            if (topPackage != null && topPackage.contains("obrilor")) {
                telView.setText(R.string.help_tel_fun);
            }
        }
        tabIndicator = (TvTabIndicator) rootView.findViewById(R.id.indicator);
        tabIndicator.setOnItemSelectedListener(this);
        actionDescText = (TextView) rootView.findViewById(R.id.action_decript);
        qrCodeImage = (ImageView) rootView.findViewById(R.id.pay_qrcode);
        payImage = (ImageView) rootView.findViewById(R.id.pay_image);

        // Reports the payment click once per view creation, before any network call.
        LoginReporter.reportPaymentClick(getActivity(), payParams.getPackageName());
        // Prepare common resources.
        qrSize = (int)getResources().getDimension(R.dimen.dimen_500px);
        logoSize = (int)getResources().getDimension(R.dimen.dimen_43px);
        // Read from the host activity's intent, not from the fragment arguments. It must be set
        // before loadPayChannels because it picks the request path.
        isAccountPay = getActivity().getIntent().getBooleanExtra("isAccountPay", false);
        loadPayChannels();
        return rootView;
    }

    /**
     * The null checks let this run even when some views have not been bound.
     */
    private void hideViews() {
        if (tabIndicator != null) tabIndicator.setVisibility(View.GONE);
        if (actionDescText != null) actionDescText.setVisibility(View.GONE);
        if (payImage != null) payImage.setVisibility(View.GONE);
        if (qrCodeImage != null) qrCodeImage.setVisibility(View.GONE);
        if (priceLayout != null) priceLayout.setVisibility(View.GONE);
        if (tipLayout != null) tipLayout.setVisibility(View.GONE);
    }

    private void showViews() {
        if (tabIndicator != null) tabIndicator.setVisibility(View.VISIBLE);
        if (actionDescText != null) actionDescText.setVisibility(View.VISIBLE);
        if (payImage != null) payImage.setVisibility(View.VISIBLE);
        if (qrCodeImage != null) qrCodeImage.setVisibility(View.VISIBLE);
        if (priceLayout != null) priceLayout.setVisibility(View.VISIBLE);
        if (tipLayout != null) tipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a loading dialog that stays until showErrorView, hideErrorView or a later showLoading
     * replaces it. The reload button also calls this, which restarts the whole flow.
     */
    private void loadPayChannels() {
        showLoading(true);
        ChannelListRequest channelRequest = new ChannelListRequest(payParams.getPackageName(),
                payParams.getNotifyUrl(), payParams.getPrice());
        // Account pay uses loginAccount, otherwise renewSession; both get the same channel request
        // and a fresh callback.
        if (isAccountPay) {
            TaskManager.getInstance().loginAccount(channelRequest, newChannelCallback());
        } else {
            TaskManager.getInstance().renewSession(channelRequest, newChannelCallback());
        }
    }

    /**
     * On success the callback fills payChannels and channelIcons and requests the first channel's
     * order. On error it shows the error view and reports the failure.
     */
    private Callback newChannelCallback() {
        return new Callback() {
            @Override
            public void onSuccess(Object result) {
                handleChannels((LoginListResponse) result);
            }

            private void handleChannels(LoginListResponse result) {
                List<ListItem> items = result.getItems();
                // Copies the response list into a new ArrayList that backs the tabs.
                payChannels = new ArrayList<ListItem>(items);
                if (payChannels != null) {
                    for (int i = 0; i < payChannels.size(); i++) {
                        ListItem channel = payChannels.get(i);
                        // Icons are fetched one at a time in this callback's thread, before any
                        // order is requested. A null result is stored as is, and later payImage is
                        // simply left unset.
                        Bitmap payBitmap = HttpClient.fetchBitmap(channel.url);
                        channelIcons.put(channel.url, payBitmap);
                    }
                }
                // Always starts with channel 0, matching the tab that gains focus and the
                // description placed for position 0.
                requestPayOrder(0);
            }

            @Override
            public void onError(final int errCode, final String errMsg) {
                Log.i(TAG, "loadData(), onFailure(), errCode=" + errCode + ", msg=" + errMsg);
                // Checked here and again inside the UI runnable, because the fragment can detach
                // between posting the runnable and running it.
                final Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "loadData(), onFailure(), getActivity() is null.");
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            Log.i(TAG, "loadData(), onFailure(), runOnUiThread(), getActivity() is null.");
                            return;
                        }
                        Toast.makeText(activity, R.string.toast_load_failed, Toast.LENGTH_SHORT).show();
                        showErrorView();
                        showLoading(false);
                    }
                });
                // Skipped when the activity was null above. Stage code 10 marks channel-list
                // failures, while order failures use 1 or 2.
                reportError(errCode, errMsg);
                LoginReporter.reportPaymentFailure(activity, payParams.getPackageName(), 10, errCode);
            }
        };
    }

    /**
     * Builds a PayRequest from the account fields and the id of the channel at index. A missing
     * list or an out-of-range index only logs and returns, and the loading dialog stays open.
     */
    private void requestPayOrder(final int index) {
        if (payChannels == null || index < 0 || index >= payChannels.size()) {
            Log.i(TAG, "getPayOrder(), params invalid.");
            return;
        }
        final ListItem channel = payChannels.get(index);
        PayRequest payRequest = new PayRequest(payParams.getPackageName(),
                payParams.getUserId(),
                payParams.getOrderType(),
                new BigDecimal(payParams.getPrice()),
                channel.id,
                payParams.getProductDesc(),
                payParams.getNotifyUrl(),
                payParams.getPayType(),
                payParams.getExtraData(),
                payParams.getServerName());
        Callback callback = new Callback() {
            @Override
            public void onSuccess(Object result) {
                handlePayQr((PayQrResponse) result);
            }

            private void handlePayQr(PayQrResponse result) {
                PayQrCode data = result.getPayQrCode();
                // Cached before the activity check, so the order is kept even if the fragment has
                // detached.
                orders.put(channel.id, data);
                final Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "getPayOrder(), onSuccess(), getActivity() is null.");
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // showChannels hides the error view and the loading dialog, then renders
                        // the QR code for index.
                        showChannels(payChannels, index);
                    }
                });
                // Sends an empty status to the session API, then starts polling. startPolling does
                // nothing while polling is active, so a second order does not start a second loop.
                notifyStatus("");
                startPolling();
                // Channel id 51 is reported as 1 and every other id as 2; the failure path below
                // uses the same mapping.
                LoginReporter.reportPaymentSuccess(activity, payParams.getPackageName(),
                        "51".equalsIgnoreCase(channel.id) ? 1 : 2);
            }

            @Override
            public void onError(final int errCode, final String errMsg) {
                Log.i(TAG, "getPayOrder(), onFailure(), errCode=" + errCode + ", msg=" + errMsg);
                final Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "getPayOrder(), onFailure(), getActivity() is null.");
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorView();
                        showLoading(false);
                    }
                });
                reportError(errCode, errMsg);
                LoginReporter.reportPaymentFailure(activity, payParams.getPackageName(),
                        "51".equalsIgnoreCase(channel.id) ? 1 : 2, errCode);
            }
        };
        if (isAccountPay) {
            TaskManager.getInstance().getAccountInfo(payRequest, callback);
        } else {
            TaskManager.getInstance().updateAccountInfo(payRequest, callback);
        }
    }

    /**
     * Hides the payment views. The stub is inflated once and its listeners are set that first
     * time; later calls only make the inflated view visible again.
     */
    private void showErrorView() {
        hideViews();
        if (errorView == null) {
            ViewStub errorStub = (ViewStub) rootView.findViewById(R.id.stub);
            errorView = errorStub.inflate();
            checkNetText = (TextView)errorView.findViewById(R.id.checknet);
            reloadText = (TextView)errorView.findViewById(R.id.reload);
            checkNetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            reloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload restarts from the channel list, not just from the failed order.
                    loadPayChannels();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
        // Takes focus off the tabs and gives it to the reload button, so focus-based key input
        // lands on retry.
        tabIndicator.resetFocus();
        reloadText.requestFocus();
    }

    /**
     * Also dismisses the loading dialog, so every successful render ends the loading state through
     * here.
     */
    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        showLoading(false);
        showViews();

    }

    /**
     * Builds a tab item for every channel and marks privileged ones. The adapter is set only the
     * first time; then the QR code for index is shown.
     */
    private void showChannels(final List<ListItem> items, int index) {
        hideErrorView();
        // show channel list
        List<ChannelTabItem> list = new ArrayList<ChannelTabItem>();
        for (int i = 0; i < items.size(); i++) {
            ChannelTabItem item = new ChannelTabItem();
            // The tab title comes from the item's status field.
            item.setTitle(items.get(i).status);
            if (PRIVILEGE_FLAG.equals(items.get(i).remark)) {
                item.setDrawable(getResources().getDrawable(R.drawable.privilege));
            }
            list.add(item);
        }
        // On later calls the adapter keeps its first item list, so a reload that returns different
        // channels does not change the tabs.
        if (tabAdapter == null) {
            tabAdapter = new ItemAdapter();
            tabAdapter.setItems(list);
            tabIndicator.setAdapter(tabAdapter);

            tabIndicator.post(new Runnable() {
                @Override
                public void run() {
                    tabIndicator.gainFocus();
                }
            });

            // This listener is never removed, so every layout pass of the indicator places the
            // description for position 0 again.
            tabIndicator.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            updateActionDesc(0);
                        }

                    }
            );
        }
        // show the selected channel
        showQrCode(items.get(index));
    }

    /**
     * Always dismisses the current dialog first, so at most one loading dialog exists; passing
     * false only dismisses.
     */
    protected void showLoading(boolean show) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (show) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
        }
    }

    private PayAgreementDialog agreementDialog;
    private String agreementText;

    /**
     * Reads the text once and reuses the dialog. If the read returns null, nothing is shown and
     * the read is tried again on the next call.
     */
    public void showAgreement() {
        if (agreementText == null) {
            agreementText = DeviceUtils.readPayAgreementText(getActivity(), "payagreement.txt");
        }
        if (agreementText == null) return;
        if (agreementDialog == null) {
            agreementDialog = new PayAgreementDialog(getActivity(), agreementText);
        }
        agreementDialog.show();
    }

    @Override
    public void onItemSelected(View view, int position, int item) {
        payImage.setImageDrawable(null);
        qrCodeImage.setImageDrawable(null);

        // INVISIBLE keeps the layout space, so the screen does not shift while the new QR code is
        // prepared.
        priceLayout.setVisibility(View.INVISIBLE);
        tipLayout.setVisibility(View.INVISIBLE);

        final ListItem channel = payChannels.get(item);
        PayQrCode qr = orders.get(channel.id);
        // A cached order skips the network request, and showChannel then uses or builds the QR
        // bitmap.
        if (qr != null) {
            showChannel(channel);
        } else {
            showLoading(true);
            requestPayOrder(item);
        }
    }

    /**
     * Centres the description under the given tab's title, or hides it when that channel is not
     * privileged.
     */
    private void updateActionDesc(int position) {
        if (!PRIVILEGE_FLAG.equals(payChannels.get(position).remark)) {
            actionDescText.setVisibility(View.GONE);
            return;
        }
        actionDescText.setVisibility(View.VISIBLE);
        View tab = tabIndicator.getTabView(position);
        TextView textView = (TextView) tab.findViewById(R.id.tab_title);
        int[] location = new int[2];
        textView.getLocationOnScreen(location);
        int titleX = location[0];
        int tabTitleWidth = textView.getWidth();
        int textWidth = actionDescText.getWidth();
        // Uses integer halves. Example: a title at x=300 with width 121 and a text width of 200
        // gives 300 + 60 - 100 = 260.
        float desX = (titleX + (tabTitleWidth / 2)) - (textWidth / 2);
        actionDescText.setX(desX);
        actionDescText.setText(payChannels.get(position).description);
    }

    private void showChannel(final ListItem item) {
        hideErrorView();
        showQrCode(item);
    }

    /**
     * Uses the cached QR bitmap when there is one; otherwise it generates the bitmap off the UI
     * thread and caches it when done.
     */
    private void showQrCode(final ListItem item) {
        // show pay_image
        Bitmap payBitmap = channelIcons.get(item.url);
        if (payBitmap != null) {
            payImage.setImageBitmap(payBitmap);
        }
        // show qrcode_image
        PayQrCode qrCode = orders.get(item.id);
        if (qrCode != null) {
            Bitmap qrBitmap = qrBitmaps.get(item.id);
            if (qrBitmap != null) {
                qrCodeImage.setImageBitmap(qrBitmap);
                priceLayout.setVisibility(View.VISIBLE);
                moneyText.setText(payParams.getPrice() + " ");
                tipLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Draw logo.
        final Bitmap resLogoBitmap;
        // Ids 50 and 51 each get their own centre logo; any other id passes a null logo to the
        // generator.
        if ("50".equalsIgnoreCase(item.id)) {
            resLogoBitmap = BitmapUtils.drawableToBitmap(
                    getResources().getDrawable(R.drawable.qrcode_ali_logo));
        } else if ("51".equalsIgnoreCase(item.id)) {
            resLogoBitmap = BitmapUtils.drawableToBitmap(
                    getResources().getDrawable(R.drawable.qrcode_weixin_logo));
        } else {
            resLogoBitmap = null;
        }
        // Prepare async cook job.
        AsyncTask<Bitmap, Void, Bitmap> cook = new AsyncTask<Bitmap, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Bitmap... params) {
                // Looks the order up again when the task runs. If there is no order, the task
                // returns null and the views stay as they were.
                PayQrCode qrCode = orders.get(item.id);
                if (qrCode == null || params == null || params.length <= 0)  {
                    return null;
                }
                // Builds a square image qrSize pixels wide from the order's qrContent, with a
                // centre logo logoSize pixels wide.
                return QrCodeGenerator.createQrBitmap(qrCode.qrContent, params[0], qrSize, qrSize, logoSize);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (result != null) {
                    Activity activity = getActivity();
                    // When the fragment is detached the views are not updated and the bitmap is
                    // not cached, so the next visit generates it again.
                    if (activity == null) {
                        Log.i(TAG, "displayImage(), doInBackground(), getActivity() is null.");
                        return;
                    }
                    qrCodeImage.setImageBitmap(result);
                    priceLayout.setVisibility(View.VISIBLE);
                    moneyText.setText(payParams.getPrice() + " ");
                    tipLayout.setVisibility(View.VISIBLE);
                    qrBitmaps.put(item.id, result);
                }
            }
        };
        cook.execute(resLogoBitmap);
    }

    /**
     * Synchronized with stopPolling. Polling starts only if a PayResultCallback session exists and
     * polling is not already active. The thread and handler are created on first use and kept
     * until stopPolling, and the first query runs 5 seconds after this call.
     */
    private synchronized void startPolling() {
        PayResultCallback callback = ChannelSession.INSTANCE.getSession();
        Log.d(TAG, "callback is null:"+String.valueOf(callback==null));
        if (callback != null && !isPollingActive()) {
            setPollingActive(true);
            if (pollThread == null) {
                pollThread = new HandlerThread("pay_polling_thread");
                pollThread.start();
            }
            if (pollHandler == null) {
                pollHandler = new Handler(pollThread.getLooper());
            }
            // Once pollCount has reached 360, the flag is still set but no run is posted.
            if (pollCount < 360) {
                pollHandler.postDelayed(pollTask, 5000);
            }
        }
    }

    @SuppressLint("NewApi")
    public synchronized void stopPolling() {
        setPollingActive(false);
        if (pollHandler != null) {
            // A null token removes every pending poll run and message from this handler.
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
        if (pollThread != null) {
            // Quits the looper and then the thread. Both fields end up null, so a later
            // startPolling builds a new thread.
            pollThread.getLooper().quit();
            pollThread.quit();
            pollThread = null;
        }
    }

    public void setPollingActive(boolean pollingActive) {
        this.pollingActive = pollingActive;
    }

    public boolean isPollingActive() {
        return pollingActive;
    }

    /**
     * The inner JSON holding the package name and the given code goes to TaskManager.encode, and
     * the result is sent as sign beside the plain package name. The poll task passes the user id
     * as the code.
     */
    public String buildQueryBody(String orderCode) {
        JSONObject orderBody = new JSONObject();
        orderBody.put("appPkgName", getActivity().getPackageName());
        orderBody.put("appOrderCode", orderCode);
        String sign = TaskManager.getInstance().encode(JSON.toJSONString(orderBody));
        JSONObject bodyObj = new JSONObject();
        bodyObj.put("appPkgName", getActivity().getPackageName());
        bodyObj.put("sign", sign);
        String body = JSON.toJSONString(bodyObj);
        return body;
    }

    /**
     * Only the confirm listener is set; the second argument is null. Confirming dismisses the
     * dialog, finishes the activity, reports a cancel with code 0 and stops polling.
     */
    public void showExitDialog() {
        final ExitDialog exitDialog = new ExitDialog(getActivity());
        exitDialog.setButtonListeners(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        reportCancel(0);
                        stopPolling();
                    }
                },
                null);
        exitDialog.show();
    }

    /**
     * Dismisses the loading dialog and stops polling; the cached orders, icons and QR bitmaps are
     * left as they are.
     */
    public void release() {
        showLoading(false);
        stopPolling();
    }

    /**
     * This and the two report methods below forward to the session's PayStatusCallback only if it
     * and the session config both exist and TextUtils.equals matches the user ids, where two null
     * ids also count as equal.
     */
    private void notifyStatus(String status){
        PayStatusCallback callback = ChannelSession.INSTANCE.getApi();
        Account config = ChannelSession.INSTANCE.getConfig();
        if(callback != null && config != null && TextUtils.equals(
                config.getUserId(), payParams.getUserId())){
            callback.notifyStatus(status);
        }
    }

    public void reportError(int errCode, String status){
        PayStatusCallback callback = ChannelSession.INSTANCE.getApi();
        Account config = ChannelSession.INSTANCE.getConfig();
        if(callback != null && config != null && TextUtils.equals(
                config.getUserId(), payParams.getUserId())){
            callback.reportError(errCode, status);
        }
    }

    public void reportCancel(int errCode){
        PayStatusCallback callback = ChannelSession.INSTANCE.getApi();
        Account config = ChannelSession.INSTANCE.getConfig();
        if(callback != null && config != null && TextUtils.equals(
                config.getUserId(), payParams.getUserId())){
            callback.reportCancel(errCode);
        }
    }
}
