/*
 * Tests home's tabs and badges, question lists, course wall, search and notices, as a guest
 * entering through login's look button or as a signed-in user. Tab fragments are found by tag, and
 * rows() and row() read the wrapped adapter, so they count data rows only. header() and footer()
 * instead index the raw list. Server state is changed through call() after signing in as another
 * user, and the screens must pick it up. failing() wraps an action between offline() and online()
 * to check that a request lost to the network is retried.
 */
package com.bradetia.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradetia.app.activity.AskActivity;
import com.bradetia.app.activity.CommentActivity;
import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.activity.HomeActivity;
import com.bradetia.app.activity.LoginActivity;
import com.bradetia.app.activity.QuestionDetailActivity;
import com.bradetia.app.activity.RemindCourseActivity;
import com.bradetia.app.activity.RemindQuestionActivity;
import com.bradetia.app.activity.SearchActivity;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.fragment.MeFragment;
import com.bradetia.app.fragment.QuestionTabFragment;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.views.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, jobs 9-13: the tabs and their badges, question lists, course wall, search, notices. */
public class HomeJobsTest extends AppTest {

    @Test
    public void tabsShowBadgesAndMeNeedsLogin() throws Exception {
        // A guest tapping Me, tab 3, is sent to login with startType 1 and the current tab stays
        // 0.
        HomeActivity guest = guestHome();
        TabHost tabs = guest.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        Intent login = next(guest);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("startType", 0));
        assertEquals(0, tabs.getCurrentTab());

