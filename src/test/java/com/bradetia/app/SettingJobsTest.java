/*
 * Walks the settings screens from SettingActivity: network switches stored through SPUtils,
 * feedback with a blank-text guard, the update check, the market link and the about page's
 * version. Each test follows the intent a click fires, checks its target class, then starts that
 * screen itself.
 */
package com.bradetia.app;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradetia.app.activity.AboutUsActivity;
import com.bradetia.app.activity.FeedbackActivity;
import com.bradetia.app.activity.HomeActivity;
import com.bradetia.app.activity.NetSettingActivity;
import com.bradetia.app.activity.SettingActivity;
import com.bradetia.app.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 35-37: network settings, feedback, and the settings screen's update check, rating and about page. */
public class SettingJobsTest extends AppTest {

    /** SettingActivity as MeFragment starts it. */
    private static SettingActivity setting() {
        return start(SettingActivity.class, new Intent());
    }

    @Test
    public void meTabSettingNetworkOptions() throws Exception {
        signIn("alice@example.com");
        HomeActivity home = start(HomeActivity.class, new Intent());
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        until(() -> home.findViewById(R.id.setting) != null);
        click(home, R.id.setting);
        Intent intent = next(home);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity setting = start(SettingActivity.class, intent);
        click(setting, R.id.net);
        intent = next(setting);
        assertEquals(NetSettingActivity.class.getName(), intent.getComponent().getClassName());

        NetSettingActivity net = start(NetSettingActivity.class, intent);
        // Default state: play and download off, autoPlay on.
        assertFalse(net.findViewById(R.id.playImageView).isSelected());
        assertFalse(net.findViewById(R.id.downloadImageView).isSelected());
        assertTrue(net.findViewById(R.id.autoPlayImageView).isSelected());
        // Each click flips one switch, so play becomes on, autoPlay off, and download stays off.
        click(net, R.id.playImageView);
        click(net, R.id.autoPlayImageView);
        // the flags CourseDetailsActivity reads, and the screen shows them when opened again
        assertTrue(SPUtils.getBoolean(net, "play", false));
        assertFalse(SPUtils.getBoolean(net, "download", false));
        // The defaults passed here are the opposite of the stored values for play and autoPlay, so
        // these checks prove a stored true and a stored false; the download check cannot tell a
        // stored false from none.
        assertFalse(SPUtils.getBoolean(net, "autoPlay", true));
        // Starting again with the same intent checks that the screen reads the stored flags back.
        net = start(NetSettingActivity.class, intent);
        assertTrue(net.findViewById(R.id.playImageView).isSelected());
        assertFalse(net.findViewById(R.id.autoPlayImageView).isSelected());
    }

    @Test
    public void sendFeedbackNotWhenEmpty() throws Exception {
        signIn("alice@example.com");
        SettingActivity setting = setting();
        click(setting, R.id.feedback);
        Intent intent = next(setting);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = start(FeedbackActivity.class, intent);
        EditText text = (EditText) feedback.findViewById(R.id.feedbackEditText);

        // Text of only spaces counts as empty.
        text.setText("   ");
        click(feedback, R.id.topRightView);
        // nothing is sent: the button is not held for a reply, no message, the screen stays
        assertTrue(feedback.findViewById(R.id.topRightView).isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        text.setText("Please add a dark theme");
        click(feedback, R.id.topRightView);
        toast(feedback.getString(R.string.feedback_success));
        assertTrue(feedback.isFinishing());
        // Exactly one feedback record reaches the server, holding "1" first and the text second.
        assertEquals(1, server.feedback().size());
        assertEquals("1", server.feedback().get(0)[0]);
        assertEquals("Please add a dark theme", server.feedback().get(0)[1]);
    }

    @Test
    public void checkForUpdate() throws Exception {
        SettingActivity setting = setting();
        click(setting, R.id.update);
        // Runs without signIn; the reply must end in the latest message.
        toast(setting.getString(R.string.latest));
    }

    @Test
    public void rateAppAndAboutUs() throws Exception {
        SettingActivity setting = setting();
        click(setting, R.id.score);
        Intent market = next(setting);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()), market.getData());

        click(setting, R.id.aboutUs);
        Intent intent = next(setting);
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
        AboutUsActivity about = start(AboutUsActivity.class, intent);
        // The version line is now_version followed by "1.0".
        assertEquals(about.getString(R.string.now_version) + "1.0", ((TextView) about.findViewById(R.id.versionTextView)).getText().toString());
    }
}
