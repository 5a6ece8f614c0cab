/*
 * Loads update settings from the MZW_CONFIG_URL meta-data into InnerController and tells whether
 * the active network is connected Wi-Fi.
 */
package com.jaldara.sdk.dynamic.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;
import com.jaldara.sdk.core.InnerController;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class HttpUtils {

    // 请求meta-data MZW_CONFIG_URL 的更新配置,交给InnerController;失败时保持原值
    public static void loadConfig(Activity activity) {
        // Missing meta-data comes back as "null", which is not a URL, so the catch logs it and
        // nothing is set.
        try (InputStream is = new URL(MzwSDKManagerUtils.getMetaData(activity, "MZW_CONFIG_URL")).openStream()) {
            // The \\A delimiter matches only at input start, so next() returns the whole body; an
            // empty body throws here instead.
            String config = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
            JSONObject json = new JSONObject(config);
            InnerController controller = InnerController.getInstance();
            // Setters run only after the body parses. A missing updatePath gives null, and missing
            // force fields give 0.
            controller.setUpdatePath(json.optString("updatePath", null));
            controller.setForce(json.optInt("force"));
            controller.setForce_update(json.optInt("force_update"));
            controller.setInitJson(config);
        } catch (Exception e) {
            Log.e("HttpUtils", "load config exception...", e);
        }
    }

    public static boolean isWifiEnable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
