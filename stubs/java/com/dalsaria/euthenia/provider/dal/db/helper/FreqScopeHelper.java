package com.dalsaria.euthenia.provider.dal.db.helper;

import com.dalsaria.euthenia.manager.AdManager;

/**
 * Stand-in for the ad SDK's frequency-scope helper (the ad SDK is not served): shows are counted
 * per app, and only this app is here, so every scope is counted for this app's package.
 */
public class FreqScopeHelper {

    public static String getScopePackageName(Integer freqScope) {
        return AdManager.getContext() != null ? AdManager.getContext().getPackageName() : null;
    }
}
