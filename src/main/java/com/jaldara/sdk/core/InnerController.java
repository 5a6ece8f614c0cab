/*
 * Starts a plugin-hosted SDK service for a game activity and forwards game calls to it over a
 * binder. init stores the activity and orientation, then on a background executor loads config and
 * decides whether to bind the existing core file or to download a new one first, asking the user
 * before downloading off Wi-Fi. When the service connects, it either asks the service to update
 * itself or runs doInit and reports success to the init callback. Login, logout, pay and gift-code
 * calls reach the service only while the static isInit flag is set, and are dropped otherwise.
 */
package com.jaldara.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.jaldara.plugin.LPluginOpener;
import com.jaldara.plugin.manager.LApkManager;
import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;
import com.jaldara.sdk.common.utils.StringManagerUtils;
import com.jaldara.sdk.core.callback.MzwInitCallback;
import com.jaldara.sdk.core.callback.MzwLoignCallback;
import com.jaldara.sdk.core.callback.MzwPayCallback;
import com.jaldara.sdk.core.callback.MzwPostGiftCodeCallback;
import com.jaldara.sdk.dynamic.SDKPluginUpdateListener;
import com.jaldara.sdk.dynamic.utils.HttpUtils;
import com.jaldara.sdk.dynamic.utils.IOUtils;
import com.jaldara.sdk.service.IMzwService;
import com.jaldara.sdk.service.MzwOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于SDK的外壳控制,让SDK和游戏之间解耦
 */
public class InnerController {

    private static String TAG = InnerController.class.getSimpleName();

    /**
     * Binder proxy assigned only in onServiceConnected; every forwarding method reads it only
     * after checking isInit.
     */
    private static IMzwService mzwService;

    /**
     * Set true on connect and false on disconnect or unbind; calls made before the connection
     * completes return without error and without invoking their callbacks.
     */
    private static boolean isInit;

    /**
     * Sent to the service by doInit and doUpdateAuto; it stays "" unless setInitJson runs before
     * the connection arrives.
     */
    private String initJson = "";

    private Activity gameMainActivity;

    private int mScreenorientation = MzwSdkController.ORIENTATION_VERTICAL;//默认竖屏

    /**
     * isForce compares against 1, so any other value counts as not forced.
     */
    private int force; // 0非强制更新  1代表强制更新

    /**
     * Checked right after HttpUtils.loadConfig runs; a null or empty value (per
     * StringManagerUtils.isNull) skips downloading, otherwise it is the URL read in
     * downloadPluginFile.
     */
    private String updatePath; // 游戏SDK核心更新路径

    /**
     * Read on connection: 1 routes to doUpdateAuto without invoking the init callback; any other
     * value runs doInit and reports success.
     */
    private int force_update; // 0关闭SDK热更新  1代表开启SDK热更新

     // 业务插件包名集合
    private List<String> outPackageNamePlugins;

    // 业务插件Activity名集合
    private List<String> outActivityNamePlugins;

    /**
     * Shared cancel flag: stop sets it, downloadPluginFile clears it on start and polls it between
     * reads.
     */
    private static AtomicBoolean cancelUpdate = new AtomicBoolean(false);

