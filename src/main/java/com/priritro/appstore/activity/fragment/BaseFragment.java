package com.priritro.appstore.activity.fragment;

/**
 * Base of the pages in this package: the same as the pages of activity.user (written there).
 */
public abstract class BaseFragment extends com.priritro.appstore.activity.user.BaseFragment {
}
