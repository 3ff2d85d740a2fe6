// Stand-in for ShareSDK's AuthorizeAdapter: the app's hook that styles a platform sign-in page.
package cn.sharesdk.framework.authorize;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

    /**
     * Never assigned here, so getTitleLayout and getPlatformName always give null, where
     * ShareSDK's adapter gives the sign-in page's title bar and platform name.
     */
    private TitleLayout titleLayout;
    private String platformName;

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
