/*
 * One-method callback receiving an integer result code and a message.
 */
package com.jaldara.sdk.core.callback;

/**
 * 初始化回调
 */
public interface MzwInitCallback {

    void onResult(int code, String msg);
}
