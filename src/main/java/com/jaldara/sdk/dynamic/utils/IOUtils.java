/*
 * Installs the SDK core APK into the app's private files directory, from assets or from another
 * file, overwriting any earlier copy each time. getTempPath names a .tmp file beside the installed
 * core. closeCloseable closes quietly, skipping null and only printing an IOException.
 */
package com.jaldara.sdk.dynamic.utils;

import android.content.Context;
import android.util.Log;

import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class IOUtils {

    // 游戏assets中的SDK核心插件,也是安装后的文件名
    private static final String CORE_NAME = "mzw_sdk_core.apk";

    public static String getDestPath(Context context) {
        return new File(context.getFilesDir(), CORE_NAME).getPath();
    }

    public static String getTempPath(Context context) {
        // e.g. <filesDir>/mzw_sdk_core.apk.tmp, in the same directory as the core.
        return getDestPath(context) + ".tmp";
    }

    // 复制assets中的SDK核心,并记录游戏版本
    public static void copyCore(Context context) {
        try (InputStream is = context.getAssets().open(CORE_NAME)) {
            Files.copy(is, Paths.get(getDestPath(context)), StandardCopyOption.REPLACE_EXISTING);
            // Reached only when the copy succeeded, so a missing asset or a failed copy leaves the
            // recorded version as it was.
            MzwSDKManagerUtils.setSDKVersion(context);
        } catch (IOException e) {
            Log.e("IOUtils", "copy sdk core exception...", e);
        }
    }

    public static void writeToFile(String from, String to) throws IOException {
        Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void closeCloseable(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
