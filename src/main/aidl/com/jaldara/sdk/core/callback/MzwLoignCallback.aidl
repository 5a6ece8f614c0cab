package com.jaldara.sdk.core.callback;

// 登录回调
interface MzwLoignCallback {
    void onResult(int code, String msg);
}
