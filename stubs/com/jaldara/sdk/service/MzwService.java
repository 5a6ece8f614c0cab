package com.jaldara.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.jaldara.sdk.core.callback.MzwLoignCallback;
import com.jaldara.sdk.core.callback.MzwPayCallback;
import com.jaldara.sdk.core.callback.MzwPostGiftCodeCallback;

/**
 * Stand-in of the SDK core plugin's service; its sign-in, billing and gift-code servers are not rebuilt.
 * It signs in a guest, leaves every order unpaid and redeems no gift code. Needs no base Context.
 */
public class MzwService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new IMzwService.Stub() {

            public void doUpdateAuto(String initJson) {
                Log.i("MzwService", "doUpdateAuto " + initJson);
            }

            public void doInit(String initJson, int orientation) {
                Log.i("MzwService", "doInit " + orientation + " " + initJson);
            }

            public void doLogin(MzwLoignCallback callback) throws RemoteException {
                callback.onResult(1, "guest login success");
            }

            public void doLogout() {
                Log.i("MzwService", "guest logout");
            }

            public void doPay(MzwOrder order, MzwPayCallback callback) throws RemoteException {
                callback.onResult(0, "order " + order.getExtern() + " not paid");
            }

            public void doPostGiftCode(String giftCode, MzwPostGiftCodeCallback callback) throws RemoteException {
                callback.onResult(0, "gift code " + giftCode + " not redeemed");
            }
        };
    }
}
