package com.jaldara.sdk.core.callback;

// 支付回调
interface MzwPayCallback {
    void onResult(int code, String msg);
}
