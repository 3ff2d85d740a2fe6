/*
 * Drives the app under Robolectric through downloading course clips and managing them on the
 * downloads screens. Each step is checked against the DBHelper cache records and the files in the
 * download folder. storage() runs before every test to sign a user in and bind dir and db.
 * downloads() builds the state that openDownloads() and details() then assert on, so it must run
 * first. network() switches the connection type, and row(), text() and position() read list cells
 * by building them from the adapter.
 */
package com.bradetia.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.activity.DownloadActivity;
import com.bradetia.app.activity.DownloadDetailsActivity;
import com.bradetia.app.activity.HomeActivity;
import com.bradetia.app.activity.NetSettingActivity;
import com.bradetia.app.activity.VideoPlayActivity;
import com.bradetia.app.greendao.CacheVideo;
import com.bradetia.app.utils.DBHelper;
import com.easefun.polyvsdk.ijk.IjkVideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26 and 32: download clips from the player bar; the downloads screens: list, pause and resume, play offline, delete. */
public class DownloadJobsTest extends AppTest {
    /**
     * Expected texts of a clip row's textView_download_state while it transfers and after a tap
     * pauses it.
     */
    private static final String DOWNLOADING = "\u4e0b\u8f7d\u4e2d", PAUSED = "\u6682\u505c\u4e2d";
    /**
     * Folder where the clip files are looked for; names such as v2010101.mp4 are checked here.
     */
    private File dir;
    private DBHelper db;

    @Before
    public void storage() throws Exception {
        dir = new File(Environment.getExternalStorageDirectory(), ".lwh_download");
        // Every test in this class runs as a signed-in user.
        signIn("alice@example.com");
        // Shared DBHelper instance; getCacheCoursesByUid, getCacheCourse and getCacheVideo read
        // the records the app writes while it downloads.
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    // job 26 and its rule: on mobile data a download is refused until the "download" setting allows it
    @Test
    public void downloadOnMobileDataOnlyWhenAllowed() throws Exception {
        // Mobile data is made the active network first, so the refusal below is checked under that
        // network type.
        network(ConnectivityManager.TYPE_MOBILE);
        NetSettingActivity net = start(NetSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), NetSettingActivity.class));
        click(net, R.id.playImageView); // playing on mobile data allowed, downloading not yet
        CourseDetailsActivity a = play("2", 90);
        // The download button shows, but a tap while mobile-data downloads are off only raises the
        // no_wifi_download toast and writes no cache course.
        assertEquals(View.VISIBLE, a.findViewById(R.id.download).getVisibility());
        click(a, R.id.download);
        toast(a.getString(R.string.no_wifi_download));
        assertTrue(db.getCacheCoursesByUid().isEmpty());

