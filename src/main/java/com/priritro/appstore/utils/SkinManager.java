package com.priritro.appstore.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.SkinEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's skins, kept in the preferences: the skin list the user centre loaded, the chosen skin
 * ("skin_id"; the app's own apk_type_all, its default skin, until one is chosen) and, per apk
 * type, whether the user's package has ended (then only the default skin is shown).
 */
public class SkinManager {

    private static SkinManager instance;
    private final Context context;

    private SkinManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SkinManager getInstance(Context context) {
        if (instance == null) {
            instance = new SkinManager(context);
        }
        return instance;
    }

    public String getSkinId() {
        return (String) SharedPrefs.get(context, "skin_id", SharedPrefs.get(context, "apk_type_all", ""));
    }

    public void saveCurrentSkin(String skinId) {
        SharedPrefs.put(context, "skin_id", skinId);
    }

    public List<SkinEntity> getSkinList() {
        String json = (String) SharedPrefs.get(context, "skin_list", "");
        List<SkinEntity> list = json.isEmpty() ? null
                : new Gson().<List<SkinEntity>>fromJson(json, new TypeToken<List<SkinEntity>>() { }.getType());
        return list == null ? new ArrayList<SkinEntity>() : list;
    }

    public void saveSkinList(List<SkinEntity> skinList) {
        SharedPrefs.put(context, "skin_list", new Gson().toJson(skinList));
    }

    /** The skin of that id in the saved list, or null. */
    public SkinEntity getSkinEntity(String skinId) {
        for (SkinEntity skin : getSkinList()) {
            if (skin.getId() != null && skin.getId().equals(skinId)) {
                return skin;
            }
        }
        return null;
    }

    public void saveExpired(String apkType, boolean expired) {
        SharedPrefs.put(context, "skin_expired_" + apkType, expired);
    }

    /** True while the apk type's package has ended or was never bought. */
    public boolean isDefaultSkin(String apkType) {
        return (Boolean) SharedPrefs.get(context, "skin_expired_" + apkType, true);
    }
}
