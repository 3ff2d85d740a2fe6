/*
 * Drives the question screens end to end under Robolectric. Each test starts activities from the
 * intents the previous screen fired, fills forms and clicks views, then checks toasts, results and
 * the server's replies read back through call. The private helpers hold the shared steps:
 * openQuestion reaches a detail page through the home list, top, rows and row pick its header and
 * answer views, pickImages runs the gallery round trip, and assertServed compares uploaded bytes
 * with the local files. The tests expect seeded data: question 1 with one image, two answers and
 * one up vote, and question 4 with one answer.
 */
package com.bradetia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetia.app.activity.AnswerActivity;
import com.bradetia.app.activity.AskActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.activity.CustomGalleryActivity;
import com.bradetia.app.activity.HomeActivity;
import com.bradetia.app.activity.ImageViewActivity;
import com.bradetia.app.activity.QuestionDetailActivity;
import com.bradetia.app.adapter.QuestionDetailAdapter;
import com.bradetia.app.entities.Answer;
import com.bradetia.app.entities.Attachment;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.entities.User;
import com.bradetia.app.fragment.AnswerFragment;
import com.bradetia.app.fragment.AskFragment;
import com.bradetia.app.fragment.CourseQuestionFragment;
import com.bradetia.app.fragment.InsertImageFragment;
import com.bradetia.app.fragment.QuestionTabFragment;
import com.bradetia.app.views.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-17: ask (new, course, edit), a question's page with answers and images, votes, answers. */
public class QuestionJobsTest extends AppTest {
    /**
     * One shared Gson instance decodes every server reply into the entity classes; it holds no
     * per-test state.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void askWithTagsAndThreeImages() throws Exception {
        signIn("bob@example.com");
        HomeActivity home = start(HomeActivity.class, new Intent());
        click(home, R.id.ask);
        AskActivity ask = start(AskActivity.class, next(home));
        // Sending an empty form must be refused with the title prompt before anything is typed.
        click(ask, R.id.sendButton);
        toast(ask.getString(R.string.input_ask_title));
        AskFragment form = fragment(ask, AskFragment.class);
        type(form, R.id.titleEditText, "How do I test an upload?");
        type(form, R.id.contentEditText, "With a real file.");
        // The labels mix a full-width comma and an ASCII comma; the tag check below expects both
        // to split, giving three tags.
        type(form, R.id.labelEditText, "android，test,upload");
        // the gallery refuses a fourth image, then the images page refuses more
        List<File> files = pickImages(ask, 4);
        toast(ask.getString(R.string.most_three));
        // Four images sit in the media store, but only three taps are taken, so three files come
        // back.
        assertEquals(3, files.size());
        // Clearing the toast record means the next check can only match a toast raised by the
        // second refusal.
        ShadowToast.reset();
        assertTrue(fragment(ask, InsertImageFragment.class).getView().findViewById(R.id.insertImage).performClick());
        toast(ask.getString(R.string.most_three));
        // a failed upload keeps the images for the retry
        offline();
        click(ask, R.id.sendButton);
        toast(ask.getString(R.string.send_failed));
        online();
        click(ask, R.id.sendButton);
        // Success shows only as the screen finishing; RESULT_OK is then checked before the server
        // is queried.
        until(ask::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // newest(null) reads the general list, so the question just posted must be its first
        // entry.
        Question q = newest(null);
        assertEquals("How do I test an upload?", q.title);
        assertEquals("With a real file.", question(q.questionid).content);
        assertEquals(Arrays.asList("android", "test", "upload"), tags(q.questionid));
        assertServed(files, question(q.questionid).attachments);
    }

    @Test
    public void askCourseQuestion() throws Exception {
        signIn("bob@example.com");
        CourseDetailsActivity course = start(CourseDetailsActivity.class, new Intent().putExtra("id", "1"));
        // The course loads asynchronously; its questions tab is only clicked once getCourse is
        // non-null.
        until(() -> course.getCourse() != null);
        click(course, R.id.questionTextView);
        assertTrue(fragment(course, CourseQuestionFragment.class).getView().findViewById(R.id.askButton).performClick());
        Intent intent = next(course);
        // The ask intent carries the course title; the course id travels too, as the saved
        // crouseid of "1" shows below.
        assertEquals("Android Basics", intent.getStringExtra("courseTitle"));
        AskActivity ask = start(AskActivity.class, intent);
        AskFragment form = fragment(ask, AskFragment.class);
        type(form, R.id.titleEditText, "Which layout for a grid?");
        type(form, R.id.contentEditText, "GridView or a table?");
        type(form, R.id.labelEditText, "layout");
        // Tapping show opens the category list, which must fill to exactly one entry before
        // sending.
        assertTrue(form.getView().findViewById(R.id.show).performClick());
        ListView categories = form.getView().findViewById(R.id.listView);
        until(() -> categories.getCount() == 1);
        click(ask, R.id.sendButton);
        until(ask::isFinishing);
        // Reading through the course list with courseid "1" also proves the question was filed
        // under that course.
        Question q = newest("1");
        assertEquals("Which layout for a grid?", q.title);
        assertEquals("1", q.crouseid);
        assertEquals(Arrays.asList("layout"), tags(q.questionid));
    }

    @Test
    public void editOwnQuestionFromItsPage() throws Exception {
        signIn("alice@example.com");
        QuestionDetailActivity detail = openQuestion("1");
        View top = top(detail);
        // Question 1 starts with one image, so its second image slot is hidden.
        assertEquals(View.INVISIBLE, top.findViewById(R.id.imageView2).getVisibility());
        assertTrue(top.findViewById(R.id.modifyTextView).performClick());
        Intent edit = next(detail);
        AskActivity ask = start(AskActivity.class, edit);
        AskFragment form = fragment(ask, AskFragment.class);
        // The form is filled after start; the tags come back joined by an ASCII comma, so this
        // wait ends only when that load is done.
        until(() -> "android,layout".equals(text(form, R.id.labelEditText)));
        assertEquals("How do I lay out a list in Android?", text(form, R.id.titleEditText));
        type(form, R.id.contentEditText, "Rows overlap after a scroll.");
        type(form, R.id.labelEditText, "android,listview");
        List<File> files = pickImages(ask, 1);
        click(ask, R.id.sendButton);
        until(ask::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // Robolectric does not pass the result back by itself, so it is handed to the detail page,
        // which then reloads the question.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
        until(() -> "Rows overlap after a scroll.".equals(((TextView) top.findViewById(R.id.contentTextView)).getText().toString()));
        // With the new image the question has two, so the second slot now shows.
        assertEquals(View.VISIBLE, top.findViewById(R.id.imageView2).getVisibility());
        Question q = question("1");
        assertEquals("1", q.crouseid);
        assertEquals(Arrays.asList("android", "listview"), tags("1"));
        // The old image stays first and the new upload is appended second, hence subList(1, 2).
        assertTrue(q.attachments.get(0).url.endsWith("files/q1.png"));
        assertServed(files, q.attachments.subList(1, 2));
    }

    @Test
    public void viewQuestionWithAnswersAndImage() throws Exception {
        // Runs without signIn.
        QuestionDetailActivity detail = openQuestion("1");
        View top = top(detail);
        assertEquals("How do I lay out a list in Android?", ((TextView) top.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Alice", ((TextView) top.findViewById(R.id.nicknameTextView)).getText().toString());
        // The count line is the number followed by the number_answer string, here "2" plus that
        // text.
        assertEquals("2" + detail.getString(R.string.number_answer), ((TextView) top.findViewById(R.id.answerTextView)).getText().toString());
        QuestionDetailAdapter rows = rows(detail);
        assertEquals(2, rows.getCount());
        assertEquals("Give each row a fixed height in its layout.", rows.getItem(0).answercontent);
        assertEquals(1, rows.getItem(0).isaccpet);
        // Opening the page once must leave browsecount at 1; the wait covers the count landing
        // after the page shows.
        until(() -> question("1").browsecount == 1);
        assertTrue(top.findViewById(R.id.imageView1).performClick());
        Intent image = next(detail);
        assertEquals(1, image.getStringArrayListExtra("images").size());
        assertTrue(image.getStringArrayListExtra("images").get(0).endsWith("files/q1.png"));
        ImageViewActivity viewer = start(ImageViewActivity.class, image);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void loadMoreAnswersAgainAfterAFailure() throws Exception {
        // Eleven new users each post one answer to question 4, which already holds one: 12
        // answers, 10 on the first page and 2 more after loading.
        for (int i = 0; i < 11; i++) {
            Parameter p = new Parameter();
            p.email = "user" + i + "@example.com";
            p.nickname = "User " + i;
            p.pwd = "123456";
            User user = GSON.fromJson(call("system.authentication.register.post", p).resp, User.class);
            // Switching uid and token makes each reply come from its own account.
            BradeTiaApp.setUid(user.userid);
            BradeTiaApp.setToken(user.sessionkey);
            p = new Parameter();
            p.questionid = "4";
            p.content = "Answer " + i;
            assertEquals(0, call("qa.answer.reply.post", p).result);
        }
        QuestionDetailActivity detail = openQuestion("4");
        QuestionDetailAdapter rows = rows(detail);
        assertEquals(10, rows.getCount());
        ListView list = detail.findViewById(R.id.listView);
        // The load-more view is the last item of the header-wrapped adapter, past the answer rows;
        // it is taken once and clicked twice.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        offline();
        // Offline, the click must fail with no_network and leave the same view ready for the
        // retry.
        assertTrue(more.performClick());
        toast(detail.getString(R.string.no_network));
        online();
        assertTrue(more.performClick());
        until(() -> rows.getCount() == 12);
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreated() throws Exception {
        signIn("carol@example.com");
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the capture intent resolves
        // to something.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // the media scanner that a file:// capture target asks for below API 30 is not here
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
        ActivityController<AnswerActivity> screen = Robolectric.buildActivity(AnswerActivity.class, new Intent().putExtra("questionId", "4")).setup();
        // One gallery image comes first, so the photo must end up as the second attachment.
        List<File> files = pickImages(screen.get(), 1);
        assertTrue(fragment(screen.get(), InsertImageFragment.class).getView().findViewById(R.id.insertImage).performClick());
        // Item 0 of the chooser dialog starts the capture, as item 1 starts the gallery in
        // pickImages.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult shot = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The capture target is the file path the app passed as EXTRA_OUTPUT.
        String path = ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // Recreating the activity before the result arrives checks that the pending photo path
        // carries over to the new instance.
        screen.recreate();
        // The result goes to the new instance with no data, as a capture writing to EXTRA_OUTPUT
        // returns it.
        shadowOf(screen.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        files.add(new File(path));
        // No camera runs, so the test writes a 4x4 PNG at the target path itself before sending.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", files.get(1));
        type(fragment(screen.get(), AnswerFragment.class), R.id.editText, "A photo.");
        click(screen.get(), R.id.sendButton);
        until(screen.get()::isFinishing);
        Parameter p = new Parameter();
        p.questionid = "4";
        List<Answer> answers = GSON.fromJson(((JsonObject) call("qa.answer.list.get", p).resp).get("answers"), new TypeToken<List<Answer>>() {}.getType());
        // Question 4 now has two answers in no fixed order; the one whose answeruserid is "3" is
        // the new one.
        assertServed(files, answers.get("3".equals(answers.get(0).answeruserid) ? 0 : 1).attachments);
    }

    @Test
    public void voteUpDownAndTakeBack() throws Exception {
        signIn("bob@example.com");
        View top = top(openQuestion("1"));
        TextView up = top.findViewById(R.id.priseTextView);
        View down = top.findViewById(R.id.down);
        assertEquals("1", up.getText().toString());
        // From one up vote: up gives act 0 and count 2, down moves it to act 1 and count 1, up
        // gives 0 and 2, a second up takes it back to act 3 and count 1, down gives 1 and 1, and a
        // second down takes that back to 3 and 1.
        vote(up, up, down, 0, 2);
        vote(down, up, down, 1, 1);
        vote(up, up, down, 0, 2);
        vote(up, up, down, 3, 1);
        vote(down, up, down, 1, 1);
        vote(down, up, down, 3, 1);
    }

    @Test
    public void ownQuestionCannotBeVotedOrAnswered() throws Exception {
        signIn("alice@example.com");
        QuestionDetailActivity detail = openQuestion("1");
        assertTrue(top(detail).findViewById(R.id.priseTextView).performClick());
        toast(detail.getString(R.string.can_not_agree));
        click(detail, R.id.answer);
        toast(detail.getString(R.string.can_not_answer));
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Both refusals leave the server alone: useract stays 3, the value that selects neither
        // arrow, and upcount stays 1.
        assertEquals(3, question("1").useract);
        assertEquals(1, question("1").upcount);
    }

    @Test
    public void answerWithImagesOnlyOnce() throws Exception {
        signIn("carol@example.com");
        QuestionDetailActivity detail = openQuestion("4");
        click(detail, R.id.answer);
        Intent intent = next(detail);
        assertEquals("4", intent.getStringExtra("questionId"));
        AnswerActivity answer = start(AnswerActivity.class, intent);
        // An empty answer is refused with input_answer before anything is sent.
        click(answer, R.id.sendButton);
        toast(answer.getString(R.string.input_answer));
        type(fragment(answer, AnswerFragment.class), R.id.editText, "Use equals for text.");
        List<File> files = pickImages(answer, 2);
        // The failed send must keep the text and images so the online retry posts the same answer.
        offline();
        click(answer, R.id.sendButton);
        toast(answer.getString(R.string.send_failed));
        online();
        click(answer, R.id.sendButton);
        until(answer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
        QuestionDetailAdapter rows = rows(detail);
        until(() -> rows.getCount() == 2);
        // The two rows come in no fixed order; the row whose answeruserid is "3" is the new
        // answer.
        int mine = "3".equals(rows.getItem(0).answeruserid) ? 0 : 1;
        assertEquals("Use equals for text.", rows.getItem(mine).answercontent);
        assertServed(files, rows.getItem(mine).attachments);
        // the second image of the new answer opens the viewer at it
        assertTrue(row(detail, mine).findViewById(R.id.imageView2).performClick());
        Intent image = next(detail);
        assertEquals(rows.getItem(mine).attachments.get(1).url, image.getStringArrayListExtra("images").get(1));
        // index is 1 for the second image; getIntExtra's default of 0 would fail this check if the
        // extra were missing.
        assertEquals(1, image.getIntExtra("index", 0));
        // A second answer to the same question is refused on the page, with no screen started.
        click(detail, R.id.answer);
        toast(detail.getString(R.string.can_not_answer_twice));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void editOwnAnswer() throws Exception {
        signIn("bob@example.com");
        QuestionDetailActivity detail = openQuestion("4");
        // Row 0 is the signed-in user's answer, the only one on question 4, so it has the modify
        // control.
        assertTrue(row(detail, 0).findViewById(R.id.modifyTextView).performClick());
        Intent edit = next(detail);
        // an answer whose reply has no attachment list still takes images
        Answer old = (Answer) edit.getSerializableExtra("answer");
        old.attachments = null;
        AnswerActivity answer = start(AnswerActivity.class, edit.putExtra("answer", old));
        // With a null attachment list, tapping insertImage must still open the chooser dialog.
        assertTrue(fragment(answer, InsertImageFragment.class).getView().findViewById(R.id.insertImage).performClick());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AnswerFragment form = fragment(answer, AnswerFragment.class);
        assertEquals("== compares references, equals compares values.", text(form, R.id.editText));
        type(form, R.id.editText, "equals compares the characters.");
        click(answer, R.id.sendButton);
        until(answer::isFinishing);
        Parameter p = new Parameter();
        p.questionid = "4";
        List<Answer> answers = GSON.fromJson(((JsonObject) call("qa.answer.list.get", p).resp).get("answers"), new TypeToken<List<Answer>>() {}.getType());
        // The edit replaces the answer rather than adding one, so the count stays 1 and updatetime
        // is filled in.
        assertEquals(1, answers.size());
        assertEquals("equals compares the characters.", answers.get(0).answercontent);
        assertTrue(answers.get(0).updatetime.length() > 0);
    }

    /** Clicks the vote control; the screen and the server then hold the vote state and up count. */
    private void vote(View click, TextView up, View down, int act, int count) throws Exception {
        assertTrue(click.performClick());
        // Text and selection are checked right after the click with no wait, so the screen must
        // change before the server replies; act 0 selects up, 1 selects down, any other value
        // neither.
        assertEquals(String.valueOf(count), up.getText().toString());
        assertEquals(act == 0, up.isSelected());
        assertEquals(act == 1, down.isSelected());
        // The server may lag behind the screen, so useract is waited for and upcount is read after
        // it.
        until(() -> question("1").useract == act);
        assertEquals(count, question("1").upcount);
    }

