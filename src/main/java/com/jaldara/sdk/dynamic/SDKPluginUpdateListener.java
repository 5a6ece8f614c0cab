/*
 * Shows a non-cancelable percentage dialog while the SDK core downloads, posting every dialog
 * change to the activity's UI thread so progress can be reported from a worker thread. onStart
 * must come first, since the other callbacks use the dialog it creates. On completion the game
 * versionCode is recorded as the core version and InnerController starts the core. On error a
 * forced update finishes the activity; otherwise the installed core starts.
 */
package com.jaldara.sdk.dynamic;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;
import com.jaldara.sdk.core.InnerController;

// SDK核心下载的监听器,在游戏的UI线程显示进度
public class SDKPluginUpdateListener {

    private Activity activity;

    private ProgressDialog progressDialog;

    public SDKPluginUpdateListener(Activity activity) {
        this.activity = activity;
    }

    public void onStart() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("正在更新...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    public void onProgress(final long count, final long total) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Computed in long before the cast, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25
                // percent.
                progressDialog.setProgress((int) (count * 100 / total));
            }
        });
    }

    // 下载完成:记录为当前游戏版本的核心,并调用它
    public void onComplete() {
        close(false);
        MzwSDKManagerUtils.setSDKVersion(activity);
        InnerController.getInstance().callSDKPlugin();
    }

    // 下载失败:强制更新时结束游戏,否则调用已安装的核心
    public void onError() {
        boolean force = InnerController.getInstance().isForce();
        close(force);
        if (!force) {
            InnerController.getInstance().callSDKPlugin();
        }
    }

    public void onStop() {
        close(false);
    }

    private void close(final boolean finishGame) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if (finishGame) {
                    activity.finish();
                }
            }
        });
    }
}
