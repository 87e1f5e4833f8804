package com.dalsaria.euthenia.provider.dal.db.util;

import java.util.UUID;

/**
 * Stand-in for the ad SDK's id helper (the ad SDK is not served): a new random UUID.
 */
public class UuidUtil {

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
