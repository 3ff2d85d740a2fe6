/*
 * Composes and posts an answer to a question, or to an existing answer passed in the intent, with
 * optional images, using a two-page pager of a text fragment and an image fragment. Tapping send
 * reads the text and a copy of the image list, then checks the text. Local images are uploaded
 * first through UploadImage, and the listener merges the returned file records with the entries
 * already on the server before calling send(). Posting "qa.answer.reply.post" then closes the
 * screen with RESULT_OK. The send button stays disabled while an upload or post is in flight.
 */
package com.bradetia.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.PagerAdapter;
import com.bradetia.app.entities.Answer;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Attachment;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.fragment.AnswerFragment;
import com.bradetia.app.fragment.InsertImageFragment;
import com.bradetia.app.net.UploadImage;
import com.bradetia.app.utils.CharUtils;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AnswerActivity extends FragmentActivity {

    private ViewPager viewPager;

    /**
     * Slot 0 holds the AnswerFragment and slot 1 the InsertImageFragment; the send handler reads
     * them by these indexes.
     */
    private List<Fragment> fragments;
    private PagerAdapter adapter;

    private View answerView;
    private View insertImage;
    private Button sendButton;
    private View back;

    private String questionId;
    /**
     * Text read from the answer fragment when send is tapped, kept in a field because send() may
     * run later, after an upload finishes.
     */
    private String content;

    private Dialog loading;

    /**
     * Set from the "answer" extra; when non-null, send() posts against that answer's id instead of
     * the question.
     */
    public Answer answer;
    /**
     * Working list for one send: it starts as a copy of the image fragment's list, loses its local
     * entries, then gains the uploaded file records.
     */
    public List<Attachment> attachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_answer);

        loading = Constant.createLoadingDialog(this);

        questionId = getIntent().getStringExtra("questionId");
        courseTitle = getIntent().getStringExtra("courseTitle");
        answer = (Answer) getIntent().getSerializableExtra("answer");

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        answerView = findViewById(R.id.answer);
        insertImage = findViewById(R.id.insertImage);
        sendButton = (Button) findViewById(R.id.sendButton);
        back = findViewById(R.id.topLeftView);

        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.me_answer);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fragments = new ArrayList<Fragment>();
        AnswerFragment answerFragment = new AnswerFragment();
        InsertImageFragment insertImageFragment = new InsertImageFragment();
        fragments.add(answerFragment);
        fragments.add(insertImageFragment);
        // A recreated screen pages the fragments the manager restored, so send reads those.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Any restored fragment that is not an AnswerFragment goes to slot 1.
            fragments.set(fragment instanceof AnswerFragment ? 0 : 1, fragment);
        }
        adapter = new PagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }
        });

        // Marks the answer tab selected to match the pager's starting page 0.
        setTab(0);

        answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTab(0);
                viewPager.setCurrentItem(0, false);
            }
        });

        insertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before switching to the image page.
                BradeTiaApp.hideSoftInput(answerView);
                setTab(1);
                viewPager.setCurrentItem(1, false);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取图片，并发送
                content =  ((AnswerFragment) fragments.get(0)).getContent();
                // A copy of the fragment's list, so the removals below leave the user's images
                // there for a retry after a failed upload or send.
                attachments = new ArrayList<Attachment>(((InsertImageFragment) fragments.get(1)).attachments);

                // Content must be non-empty and pass CharUtils.hasNoIllegalCharacter before any upload
                // or send.
                if(TextUtils.isEmpty(content)) {
                    BradeTiaApp.showToast(R.string.input_answer);
                } else if(!CharUtils.hasNoIllegalCharacter(content)) {
                    BradeTiaApp.showToast(R.string.illegal_character);
                } else if (attachments != null && attachments.size() > 0) {
                    List<String> imagePaths = new ArrayList<String>();
                    // Entries with no orgfilename are local images. Their url is collected as a
                    // file path for upload and the entry is removed, with i stepped back so the
                    // element that shifts into slot i is checked too; for example, [local A,
                    // uploaded B] removes A at i=0 and then re-checks index 0, keeping B.
                    for (int i = 0; i < attachments.size(); i++) {
                        attachments.get(i).type = "img";
                        if (attachments.get(i).orgfilename == null) {
                            imagePaths.add(attachments.get(i).url);
                            attachments.remove(i);
                            i--;
                        }
                    }
                    // When every entry was already uploaded, no upload starts and the post goes
                    // out directly with the list as it is.
                    if (imagePaths != null && imagePaths.size() > 0) {
                        // The button stays disabled until a listener re-enables it, so a second
                        // tap cannot start a duplicate upload or post.
                        sendButton.setEnabled(false);

                        loading.show();
                        // One, two or three paths pick the matching UploadImage constructor, and
                        // the upload result arrives in uploadFileListener.
                        switch (imagePaths.size()) {
                            case 1:
                                new UploadImage(uploadFileListener, "question", questionId, imagePaths.get(0));
                                break;
                            case 2:
                                new UploadImage(uploadFileListener, "question", questionId, imagePaths.get(0), imagePaths.get(1));
                                break;
                            case 3:
                                new UploadImage(uploadFileListener, "question", questionId, imagePaths.get(0), imagePaths.get(1), imagePaths.get(2));
                                break;
                        }
                    } else {
                        sendButton.setEnabled(false);

                        loading.show();

                        send(attachments);
                    }
                } else {
                    sendButton.setEnabled(false);

                    loading.show();

                    // With no images the list may be empty or null; send() copies it into the
                    // parameters only when it is non-null.
                    send(attachments);
                }
            }
        });
    }

    /**
     * Only toggles the selected state of the two tab views; positions other than 0 and 1 change
     * nothing.
     */
    private void setTab(int position) {
        switch (position) {
            case 0:
                answerView.setSelected(true);
                insertImage.setSelected(false);
                break;
            case 1:
                answerView.setSelected(false);
                insertImage.setSelected(true);
                break;
        }
    }

    private UploadImage.UploadFileListener uploadFileListener = new UploadImage.UploadFileListener() {
        @Override
        public void UploadFile(String result) {
            // An empty result counts as a failed upload: the dialog is closed, the button is
            // enabled and nothing is posted.
            if(TextUtils.isEmpty(result)) {
                loading.dismiss();

                sendButton.setEnabled(true);

                BradeTiaApp.showToast(R.string.send_failed);
            } else {
                Gson gson = new Gson();
                com.bradetia.app.entities.Response data = gson.fromJson(result, com.bradetia.app.entities.Response.class);
                if (data.result == Constant.OVERDUE) {
                    Constant.reLogin(AnswerActivity.this);
                } else {
                    ApiResponse resp = data.resps.get(0);
                    if(resp.result == Constant.SUCCESS) {
                        // Uploaded files come back under "files". Each one gets orgfilename from
                        // its server name, the same field the send loop uses to tell uploaded
                        // entries from local ones.
                        List<Attachment> tempAttachments = gson.fromJson(((JsonObject) resp.resp).getAsJsonArray("files"), new TypeToken<List<Attachment>>() {
                        }.getType());
                        for (Attachment attachment : tempAttachments) {
                            attachment.type = "img";
                            attachment.orgfilename = attachment.name;
                        }
                        // The remaining entries are marked "img", the new records are appended
                        // after them, and the combined list is posted.
                        for (Attachment temp : attachments) {
                            temp.type = "img";
                        }
                        attachments.addAll(tempAttachments);

                        send(attachments);
                    } else {
                        BradeTiaApp.showToast(resp.msg);

                        loading.dismiss();

                        sendButton.setEnabled(true);
                    }
                }
            }
        }
    };

    /**
     * Builds one "qa.answer.reply.post" request. With answer null it posts a new reply to
     * questionId with answerid "" and category 0. Otherwise it sends that answer's id and leaves
     * questionid and category null. Nick and email come from SPUtils under "name" and "email".
     */
    private void send(List<Attachment> attachments) {
        Api api = new Api();

        Parameter parameter = new Parameter();
        parameter.answerid = answer == null ? "" : answer.answerid;
        parameter.questionid = answer == null ? questionId : null;
        parameter.coursetitle = courseTitle;
        parameter.questioncategoryid = answer == null ? String.valueOf(0) : null;
        parameter.content = content;
        parameter.nick = SPUtils.getString(this, "name");
        parameter.email = SPUtils.getString(this, "email");
        if(attachments != null) {
            parameter.attachments = attachments;
        }

        api.params = parameter;
        api.name = "qa.answer.reply.post";

        Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
    }

    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response data) {
            // The button and dialog are reset before the result is checked, so they recover after
            // an expired session or an API error too.
            sendButton.setEnabled(true);

            loading.dismiss();

            if (data.result == Constant.OVERDUE) {
                Constant.reLogin(AnswerActivity.this);
            } else {
                ApiResponse resp = data.resps.get(0);
                if (resp.result == Constant.SUCCESS) {
                    // RESULT_OK reports the posted answer to the screen that started this one
                    // before it closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    BradeTiaApp.showToast(resp.msg);
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            BradeTiaApp.showToast(R.string.no_network);

            sendButton.setEnabled(true);

            loading.dismiss();
        }
    };

    /**
     * Course title from the "courseTitle" extra, passed through unchanged as coursetitle.
     */
    private String courseTitle;

    @Override
    protected void onResume() {
        super.onResume();
        // Only the analytics session is tracked here, with no page name, unlike the list screens.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