    /**
     * Runs the config request and the non-Wi-Fi download off the UI thread.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 初始化回调
     */
    private MzwInitCallback initCallback;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isInit = false;
            Log.e(TAG, "client service disconnected...");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The proxy is assigned before isInit is set, so a forwarding method that sees the
            // flag also sees a usable proxy.
            mzwService = IMzwService.Stub.asInterface(service);
            isInit = true;
            Log.i(TAG, "client service connected...");
            // With force_update 1 the service is asked to update and initCallback is not called
            // here; otherwise doInit runs and the callback gets result code 1.
            if(getForce_update()==1){
                doUpdateAuto();
            }else {
                doInit();
                if (initCallback != null) {
                    initCallback.onResult(1, "mzw sdk init success");
                }
            }
        }
    };

    public String getInitJson() {
        return initJson;
    }

    public void setInitJson(String initJson) {
        this.initJson = initJson;
    }

    public boolean isForce() {
        return force == 1;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public String getUpdatePath() {
        return updatePath;
    }

    public void setUpdatePath(String updatePath) {
        this.updatePath = updatePath;
    }

    public Activity getGameMainActivity() {
        return gameMainActivity;
    }

    public void setGameMainActivity(Activity gameMainActivity) {
        this.gameMainActivity = gameMainActivity;
    }

    public int getForce_update() {
        return force_update;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public List<String> getOutPackageNamePlugins() {
        return outPackageNamePlugins;
    }

    public void setOutPackageNamePlugins(List<String> outPackageNamePlugins) {
        this.outPackageNamePlugins = outPackageNamePlugins;
    }

    public List<String> getOutActivityNamePlugins() {
        return outActivityNamePlugins;
    }

    public void setOutActivityNamePlugins(List<String> outActivityNamePlugins) {
        this.outActivityNamePlugins = outActivityNamePlugins;
    }

    /**
     * Private so the only instance comes from the holder below.
     */
    private InnerController() {

    }

    // 这是一个内部类
    private static class InnerControllerHolder {
        /**
         * Created once, when getInstance first touches this holder class, under the JVM's
         * class-initialization lock.
         */
        private static final InnerController INSTANCE = new InnerController();
    }

    public static InnerController getInstance() {
        return InnerControllerHolder.INSTANCE;
    }


    /**
     * Returns as soon as the config task is queued; the only exception rethrown is one raised
     * while storing the callback or scheduling, wrapped in a RuntimeException.
     */
    public void init(Activity act,int screenorientation,MzwInitCallback callback) {
        this.gameMainActivity = act;
        this.mScreenorientation = screenorientation;
        try {
            this.initCallback = callback;

            executor.execute(new InitConfigRequestRunable());

        } catch (Throwable e) {
            Log.i(TAG, "mzw init exception...");
            throw new RuntimeException(e);
        }
    }


    /**
     * No-op when unbound; a RemoteException is logged and swallowed.
     */
    private void doUpdateAuto(){
        if (isInit) {
            try {
                mzwService.doUpdateAuto(initJson);
            } catch (RemoteException e) {
                Log.i(TAG, "mzw doUpdateAuto exception...");
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends initJson plus the orientation, 1 for vertical or 2 for horizontal per
     * MzwSdkController.
     */
    private void doInit() {
        if (isInit) {
            try {
                mzwService.doInit(initJson, mScreenorientation);
            } catch (RemoteException e) {
                Log.i(TAG, "mzw doInit exception...");
                e.printStackTrace();
            }
        }
    }

    /**
     * If called before the connection, callBack is never invoked.
     */
    public void doLogin(MzwLoignCallback callBack) {
        if (isInit) {
            try {
                mzwService.doLogin(callBack);
            } catch (RemoteException e) {
                Log.i(TAG, "mzw doLogin exception...");
                e.printStackTrace();
            }
        }
    }

    public void doLogout() {
        if (isInit) {
            try {
                mzwService.doLogout();
            } catch (RemoteException e) {
                Log.i(TAG, "mzw doLogout exception...");
                e.printStackTrace();
            }
        }
    }

    public void doPay(MzwOrder order, MzwPayCallback callBack) {
        if (isInit) {
            try {
                mzwService.doPay(order, callBack);
            } catch (RemoteException e) {
                Log.i(TAG, "mzw doPay exception...");
                e.printStackTrace();
            }
        }
    }

    public void doPostGiftCode(String giftCode, MzwPostGiftCodeCallback callBack) {
        if (isInit) {
            try {
                mzwService.doPostGiftCode(giftCode, callBack);
            } catch (RemoteException e) {
                Log.i(TAG, "mzw doPostGiftCode exception...");
                e.printStackTrace();
            }
        }
    }

    /**
     * Only unbinds; a running download and the executor are left as they are.
     */
    public void destory() {
        unBindService();
    }

    /**
     * Binds the service from the plugin file at getDestPath, the same path callSDKPlugin fills
     * from assets and downloadPluginFile writes to.
     */
    private void bindService() {
        Intent intent = new Intent();
        intent.setAction("com.jaldara.sdk.service.MzwService");
        intent.setPackage(this.gameMainActivity.getPackageName());
        // 绑定服务
        LPluginOpener.bindService(gameMainActivity, IOUtils.getDestPath(gameMainActivity),
                "com.jaldara.sdk.service.MzwService", intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * isInit is cleared here because Android does not call onServiceDisconnected on an explicit
     * unbind.
     */
    private void unBindService() {
        if (isInit) {
            LPluginOpener.unBindService(gameMainActivity, serviceConnection);
            isInit = false;
        }
    }

    /**
     * 设置热更新对话框
     */
    private void showAlertDialog() {
        // Builds and shows a dialog, so it must run on the UI thread; updateSDKPlugin posts it
        // with runOnUiThread.
        AlertDialog.Builder builder = new AlertDialog.Builder(gameMainActivity);
        builder.setTitle("热更提示");
        builder.setMessage("有部分内容需要更新，当前为非WIFI网络，是否确认更新？");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // onClick runs on the UI thread, so the network download is handed to the
                // executor.
                executor.execute(new DownloadPluginRunable());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Forced update: declining sets the cancel flag and finishes the game activity;
                // otherwise the existing core is bound.
                if (isForce()) {// 强制更新
                    InnerController.stop();
                    dialog.dismiss();
                    gameMainActivity.finish();
                } else {
                    callSDKPlugin();
                }
            }
        });
        // Back press cannot dismiss it, so one of the two buttons must be chosen.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 调用SDK
     */
    public void callSDKPlugin() {
        String dest = IOUtils.getDestPath(this.gameMainActivity);
        File file = new File(dest);
        int gameAssetsVersion = MzwSDKManagerUtils.getAssetsVersion(this.gameMainActivity);
        int gameSDKVersion = MzwSDKManagerUtils.getSDKVersion(this.gameMainActivity);
        // Copies the bundled core when no file exists or the assets version is newer, e.g. assets
        // 5 and SDK 4 copy, while 5 and 5 keep the file already there.
        if (!file.exists() || gameAssetsVersion > gameSDKVersion) {
            IOUtils.copyCore(this.gameMainActivity);
        }
        // Binds in every case, after the copy when one happened.
        bindService();
    }

    public void updateSDKPlugin() {
        // On Wi-Fi the download runs on the calling thread, which from InitConfigRequestRunable is
        // an executor thread.
        if (HttpUtils.isWifiEnable(this.gameMainActivity)) {
            this.downloadPluginFile(new SDKPluginUpdateListener(this.gameMainActivity));
        } else {
            this.gameMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog();
                }
            });
        }
    }

    private class DownloadPluginRunable implements Runnable {
        @Override
        public void run() {
            InnerController.this.downloadPluginFile(new SDKPluginUpdateListener(InnerController.this.gameMainActivity));
        }
    }

    /**
     * 请求SDK补丁数据
     */
    private class InitConfigRequestRunable implements Runnable {
        @Override
        public void run() {
            HttpUtils.loadConfig(InnerController.this.gameMainActivity);
            // No updatePath binds the existing core; the literal app key "YOUR_APP_KEY" always
            // updates; otherwise debug builds bind the existing core and release builds update.
            if (StringManagerUtils.isNull(updatePath)) {//不更新
                InnerController.this.callSDKPlugin();
            } else {//更新SDK
                if(MzwSDKManagerUtils.getAppKey(InnerController.this.gameMainActivity).equals("YOUR_APP_KEY")){//内测包直接用更新的包
                    InnerController.this.updateSDKPlugin();
                }else {
                    if (MzwSDKManagerUtils.isDebug(InnerController.this.gameMainActivity)) { //调试模式
                        InnerController.this.callSDKPlugin();
                    } else {
                        InnerController.this.updateSDKPlugin();
                    }
                }
            }
        }
    }

    /**
     * Only raises the flag; the read loop stops at its next check, then onStop fires and the file
     * is not moved.
     */
    public static void stop() {
        cancelUpdate.set(true);
    }

    /**
     * 开始下载更新文件
     *
     * @param updateListener 更新监听器
     */
    private void downloadPluginFile(SDKPluginUpdateListener updateListener) {
        // Cleared so an earlier stop does not abort this run; a stop issued before this line is
        // therefore lost.
        cancelUpdate.set(false);
        if (updateListener != null) {
            updateListener.onStart();
        }
        boolean error = false;
        InputStream is = null;
        FileOutputStream fos = null;
        String tempPath = IOUtils.getTempPath(gameMainActivity);
        String destPath = IOUtils.getDestPath(gameMainActivity);
        try {
            URL url = new URL(updatePath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            // getContentLength returns -1 when the length is unknown, so onProgress can receive
            // total -1.
            long total = conn.getContentLength();
            fos = new FileOutputStream(tempPath);
            long count = 0;
            // Reads in 1 KB chunks: a 10,240-byte body takes 10 reads and 10 onProgress calls.
            byte[] buf = new byte[1024];
            int len;
            // The flag is checked before each read, so a cancel during a blocking read takes
            // effect after that chunk is written.
            while (!cancelUpdate.get() && (len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                count += len;
                if (updateListener != null && !cancelUpdate.get()) {
                    updateListener.onProgress(count, total);
                }
            }
        } catch (Exception e) {
            error = true;
            e.printStackTrace();
        } finally {
            // Both streams are closed even after an exception, output first.
            IOUtils.closeCloseable(fos);
            IOUtils.closeCloseable(is);
        }
        // Any download exception reports onError and leaves destPath untouched by this method.
        if (updateListener != null && error) {
            updateListener.onError();
        } else {
            try {
                if (cancelUpdate.get()) {
                    if (updateListener != null) {
                        updateListener.onStop();
                    }
                } else {
                    // The temp file is written over destPath only after a complete, uncancelled
                    // read, then LApkManager.clearApk runs; a failure in either also reports
                    // onError.
                    IOUtils.writeToFile(tempPath, destPath);
                    LApkManager.clearApk();
                    if (updateListener != null) {
                        updateListener.onComplete();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (updateListener != null) {
                    updateListener.onError();
                }
            }
        }
    }
}
