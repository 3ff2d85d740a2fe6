/*
 * Tests the Find tab's news, stories and job lists and the article reader under Robolectric,
 * starting each screen from the intent the previous one fired. find() opens a Find entry from home
 * and returns its intent. list(), titles() and tap() then work on the started activity's
 * PullToRefreshListView. titles() reads only the wrapped adapter, so its indexes skip header rows,
 * while tap() takes raw list positions that count them. The read-count test also queries the
 * server API directly.
 */
package com.bradetia.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradetia.app.activity.HomeActivity;
import com.bradetia.app.activity.JobActivity;
import com.bradetia.app.activity.NewsActivity;
import com.bradetia.app.activity.StoryActivity;
import com.bradetia.app.activity.WebViewActivity;
import com.bradetia.app.entities.Info;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.views.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 38-39: the Find tab's news (with "change batch"), stories and job posts, and reading an article. */
public class FindJobsTest extends AppTest {

    /** Home, the Find tab, then one of its entries: the intent that entry starts. */
    private static Intent find(int entry) throws Exception {
        // Tab 2 is Find; the entry view is waited for because it shows only after the tab switch.
        HomeActivity home = start(HomeActivity.class, new Intent());
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        until(() -> home.findViewById(entry) != null);
        click(home, entry);
        return next(home);
    }

    private static ListView list(Activity activity) {
        // The list inside the pull-to-refresh wrapper; its adapter is a HeaderViewListAdapter once
        // filled.
        return ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
    }

    /** The titles of the list's rows, past its headers. */
    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(activity).getAdapter();
        // A null adapter means the list is not filled yet and yields an empty result, so callers
        // can poll on its size.
        for (int i = 0; adapter != null && i < adapter.getWrappedAdapter().getCount(); i++) {
            titles.add(((Info) adapter.getWrappedAdapter().getItem(i)).title);
        }
        return titles;
    }

    /** Taps the row at a list position, as the user's tap reaches the activity's listener. */
    private static Intent tap(Activity activity, int position) throws Exception {
        ListView listView = list(activity);
        // The row view is built first and passed with the position, which also serves as the id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        return next(activity);
    }

    @Test
    public void findTabNewsAndChangeBatch() throws Exception {
        Intent intent = find(R.id.news);
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        NewsActivity news = start(NewsActivity.class, intent);
        until(() -> titles(news).size() == 10);
        assertEquals("Year in review", titles(news).get(0));
        assertEquals("Tech Daily", ((TextView) news.findViewById(R.id.nameTextView)).getText().toString());

        // a pull-up that fails with no network, pulled again, loads the page that failed
        PullToRefreshListView pull = (PullToRefreshListView) news.findViewById(R.id.listView);
        // Toasts are cleared so the no_network toast awaited can only come from this pull.
        ShadowToast.reset();
        offline();
        pullUp(pull, () -> news.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
        online();
        // Back online, the next pull adds the page that failed, taking the rows from 10 to 12.
        pullUp(pull, () -> titles(news).size() == 12);

        // topRightView changes the batch; the next source has three articles.
        click(news, R.id.topRightView);
        until(() -> titles(news).size() == 3);
        assertEquals("Remote work", titles(news).get(0));
        assertEquals("Dev Weekly", ((TextView) news.findViewById(R.id.nameTextView)).getText().toString());

        // two headers (pull-to-refresh and the source name): position 3 is the second article
        Intent article = tap(news, 3);
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        // The article intent carries the id as a string and infoCategory 0 for news.
        assertEquals("14", article.getStringExtra("id"));
        assertEquals(0, article.getIntExtra("infoCategory", -1));

        // each tap shows the next batch, round again to the first source
        click(news, R.id.topRightView);
        until(() -> titles(news).size() == 10);
        assertEquals("Tech Daily", ((TextView) news.findViewById(R.id.nameTextView)).getText().toString());
    }

    @Test
    public void findTabJobs() throws Exception {
        Intent intent = find(R.id.job);
        assertEquals(JobActivity.class.getName(), intent.getComponent().getClassName());
        JobActivity jobs = start(JobActivity.class, intent);
        until(() -> titles(jobs).size() == 3);
        assertEquals("[Python engineer, UI designer, Android developer]", titles(jobs).toString());
        // Raw position 2 counts the list's header rows; job articles carry infoCategory 2.
        Intent article = tap(jobs, 2);
        assertEquals("20", article.getStringExtra("id"));
        assertEquals(2, article.getIntExtra("infoCategory", -1));
    }

    @Test
    public void readArticleCountsTheRead() throws Exception {
        // Only this test signs in, since the read is counted for a user.
        signIn("alice@example.com");
        Intent intent = find(R.id.story);
        assertEquals(StoryActivity.class.getName(), intent.getComponent().getClassName());
        StoryActivity stories = start(StoryActivity.class, intent);
        until(() -> titles(stories).size() == 3);
        WebViewActivity reader = start(WebViewActivity.class, tap(stories, 1));
        until(() -> "Starting a studio".equals(((TextView) reader.findViewById(R.id.titleTextView)).getText().toString()));
        // The body is checked as the HTML string handed to loadDataWithBaseURL, read back from the
        // WebView shadow.
        assertEquals("<p>Three friends, one idea.</p>", shadowOf((WebView) reader.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

        // the server counted the read, and the list row counts it too
        final Parameter p = new Parameter();
        // Article 18 in category 1 is fetched through the API, polling until its browsercount
        // reaches 1.
        p.inforcategory = "1";
        p.inforid = "18";
        until(() -> call("infor.common.detail.get", p).resp.getAsJsonObject().get("browsercount").getAsInt() == 1);
        ListView listView = list(stories);
        TextView look = (TextView) listView.getAdapter().getView(1, null, listView).findViewById(R.id.lookTextView);
        // The row's look counter shows the count followed by the number_page string.
        assertEquals("1" + stories.getString(R.string.number_page), look.getText().toString());
    }
}
