package com.jaldara.sdk.core.callback;

// 礼包码回调
interface MzwPostGiftCodeCallback {
    void onResult(int code, String msg);
}
