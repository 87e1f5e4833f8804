package com.dalsaria.euthenia.ui.style.entity;

import java.io.Serializable;

/**
 * Stand-in for the ad SDK's display style of an ad (the ad SDK is not served); the models only
 * hold a list of them.
 */
public class UiStyle implements Serializable {
}
