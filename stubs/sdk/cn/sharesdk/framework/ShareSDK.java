// Stand-in for ShareSDK's entry class: hands out platforms and keeps the accounts signed in on this device.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

    // Signed-in accounts by platform name.
    static HashMap<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();

    public static void initSDK(Context context) {
        // nothing to set up: no app key or server here
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }

    /**
     * Signs an account in for a platform, as the platform's own sign-in page would. Only tests
     * call this.
     */
    public static void signIn(String platformName, String userId, String userName, String userIcon) {
        accounts.put(platformName, new PlatformDb(platformName, userId, userName, userIcon));
    }
}
