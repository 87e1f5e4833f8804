/*
 * Looks up Android resource identifiers by type and name in the application's package and fails
 * loudly when one is missing. The static getIdentifier does the work: the instance getters only
 * pass their resource type and stored context, getString turns the id into text, and
 * resolveEntries fills a caller-supplied map of ResourceEntry objects in place. Styleable arrays
 * are not reachable through getIdentifier, so they are read by reflection from the app's generated
 * R$styleable class. A lazily created singleton wraps the application context but carries no entry
 * map.
 */
package com.umeng.socialize.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.umeng.socialize.tools.MessageUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class ResourceUtils {

    /**
     * Filled from the first context passed to getIdentifier and reused for all later lookups,
     * whatever context they pass.
     */
    private static String mPackageName = "";
    private static ResourceUtils sInstance;
    private Map<String, ResourceEntry> entries;
    private Context context = null;

    private Map<String, Integer> map = new HashMap<>();

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold onto
     * an Activity.
     */
    private ResourceUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Stores the context exactly as given, together with the entry map that resolveEntries will
     * fill.
     */
    public ResourceUtils(Context context, Map<String, ResourceEntry> entries) {
        this.entries = entries;
        this.context = context;
    }

    /**
     * Only the context of the first call is used; later calls get the same instance back.
     */
    public synchronized static ResourceUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceUtils(context);
        }
        return sInstance;
    }

    public int getLayoutId(String id) {
        return getIdentifier(context, "layout", id);
    }

    public int getIdId(String id) {
        return getIdentifier(context, "id", id);
    }

    public int getDrawableId(String id) {
        return getIdentifier(context, "drawable", id);
    }

    public int getStyleId(String id) {
        return getIdentifier(context, "style", id);
    }

    public int getStringId(String id) {
        return getIdentifier(context, "string", id);
    }

    public int getColorId(String id) {
        return getIdentifier(context, "color", id);
    }

    public int getDimenId(String id) {
        return getIdentifier(context, "dimen", id);
    }

    public int getRawId(String id) {
        return getIdentifier(context, "raw", id);
    }

    public int getAnimId(String id) {
        return getIdentifier(context, "anim", id);
    }

    public int getStyleableId(String id) {
        return getIdentifier(context, "styleable", id);
    }

    /**
     * Resources.getIdentifier answers 0 for an unknown name, and any result of 0 or below is
     * turned into a RuntimeException, so a return from this method is always a positive id.
     */
    public static int getIdentifier(Context context, String t, String id) {
        Resources resources = context.getResources();
        if (TextUtils.isEmpty(mPackageName)) {
            mPackageName = context.getPackageName();
        }
        int identifier;
            identifier = resources.getIdentifier(id, t, mPackageName);
        if (identifier<=0){
            throw new RuntimeException(MessageUtils.withUrl(MessageUtils.resourceNotFound(mPackageName, t, id), "https://at.umeng.com/KzKfWz?cid=476"));
        }
        return identifier;
    }

    public static String getString(Context context,String id){
        int stringId = ResourceUtils.getIdentifier(context, "string", id);
        String string = context.getString(stringId);
        return string;
    }

    /**
     * A null map is returned as null, which is always the case for the singleton. Otherwise each
     * entry's id is written in place; a missing resource throws partway through, leaving earlier
     * entries resolved and later ones untouched.
     */
    public synchronized Map<String, ResourceEntry> resolveEntries() {
        if (entries == null) {
            return entries;
        }

        for (String k : entries.keySet()) {
            ResourceEntry resourceEntry = entries.get(k);
            resourceEntry.resourceId = ResourceUtils.getIdentifier(this.context, resourceEntry.mType, resourceEntry.mName);
            resourceEntry.resolved = true;
        }
        return entries;

    }

    public static int[] getStyleableArray(Context context, String fieldName) {
        return findStyleable(context, fieldName);
    }

    /**
     * Scans the public fields of the package's R$styleable class for an exact name match. It
     * returns null when nothing matches or when any step fails, after printing the stack trace, so
     * callers must check for null.
     */
    private static final int[] findStyleable(Context context, String fieldName) {
        try {
            Class<?> forName;
            forName = Class.forName(context.getPackageName() + ".R$styleable");

            for (Field f : forName.getFields()) {
                if (f.getName().equals(fieldName)) {
                    return (int[]) f.get(null);
                }
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Names a resource by type and name; resourceId and resolved are only set by resolveEntries.
     */
    public static class ResourceEntry {
        public ResourceEntry(String type, String name) {
            mType = type;
            mName = name;
        }

        public String mType;
        public String mName;
        public int resourceId;
        public boolean resolved = false;
    }

}
