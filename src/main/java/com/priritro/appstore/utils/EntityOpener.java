package com.priritro.appstore.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

/**
 * Opens the app an item names: its package (entitysubject) when installed, else its address
 * (entitygrade, e.g. the app's download page). The handler, when given, gets what 1 (opened) or -2
 * (nothing to open), with the item's index as obj.
 */
public class EntityOpener {

    private final Activity activity;
    private final Handler handler;

    public EntityOpener(Activity activity) {
        this(activity, null);
    }

    public EntityOpener(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void open(String packageName, String address, int index) {
        Intent intent = TextUtils.isEmpty(packageName) ? null
                : activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null && !TextUtils.isEmpty(address)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        }
        int what;
        try {
            activity.startActivity(intent);
            what = 1;
        } catch (Exception e) {
            what = -2;
        }
        if (handler != null) {
            handler.obtainMessage(what, index).sendToTarget();
        }
    }
}
