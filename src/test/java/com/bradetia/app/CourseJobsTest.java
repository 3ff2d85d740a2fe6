/*
 * Drives CourseDetailsActivity and HistoryActivity against the stub server. The tests cover the
 * chapter, detail and question tabs, playback across clips, resuming, full screen, the lock on an
 * unbought course, favourites and watch history. build() and open() start a course and wait until
 * the activity holds its Course. playing() then waits for the player to run a clip, identified
 * only by its length in seconds. fragment() finds a tab's root view by fragment class. detail(),
 * favourites() and progress() read or seed the server directly. The Wi-Fi @Before runs after
 * AppTest's setup, as JUnit runs a superclass's @Before methods first.
 */
package com.bradetia.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.activity.HistoryActivity;
import com.bradetia.app.activity.LoginActivity;
import com.bradetia.app.entities.Course;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.fragment.CourseChaptersFragment;
import com.bradetia.app.fragment.CourseDetailFragment;
import com.bradetia.app.fragment.CourseQuestionFragment;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.views.PullToRefreshListView;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Courses, jobs 22-25 and 27: open a course, play its clips, the paid-course lock, favourite, watch history. */
public class CourseJobsTest extends AppTest {

    /** The user is on Wi-Fi, where the app plays without the mobile-data setting. */
    @Before
    public void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected Wi-Fi, so playback does not depend on the
        // mobile-data setting.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // job 22: chapters, details with tags and related courses, the course's questions; the view is counted
    @Test
    public void openCourseShowsChaptersDetailsAndQuestions() throws Exception {
        CourseDetailsActivity a = open("1");
        assertEquals("Android Basics", text(a, R.id.titleTextView));
        View chapters = fragment(a, CourseChaptersFragment.class);
        assertEquals(a.getString(R.string.update) + "Services", text(chapters, R.id.updateTextView));
        assertEquals(6, ((ListView) chapters.findViewById(R.id.listView)).getAdapter().getCount()); // 2 chapters, 4 sections

        click(a, R.id.detailTextView);
        View detail = fragment(a, CourseDetailFragment.class);
        // Each tag is followed by a space, so two tags end in a trailing space.
        assertEquals("android java ", text(detail, R.id.labelTextView));
        assertEquals("Mr Wang", text(detail, R.id.nameTextView));
        GridView related = (GridView) detail.findViewById(R.id.gridView);
        assertEquals(3, related.getCount());
        assertTrue(related.performItemClick(null, 0, 0));
        // Robolectric records the started activity without running it, so the check reads the id
        // extra from the recorded intent.
        assertEquals(((Course) related.getAdapter().getItem(0)).courseid, next(a).getStringExtra("id"));

        click(a, R.id.questionTextView);
        final View questions = fragment(a, CourseQuestionFragment.class);
        // The label is built as the sum string, then the count, then the num string, for example
        // sum3num for three questions.
        final String three = a.getString(R.string.sum) + 3 + a.getString(R.string.num);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return three.equals(text(questions, R.id.numTextView));
            }
        });
        ListView list = ((PullToRefreshListView) questions.findViewById(R.id.listView)).getRefreshableView();
        assertEquals(3 + 2, list.getCount()); // between the loading rows
        // Position 1 is the first question, because position 0 is the top loading row.
        assertTrue(list.performItemClick(null, 1, 0));
        assertEquals("3", next(a).getStringExtra("questionid"));
        // A count of 1 shows that this single opening of course 1 was counted once; the
        // related-course click only recorded an intent.
        assertEquals("1", detail("1").get("browsercount").getAsString());
    }

    // job 22: a failed refresh of the course's questions ends; the first question asked replaces the empty view
    @Test
    public void courseQuestionsRefresh() throws Exception {
        signIn("alice@example.com");
        CourseDetailsActivity a = open("2");
        click(a, R.id.questionTextView);
        View questions = fragment(a, CourseQuestionFragment.class);
        PullToRefreshListView pull = (PullToRefreshListView) questions.findViewById(R.id.listView);
        until(() -> (a.getString(R.string.sum) + 0 + a.getString(R.string.num)).equals(text(questions, R.id.numTextView)));
        // Course 2 starts with no questions, so the empty view shows.
        assertEquals(View.VISIBLE, questions.findViewById(R.id.no_question).getVisibility());
        offline();
        // A downward drag of 300 px pulls to refresh; with the URL on a closed port it ends in the
        // no_network toast.
        drag(pull, 300);
        toast(a.getString(R.string.no_network));
        online();
        Parameter p = new Parameter();
        p.questiontitle = "Why static?";
        p.questiontype = "1";
        p.courseid = "2";
        assertEquals(0, call("qa.question.item.post", p).result);
        // After the question is posted straight to the server with courseid 2, a second refresh
        // shows it and hides the empty view.
        drag(pull, 300);
        until(() -> (a.getString(R.string.sum) + 1 + a.getString(R.string.num)).equals(text(questions, R.id.numTextView)));
        assertEquals(View.GONE, questions.findViewById(R.id.no_question).getVisibility());
    }

    // job 23: play, next, previous, full screen and back; leaving reports the position, coming back resumes there
    @Test
    public void playNextPreviousFullScreenAndResume() throws Exception {
        signIn("alice@example.com");
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // With an accelerometer present the activity registers a listener, and the check after
        // destroy shows that it is removed.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<CourseDetailsActivity> c = build("2");
        CourseDetailsActivity a = c.get();
        // Clips are told apart by length only: 90 s and 60 s for the two Variables clips, and 120
        // s for Loops.
        IjkVideoView player = playing(a, 90); // Variables, clip 1
        // 30 s of looper time moves the first clip forward, which is where the resume check below
        // expects it to be.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        click(a, R.id.next);
        playing(a, 60); // Variables, clip 2
        click(a, R.id.next);
        playing(a, 120); // Loops
        // the chapter list's Variables resumes its first clip where it was left, not where the second was
        ListView chapters = (ListView) fragment(a, CourseChaptersFragment.class).findViewById(R.id.listView);
        chapters.performItemClick(null, 1, 0);
        // Choosing Variables from the chapter list comes back to its first clip at 30 s or later,
        // not at the second clip's position.
        final IjkVideoView resumed = playing(a, 90);
        until(() -> resumed.getCurrentPosition() >= 30000);
        chapters.performItemClick(null, 2, 0);
        playing(a, 120); // Loops
        // After 15 s on Loops, previous leaves it, and the server must then record the clip just
        // left with a position of at least 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        click(a, R.id.previous);
        playing(a, 90); // back to Variables; the clip left is reported
        until(() -> "2010201".equals(detail("2").get("lastestplayedclipid").getAsString()));
        assertTrue(detail("2").get("lastestplayedclipposition").getAsInt() >= 15);

        click(a, R.id.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity's landscape request is not applied by Robolectric itself, so the
        // configuration change is sent by hand before checking that topView is hidden.
        c.configurationChange(land);
        assertEquals(View.GONE, a.findViewById(R.id.topView).getVisibility());
        // In full screen, back is taken by the activity and returns to portrait instead of leaving
        // the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // 40 s on the first Variables clip, then a pause; the pause is what sends the position,
        // which the loop waits for.
        c.pause();
        final JsonObject[] d = new JsonObject[1];
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                d[0] = detail("2");
                return d[0].get("lastestplayedclipposition").getAsInt() >= 40;
            }
        });
        assertEquals("2010101", d[0].get("lastestplayedclipid").getAsString());
        c.stop().destroy();
        // No sensor listener is left once the activity is destroyed.
        assertTrue(sensors.getListeners().isEmpty());
        a = open("2");
        player = playing(a, 90);
        // Opening the course again resumes at 40 s or later, the position sent on pause.
        assertTrue(player.getCurrentPosition() >= 40000);
        // once it completes, the section's next clip starts at its own position, not at the first one's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        playing(a, 60);
        assertTrue(player.getCurrentPosition() < 30000);
    }

    // job 24: an unbought paid course plays its first clip only and shows the price; once bought, the next clip plays
    @Test
    public void unboughtCoursePlaysOnlyFirstClip() throws Exception {
        signIn("alice@example.com");
        CourseDetailsActivity a = open("1");
        IjkVideoView player = playing(a, 120);
        click(a, R.id.next);
        // On an unbought paid course, next shows the price view instead of playing the second
        // clip.
        assertEquals(View.VISIBLE, a.findViewById(R.id.price).getVisibility());
        assertEquals("99.00" + a.getString(R.string.yuan), text(a, R.id.priceTextView));
        assertFalse(player.isPlaying());

        // The stub server records the purchase; the course is then reopened so the activity loads
        // it afresh.
        server.buyCourse("1", "1");
        a = open("1");
        playing(a, 120);
        click(a, R.id.next);
        playing(a, 90);
        assertEquals(View.GONE, a.findViewById(R.id.price).getVisibility());
    }

    // the lock: without autoplay the price shows at once; every clip but the first is locked, the first plays
    @Test
    public void lockedClipsOfUnboughtCourse() throws Exception {
        // With autoPlay off, the price shows as soon as the course opens.
        SPUtils.setBoolean(RuntimeEnvironment.getApplication(), "autoPlay", false);
        CourseDetailsActivity a = open("1");
        assertEquals(View.VISIBLE, a.findViewById(R.id.price).getVisibility());
        ListView chapters = (ListView) fragment(a, CourseChaptersFragment.class).findViewById(R.id.listView);
        // Position 4 is a locked clip, so the price stays. Position 1 is the course's first clip,
        // which plays and hides the price.
        chapters.performItemClick(null, 4, 0); // Components / Activities
        assertEquals(View.VISIBLE, a.findViewById(R.id.price).getVisibility());
        chapters.performItemClick(null, 1, 0); // Getting started / Setup
        playing(a, 120);
        assertEquals(View.GONE, a.findViewById(R.id.price).getVisibility());
    }

    // job 25: a guest is sent to log in; a user favourites the course and takes it back
    @Test
    public void favouriteCourse() throws Exception {
        CourseDetailsActivity a = open("1");
        playing(a, 120);
        click(a, R.id.favorite);
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

        signIn("alice@example.com");
        a = open("1");
        playing(a, 120);
        ImageView star = (ImageView) a.findViewById(R.id.favorite);
        // The star is checked by the resource its drawable was created from, and each check waits
        // because the change follows the server's reply.
        star(star, R.drawable.favorite);
        click(a, R.id.favorite);
        star(star, R.drawable.favorited);
        // favourites() lists newest first with a space after each id, so "1 2 " means course 1 was
        // added ahead of course 2, which was already a favourite.
        assertEquals("1 2 ", favourites());
        click(a, R.id.favorite);
        star(star, R.drawable.favorite);
        assertEquals("2 ", favourites());
    }

    private static void star(final ImageView star, final int drawable) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(star.getDrawable()).getCreatedFromResId() == drawable;
            }
        });
    }

    // job 27: the history lists the courses watched; continue resumes the last clip, next opens the next section
    @Test
    public void historyContinuesCourse() throws Exception {
        signIn("alice@example.com");
        // progress() takes the course id from the clip id's first character, so "1010101" goes to
        // course 1 and "2010102" to course 2.
        progress("1010101", "50");
        progress("2010102", "30");
        final HistoryActivity h = start(HistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class));
        final ListView list = ((PullToRefreshListView) h.findViewById(R.id.listView)).getRefreshableView();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3; // one row of two courses, between the loading rows
            }
        });
        offline();
        drag((PullToRefreshListView) h.findViewById(R.id.listView), 300);
        toast(h.getString(R.string.no_network));
        // After the failed refresh the header's fl_inner view is hidden, which shows the refresh
        // has ended.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.fl_inner).getVisibility());
        online();
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Java for Beginners", text(row, R.id.title1));
        assertEquals(h.getString(R.string.looked) + "Variables 80%", text(row, R.id.studyTextView1));
        assertEquals("Android Basics", text(row, R.id.title2));
        assertTrue(row.findViewById(R.id.next1).performClick());
        // next1 opens the following section, passed as the sectionId extra.
        assertEquals("20102", next(h).getStringExtra("sectionId"));
        assertTrue(row.findViewById(R.id.continue1).performClick());
        Intent intent = next(h);
        // The position extra is in seconds: the 30 s seeded by progress for this clip. The player
        // then starts from 30000 ms or later.
        assertEquals(30, intent.getIntExtra("position", 0));
        IjkVideoView player = playing(start(CourseDetailsActivity.class, intent), 60);
        assertTrue(player.getCurrentPosition() >= 30000);
    }

    private ActivityController<CourseDetailsActivity> build(String id) throws Exception {
        // The controller is returned, not only the activity, so a test can drive pause, stop,
        // destroy and configuration changes.
        final ActivityController<CourseDetailsActivity> c = Robolectric.buildActivity(CourseDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity.class).putExtra("id", id)).setup();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return c.get().getCourse() != null;
            }
        });
        return c;
    }

    private CourseDetailsActivity open(String id) throws Exception {
        return build(id).get();
    }

    /** Waits until the player plays a clip of this many seconds. */
    private static IjkVideoView playing(CourseDetailsActivity a, final int seconds) throws Exception {
        // The duration must equal seconds times 1000 exactly, and the player must be playing, so a
        // paused or loading clip does not match.
        final IjkVideoView player = (IjkVideoView) a.findViewById(R.id.videoView);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return player.isPlaying() && player.getDuration() == seconds * 1000;
            }
        });
        return player;
    }

    private static View fragment(CourseDetailsActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // A missing fragment fails the test with the fragment's class name.
        throw new AssertionError(type.getSimpleName());
    }

    private static String text(Object in, int id) {
        // Takes either a View or an Activity and looks the id up in it.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private JsonObject detail(String courseId) throws Exception {
        Parameter p = new Parameter();
        p.courseid = courseId;
        return call("course.detail.item.get", p).resp.getAsJsonObject();
    }

    /** The ids of the user's favourite courses, newest first. */
    private String favourites() throws Exception {
        Parameter p = new Parameter();
        // sourcetype 0 asks for the courses list: page 0 with up to 10 entries.
        p.sourcetype = "0";
        p.pagenum = "0";
        p.pagesize = "10";
        String ids = "";
        for (JsonElement e : call("favorite.info.list.get", p).resp.getAsJsonObject().getAsJsonArray("courses")) {
            ids += e.getAsJsonObject().get("courseid").getAsString() + " ";
        }
        return ids;
    }

    /** Earlier watching, as the player reports it. */
    private void progress(String clipId, String seconds) throws Exception {
        Parameter p = new Parameter();
        // The course id is only the clip id's first character, so this helper works only for
        // single-digit course ids.
        p.courseid = clipId.substring(0, 1);
        p.clipid = clipId;
        p.progress = seconds;
        assertEquals(0, call("course.clip.progress.post", p).result);
    }
}
