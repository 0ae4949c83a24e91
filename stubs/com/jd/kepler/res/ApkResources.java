/*
 * Stand-in for the JD Kepler SDK, which no registry here serves: its texts, by key.
 */
package com.jd.kepler.res;

public class ApkResources {
    private static final ApkResources singleton = new ApkResources();

    public static ApkResources getSingleton() {
        return singleton;
    }

    public String getString(String key) {
        return "kepler_check_net".equals(key) ? "请检查网络是否正常" : key;
    }
}
