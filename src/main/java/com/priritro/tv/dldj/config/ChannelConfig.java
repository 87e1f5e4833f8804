/*
 * Holds static per-build settings: the apk type, SDK keys, and tables of channel names and free
 * flags from which buildLaunchParams picks this build's values.
 */
package com.priritro.tv.dldj.config;

import java.util.HashMap;
import java.util.Map;

public class ChannelConfig{
    public static final String unusedValueA = "";
    public static final String unusedValueB ="";
    public static final String unusedValueC =  "";
    public static final String unusedValueD =  "";
    public static final String unusedValueE = "";
    public static final String unusedValueF = "";
    public static final String unusedValueG =  "";
    public static final String unusedValueH =  "";
    public static final String unusedValueI = "";

    public static final String apkType = "dldj";
    public static final String umengAppKey = "YOUR_UMENG_APP_KEY";
    public static final String leAppId = "YOUR_LETV_APP_ID";
    public static final String leAppKey = "YOUR_LETV_APP_KEY";
    public static final String leAppSecret = "YOUR_LETV_APP_SECRET";

    /**
     * buildLaunchParams reads index 9, LeTV, so reordering this array changes the build's channel;
     * AppApplication starts the LeIntermodalSdk only for a channel containing LeTV.
     */
    public static final String[] channelNames = {"XiaoMi", "ShaFa", "HuanWang", "3jidi_BeeMK", "3jidi_7PO", "doMyBox", "DalsaRia_by", "YunOS_by", "WangSuTV", "LeTV", "DalsaRia"};
    public static final boolean[] freeFlags = {true, false};

    /**
     * Returns a new map on each call with three keys, channel and apkType as String and isFree as
     * Boolean; callers call toString on the first two and cast the third, so these types must
     * stay.
     */
    public static Map<String, Object> buildLaunchParams() {
        Map<String, Object> result = new HashMap<>();
        result.put("channel", channelNames[9]);
        result.put("apkType", apkType);
        result.put("isFree", freeFlags[1]);
        return result;
    }

}
