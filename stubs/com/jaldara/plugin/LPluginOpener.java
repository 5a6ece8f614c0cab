package com.jaldara.plugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.jaldara.plugin.manager.LApkManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the plugin framework, whose dex class loader cannot run on the JVM: for a plugin APK that
 * exists, it creates the named Service class from the class path and binds it in this process.
 */
public class LPluginOpener {

    private static Map<ServiceConnection, Service> connections = new HashMap<ServiceConnection, Service>();

    public static void bindService(Context context, String apkPath, String serviceClassName, Intent intent,
                                   ServiceConnection connection, int flags) {
        try {
            if (!new File(apkPath).exists()) {
                throw new IllegalStateException("plugin apk not found: " + apkPath);
            }
            Service service = LApkManager.getService(apkPath, serviceClassName);
            connections.put(connection, service);
            connection.onServiceConnected(new ComponentName(context, serviceClassName), service.onBind(intent));
        } catch (Exception e) {
            Log.e("LPluginOpener", "plugin service not bound", e);
        }
    }

    public static void unBindService(Context context, ServiceConnection connection) {
        Service service = connections.remove(connection);
        if (service != null) {
            service.onUnbind(null);
        }
    }
}
