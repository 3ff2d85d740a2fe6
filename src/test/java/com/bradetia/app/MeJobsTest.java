/*
 * Drives the signed-in user's own screens end to end under Robolectric: the profile reached from
 * Home's fourth tab, the avatar path through gallery, crop and upload, the field editors,
 * favourites, asked and answered questions, the password change and social account binding. Each
 * test signs in first, starts each screen from the intent the previous one fired, and checks both
 * the visible views and the backend state read back through call. The static helpers read and type
 * into views by id, strip the pull-to-refresh header adapter, reach a pager's list by fragment
 * index, and tap rows or confirm dialogs as a user would. Waits go through until because the
 * screens load their data asynchronously.
 */
package com.bradetia.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.activity.CropActivity;
import com.bradetia.app.activity.CustomGalleryActivity;
import com.bradetia.app.activity.FavoriteActivity;
import com.bradetia.app.activity.HomeActivity;
import com.bradetia.app.activity.ModifyAreaActivity;
import com.bradetia.app.activity.ModifyGenderActivity;
import com.bradetia.app.activity.ModifyNicknameActivity;
import com.bradetia.app.activity.ModifyPasswordActivity;
import com.bradetia.app.activity.ModifySignatureActivity;
import com.bradetia.app.activity.PersonalActivity;
import com.bradetia.app.activity.QuestionActivity;
import com.bradetia.app.activity.QuestionDetailActivity;
import com.bradetia.app.activity.ThirdAccountActivity;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.entities.User;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.VolleyInstance;
import com.bradetia.app.views.FragmentTabHost;
import com.bradetia.app.views.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28-31, 33, 34: the user's own screens behind Home's Me tab. */
// legacy graphics: native BitmapFactory.decodeFile needs java.io opened to Robolectric on this JDK
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MeJobsTest extends AppTest {

    /**
     * Reads a TextView's current text as a String; a view with that id that is not a TextView
     * throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, so no key events or input method run, though TextWatchers on the
     * field still fire from setText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A list's own adapter, without the pull-to-refresh header and footer rows. */
    private static Adapter rows(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added; unwrapping makes position 0 the first data row, so counts and getItem on the
        // result ignore the pull-to-refresh rows.
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The list of a pager's page (page i of the screen's fragments). */
    private static ListView page(android.support.v4.app.FragmentActivity activity, int i) {
        // getFragments() lists fragments in the order the manager added them, and the tests rely
        // on index i matching the pager's page i; the inner ListView comes from the
        // PullToRefreshListView wrapper through getRefreshableView.
        return ((PullToRefreshListView) activity.getSupportFragmentManager().getFragments().get(i).getView()
                .findViewById(R.id.listView)).getRefreshableView();
    }

    /** Taps the row at a list position (header rows included) as the user does. */
    private static void tapRow(AbsListView list, int position) {
        // Unlike rows(), positions here count header rows, because the view and id come from the
        // wrapping adapter; performItemClick calls the list's OnItemClickListener with that
        // position, so the first data row under one header is position 1.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static void confirm() {
        // Clicks the positive button on the AlertDialog Robolectric saw shown last, so it must
        // follow directly on the action that opens the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** An editor's save reopens the profile with type 1, which the open profile takes (onNewIntent). */
    private static void backToProfile(ActivityController<PersonalActivity> personal, Activity editor) throws Exception {
        // The editor's last started intent must target PersonalActivity with type 1 and the editor
        // must be finishing; personal.newIntent then hands that intent to the existing instance,
        // as singleTask launch mode would, so the same profile refreshes instead of a second one
        // starting.
        Intent intent = next(editor);
        assertEquals(PersonalActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", 0));
        assertTrue(editor.isFinishing());
        personal.newIntent(intent);
    }

    private User profile() throws Exception {
        // Reads the signed-in user's profile straight from the backend, bypassing the UI, by
        // deserializing the response JSON into User.
        return new Gson().fromJson(call("user.profile.info.get", new Parameter()).resp, User.class);
    }

    private JsonArray favorites(String sourcetype, String key) throws Exception {
        Parameter p = new Parameter();
        p.sourcetype = sourcetype;
        // The tests pair sourcetype "0" with key "courses" and "1" with key "questions"; a key
        // absent from the response makes getAsJsonArray return null.
        return call("favorite.info.list.get", p).resp.getAsJsonObject().getAsJsonArray(key);
    }

    /**
     * Covers the avatar path: the profile opened from the Me tab shows the seeded fields, then a
     * photo is picked in the gallery, cropped and uploaded, and the new icon is compared with the
     * backend profile and with the stored image's size.
     */
    @Test
    public void meTabOpensProfileAndAvatarGoesThroughGalleryCropAndUpload() throws Exception {
        signIn("alice@example.com");
        final HomeActivity home = start(HomeActivity.class, new Intent());
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        // Tab index 3 is the fragment tagged tab4; the wait covers both the fragment being
        // attached and its view being created, since the tab switch is committed asynchronously.
        until(() -> home.getSupportFragmentManager().findFragmentByTag("tab4") != null
                && home.getSupportFragmentManager().findFragmentByTag("tab4").getView() != null);
        home.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(R.id.user).performClick();
        Intent intent = next(home);
        assertEquals(PersonalActivity.class.getName(), intent.getComponent().getClassName());
        final PersonalActivity personal = start(PersonalActivity.class, intent);
        until(() -> "Alice".equals(text(personal, R.id.nicknameTextView)));
        assertEquals("Engineer", text(personal, R.id.jobTextView));
        assertEquals(personal.getString(R.string.female), text(personal, R.id.genderTextView));
        // Captured before the change so the later wait can detect the upload by the icon URL
        // changing.
        final String oldIcon = BradeTiaApp.getIcon();

        // a 40x30 photo in the device's media store, written to the file the store gives it
        File photo = mediaImage(personal, "photo.png");
        // The PNG is written fully and the stream closed before the gallery lists it, so the file
        // the crop later reads is complete.
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        click(personal, R.id.personalInfo);
        // Item 1 of the avatar dialog is the gallery choice; item 0 opens the camera, as the next
        // test uses.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The started intent is reused as the key in receiveResult, which routes the gallery's
        // result to the profile's onActivityResult with the matching request code.
        Intent pick = shadowOf(personal).getNextStartedActivityForResult().intent;
        CustomGalleryActivity gallery = start(CustomGalleryActivity.class, pick);
        // The grid has no header rows, so position 0 is the only media image; picking it finishes
        // the gallery with a result intent.
        tapRow((AbsListView) gallery.findViewById(R.id.gridGallery), 0);
        assertTrue(gallery.isFinishing());
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

        Intent crop = shadowOf(personal).getNextStartedActivityForResult().intent;
        // The crop screen must receive the picked file as the "path" extra, the same file written
        // above.
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("path"));
        CropActivity cropActivity = start(CropActivity.class, crop);
        click(cropActivity, R.id.save);
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());

        // uploaded, posted as the avatar, and the profile reloaded with it
        until(() -> !oldIcon.equals(BradeTiaApp.getIcon()));
        // The cached icon must equal the headimg the backend now returns, showing the profile was
        // reloaded after the avatar post.
        assertEquals(profile().headimg, BradeTiaApp.getIcon());
        // The image is fetched from its URL; the test expects the 40 by 30 source cropped to a 30
        // by 30 square, the shorter side.
        Bitmap stored = BitmapFactory.decodeStream(new URL(BradeTiaApp.getIcon()).openStream());
        assertEquals(30, stored.getWidth());
        assertEquals(30, stored.getHeight());
    }

    /**
     * Checks that the camera's output file survives recreation: after recreate, a result with null
     * data must still start the crop with the same path, so the new instance has to get the URI
     * from restored state, not from the result intent.
     */
    @Test
    public void cameraPhotoSurvivesTheProfileBeingRecreated() throws Exception {
        signIn("alice@example.com");
        ActivityController<PersonalActivity> controller = Robolectric.buildActivity(PersonalActivity.class, new Intent()).setup();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A camera activity with an IMAGE_CAPTURE filter in the DEFAULT category is registered so
        // the capture intent resolves to an activity.
        shadowOf(controller.get().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(controller.get().getPackageManager()).addIntentFilterForActivity(camera, filter);
        // below 30 the framework hands the photo's file to the media provider, which Robolectric lacks
        controller.get().getApplicationInfo().targetSdkVersion = 30;
        click(controller.get(), R.id.personalInfo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // EXTRA_OUTPUT is the URI the camera would write to; it is read before recreate because
        // the first instance is gone afterwards.
        Uri photo = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the system drops the profile while the camera is in front
        controller.recreate();
        // The test relies on 1 being the profile's camera request code; null data stands for a
        // camera that writes only to EXTRA_OUTPUT.
        shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), shadowOf(controller.get()).getNextStartedActivityForResult().intent.getStringExtra("path"));
    }

    /**
     * Edits every profile field through its editor screen, returning each time through
     * backToProfile, and finally checks each value in the backend profile.
     */
    @Test
    public void editNicknameJobGenderAreaAndSignature() throws Exception {
        signIn("alice@example.com");
        ActivityController<PersonalActivity> controller = Robolectric.buildActivity(PersonalActivity.class, new Intent()).setup();
        final PersonalActivity personal = controller.get();
        until(() -> "Alice".equals(text(personal, R.id.nicknameTextView)));
        // the editors reopen the profile from on top of it, so only singleTask hands their intent to this one
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, personal.getPackageManager().getActivityInfo(personal.getComponentName(), 0).launchMode);

        click(personal, R.id.nickname);
        ModifyNicknameActivity nickname = start(ModifyNicknameActivity.class, next(personal));
        assertEquals("Alice", text(nickname, R.id.nicknameEditText));
        // "Alice B" is rejected with the length error and nothing is saved, so the backend
        // nickname stays Alice; the shorter "Ally" is then accepted.
        type(nickname, R.id.nicknameEditText, "Alice B");
        click(nickname, R.id.topRightView);
        toast(nickname.getString(R.string.nickname_length_error));
        assertEquals("Alice", profile().nickname);
        type(nickname, R.id.nicknameEditText, "Ally");
        click(nickname, R.id.topRightView);
        backToProfile(controller, nickname);
        until(() -> "Ally".equals(text(personal, R.id.nicknameTextView)));

        click(personal, R.id.job);
        // The job row reuses ModifyNicknameActivity, prefilled here with the current job.
        ModifyNicknameActivity job = start(ModifyNicknameActivity.class, next(personal));
        assertEquals("Engineer", text(job, R.id.nicknameEditText));
        type(job, R.id.nicknameEditText, "Android developer");
        click(job, R.id.topRightView);
        backToProfile(controller, job);
        until(() -> "Android developer".equals(text(personal, R.id.jobTextView)));

        click(personal, R.id.gender);
        ModifyGenderActivity gender = start(ModifyGenderActivity.class, next(personal));
        // Choosing male saves at once, with no separate save tap before the profile reopens.
        click(gender, R.id.male);
        backToProfile(controller, gender);
        until(() -> personal.getString(R.string.male).equals(text(personal, R.id.genderTextView)));

        // a province, then one of its cities
        click(personal, R.id.area);
        ModifyAreaActivity provinces = start(ModifyAreaActivity.class, next(personal));
        // This list has no header rows: position 1 picks province_item[1], and position 2 in the
        // next list picks index 2, which the test expects from tianjin_province_item.
        tapRow((ListView) provinces.findViewById(R.id.listView), 1);
        // The province pick starts a second ModifyAreaActivity for its cities; only the city pick
        // saves and reopens the profile.
        ModifyAreaActivity cities = start(ModifyAreaActivity.class, next(provinces));
        tapRow((ListView) cities.findViewById(R.id.listView), 2);
        backToProfile(controller, cities);
        // The stored address is the province and the city joined by one space.
        final String area = personal.getResources().getStringArray(R.array.province_item)[1] + " "
                + personal.getResources().getStringArray(R.array.tianjin_province_item)[2];
        until(() -> area.equals(text(personal, R.id.areaTextView)));

        click(personal, R.id.signature);
        ModifySignatureActivity signature = start(ModifySignatureActivity.class, next(personal));
        assertEquals("Likes Android", text(signature, R.id.signatureEditText));
        type(signature, R.id.signatureEditText, "Writes apps");
        click(signature, R.id.topRightView);
        backToProfile(controller, signature);
        until(() -> "Writes apps".equals(text(personal, R.id.signatureTextView)));

        // Read back from the backend so each field is checked as saved, not only as shown; male is
        // stored as gender "1" and the signature as synopsie.
        User user = profile();
        assertEquals("Ally", user.nickname);
        assertEquals("Android developer", user.job);
        assertEquals("1", user.gender);
        assertEquals(area, user.address);
        assertEquals("Writes apps", user.synopsie);
    }

    /**
     * Adds a course and two question favourites through the API, then checks both FavoriteActivity
     * pages: deleting the second course of a two-course row hides that half of the row, while
     * deleting a question removes its row.
     */
    @Test
    public void favouriteCoursesAndQuestionsListedOpenedAndRemoved() throws Exception {
        signIn("alice@example.com");
        // alice's seeded favourite is course 2; she adds course 1 and questions 1 and 2
        for (String[] f : new String[][]{{"0", "1"}, {"1", "1"}, {"1", "2"}}) {
            // Each pair is a sourcetype then a sourceid, with "0" for courses and "1" for
            // questions; action "1" adds the favourite.
            Parameter p = new Parameter();
            p.sourcetype = f[0];
            p.sourceid = f[1];
            p.action = "1";
            assertEquals(Constant.SUCCESS, call("favorite.item.action.post", p).result);
        }
        final FavoriteActivity activity = start(FavoriteActivity.class, new Intent());
        final ListView courses = page(activity, 0);
        // Two favourite courses share one row, so the count is 1, not 2.
        until(() -> rows(courses).getCount() == 1);
        android.view.View row = rows(courses).getView(0, null, courses);
        assertEquals("Android Basics", ((TextView) row.findViewById(R.id.title1)).getText().toString());
        assertEquals("Java for Beginners", ((TextView) row.findViewById(R.id.title2)).getText().toString());
        // delete2 belongs to the row's second slot, here the seeded course 2.
        row.findViewById(R.id.delete2).performClick();
        confirm();
        // The row stays but its second slot, view2, becomes GONE; the backend then holds only
        // course 1.
        until(() -> rows(courses).getView(0, null, courses).findViewById(R.id.view2).getVisibility() == android.view.View.GONE);
        JsonArray left = favorites("0", "courses");
        assertEquals(1, left.size());
        assertEquals("1", left.get(0).getAsJsonObject().get("courseid").getAsString());

        // insertImage is tapped before page 1, the questions list, is read.
        click(activity, R.id.insertImage);
        final ListView questions = page(activity, 1);
        until(() -> rows(questions).getCount() == 2);
        // Item 0 is question 2, the one added last, and item 1 is question 1.
        assertEquals("When should a Service be used?", ((Question) rows(questions).getItem(0)).title);
        assertEquals("How do I lay out a list in Android?", ((Question) rows(questions).getItem(1)).title);
        // Position 2 is item 1 below one header row, so the detail opens question 1.
        tapRow(questions, 2);
        Intent detail = next(activity);
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("questionid"));
        // Position 1 here is a data row, since rows() unwrapped the header; its delete removes
        // question 1, leaving question 2.
        rows(questions).getView(1, null, questions).findViewById(R.id.delete).performClick();
        confirm();
        until(() -> rows(questions).getCount() == 1);
        assertEquals("2", ((Question) rows(questions).getItem(0)).questionid);
        left = favorites("1", "questions");
        assertEquals(1, left.size());
        assertEquals("2", left.get(0).getAsJsonObject().get("questionid").getAsString());
    }

    /**
     * Checks that a pull-up failing with no network does not skip a page: once online again, the
     * next pull-up adds exactly one row, for the eleventh item.
     */
    @Test
    public void favouritesPullUpAfterNoNetworkLoadsTheSamePage() throws Exception {
        signIn("alice@example.com");
        // eleven favourite courses (course 2 is seeded) and questions: a full page and one more
        for (String t : new String[]{"0", "1"}) {
            for (int i = 1; i <= 11; i++) {
                Parameter p = new Parameter();
                p.sourcetype = t;
                p.sourceid = String.valueOf(i);
                p.action = "1";
                assertEquals(Constant.SUCCESS, call("favorite.item.action.post", p).result);
            }
        }
        // The first page shows ten of each: five course rows of two courses and ten question rows.
        FavoriteActivity activity = start(FavoriteActivity.class, new Intent());
        // course rows hold two courses each
        until(() -> rows(page(activity, 0)).getCount() == 5 && rows(page(activity, 1)).getCount() == 10);
        for (int i = 0; i < 2; i++) {
            final ListView list = page(activity, i);
            // Courses: 5 rows + 1 = 6, the eleventh course alone in a new row; questions: 10 + 1 =
            // 11.
            final int more = rows(list).getCount() + 1;
            // The ListView's parent is the PullToRefreshListView that pullUp drives.
            PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
            // Reset so the no-network wait sees only a toast from this pull.
            ShadowToast.reset();
            offline();
            // The offline pull must end in the no_network toast; the count check after
            // reconnecting then shows the failed page was asked for again.
            pullUp(pull, () -> activity.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
            online();
            pullUp(pull, () -> rows(list).getCount() == more);
        }
    }

    /**
     * From seed data the asked page lists ids 10 7 4 1 and the answered page 8 5 2; answered
     * position 2 is item 1 below a header, so it opens question 5.
     */
    @Test
    public void myAskedAndAnsweredQuestions() throws Exception {
        signIn("alice@example.com");
        final QuestionActivity activity = start(QuestionActivity.class, new Intent());
        final ListView asked = page(activity, 0), answered = page(activity, 1);
        until(() -> rows(asked).getCount() > 0 && rows(answered).getCount() > 0);
        assertEquals("10 7 4 1", ids(rows(asked)));
        assertEquals("8 5 2", ids(rows(answered)));
        click(activity, R.id.insertImage);
        // The tab control's selected state must follow the tap.
        assertTrue(activity.findViewById(R.id.insertImage).isSelected());
        tapRow(answered, 2);
        assertEquals("5", next(activity).getStringExtra("questionid"));
    }

    /**
     * Joins question ids with single spaces and no trailing space, so ids 8, 5, 2 give "8 5 2"; an
     * empty adapter gives an empty string.
     */
    private static String ids(Adapter adapter) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.append(i == 0 ? "" : " ").append(((Question) adapter.getItem(i)).questionid);
        }
        return ids.toString();
    }

    @Test
    public void changePassword() throws Exception {
        signIn("alice@example.com");
        ModifyPasswordActivity activity = start(ModifyPasswordActivity.class, new Intent());
        type(activity, R.id.oldPasswordEditText, "123456");
        type(activity, R.id.newPasswordEditText, "abcdef");
        type(activity, R.id.repeatNewPasswordEditText, "abcdeg");
        click(activity, R.id.topRightView);
        // The mismatched repeat "abcdeg" is rejected with new_password_no_same; the matching pair
        // then saves and finishes the screen.
        toast(activity.getString(R.string.new_password_no_same));
        type(activity, R.id.repeatNewPasswordEditText, "abcdef");
        click(activity, R.id.topRightView);
        until(activity::isFinishing);
        Parameter login = new Parameter();
        login.username = "alice@example.com";
        login.pwd = "abcdef";
        // Signing in with the new password succeeds and the old one now returns result 1, so the
        // change reached the backend.
        assertEquals(Constant.SUCCESS, call("system.authentication.user.post", login).result);
        login.pwd = "123456";
        assertEquals(1, call("system.authentication.user.post", login).result);
    }

    @Test
    public void bindWeiboAndUnbindQq() throws Exception {
        signIn("alice@example.com");
        // the Weibo sign-in page will answer with this account
        ShareSDK.signIn(SinaWeibo.NAME, "weibo-alice", "Alice W", "");
        final ThirdAccountActivity activity = start(ThirdAccountActivity.class, new Intent());
        final String bind = activity.getString(R.string.bind), unbind = activity.getString(R.string.unbind);
        // In seed data QQ starts bound, so its button reads unbind while Sina's reads bind.
        until(() -> unbind.equals(text(activity, R.id.qq)));
        assertEquals(bind, text(activity, R.id.sina));
        click(activity, R.id.sina);
        until(() -> unbind.equals(text(activity, R.id.sina)));
        // the unbind names the listed QQ account, not the Weibo one just authorized
        List<Request<?>> sent = new ArrayList<>();
        // The listener records every request the shared Volley queue finishes from here on; the
        // test relies on the unbind request being the first of them.
        VolleyInstance.getRequestQueue().addRequestFinishedListener(sent::add);
        click(activity, R.id.qq);
        until(() -> bind.equals(text(activity, R.id.qq)));
        // The body, decoded as UTF-8, must carry the QQ account's openid.
        assertTrue(new String(sent.get(0).getBody(), "UTF-8").contains("\"openid\":\"qq-openid-alice\""));
        // After binding Weibo and unbinding QQ exactly one social account is left: socialtype 1
        // with the Weibo openid.
        JsonArray binds = call("system.socialaccount.list.get", null).resp.getAsJsonArray();
        assertEquals(1, binds.size());
        JsonObject weibo = binds.get(0).getAsJsonObject();
        assertEquals(1, weibo.get("socialtype").getAsInt());
        assertEquals("weibo-alice", weibo.get("openid").getAsString());
    }
}