        // Turning on the download switch lets the same tap succeed; the course is opened again
        // before the tap.
        click(net, R.id.downloadImageView);
        a = play("2", 90);
        click(a, R.id.download);
        toast(a.getString(R.string.add_download));
        // First clip of course 2; the test waits for the file, then compares its length with the
        // size the cache records.
        File file = new File(dir, "v2010101.mp4");
        until(file::exists);
        CacheVideo video = db.getCacheVideo("2").get(0);
        assertEquals("Variables", video.getName());
        // The size stored in the cache row must equal the bytes written to disk.
        assertEquals(file.length(), video.getSize());
        assertEquals("Java for Beginners", db.getCacheCourse("2").getTitle());
    }

    // job 32: Me -> downloads lists the courses; an unfinished clip's download pauses and resumes; a clip finished
    // from the player is marked so at a tap without the network, and plays offline
    @Test
    public void downloadsPauseResumeAndPlayOffline() throws Exception {
        // Leaves course 2 with two cached clips and course 7 with one, all downloaded over Wi-Fi.
        downloads();
        assertTrue(new File(dir, "v2010101.mp4").delete()); // Variables' transfer broke off
        DownloadDetailsActivity d = details(openDownloads(), 2);
        ListView clips = d.findViewById(R.id.listView);
        assertEquals("Variables", text(row(clips, 0), R.id.textView_video_name));
        assertEquals("Loops", text(row(clips, 1), R.id.textView_video_name));
        // Three taps on the same row cycle it: the first sets DOWNLOADING, the second PAUSED, and
        // the third resumes it until the cache row reads status 1.
        clips.performItemClick(null, 0, 0);
        assertEquals(DOWNLOADING, text(row(clips, 0), R.id.textView_download_state));
        clips.performItemClick(null, 0, 0);
        assertEquals(PAUSED, text(row(clips, 0), R.id.textView_download_state));
        clips.performItemClick(null, 0, 0);
        until(() -> db.getCacheVideo("2").get(0).getDownloadStatus() == 1);
        // The size cell shows megabytes to one decimal, here 0.0MB for this clip.
        assertEquals("0.0MB", text(row(clips, 0), R.id.textView_size));

        // With the server stopped, the second clip, already on disk, is marked finished at a tap
        // and then opened with no network.
        server.stop();
        clips.performItemClick(null, 1, 0);
        until(() -> db.getCacheVideo("2").get(1).getDownloadStatus() == 1);
        // A tap on a row that is already finished starts VideoPlayActivity instead of another
        // transfer.
        clips.performItemClick(null, 1, 0);
        Intent intent = next(d);
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        IjkVideoView player = start(VideoPlayActivity.class, intent).findViewById(R.id.videoView);
        // The player must reach playing state with a duration of 120000 ms, the 120-second clip.
        until(() -> player.isPlaying() && player.getDuration() == 120000);
    }

    // job 32: deleting checked clips (none checked is refused) while another clip downloads, then a whole course
    @Test
    public void deleteClipsAndCourse() throws Exception {
        downloads();
        // Removing the Loops file leaves that clip unfinished, so it can be downloading while the
        // other clip is deleted.
        assertTrue(new File(dir, "v2010201.mp4").delete());
        DownloadDetailsActivity d = details(openDownloads(), 2);
        // Delete with no box checked is refused with the toast awaited next.
        click(d, R.id.topRightView);
        toast("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u89c6\u9891");
        ListView clips = d.findViewById(R.id.listView);
        // performClick returns true only when a click listener ran, so this also asserts the
        // checkbox handles clicks.
        assertTrue(row(clips, 0).findViewById(R.id.checkBox_del).performClick());
        click(d, R.id.topRightView);
        // Tapping Loops starts its transfer before the pending deletion is confirmed, so the
        // delete runs beside an active download.
        clips.performItemClick(null, 1, 0);
        sure();
        // Only Loops is left, now at index 0 in both list and cache, and the deleted clip's file
        // is gone, while the remaining transfer still completes.
        assertEquals(1, clips.getAdapter().getCount());
        assertEquals("Loops", db.getCacheVideo("2").get(0).getName());
        assertFalse(new File(dir, "v2010101.mp4").exists());
        until(() -> db.getCacheVideo("2").get(0).getDownloadStatus() == 1);

        // A new downloads grid is started so its counts reflect the deletion, one clip for course
        // 2.
        GridView grid = start(DownloadActivity.class, new Intent(d, DownloadActivity.class)).findViewById(R.id.gridView);
        assertEquals("1", text(row(grid, position(grid, "Java for Beginners")), R.id.numTextView));
        // Deleting course 7 from its grid cell removes the course record, its clip rows and its
        // file together.
        assertTrue(row(grid, position(grid, "iOS Development")).findViewById(R.id.delete).performClick());
        sure();
        assertEquals(1, grid.getAdapter().getCount());
        assertNull(db.getCacheCourse("7"));
        assertTrue(db.getCacheVideo("7").isEmpty());
        assertFalse(new File(dir, "v7010101.mp4").exists());
    }

    /** Confirms the dialog shown; its buttons answer through the main looper. */
    private static void sure() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button's click posted, so checks after sure()
        // see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Replaces the active network that ConnectivityManager reports with a connected one of the
     * given type.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the course and waits until its player plays a clip of this many seconds. */
    private static CourseDetailsActivity play(String id, int seconds) throws Exception {
        CourseDetailsActivity a = start(CourseDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity.class).putExtra("id", id));
        playing(a, seconds);
        return a;
    }

    /**
     * Compares the duration with seconds * 1000, so 90 expects 90000 ms, which also tells which
     * clip loaded.
     */
    private static void playing(Activity a, int seconds) throws Exception {
        IjkVideoView player = a.findViewById(R.id.videoView);
        until(() -> player.isPlaying() && player.getDuration() == seconds * 1000);
    }

    /** On Wi-Fi, from the player bar: Variables and Loops of course 2, and course 7's one clip; waits for the files. */
    private void downloads() throws Exception {
        // Wi-Fi avoids the mobile-data refusal tested elsewhere.
        network(ConnectivityManager.TYPE_WIFI);
        CourseDetailsActivity a = play("2", 90);
        click(a, R.id.download);
        // The first cache row must exist before moving on; two taps on next then reach the
        // 120-second clip, Loops.
        until(() -> db.getCacheVideo("2").size() == 1);
        click(a, R.id.next);
        click(a, R.id.next);
        playing(a, 120);
        click(a, R.id.download);
        until(() -> db.getCacheVideo("2").size() == 2);
        // The third download is course 7's 60-second clip.
        click(play("7", 60), R.id.download);
        // Waits for all three files and course 7's record, since callers assert on both.
        until(() -> new File(dir, "v2010101.mp4").exists() && new File(dir, "v2010201.mp4").exists()
                && new File(dir, "v7010101.mp4").exists() && db.getCacheCourse("7") != null);
    }

    /** Home's Me tab, then "my downloads". */
    private static DownloadActivity openDownloads() throws Exception {
        // Tab 3 is Me; its myDownload entry is waited for because it appears only after the tab
        // switch.
        HomeActivity home = start(HomeActivity.class, new Intent());
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        until(() -> home.findViewById(R.id.myDownload) != null);
        click(home, R.id.myDownload);
        return start(DownloadActivity.class, next(home));
    }

    /** The downloads list shows both courses; opens Java for Beginners, whose clips number so many. */
    private static DownloadDetailsActivity details(DownloadActivity list, int count) throws Exception {
        GridView grid = list.findViewById(R.id.gridView);
        // Exactly the two courses left by downloads() are expected.
        assertEquals(2, grid.getCount());
        int java = position(grid, "Java for Beginners");
        assertEquals(String.valueOf(count), text(row(grid, java), R.id.numTextView));
        assertEquals("1", text(row(grid, position(grid, "iOS Development")), R.id.numTextView));
        grid.performItemClick(null, java, 0);
        DownloadDetailsActivity d = start(DownloadDetailsActivity.class, next(list));
        ListView clips = d.findViewById(R.id.listView);
        // The clip list fills after the activity starts, so its count is polled before returning.
        until(() -> clips.getCount() == count);
        return d;
    }

    /**
     * Linear scan of the grid by titleTextView; a missing title fails the test with an
     * AssertionError that names it.
     */
    private static int position(GridView grid, String title) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (title.equals(text(row(grid, i), R.id.titleTextView))) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Builds the view for position i from the adapter with no recycled view, so off-screen rows
     * can be read without a layout pass.
     */
    private static View row(android.widget.AbsListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
