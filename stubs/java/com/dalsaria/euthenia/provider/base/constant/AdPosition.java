package com.dalsaria.euthenia.provider.base.constant;

/**
 * Stand-in for the ad SDK's ad positions (the ad SDK is not served): only the splash is used.
 */
public enum AdPosition {
    SPLASH(1);

    private final Integer value;

    AdPosition(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
