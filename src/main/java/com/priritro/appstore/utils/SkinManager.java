package com.priritro.appstore.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.SkinEntity;

import java.util.List;

/**
 * The app's skins, kept in the app's preferences: the list the server offers, the one chosen
 * ("skin_id", which the user centre reads back) and whether the user's rights to skins have run
 * out, per apk type.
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

    public void saveExpired(String apkType, boolean expired) {
        SharedPrefs.put(context, "skin_expired_" + apkType, expired);
    }

    public void saveSkinList(List<SkinEntity> skins) {
        SharedPrefs.put(context, "skin_list", new Gson().toJson(skins));
    }

    public void saveCurrentSkin(String skinId) {
        SharedPrefs.put(context, "skin_id", skinId);
    }
}
