/*
 * Shows one question with its images, answers and the current user's vote and favorite state, and
 * lets the user vote, favorite, comment, answer, or open the author and the images. Every load
 * goes through get(), which batches four API calls into one GET request. successListener reads the
 * four replies by position and fills the header and the answer adapter, handling each later reply
 * only when the earlier ones succeeded. The fields question, userAct, hasFavorite and page are
 * shared between the click handlers and the listeners, so clicks that check question do nothing
 * until the first load sets it. Screens started with request code 1 trigger a reload from page
 * zero when they return RESULT_OK.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.QuestionDetailAdapter;
import com.bradetia.app.entities.Answer;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Attachment;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.views.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks in onClick, which dispatches on the view id.
 */
public class QuestionDetailActivity extends Activity implements View.OnClickListener {

    private TextView title;
    private View back;
    private View share;
    private View down;
    /**
     * Header inflated from question_top_view and added to the list, so the question details scroll
     * together with the answers; most views below are looked up inside it rather than in the
     * activity layout.
     */
    private View topView;
    private View modifyTextView;
    private View favorite;
    private View image;
    private View imageTitle;
    private XListView listView;
    private TextView titleTextView;
    private TextView nicknameTextView;
    private TextView timeTextView;
    private TextView contentTextView;
    private TextView priseTextView;
    private TextView noAnswerTextView;
    private TextView lookTextView;
    private TextView favoriteTextView;
    private TextView commentTextView;
    private TextView answerTextView;
    private ImageView avatarImageView;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    /**
     * userAct is the vote state, read from the question and changed by the vote clicks: 0 selects
     * the up view, 1 the down view, any other value neither. hasFavorite is 0 when not favorited
     * and nonzero otherwise. page is the zero-based answer page the next get() requests.
     */
    private int userAct, hasFavorite, page;
    private String questionId;
    /**
     * Null until the first successful load; the answer, avatar, up and down clicks check it, while
     * send() reads it without a check.
     */
    private Question question;
    private DisplayImageOptions options;
    /**
     * Reused by the click handlers for each screen they start.
     */
    private Intent intent;
    private Dialog loading;
    private QuestionDetailAdapter adapter;
    /**
     * URLs of every image attachment in order, rebuilt on each load that returns attachments; the
     * image clicks pass it with slot index 0, 1 or 2. Stays null until a load finds attachments.
     */
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        // All view setup and the first load happen in initializeView.
        initializeView();
    }

    private void initializeView() {
        loading = Constant.createLoadingDialog(this);
        // The question id comes from the starting intent under "questionid", and every request
        // below is built from it.
        questionId = getIntent().getStringExtra("questionid");
        // Inflated with a null parent because it becomes a list header rather than a child of the
        // activity layout.
        topView = LayoutInflater.from(this).inflate(R.layout.question_top_view, null);
        listView = (XListView) findViewById(R.id.listView);
        back = findViewById(R.id.topLeftView);
        share = findViewById(R.id.topRightView);
        share.setPadding(0, 0, 0, 0);
        title = (TextView) findViewById(R.id.titleTextView);
        // The avatar drawable is shown when the URL is empty, loaded images are cached in memory
        // and on disk, and RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_avatar)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        down = topView.findViewById(R.id.down);
        imageTitle = topView.findViewById(R.id.imageTitle);
        image = topView.findViewById(R.id.image);
        favorite = topView.findViewById(R.id.favorite);
        titleTextView = (TextView) topView.findViewById(R.id.titleTextView);
        nicknameTextView = (TextView) topView.findViewById(R.id.nicknameTextView);
        timeTextView = (TextView) topView.findViewById(R.id.timeTextView);
        contentTextView = (TextView) topView.findViewById(R.id.contentTextView);
        priseTextView = (TextView) topView.findViewById(R.id.priseTextView);
        noAnswerTextView = (TextView) topView.findViewById(R.id.noAnswerTextView);
        lookTextView = (TextView) topView.findViewById(R.id.lookTextView);
        favoriteTextView = (TextView) topView.findViewById(R.id.favoriteTextView);
        commentTextView = (TextView) topView.findViewById(R.id.commentTextView);
        answerTextView = (TextView) topView.findViewById(R.id.answerTextView);
        avatarImageView = (ImageView) topView.findViewById(R.id.avatarImageView);
        imageView1 = (ImageView) topView.findViewById(R.id.imageView1);
        imageView2 = (ImageView) topView.findViewById(R.id.imageView2);
        imageView3 = (ImageView) topView.findViewById(R.id.imageView3);
        modifyTextView = topView.findViewById(R.id.modifyTextView);

        back.setOnClickListener(this);
        imageView1.setOnClickListener(this);
        avatarImageView.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        findViewById(R.id.answer).setOnClickListener(this);
        priseTextView.setOnClickListener(this);
        down.setOnClickListener(this);
        favorite.setOnClickListener(this);
        share.setOnClickListener(this);
        share.setBackgroundResource(R.drawable.share_selector);
        share.setVisibility(View.INVISIBLE);
        commentTextView.setOnClickListener(this);

        // Adding the header puts the question block above the answer rows in the same scrolling
        // list.
        listView.addHeaderView(topView);
        adapter = new QuestionDetailAdapter(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh restarts at page 0, which makes successListener replace the
                // adapter contents; load-more advances page so the new answers are appended.
                page = 0;
                get();
            }

            @Override
            public void onLoadMore() {
                page++;
                get();
            }
        });
        // Load-more stays off until a reply brings a full page of Constant.COUNT answers.
        listView.setPullLoadEnable(false);
        // The dialog is dismissed by successListener or errorListener when the batch finishes.
        loading.show();

        get();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Answering needs a logged-in user who is not the author and has not answered yet
            // (curuseranswered 1); the answer screen is started with code 1, so RESULT_OK reloads
            // the page.
            case R.id.answer:
                if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
                    Constant.login(this);
                } else {
                    if (question != null) {
                        if (question.questionuser.userid.equals(BradeTiaApp.getUid())) {
                            BradeTiaApp.showToast(R.string.can_not_answer);
                        } else {
                            if (question.curuseranswered == 1) {
                                BradeTiaApp.showToast(R.string.can_not_answer_twice);
                            } else {
                                intent = new Intent(this, AnswerActivity.class);
                                intent.putExtra("questionId", questionId);
                                intent.putExtra("courseTitle", question.crousetitle);
                                startActivityForResult(intent, 1);
                            }
                        }
                    }
                }
                break;
            case R.id.avatarImageView:
                if (question != null) {
                    intent = new Intent(this, InformationActivity.class);
                    intent.putExtra("id", question.questionuser.userid);
                    startActivity(intent);
                }
                break;
            // Each image slot opens the viewer at its own index into images.
            case R.id.imageView1:
                intent = new Intent(this, ImageViewActivity.class);
                intent.putStringArrayListExtra("images", images);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            case R.id.imageView2:
                intent = new Intent(this, ImageViewActivity.class);
                intent.putStringArrayListExtra("images", images);
                intent.putExtra("index", 1);
                startActivity(intent);
                break;
            case R.id.imageView3:
                intent = new Intent(this, ImageViewActivity.class);
                intent.putStringArrayListExtra("images", images);
                intent.putExtra("index", 2);
                startActivity(intent);
                break;
            // Posts the opposite of the current favorite state; hasFavorite flips only when the
            // server reply succeeds.
            case R.id.favorite:
                if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
                    Constant.login(this);
                } else {
                    favorite();
                }
                break;
            // Needs no login here; the comment screen uses request code 1, so a RESULT_OK return
            // reloads.
            case R.id.commentTextView:
                intent = new Intent(this, CommentActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("id", questionId);
                startActivityForResult(intent, 1);
                break;
            // Up-vote click, updated on screen before the server replies. From userAct 0 it posts
            // action 3, lowers upcount and clears the vote; from 1 or any other value it posts 0,
            // raises upcount and marks the up vote. For example, upcount 10 with userAct 0 shows 9
            // with both views deselected.
            case R.id.priseTextView:
                if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
                    Constant.login(this);
                } else {
                    if (question != null) {
                        if (question.questionuser.userid.equals(BradeTiaApp.getUid())) {
                            BradeTiaApp.showToast(R.string.can_not_agree);
                        } else {
                            if (userAct == 0) {
                                send(3);
                                priseTextView.setText(Constant.getCount(--question.upcount));
                                userAct = 3;
                            } else if (userAct == 1) {
                                send(0);
                                priseTextView.setText(Constant.getCount(++question.upcount));
                                userAct = 0;
                            } else {
                                send(0);
                                priseTextView.setText(Constant.getCount(++question.upcount));
                                userAct = 0;
                            }
                            refreshPrise();
                        }
                    }
                }
                break;
            // Down-vote click with the same early update. From userAct 0 it posts 1, lowers
            // upcount and marks down; from 1 it posts 3 and clears the vote with the count
            // unchanged; from any other value it posts 1, count unchanged. For example, upcount 10
            // with userAct 0 shows 9 with down selected.
            case R.id.down:
                if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
                    Constant.login(this);
                } else {
                    if (question != null) {
                        if (question.questionuser.userid.equals(BradeTiaApp.getUid())) {
                            BradeTiaApp.showToast(R.string.can_not_agree);
                        } else {
                            if (userAct == 0) {
                                send(1);
                                priseTextView.setText(Constant.getCount(--question.upcount));
                                userAct = 1;
                            } else if (userAct == 1) {
                                send(3);
                                priseTextView.setText(Constant.getCount(question.upcount));
                                userAct = 3;
                            } else {
                                send(1);
                                priseTextView.setText(Constant.getCount(question.upcount));
                                userAct = 1;
                            }
                            refreshPrise();
                        }
                    }
                }
                break;
            case R.id.topLeftView:
                finish();
                break;
        }
    }

    /**
     * Builds the calls of one load in a fixed order: question detail, image attachments, the
     * answer page, and the addon call whose reply carries the content. successListener reads the
     * replies by these positions, so the array order must stay the same.
     */
    private void get() {
        Api api = new Api();
        Parameter parameter = new Parameter();
        parameter.questionid = questionId;
        api.params = parameter;
        api.name = "qa.question.detail.get";
        api.version = "2.0";
        Api api1 = new Api();
        Parameter parameter1 = new Parameter();
        // The question id is sent as qaid with qatype 0, the same pairing send() uses.
        parameter1.qaid = questionId;
        parameter1.qatype = String.valueOf(0);
        parameter1.acquirecount = String.valueOf(0);
        parameter1.type = "img";
        parameter1.attachmentwidth = String.valueOf(0);
        parameter1.attachmentheight = String.valueOf(0);
        api1.params = parameter1;
        api1.name = "qa.common.attachments.get";
        Api api2 = new Api();
        Parameter parameter2 = new Parameter();
        parameter2.questionid = questionId;
        // page is read at this point, so onRefresh, onLoadMore and onActivityResult set it before
        // calling get().
        parameter2.pagenum = String.valueOf(page);
        parameter2.pagesize = String.valueOf(Constant.COUNT);
        parameter2.ordertype = String.valueOf(0);
        parameter2.attachmentwidth = String.valueOf(0);
        parameter2.attachmentheight = String.valueOf(0);
        parameter2.userid = BradeTiaApp.getUid();
        api2.params = parameter2;
        api2.name = "qa.answer.list.get";
        api2.version = "2.0";
        Api api3 = new Api();
        Parameter parameter3 = new Parameter();
        parameter3.questionid = questionId;
        api3.params = parameter;
        api3.name = "qa.question.addon.get";
        // The 4 passed to getRequest matches the four calls in the array.
        Constant.connect(Method.GET, Constant.getRequest(4, new Api[]{api, api1, api2, api3}), successListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed later page is asked for again by the next load-more.
                if (page > 0) page--;
                errorListener.onErrorResponse(error);
            }
        });
    }

    /**
     * Posts one action on the question with the stored name and email. It reads question.crouseid,
     * so it is only called once question is loaded. Actions sent are 0 and 3 from the up view, 1
     * and 3 from the down view, and 4 after each successful load. sendListener only reports
     * failures, so the on-screen vote is not rolled back when a post fails.
     */
    private void send(int action) {
        Api api = new Api();
        Parameter parameter = new Parameter();
        parameter.qatype = String.valueOf(0);
        parameter.qaid = questionId;
        parameter.action = String.valueOf(action);
        parameter.nickname = SPUtils.getString(this, "name");
        parameter.email = SPUtils.getString(this, "email");
        parameter.courseid = question.crouseid;
        parameter.userid = BradeTiaApp.getUid();
        api.name = "qa.common.action.post";
        api.params = parameter;
        Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), sendListener, errorListener);
    }

    private void favorite() {
        Api api = new Api();
        Parameter parameter = new Parameter();
        parameter.sourcetype = String.valueOf(1);
        parameter.sourceid = questionId;
        // hasFavorite 0 sends action 1; any other value sends action 0.
        if (hasFavorite == 0) {
            parameter.action = String.valueOf(1);
        } else {
            parameter.action = String.valueOf(0);
        }
        api.params = parameter;
        api.name = "favorite.item.action.post";
        Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), favoriteListener, errorListener);
    }

    /**
     * The favorite view's selected state mirrors hasFavorite.
     */
    private void refreshFavorite() {
        if (hasFavorite == 0) {
            favorite.setSelected(false);
        } else {
            favorite.setSelected(true);
        }
    }

    /**
     * Maps userAct onto the two vote views so that at most one is selected.
     */
    private void refreshPrise() {
        switch (userAct) {
            case 0:
                priseTextView.setSelected(true);
                down.setSelected(false);
                break;
            case 1:
                priseTextView.setSelected(false);
                down.setSelected(true);
                break;
            default:
                priseTextView.setSelected(false);
                down.setSelected(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so analytics count time on this page under the same page name.
        MobclickAgent.onPageStart("question detail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("question detail");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is shared by the answer, comment and edit screens; any of them returning
        // RESULT_OK reloads from the first page.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            page = 0;
            get();
        }
    }

    /**
     * Handles the reply to the batched load built in get().
     */
    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            // An expired session starts the login flow, undoes the page step so the same page is
            // asked for again, and stops the loading indicators.
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(QuestionDetailActivity.this);
                if (page > 0) page--;
                loading.dismiss();
                listView.stopRefresh();
                listView.stopLoadMore();
            } else {

                // Replies are read in the order get() placed the calls.
                ApiResponse r = response.resps.get(0);
                ApiResponse r1 = response.resps.get(1);
                ApiResponse r2 = response.resps.get(2);
                ApiResponse r3 = response.resps.get(3);

                // Views are not touched if the activity is finishing when the reply arrives.
                if (!isFinishing()) {
                    if (r.result == Constant.SUCCESS) {
                        Gson gson = new Gson();
                        // Each load parses a fresh question, so userAct is reset from useract and
                        // any local vote changes give way to the server's values.
                        question = gson.fromJson(r.resp, Question.class);
                        userAct = question.useract;
                        title.setText(question.title);
                        titleTextView.setText(question.title);
                        nicknameTextView.setText(question.questionuser.nickname);
                        ImageLoader.getInstance().displayImage(question.questionuser.headimg, avatarImageView, options);
                        if (TextUtils.isEmpty(question.updatetime)) {
                            timeTextView.setText(getString(R.string.publish) + Constant.timeFormat(question.questiondate, 1));
                        } else {
                            timeTextView.setText(getString(R.string.edit) + Constant.timeFormat(question.updatetime, 1));
                        }
                        priseTextView.setText(Constant.getCount(question.upcount));

                        if (question.commentcount == 0) {
                            commentTextView.setText(R.string.add_comment);
                        } else {
                            commentTextView.setText(Constant.getCount(question.commentcount) + getString(R.string.number_comment));
                        }

                        // The view count shown includes this visit: a browsecount of 41 from the
                        // server shows 42.
                        lookTextView.setText(Constant.getCount(++question.browsecount));
                        favoriteTextView.setText(Constant.getCount(question.favoritecount));
                        hasFavorite = question.curuserfavorited;
                        refreshFavorite();
                        refreshPrise();
                        // Gives the adapter the course id, the question id and the loaded
                        // question.
                        adapter.setIds(question.crouseid, questionId);
                        adapter.setQuestion(question);
                        // Posts action 4 on every successful detail load, refreshes and load-more
                        // included.
                        send(4);

                        // Each later reply is handled only inside the success branch of the one
                        // before, so a failed detail skips attachments, answers and content alike.
                        if (r1.result == Constant.SUCCESS) {
                            JsonObject jsonObject = (JsonObject) r1.resp;
                            question.attachments = gson.fromJson(jsonObject.getAsJsonArray("attachments"), new TypeToken<List<Attachment>>() {
                            }.getType());
                            if (question.attachments != null && question.attachments.size() > 0) {
                                images = new ArrayList<String>();
                                imageTitle.setVisibility(View.VISIBLE);
                                image.setVisibility(View.VISIBLE);
                                for (Attachment attachment : question.attachments) {
                                    // Each attachment is tagged "img" before its URL is collected.
                                    attachment.type = "img";
                                    images.add(attachment.url);
                                }
                                // Only three image slots exist. More than three attachments fill
                                // the three slots, and images still holds every URL.
                                switch (question.attachments.size()) {
                                    case 1:
                                        imageView1.setVisibility(View.VISIBLE);
                                        imageView2.setVisibility(View.INVISIBLE);
                                        imageView3.setVisibility(View.INVISIBLE);
                                        ImageLoader.getInstance().displayImage(question.attachments.get(0).url, imageView1, options);
                                        break;
                                    case 2:
                                        imageView3.setVisibility(View.INVISIBLE);
                                        imageView2.setVisibility(View.VISIBLE);
                                        imageView1.setVisibility(View.VISIBLE);
                                        ImageLoader.getInstance().displayImage(question.attachments.get(0).url, imageView1, options);
                                        ImageLoader.getInstance().displayImage(question.attachments.get(1).url, imageView2, options);
                                        break;
                                    case 3:
                                    default:
                                        imageView1.setVisibility(View.VISIBLE);
                                        imageView2.setVisibility(View.VISIBLE);
                                        imageView3.setVisibility(View.VISIBLE);
                                        ImageLoader.getInstance().displayImage(question.attachments.get(0).url, imageView1, options);
                                        ImageLoader.getInstance().displayImage(question.attachments.get(1).url, imageView2, options);
                                        ImageLoader.getInstance().displayImage(question.attachments.get(2).url, imageView3, options);
                                        break;
                                }
                            } else {
                                imageTitle.setVisibility(View.GONE);
                                image.setVisibility(View.GONE);
                            }

                            if (r2.result == Constant.SUCCESS) {
                                jsonObject = (JsonObject) r2.resp;
                                List<Answer> answers = gson.fromJson(jsonObject.getAsJsonArray("answers"), new TypeToken<List<Answer>>() {
                                }.getType());
                                // Page 0 replaces the list (first load, refresh or return from
                                // another screen); later pages append.
                                if (page == 0) {
                                    adapter.replaceAll(answers);
                                } else {
                                    adapter.addAll(answers);
                                }

                                // A short page means no more answers: if COUNT were 10, a page of
                                // 7 turns load-more off and a page of 10 leaves it on.
                                if (answers.size() < Constant.COUNT) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }

                                if (r3.result == Constant.SUCCESS) {
                                    jsonObject = (JsonObject) r3.resp;
                                    // The question id and content are copied into question so the
                                    // edit screen receives a complete object.
                                    question.questionid = questionId;
                                    question.content = jsonObject.get("content").getAsString();
                                    contentTextView.setText(jsonObject.get("content").getAsString());
                                    // Only the author sees the edit link; it opens the ask screen
                                    // with the question under request code 1.
                                    if (question.questionuser.userid.equals(BradeTiaApp.getUid())) {
                                        modifyTextView.setVisibility(View.VISIBLE);
                                        modifyTextView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(QuestionDetailActivity.this, AskActivity.class);
                                                intent.putExtra("question", question);
                                                startActivityForResult(intent, 1);
                                            }
                                        });
                                    } else {
                                        modifyTextView.setVisibility(View.GONE);
                                    }
                                } else {
                                    BradeTiaApp.showToast(r3.msg);
                                }

                                // The answer heading follows answercount from the detail reply,
                                // not the size of the loaded answer list.
                                if (question.answercount == 0) {
                                    answerTextView.setVisibility(View.GONE);
                                    noAnswerTextView.setVisibility(View.VISIBLE);
                                } else {
                                    answerTextView.setVisibility(View.VISIBLE);
                                    noAnswerTextView.setVisibility(View.GONE);
                                    answerTextView.setText(Constant.getCount(question.answercount) + getString(R.string.number_answer));
                                }
                            } else {
                                // A failed step undoes the page increment so the next load-more
                                // asks for the same page; page 0 stays 0.
                                if (page > 0) page--;
                                BradeTiaApp.showToast(r2.msg);
                            }
                        } else {
                            if (page > 0) page--;
                            BradeTiaApp.showToast(r1.msg);
                        }
                    } else {
                        if (page > 0) page--;
                        BradeTiaApp.showToast(r.msg);
                    }
                    // For any reply that is not an expired session, the indicators stop whether
                    // the steps succeeded or failed, as long as the activity is still open.
                    if (!isFinishing()) {
                        loading.dismiss();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                }
            }
        }
    };

    /**
     * On success, flips hasFavorite to match the posted action; the favorite count on screen is
     * not changed.
     */
    private Response.Listener<com.bradetia.app.entities.Response> favoriteListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            favorite.setEnabled(true);
            ApiResponse r = response.resps.get(0);
            if (r.result == Constant.SUCCESS) {
                if (hasFavorite == 0) {
                    hasFavorite = 1;
                } else {
                    hasFavorite = 0;
                }
                refreshFavorite();
            } else {
                BradeTiaApp.showToast(r.msg);
            }
        }
    };

    /**
     * Network failure handler shared by the load, vote and favorite requests; it shows the
     * no-network message and stops every loading indicator.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            BradeTiaApp.showToast(R.string.no_network);
            loading.dismiss();
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    };

    private Response.Listener<com.bradetia.app.entities.Response> sendListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            // Vote and view posts change nothing on screen when they succeed; only an expired
            // session or a failed reply is acted on.
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(QuestionDetailActivity.this);
            } else {
                ApiResponse r = response.resps.get(0);
                if (r.result != Constant.SUCCESS) {
                    BradeTiaApp.showToast(r.msg);
                }
            }
        }
    };
}
