/*
 * Keeps a session string and a channel type in a private SharedPreferences file, and writes log
 * lines under a tag that callers can change.
 */
package com.priritro.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionStore {
    public static final String PREFS_NAME = "3JIDI_APP_STORE";
    private static final String SESSION_ID_KEY = "SESSION_ID";
    private static final String CHANNEL_TYPE_KEY = "CHANNEL_TYPE";

    private SharedPreferences prefs;

    /** The log tag of this store's messages (log). */
    private String tag = "SessionStore";

    public SessionStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Both values go through one editor, and commit() writes them synchronously before returning;
     * its success flag is ignored.
     */
    public void saveSession(String authorization, String channelType) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(SESSION_ID_KEY, authorization);
        editor.putString(CHANNEL_TYPE_KEY, channelType);
        editor.commit();
    }

    /**
     * Returns null until saveSession has run, whereas getChannelType falls back to an empty
     * string.
     */
    public String getAuthority() {
        return prefs.getString(SESSION_ID_KEY, null);
    }

    public String getChannelType() {
        return prefs.getString(CHANNEL_TYPE_KEY, "");
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Writes a progress message of the screen to the log, under this store's tag. */
    public void log(String message) {
        Log.i(tag, message);
    }

}
