/*
 * Plays a minimal game under Robolectric. The activity starts SDK init in onCreate, and the init
 * callback then logs in, pays, posts a gift code, logs out and calls destory, printing every
 * callback result to standard output. play only creates the activity and pumps the main looper
 * until over is set or the rounds run out.
 */
package com.jaldara.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.jaldara.sdk.core.MzwSdkController;
import com.jaldara.sdk.core.callback.MzwInitCallback;
import com.jaldara.sdk.core.callback.MzwLoignCallback;
import com.jaldara.sdk.core.callback.MzwPayCallback;
import com.jaldara.sdk.core.callback.MzwPostGiftCodeCallback;
import com.jaldara.sdk.service.MzwOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * 示例游戏: 像游戏一样调用SDK并打印每个回答,不做断言。运行方法见README。
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * volatile so the write in onResult is seen by the loop in play, whatever thread it comes
     * from.
     */
    private static volatile boolean over;

    public static class GameActivity extends Activity implements MzwInitCallback {

        private MzwSdkController sdk = MzwSdkController.getInstance();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            sdk.init(this, MzwSdkController.ORIENTATION_HORIZONTAL, this);
        }

        @Override
        public void onResult(int code, String msg) {
            // The code is not checked, so the calls below run even after a failed init.
            print("init", code, msg);
            sdk.doLogin(new MzwLoignCallback.Stub() {
                @Override
                public void onResult(int code, String msg) {
                    print("login", code, msg);
                }
            });
            MzwOrder order = new MzwOrder();
            order.setProductName("60 gems");
            order.setMoney("6.00");
            order.setExtern("game-order-1001");
            sdk.doPay(order, new MzwPayCallback.Stub() {
                @Override
                public void onResult(int code, String msg) {
                    print("pay", code, msg);
                }
            });
            sdk.doPostGiftCode("GIFT2026", new MzwPostGiftCodeCallback.Stub() {
                @Override
                public void onResult(int code, String msg) {
                    print("gift code", code, msg);
                }
            });
            sdk.doLogout();
            sdk.destory();
            // Set right after destory; answers that arrive later may not be printed before play
            // returns.
            over = true;
        }
    }

    private static void print(String call, int code, String msg) {
        // e.g. ("pay", 0, "ok") prints: pay -> (0, "ok")
        System.out.println(call + " -> (" + code + ", \"" + msg + "\")");
    }

    @Test
    public void play() throws InterruptedException {
        Robolectric.buildActivity(GameActivity.class).setup();
        // At most 1000 rounds of at least 10 ms each, so about ten seconds or more.
        for (int i = 0; i < 1000 && !over; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
