package com.letv.tvos.intermodal.login.model;

/**
 * Stand-in for the LeTV intermodal SDK's signed-in user (the SDK is not served). The app reads
 * nothing from it.
 */
public class UserInfo {
}
