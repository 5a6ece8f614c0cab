package com.jaldara.sdk.service;

import com.jaldara.sdk.core.callback.MzwLoignCallback;
import com.jaldara.sdk.core.callback.MzwPayCallback;
import com.jaldara.sdk.core.callback.MzwPostGiftCodeCallback;
import com.jaldara.sdk.service.MzwOrder;

// SDK核心插件的服务接口,外壳通过它调用核心
interface IMzwService {
    void doUpdateAuto(String initJson);
    void doInit(String initJson, int orientation);
    void doLogin(MzwLoignCallback callback);
    void doLogout();
    void doPay(in MzwOrder order, MzwPayCallback callback);
    void doPostGiftCode(String giftCode, MzwPostGiftCodeCallback callback);
}
