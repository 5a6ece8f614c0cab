/*
 * Public entry point for the game: one shared instance that logs each call and hands it to the
 * InnerController singleton, which holds all state. The orientation constants are the values init
 * passes on as screen orientation.
 */
package com.jaldara.sdk.core;

import android.app.Activity;
import android.util.Log;

import com.jaldara.sdk.core.callback.MzwInitCallback;
import com.jaldara.sdk.core.callback.MzwLoignCallback;
import com.jaldara.sdk.core.callback.MzwPayCallback;
import com.jaldara.sdk.core.callback.MzwPostGiftCodeCallback;
import com.jaldara.sdk.service.MzwOrder;

/**
 * SDK对外暴露的门面
 */
public class MzwSdkController {

    private static String TAG = MzwSdkController.class.getSimpleName();

    /**
     * 横屏
     */
    public static final int ORIENTATION_HORIZONTAL = 2;

    /**
     * 竖屏
     */
    public static final int ORIENTATION_VERTICAL = 1;

    /**
     * Both classes are singletons, so this always refers to the one InnerController instance.
     */
    private InnerController mzwSdkControllerInner;

    private MzwSdkController() {
        mzwSdkControllerInner = InnerController.getInstance();
    }

    // 这是一个内部类
    private static class MzwSdkControllerHolder {
        /**
         * Built once, on the first getInstance call, via JVM class initialization.
         */
        private static final MzwSdkController INSTANCE = new MzwSdkController();
    }

    public static MzwSdkController getInstance() {

        return MzwSdkControllerHolder.INSTANCE;
    }

    /**
     * screenOrientation is expected to be ORIENTATION_HORIZONTAL or ORIENTATION_VERTICAL; returns
     * before config loading and binding finish.
     */
    public void init(Activity act, int screenOrientation, MzwInitCallback initCallback) {

        Log.i(TAG, "start mzw init...");
        mzwSdkControllerInner.init(act, screenOrientation, initCallback);
    }

    public void doLogin(MzwLoignCallback callBack) {
        Log.i(TAG, "start mzw doLogin...");
        mzwSdkControllerInner.doLogin(callBack);
    }

    public void doLogout() {
        Log.i(TAG, "start mzw doLogout...");
        mzwSdkControllerInner.doLogout();
    }

    public void doPay(MzwOrder order, MzwPayCallback callBack) {
        Log.i(TAG, "start mzw doPay...");
        mzwSdkControllerInner.doPay(order, callBack);
    }

    public void doPostGiftCode(String code, MzwPostGiftCodeCallback callBack) {
        Log.i(TAG, "start mzw doPostGiftCode...");
        mzwSdkControllerInner.doPostGiftCode(code, callBack);
    }

    /**
     * Only unbinds the service; later calls are ignored until a new connection sets isInit again.
     */
    public void destory() {
        Log.i(TAG, "start mzw destory...");
        mzwSdkControllerInner.destory();
    }

}