        signIn("alice@example.com");
        // Home is started again after signing in, so a new activity shows the user's state.
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
        TabHost t = home.findViewById(android.R.id.tabhost);
        // alice has two course notices and one question notice
        until(() -> badge(t, 0) && badge(t, 1));
        // Badge counts are kept in SPUtils under these keys: 2 course notices, 1 question notice.
        assertEquals(2, SPUtils.getInt(home, "courseupdatecount"));
        assertEquals(1, SPUtils.getInt(home, "questionupdatecount"));
        for (int i = 1; i < 4; i++) {
            t.getTabWidget().getChildTabViewAt(i).performClick();
            assertEquals(i, t.getCurrentTab());
        }
        // Me's fragment has tag tab4, one above its tab index 3, and is checked only once visible.
        until(() -> tab(home, 4) != null && tab(home, 4).isVisible());
        assertTrue(tab(home, 4) instanceof MeFragment);
        assertEquals("Alice", text(tab(home, 4).getView(), R.id.nicknameTextView));
    }

    @Test
    public void questionListsRefreshAndPage() throws Exception {
        HomeActivity home = guestHome();
        // The Q&A tab's three QuestionTabFragment pages, picked by their index argument.
        PullToRefreshListView hot = list(home, 0), newest = list(home, 1), unanswered = list(home, 2);
        // Unanswered holds 5, fewer than a full page of 10.
        until(() -> rows(hot.getRefreshableView()) == 10 && rows(newest.getRefreshableView()) == 10
                && rows(unanswered.getRefreshableView()) == 5);
        assertEquals("1", question(hot, 0).questionid);
        assertEquals("12", question(newest, 0).questionid);
        click(home, R.id.newest);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        ListView lv = newest.getRefreshableView();
        // Raw position 2 is data row 1 after one header; newest starts at question 12, so this
        // opens 11.
        lv.performItemClick(null, 2, 0);
        Intent detail = next(home);
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("11", detail.getStringExtra("questionid"));

        // someone asks; pulling down shows it on top
        signIn("bob@example.com");
        Parameter p = new Parameter();
        p.questiontitle = "What is a coroutine?";
        p.content = "Kotlin";
        p.questiontype = "0";
        // The new question is posted through the API as another user; the id it returns must head
        // the list after the pull-down.
        String id = ((JsonObject) call("qa.question.item.post", p).resp).get("questionid").getAsString();
        drag(newest, 300);
        until(() -> question(newest, 0).questionid.equals(id));
        // A refresh replaces the list, so it still holds one page of 10.
        assertEquals(10, rows(lv));

        // paging: a swipe up scrolls to the end, and a pull there loads the next, shorter page, which is the last;
        // a pull that failed with no network asks for that page again
        View loadingRow = footer(lv).findViewById(R.id.fl_inner);
        // The first pull-up fails offline; after another swipe to the end, the retry shows the
        // loading row until the page arrives, taking the list from 10 to all 13 questions.
        drag(newest, -1500);
        failing(() -> drag(newest, -300));
        drag(newest, -1500);
        drag(newest, -300);
        assertEquals(View.VISIBLE, loadingRow.getVisibility());
        until(() -> rows(lv) == 13);
        assertEquals(View.GONE, loadingRow.getVisibility());
        // Once the short last page is in, a further pull at the end shows no loading row, so no
        // more pages are requested.
        drag(newest, -1500);
        assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
        drag(newest, -300);
        assertEquals(View.GONE, loadingRow.getVisibility());
    }

    @Test
    public void courseWallShowsBannerOfFiveAndPages() throws Exception {
        HomeActivity home = guestHome();
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        until(() -> tab(home, 2) != null && tab(home, 2).getView() != null);
        ListView lv = tab(home, 2).getView().findViewById(R.id.listView);
        // Three data rows at two courses a row hold the five courses below the banner: 2, 2 and 1.
        until(() -> rows(lv) == 3);
        // the banner pages show the first five courses; the list below, two a row, the next five
        ViewPager banner = header(lv, 1).findViewById(R.id.viewFlow);
        Set<String> titles = new HashSet<>();
        View first = null;
        // The pager may hold more than five children, so titles go into a set whose size must be
        // exactly 5.
        until(() -> banner.getChildCount() >= 5);
        for (int i = 0; i < banner.getChildCount(); i++) {
            String title = text(banner.getChildAt(i), R.id.titleTextView);
            titles.add(title);
            if (title.equals("Android Basics")) first = banner.getChildAt(i);
        }
        assertEquals(5, titles.size());
        assertTrue(titles.contains("Photoshop Skills"));
        first.performClick();
        assertEquals("1", next(home).getStringExtra("id"));

        // First data row; its second cell, imageView2, opens course 7.
        View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
        assertEquals("Data Structures", text(row, R.id.title1));
        row.findViewById(R.id.imageView2).performClick();
        Intent course = next(home);
        assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("7", course.getStringExtra("id"));

        // load more: the second page holds the last two courses, and the footer goes away
        View more = footer(lv);
        // The footer click loads the second page, one more row for the last two courses, and then
        // hides the footer content.
        more.performClick();
        until(() -> rows(lv) == 4);
        assertEquals(View.GONE, more.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void searchQuestionsAndAskFromEmptyResult() throws Exception {
        signIn("alice@example.com");
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
        until(() -> tab(home, 1) != null && tab(home, 1).getView() != null);
        click(home, R.id.search);
        SearchActivity search = start(SearchActivity.class, next(home));
        // An empty search is refused with the search_hint toast.
        click(search, R.id.searchImageView);
        toast(search.getString(R.string.search_hint));

        EditText key = search.findViewById(R.id.editText);
        key.setText("how");
        click(search, R.id.searchImageView);
        ListView lv = search.findViewById(R.id.listView);
        until(() -> rows(lv) == 6);
        // The result header is built from the search, sum2 and result strings around the quoted
        // key and the count 6.
        assertEquals(search.getString(R.string.search) + "\"how\"" + search.getString(R.string.sum2) + 6
                + search.getString(R.string.result), text(header(lv, 1), R.id.resultTextView));
        // Raw position 3 includes the header rows and opens question 11.
        lv.performItemClick(null, 3, 0);
        Intent detail = next(search);
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("11", detail.getStringExtra("questionid"));

        key.setText("quantum");
        // The keyboard's search action runs the same search as the button.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> search.findViewById(R.id.noResult).getVisibility() == View.VISIBLE);
        click(search, R.id.askButton);
        Intent ask = next(search);
        assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(0, ask.getIntExtra("type", -1));

        // with eleven results, a next page that failed with no network is asked for again
        for (int i = 0; i < 5; i++) ask("How to page " + i);
        key.setText("how");
        click(search, R.id.searchImageView);
        until(() -> rows(lv) == 10);
        // A footer tap that failed offline loses no page: the next tap brings the list to 11.
        failing(() -> footer(lv).performClick());
        footer(lv).performClick();
        until(() -> rows(lv) == 11);
        // a like that failed can be tapped again
        View like = row(lv, 0).findViewById(R.id.likeTextView);
        // A like that fails offline leaves the view enabled for another tap.
        failing(() -> like.performClick());
        assertTrue(like.isEnabled());
    }

    @Test
    public void noticesOpenTheirCommentQuestionOrCourse() throws Exception {
        // bob comments on alice's question
        signIn("bob@example.com");
        // A comment on question 4 posted through the API as another user; result 0 is the expected
        // outcome.
        Parameter p = new Parameter();
        p.qatype = "0";
        p.qaid = "4";
        p.comment = "Use equals for strings.";
        assertEquals(0, call("qa.comment.item.post", p).result);

        signIn("alice@example.com");
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
        // Waits for the notice dot in the Q&A tab's fragment, tab1.
        until(() -> tab(home, 1) != null && tab(home, 1).getView() != null && tab(home, 1).getView().findViewById(R.id.noticePoint).getVisibility() == View.VISIBLE);
        click(home, R.id.notice);
        RemindQuestionActivity questions = start(RemindQuestionActivity.class, next(home));
        // Opening the question notices resets questionupdatecount to 0.
        assertEquals(0, SPUtils.getInt(questions, "questionupdatecount"));
        ListView lv = questions.findViewById(R.id.listView);
        until(() -> rows(lv) == 2);
        // Raw position 1 is the new comment, which opens CommentActivity with type 0 and id 4;
        // position 2 opens question 1.
        lv.performItemClick(null, 1, 0);
        Intent comments = next(questions);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(0, comments.getIntExtra("type", -1));
        assertEquals("4", comments.getStringExtra("id"));
        lv.performItemClick(null, 2, 0);
        Intent detail = next(questions);
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("questionid"));
        // "no remind" drops the notice here and on the server
        row(lv, 0).findViewById(R.id.noRemindTextView).performClick();
        until(() -> rows(lv) == 1);
        // Counts type 1 notices for user 1 on the server; one remains after the drop.
        assertEquals(1, notices("1"));

        TabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        until(() -> tab(home, 2) != null && tab(home, 2).getView() != null);
        // The course tab's own notice button, in fragment tab2.
        tab(home, 2).getView().findViewById(R.id.notice).performClick();
        RemindCourseActivity courses = start(RemindCourseActivity.class, next(home));
        ListView cl = courses.findViewById(R.id.listView);
        until(() -> rows(cl) == 2);
        cl.performItemClick(null, 2, 0);
        Intent course = next(courses);
        assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("1", course.getStringExtra("id"));
        row(cl, 0).findViewById(R.id.noRemindTextView).performClick();
        until(() -> rows(cl) == 1);
        // Course notices are type 0 on the server.
        assertEquals(1, notices("0"));

        // with eleven question notices, a next page that failed with no network is asked for again
        signIn("bob@example.com");
        // Ten more comments plus the one notice left make eleven, one past a page of 10.
        for (int i = 0; i < 10; i++) assertEquals(0, call("qa.comment.item.post", p).result);
        signIn("alice@example.com");
        ListView more = start(RemindQuestionActivity.class, intent(RemindQuestionActivity.class)).findViewById(R.id.listView);
        until(() -> rows(more) == 10);
        failing(() -> footer(more).performClick());
        footer(more).performClick();
        until(() -> rows(more) == 11);
    }

    /** Runs the action with no network and waits for its failure. */
    private void failing(Runnable action) throws Exception {
        // Toasts are cleared so the no_network toast awaited comes from this action; online() runs
        // afterwards, so the next step has the network back.
        ShadowToast.reset();
        offline();
        action.run();
        toast(RuntimeEnvironment.getApplication().getString(R.string.no_network));
        online();
    }


    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** A guest comes in by the login screen's "look". */
    private static HomeActivity guestHome() throws Exception {
        LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
        click(login, R.id.look);
        return start(HomeActivity.class, next(login));
    }

    private static Fragment tab(HomeActivity home, int n) {
        // Tab fragments are tagged tab1 to tab4, one above their TabHost index.
        return home.getSupportFragmentManager().findFragmentByTag("tab" + n);
    }

    private static boolean badge(TabHost tabs, int i) {
        return tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.updateTextView).getVisibility() == View.VISIBLE;
    }

    /** The question list of one page of the Q&A tab: 0 hot, 1 newest, 2 unanswered. */
    private static PullToRefreshListView list(HomeActivity home, int index) throws Exception {
        // Waits for the Q&A fragment and its three child pages before searching them.
        until(() -> tab(home, 1) != null && tab(home, 1).getChildFragmentManager().getFragments().size() == 3);
        for (Fragment f : tab(home, 1).getChildFragmentManager().getFragments()) {
            if (f instanceof QuestionTabFragment && f.getArguments().getInt("index") == index) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no list " + index);
    }

    /**
     * Counts data rows of the wrapped adapter, leaving out headers and the footer.
     */
    private static int rows(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(ListView lv, int i) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
    }

    private static Question question(PullToRefreshListView list, int i) {
        return (Question) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getItem(i);
    }

    private static View header(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    private static View footer(ListView lv) {
        // The footer is the last raw position of the header-wrapping adapter.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int notices(String type) throws Exception {
        Parameter p = new Parameter();
        p.userid = "1";
        p.noticetype = type;
        // Returns the length of the notices array for user 1 and the given notice type.
        return ((JsonObject) call("notice.common.list.get", p).resp).getAsJsonArray("notices").size();
    }

}
