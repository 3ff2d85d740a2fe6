// Stand-in for ShareSDK's PlatformDb: the stored details of a platform's signed-in account.
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.tencent.qzone.QZone;

public class PlatformDb {

    HashMap<String, String> values = new HashMap<String, String>();

    PlatformDb(String platformName, String userId, String userName, String userIcon) {
        values.put("userID", userId);
        values.put("nickname", userName);
        values.put("icon", userIcon);
        // QQ accounts also keep the avatar under "iconQQ"
        if (QZone.NAME.equals(platformName)) {
            values.put("iconQQ", userIcon);
        }
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    public String get(String key) {
        return values.get(key);
    }
}
