// Stand-in for ShareSDK's Platform: reports the account signed in for one platform (see ShareSDK.signIn).
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    private static final int ACTION_SHOW_USER = 8;

    private String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
        // there is no platform client app here, so sign-in never goes through SSO
    }

    /**
     * Reports the signed-in account's details through onComplete, or onError when no account is
     * signed in for this platform.
     */
    public void showUser(String account) {
        // Calls the listener at once on the caller's thread, where ShareSDK calls it later from
        // its own worker thread.
        PlatformDb db = getDb();
        if (db == null) {
            listener.onError(this, ACTION_SHOW_USER, new Throwable("no account signed in for " + name));
        } else {
            listener.onComplete(this, ACTION_SHOW_USER, new HashMap<String, Object>(db.values));
        }
    }

    public PlatformDb getDb() {
        return ShareSDK.accounts.get(name);
    }

    public void removeAccount() {
        ShareSDK.accounts.remove(name);
    }
}