    /** Opens the question from its row in the Q&A tab's first (hot) list, as a user taps it. */
    private QuestionDetailActivity openQuestion(String id) throws Exception {
        HomeActivity home = start(HomeActivity.class, new Intent());
        ListView list = null;
        // Home's tab1 fragment holds QuestionTabFragments; the one with index 0 is the hot list.
        // If several match the last wins, and if none does list stays null.
        for (Fragment f : home.getSupportFragmentManager().findFragmentByTag("tab1").getChildFragmentManager().getFragments()) {
            if (f instanceof QuestionTabFragment && f.getArguments().getInt("index") == 0) {
                list = ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
            }
        }
        ListView hot = list;
        until(() -> hot.getAdapter().getCount() > 1);
        // The scan starts at position 1, past the list's first entry, and the wait above makes
        // sure rows exist beyond it.
        int row = 1;
        while (!id.equals(((Question) hot.getAdapter().getItem(row)).questionid)) row++;
        // The position is passed as the item id too.
        hot.performItemClick(hot.getAdapter().getView(row, null, hot), row, row);
        Intent intent = next(home);
        assertEquals(id, intent.getStringExtra("questionid"));
        QuestionDetailActivity detail = start(QuestionDetailActivity.class, intent);
        // The page is ready once the question body text is non-empty, which shows the detail reply
        // arrived.
        until(() -> ((TextView) top(detail).findViewById(R.id.contentTextView)).getText().length() > 0);
        return detail;
    }

