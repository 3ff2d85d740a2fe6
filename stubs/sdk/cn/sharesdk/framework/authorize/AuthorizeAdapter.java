// Stand-in for ShareSDK's AuthorizeAdapter: the app's hook that styles a platform sign-in page.
package cn.sharesdk.framework.authorize;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

    private TitleLayout titleLayout;
    private String platformName;

    /**
     * Gives the adapter its page's title bar and platform, as the sign-in page does before
     * onCreate.
     */
    public void setUp(TitleLayout titleLayout, String platformName) {
        this.titleLayout = titleLayout;
        this.platformName = platformName;
    }

    public void onCreate() {
    }

    public void hideShareSDKLogo() {
        // the stand-in page shows no logo
    }

    public void disablePopUpAnimation() {
        // the stand-in page has no pop-up animation
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public String getPlatformName() {
        return platformName;
    }
}
