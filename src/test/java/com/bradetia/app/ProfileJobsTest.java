/*
 * Tests another user's public profile, seen by a second signed-in user, and the four lists it
 * links to. The first test posts course progress as the profiled user (id 3), opens the profile
 * from a question's avatar, checks its counters and the visit count, then opens each list through
 * open, which checks the id and count extras. The second test seeds eleven items per list and
 * checks that a pull-up which failed offline asks for the same page again.
 */
package com.bradetia.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetia.app.activity.AgreeActivity;
import com.bradetia.app.activity.AnsweredActivity;
import com.bradetia.app.activity.AskedActivity;
import com.bradetia.app.activity.InformationActivity;
import com.bradetia.app.activity.LearnedActivity;
import com.bradetia.app.activity.QuestionDetailActivity;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.views.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Job 21: another user's profile, and the courses they learned and the questions they answered, asked and agreed with. */
public class ProfileJobsTest extends AppTest {

    @Test
    public void anotherUsersProfileAndItsLists() throws Exception {
        // Progress on two clips, posted as the profiled user, makes its learned counter 2; signing
        // in again as another user lets the visit below be counted.
        signIn("carol@example.com");
        progress("2010101");
        progress("3010101");
        signIn("alice@example.com");
        // the asker's avatar on one of carol's questions
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class);
        intent.putExtra("questionid", "3");
        QuestionDetailActivity detail = start(QuestionDetailActivity.class, intent);
        until(() -> text(detail, R.id.nicknameTextView).equals("Carol"));
        detail.findViewById(R.id.avatarImageView).performClick();
        InformationActivity info = start(InformationActivity.class, next(detail));
        // The wait ends once the asked counter has text; the others are read after it.
        until(() -> text(info, R.id.askedTextView).length() > 0);
        assertEquals("Carol", text(info, R.id.nicknameTextView));
        assertEquals("Designer", text(info, R.id.jobTextView));
        assertEquals("2", text(info, R.id.learnedTextView));
        assertEquals("2", text(info, R.id.answeredTextView));
        assertEquals("4", text(info, R.id.askedTextView));
        assertEquals("2", text(info, R.id.agreeTextView));
        // the visit is counted
        Parameter p = new Parameter();
        p.userid = "3";
        // browsecount for user 3 is polled because the visit is recorded asynchronously.
        until(() -> call("user.profile.addon.get", p).resp.getAsJsonObject().get("browsecount").getAsInt() == 1);

        LearnedActivity learned = open(info, R.id.learned, LearnedActivity.class, 2);
        // Two learned courses share one row, so one row.
        until(() -> rows(learned).getCount() == 1);
        View row = rows(learned).getView(0, null, null);
        assertEquals("Python Starter", ((TextView) row.findViewById(R.id.title1)).getText().toString());
        assertEquals("Java for Beginners", ((TextView) row.findViewById(R.id.title2)).getText().toString());

        // Each list is read as comma-joined question ids, and open checks the count extra equals
        // the counter shown.
        assertEquals("7,1", questions(open(info, R.id.answered, AnsweredActivity.class, 2)));
        assertEquals("4,1", questions(open(info, R.id.agree, AgreeActivity.class, 2)));
        AskedActivity asked = open(info, R.id.asked, AskedActivity.class, 4);
        assertEquals("12,9,6,3", questions(asked));
        // a row opens its question
        ListView list = ((PullToRefreshListView) asked.findViewById(R.id.listView)).getRefreshableView();
        // The list itself is passed as the clicked view; position 2 with one header row is item 1,
        // question 9.
        list.performItemClick(list, 2, 2);
        assertEquals("9", next(asked).getStringExtra("questionid"));
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() throws Exception {
        // carol asks seven more questions, learns eleven courses and up-votes nine of bob's questions: eleven of each
        signIn("bob@example.com");
        String[] bobs = new String[9];
        for (int i = 0; i < 9; i++) bobs[i] = ask("Bob asks " + i);
        signIn("carol@example.com");
        // Clip ids built from c + "010101" for c from 2 to 12 cover eleven courses.
        for (int c = 2; c <= 12; c++) progress(c + "010101");
        for (int i = 0; i < 9; i++) {
            if (i < 7) ask("Carol asks " + i);
            Parameter p = new Parameter();
            p.qatype = "0";
            p.qaid = bobs[i];
            p.action = "0";
            // Each of the first seven passes also asks one question; every pass up-votes one of
            // the nine questions asked above.
            assertEquals(0, call("qa.common.action.post", p).result);
        }
        // First pages: ten asked and agreed rows, and five learned rows of two courses each.
        nextPageAfterFailure(AskedActivity.class, 10);
        nextPageAfterFailure(AgreeActivity.class, 10);
        nextPageAfterFailure(LearnedActivity.class, 5);
    }

    /** Opens carol's list; a pull-up that fails with no network, pulled again, shows one more row. */
    private void nextPageAfterFailure(Class<? extends Activity> type, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // "id" names user 3 as the list's owner, the same extra open checks.
        intent.putExtra("id", "3");
        Activity a = start(type, intent);
        PullToRefreshListView list = a.findViewById(R.id.listView);
        until(() -> rows(a).getCount() == rows);
        ShadowToast.reset();
        offline();
        pullUp(list, () -> a.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
        online();
        // After the failed offline pull, reconnecting and pulling again must add exactly one row
        // for the eleventh item.
        pullUp(list, () -> rows(a).getCount() == rows + 1);
    }


    /** Taps a row of the profile and opens the list it starts, checking the extras it hands on. */
    private static <T extends Activity> T open(InformationActivity info, int id, Class<T> type, int count) throws Exception {
        info.findViewById(id).performClick();
        Intent intent = next(info);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("id"));
        assertEquals(count, intent.getIntExtra("count", -1));
        // Built directly and taken through setup, which runs create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListAdapter rows(Activity a) {
        ListAdapter l = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView().getAdapter();
        // Casts without checking, so it relies on the list always holding its header wrapper.
        return ((HeaderViewListAdapter) l).getWrappedAdapter();
    }

    /** The question ids the list shows, once loaded. */
    private static String questions(Activity a) throws Exception {
        until(() -> rows(a).getCount() > 0);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rows(a).getCount(); i++) {
            // Joins ids with commas and no spaces, as in "7,1".
            ids.append(i > 0 ? "," : "").append(((Question) rows(a).getItem(i)).questionid);
        }
        return ids.toString();
    }

    private void progress(String clipId) throws Exception {
        Parameter p = new Parameter();
        p.clipid = clipId;
        p.progress = "30";
        // Posts progress "30" on one clip and expects result 0.
        assertEquals(0, call("course.clip.progress.post", p).result);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
