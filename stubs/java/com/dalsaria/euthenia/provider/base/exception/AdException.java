package com.dalsaria.euthenia.provider.base.exception;

/**
 * Stand-in for the ad SDK's error (the ad SDK is not served).
 */
public class AdException extends RuntimeException {

    public AdException(String message) {
        super(message);
    }
}
