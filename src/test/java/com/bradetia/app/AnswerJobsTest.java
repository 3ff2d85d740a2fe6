/*
 * Drives the question-detail and comment screens under Robolectric against the stub server that
 * AppTest starts. The tests cover voting on and accepting answers, replying to, posting and
 * deleting comments, comment paging, input checks, a session the server rejects, and favouriting
 * questions. Each test first seeds server state with call() as a signed-in user, then opens an
 * activity with start() through detail() or comment(). It acts on rows it builds fresh from the
 * adapters with row() and crow(). It waits with until() or toast(), because the app's replies
 * arrive from Volley's threads. serverAnswers, serverComments and favourites read the server back,
 * so the checks cover the stored state as well as the views.
 */
package com.bradetia.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.activity.CommentActivity;
import com.bradetia.app.activity.HomeActivity;
import com.bradetia.app.activity.LoginActivity;
import com.bradetia.app.activity.QuestionDetailActivity;
import com.bradetia.app.adapter.QuestionTabAdapter;
import com.bradetia.app.adapter.SimpleBaseAdapter;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.views.PullToRefreshListView;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-20: accept and vote on answers, comments, favourite a question; and OVERDUE on a stored session. */
public class AnswerJobsTest extends AppTest {

    @Test
    public void askerVotesOnAnswersAndAcceptsOne() throws Exception {
        // A second answer is posted as another user first, so that question 4 has two rows before
        // the asker signs in.
        signIn("carol@example.com");
        Parameter p = new Parameter();
        p.questionid = "4";
        p.content = "Strings from new are other objects.";
        // A result of 0 is what these tests treat as success for a server call.
        assertEquals(0, call("qa.answer.reply.post", p).result);
        signIn("alice@example.com");
        QuestionDetailActivity a = detail("4");
        assertEquals(2, answers(a).getCount());
        // no vote yet, so no accept button; bob's answer has carol's up-vote
        View bob = row(a, 0);
        assertEquals(View.GONE, bob.findViewById(R.id.acceptTextView).getVisibility());
        assertEquals("1", text(bob, R.id.priseTextView));
        bob.findViewById(R.id.priseTextView).performClick();
        // The row is built again from the adapter after the click, so the check reads the
        // adapter's data rather than the view that was clicked.
        bob = row(a, 0);
        // The count goes from 1 to 2 because the asker's own up-vote is added to the existing one.
        // Only after that vote does the accept button show.
        assertEquals("2", text(bob, R.id.priseTextView));
        assertEquals(View.VISIBLE, bob.findViewById(R.id.acceptTextView).getVisibility());
        bob.findViewById(R.id.acceptTextView).performClick();
        // Accepting asks for confirmation; sure() presses the dialog's positive button, and the
        // selected state is polled because it follows the server's reply.
        sure();
        until(() -> row(a, 0).findViewById(R.id.acceptTextView).isSelected());
        // A down-vote on the second answer keeps its accept button hidden, as the next two checks
        // require.
        row(a, 1).findViewById(R.id.down).performClick();
        assertTrue(row(a, 1).findViewById(R.id.down).isSelected());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.acceptTextView).getVisibility());
        // The stored flags must match what the screen shows: useract 0 and isaccpet 1 on the first
        // answer, and useract 1 on the second. The key names are used as the server spells them.
        until(() -> {
            JsonArray l = serverAnswers("4");
            return l.get(0).getAsJsonObject().get("useract").getAsInt() == 0 && l.get(0).getAsJsonObject().get("isaccpet").getAsInt() == 1
                    && l.get(1).getAsJsonObject().get("useract").getAsInt() == 1;
        });
    }

    @Test
    public void onlyTheAskerMayAccept() throws Exception {
        signIn("carol@example.com");
        Parameter p = new Parameter();
        p.questionid = "4";
        p.content = "Strings from new are other objects.";
        call("qa.answer.reply.post", p);
        // The signed-in user here did not ask question 4. The first row is this user's own answer,
        // so the vote on it is refused with the can_not_agree toast.
        signIn("bob@example.com");
        QuestionDetailActivity a = detail("4");
        row(a, 0).findViewById(R.id.priseTextView).performClick();
        toast(a.getString(R.string.can_not_agree));
        row(a, 1).findViewById(R.id.priseTextView).performClick();
        assertTrue(row(a, 1).findViewById(R.id.priseTextView).isSelected());
        // A vote on someone else's answer is taken, but the accept button stays hidden because
        // this user is not the asker.
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.acceptTextView).getVisibility());
    }

    @Test
    public void readReplyPostAndDeleteComments() throws Exception {
        signIn("alice@example.com");
        QuestionDetailActivity d = detail("1");
        // the accepted answer of bob comes first; its comment link opens its comments
        assertEquals("2" + d.getString(R.string.number_comment), text(row(d, 0), R.id.commentTextView));
        row(d, 0).findViewById(R.id.commentTextView).performClick();
        Intent intent = next(d);
        // Type 1 matches the qatype 1 that serverComments uses below for this answer's comments.
        assertEquals(1, intent.getIntExtra("type", 0));
        CommentActivity c = start(CommentActivity.class, intent);
        until(() -> comments(c).getCount() == 2);
        assertEquals("Alice", text(crow(c, 0), R.id.replyUserTextView));
        // The delete link shows on the second row but not the first, so it depends on who wrote
        // each comment.
        assertEquals(View.GONE, crow(c, 0).findViewById(R.id.deleteTextView).getVisibility());
        assertEquals(View.VISIBLE, crow(c, 1).findViewById(R.id.deleteTextView).getVisibility());
        // reply to bob
        crow(c, 0).findViewById(R.id.reply).performClick();
        // Pressing reply puts the target's name into replyNameTextView, which switches the next
        // post into a reply.
        assertTrue(text(c.getWindow().getDecorView(), R.id.replyNameTextView).endsWith("Bob"));
        post(c, "You are welcome.");
        until(() -> comments(c).getCount() == 3);
        assertEquals("Bob", text(crow(c, 0), R.id.replyUserTextView));
        // RESULT_OK is set after a post, so the screen that opened the comments can tell that
        // something changed.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // cancel the reply, then a plain comment
        c.findViewById(R.id.replyNameTextView).performClick();
        post(c, "One more note.");
        until(() -> comments(c).getCount() == 4);
        JsonArray l = serverComments("1", "1");
        // The newest comment comes first on the server too. The plain comment has an empty
        // replyuserid, and the earlier reply carries the replied user's id.
        assertEquals("", l.get(0).getAsJsonObject().get("replyuserid").getAsString());
        assertEquals("2", l.get(1).getAsJsonObject().get("replyuserid").getAsString());
        // delete one's own comment, and another one asked before the first is gone
        View second = crow(c, 1).findViewById(R.id.deleteTextView);
        crow(c, 0).findViewById(R.id.deleteTextView).performClick();
        sure();
        second.performClick();
        // Confirming the first delete takes the list from 4 to 3 rows. The second dialog is
        // confirmed only afterwards, taking the list to 2.
        until(() -> comments(c).getCount() == 3);
        assertEquals(3, serverComments("1", "1").size());
        sure();
        until(() -> comments(c).getCount() == 2);
        assertEquals("Bob", text(crow(c, 0), R.id.nicknameTextView));
    }

    @Test
    public void postAfterPagingShowsTheFirstPageAgain() throws Exception {
        signIn("bob@example.com");
        // Eleven comments are seeded, one more than the ten rows the first page shows.
        for (int i = 0; i < 11; i++) {
            Parameter p = new Parameter();
            p.qatype = "0";
            p.qaid = "2";
            p.comment = "Note " + i;
            call("qa.comment.item.post", p);
        }
        CommentActivity c = comment(0, "2");
        until(() -> comments(c).getCount() == 10);
        PullToRefreshListView list = (PullToRefreshListView) c.findViewById(R.id.listView);
        // The -1500 drag scrolls to the end, and the -300 drag pulls past it to load the next
        // page, as pullUp does in AppTest.
        drag(list, -1500);
        drag(list, -300);
        until(() -> comments(c).getCount() == 11);
        post(c, "The last note.");
        // A post reloads the first page, so the count drops from 11 back to 10.
        until(() -> comments(c).getCount() == 10);
    }

    @Test
    public void commentTextIsChecked() throws Exception {
        signIn("alice@example.com");
        CommentActivity c = comment(0, "2");
        post(c, "   ");
        toast(c.getString(R.string.input_comment_content));
        post(c, "Nice \uD83D\uDE00");
        toast(c.getString(R.string.illegal_character));
        assertEquals(0, serverComments("0", "2").size());
    }

    @Test
    public void overdueSessionGoesBackToLogin() throws Exception {
        BradeTiaApp.setUid("1");
        // The token is set straight into the app's statics and was never issued by the server, so
        // the comment request fails on the session.
        BradeTiaApp.setToken("a-key-the-server-never-gave");
        CommentActivity c = comment(0, "1");
        assertEquals(LoginActivity.class.getName(), next(c).getComponent().getClassName());
        toast(c.getString(R.string.re_login));
        // The stored uid is reset to an empty string, not to null.
        assertEquals("", BradeTiaApp.getUid());
    }

    @Test
    public void favouriteAQuestionAndTakeItBack() throws Exception {
        QuestionDetailActivity a = detail("2");
        View favorite = a.findViewById(R.id.favorite);
        favorite.performClick();
        Intent login = next(a);
        // A guest's favourite click opens login with startType 1 instead of calling the server.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("startType", 0));
        signIn("alice@example.com");
        // The same view is clicked again after sign-in; the activity is not restarted.
        favorite.performClick();
        until(favorite::isSelected);
        // favourites() wraps every id in commas, so ",2," cannot match a longer id such as 12.
        assertTrue(favourites().contains(",2,"));
        favorite.performClick();
        until(() -> !favorite.isSelected());
        assertFalse(favourites().contains(",2,"));
        // a row of the question list on Home
        HomeActivity home = start(HomeActivity.class, new Intent());
        ListView list = questionList(home.getWindow().getDecorView());
        // The list is filled by a server reply, so this waits until its adapter holds more than
        // one entry.
        until(() -> list.getAdapter().getCount() > 1);
        QuestionTabAdapter rows = (QuestionTabAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        String id = rows.getItem(0).questionid;
        // Each getView call with a null convertView builds a new row, so the label is read from
        // the adapter's current state.
        rows.getView(0, null, list).findViewById(R.id.likeTextView).performClick();
        until(() -> text(rows.getView(0, null, list), R.id.likeTextView).equals(home.getString(R.string.cancel_like)));
        assertTrue(favourites().contains("," + id + ","));
        // with the server gone, the row's toggle tells the user
        server.stop();
        View like = rows.getView(0, null, list).findViewById(R.id.likeTextView);
        like.performClick();
        toast(home.getString(R.string.no_network));
        until(like::isEnabled);
    }

    private static QuestionDetailActivity detail(String questionId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class);
        intent.putExtra("questionid", questionId);
        QuestionDetailActivity a = start(QuestionDetailActivity.class, intent);
        // A non-empty title marks that the question has loaded from the server.
        until(() -> text(a.getWindow().getDecorView(), R.id.titleTextView).length() > 0);
        return a;
    }

    /**
     * The activity reads two extras: type, which goes with the qatype the comment calls use, and
     * id, the item whose comments are shown.
     */
    private static CommentActivity comment(int type, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        return start(CommentActivity.class, intent);
    }

    private static void post(CommentActivity c, String text) {
        ((EditText) c.findViewById(R.id.editText)).setText(text);
        c.findViewById(R.id.submitButton).performClick();
    }

    private static SimpleBaseAdapter<?> answers(Activity a) {
        // The list wraps its adapter in a HeaderViewListAdapter, so it is unwrapped to reach the
        // rows without header or footer.
        return (SimpleBaseAdapter<?>) ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
    }

    private static SimpleBaseAdapter<?> comments(CommentActivity c) {
        // PullToRefreshListView holds the real ListView, which getRefreshableView returns; that
        // view owns the adapter.
        ListAdapter l = ((PullToRefreshListView) c.findViewById(R.id.listView)).getRefreshableView().getAdapter();
        return (SimpleBaseAdapter<?>) ((HeaderViewListAdapter) l).getWrappedAdapter();
    }

    /** The row the adapter shows for this answer. */
    private static View row(Activity a, int i) {
        return answers(a).getView(i, null, (ViewGroup) a.findViewById(R.id.listView));
    }

    private static View crow(CommentActivity c, int i) {
        return comments(c).getView(i, null, ((PullToRefreshListView) c.findViewById(R.id.listView)).getRefreshableView());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * This needs a dialog to be showing. It presses the positive button of the most recent
     * AlertDialog.
     */
    private static void sure() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches the view tree depth first for the first ListView whose header-wrapped adapter is a
     * QuestionTabAdapter, and returns null if there is none.
     */
    private static ListView questionList(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) ((ListView) v).getAdapter()).getWrappedAdapter() instanceof QuestionTabAdapter) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = questionList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private JsonArray serverAnswers(String questionId) throws Exception {
        Parameter p = new Parameter();
        p.questionid = questionId;
        return call("qa.answer.list.get", p).resp.getAsJsonObject().getAsJsonArray("answers");
    }

    private JsonArray serverComments(String qatype, String qaid) throws Exception {
        Parameter p = new Parameter();
        p.qatype = qatype;
        p.qaid = qaid;
        return call("qa.comment.list.get", p).resp.getAsJsonObject().getAsJsonArray("comments");
    }

    /** Ids of the signed-in user's favourite questions. */
    private String favourites() throws Exception {
        Parameter p = new Parameter();
        p.sourcetype = "1";
        // The string starts with a comma and puts one after each id, so ids 2 and 12 give
        // ",2,12,". sourcetype 1 asks for the questions list.
        StringBuilder ids = new StringBuilder(",");
        for (com.google.gson.JsonElement q : call("favorite.info.list.get", p).resp.getAsJsonObject().getAsJsonArray("questions")) {
            ids.append(q.getAsJsonObject().get("questionid").getAsString()).append(',');
        }
        return ids.toString();
    }
}
