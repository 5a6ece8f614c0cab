/*
 * Reads the host app's manifest meta-data and versionCode, and keeps the versionCode under which
 * the SDK core was last installed in a private SharedPreferences file. setSDKVersion stores the
 * current versionCode and getSDKVersion reads it back, giving 0 before any write. Comparing it
 * with getAssetsVersion shows whether the game version changed since then.
 */
package com.jaldara.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MzwSDKManagerUtils {

    private static final String SDK_VERSION = "mzw_sdk_version";

    // 游戏manifest中的meta-data,没有时为"null"
    public static String getMetaData(Context context, String name) {
        try {
            // Any value becomes its text, e.g. integer meta-data 3 gives "3". When the app has no
            // meta-data at all, the bundle is null and the thrown exception also ends in "null".
            return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(name));
        } catch (Exception e) {
            return "null";
        }
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "MZW_APPKEY");
    }

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // 游戏的versionCode,assets中的SDK核心随游戏版本变化
    public static int getAssetsVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // 上次安装SDK核心时的游戏版本,未安装过为0
    public static int getSDKVersion(Context context) {
        return context.getSharedPreferences(SDK_VERSION, Context.MODE_PRIVATE).getInt(SDK_VERSION, 0);
    }

    // 记录游戏当前版本为已安装核心的版本
    public static void setSDKVersion(Context context) {
        context.getSharedPreferences(SDK_VERSION, Context.MODE_PRIVATE).edit()
                .putInt(SDK_VERSION, getAssetsVersion(context)).commit();
    }
}
