/*
 * Caches one Service per APK path, created by class name, until clearApk().
 */
package com.jaldara.plugin.manager;

import android.app.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the plugin framework's APK manager: keeps each plugin APK's service until clearApk().
 */
public class LApkManager {

    private static Map<String, Service> services = new HashMap<String, Service>();

    public static synchronized Service getService(String apkPath, String serviceClassName) throws Exception {
        Service service = services.get(apkPath);
        if (service == null) {
            service = (Service) Class.forName(serviceClassName).newInstance();
            service.onCreate();
            services.put(apkPath, service);
        }
        return service;
    }

    public static synchronized void clearApk() {
        services.clear();
    }
}