    /** The question's part of the page: the answer list's header below the pull header. */
    private static View top(QuestionDetailActivity detail) {
        ListView list = detail.findViewById(R.id.listView);
        return list.getAdapter().getView(1, null, list);
    }

    /**
     * Unwraps the HeaderViewListAdapter so positions count answers only, without the headers and
     * the load-more footer.
     */
    private static QuestionDetailAdapter rows(QuestionDetailActivity detail) {
        ListView list = detail.findViewById(R.id.listView);
        return (QuestionDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Builds a fresh view for the answer position from the adapter, not the one shown on screen.
     */
    private static View row(QuestionDetailActivity detail, int answer) {
        return rows(detail).getView(answer, null, (ListView) detail.findViewById(R.id.listView));
    }

    /**
     * Puts n small PNG images in the device's media store, taps each in the gallery the images page
     * opens, presses its OK and hands its result back; returns the files it picked.
     */
    private static List<File> pickImages(FragmentActivity activity, int n) throws Exception {
        // Pixel (1, 1) gets 0x336699 times (i + 1), e.g. 0x336699 then 0x66CD32, so every PNG's
        // bytes differ and assertServed can match files to attachments by order.
        for (int i = 0; i < n; i++) {
            File file = mediaImage(activity, "pick" + i + ".png");
            BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            image.setRGB(1, 1, 0x336699 * (i + 1));
            ImageIO.write(image, "png", file);
        }
        click(activity, R.id.insertImage);
        assertTrue(fragment(activity, InsertImageFragment.class).getView().findViewById(R.id.insertImage).performClick());
        // Item 1 of the chooser dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(pick, shadowOf(activity).getNextStartedActivity()); // the same start, off the list of started screens
        CustomGalleryActivity gallery = start(CustomGalleryActivity.class, pick);
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // The grid must show exactly n images, so the media store must hold only this call's
        // files.
        assertEquals(n, grid.getCount());
        for (int i = 0; i < n; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        click(gallery, R.id.btnGalleryOk);
        assertTrue(gallery.isFinishing());
        // The gallery's result is handed back by hand to the screen that started it.
        shadowOf(activity).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        List<File> files = new ArrayList<>();
        // The files come from the gallery's own result paths, so when n is 4 and the limit is
        // three, only three come back.
        for (String path : shadowOf(gallery).getResultIntent().getStringArrayListExtra("images")) files.add(new File(path));
        return files;
    }

    /** Each local file was uploaded and is served at its attachment's url. */
    private static void assertServed(List<File> files, List<Attachment> attachments) throws Exception {
        // Sizes must match first; then file i is compared with attachment i byte for byte, so
        // order matters.
        assertEquals(files.size(), attachments.size());
        for (int i = 0; i < files.size(); i++) {
            InputStream in = new URL(attachments.get(i).url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the served body in 4096-byte chunks until read returns -1.
            for (int k; (k = in.read(buf)) != -1; ) out.write(buf, 0, k);
            in.close();
            assertArrayEquals(Files.readAllBytes(files.get(i).toPath()), out.toByteArray());
        }
    }

    /**
     * Fetches the question's details from the server through call and decodes them into a
     * Question.
     */
    private Question question(String id) throws Exception {
        Parameter p = new Parameter();
        p.questionid = id;
        return GSON.fromJson(call("qa.question.detail.get", p).resp, Question.class);
    }

    /** The newest question of all, or of a course. */
    private Question newest(String courseId) throws Exception {
        Parameter p = new Parameter();
        // A null course id sends questiontype "2" without a courseid, otherwise "1" with it; page
        // 0 of size 1 yields one entry, read as the newest.
        p.questiontype = courseId == null ? "2" : "1";
        p.courseid = courseId;
        p.pagenum = "0";
        p.pagesize = "1";
        return GSON.fromJson(((JsonObject) call("qa.question.list.get", p).resp).getAsJsonArray("questions").get(0), Question.class);
    }

    /**
     * Reads the tag names stored for the question, sent with type "1" and the question id as
     * sourceid.
     */
    private List<String> tags(String questionId) throws Exception {
        Parameter p = new Parameter();
        p.type = "1";
        p.sourceid = questionId;
        return GSON.fromJson(((JsonObject) call("tag.info.list.get", p).resp).get("tags"), new TypeToken<List<String>>() {}.getType());
    }

    /**
     * Searches only the activity's top-level support fragments, and the first of the type wins; if
     * none is found the test fails with the class's simple name.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    /**
     * Reads an EditText's current text as a String.
     */
    private static String text(Fragment page, int id) {
        return ((EditText) page.getView().findViewById(id)).getText().toString();
    }
}
