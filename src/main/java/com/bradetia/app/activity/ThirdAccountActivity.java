/*
 * Shows whether the user's app account is linked to a QZone account (socialtype 0) and a Sina
 * Weibo account (socialtype 1), and links or unlinks either one. onCreate asks the server for the
 * bound-account list, and successListener sets isQQ and isSina from it before refresh() relabels
 * the two buttons. Tapping a bound button posts an unbind at once. Tapping an unbound one first
 * runs ShareSDK authorization, whose callbacks are forwarded through UIHandler to handleMessage,
 * which then posts the bind. socialType, actionType and key are set just before bind() and read
 * again by bindSuccess when the reply arrives, to decide which flag to flip.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Bind;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class ThirdAccountActivity extends Activity implements PlatformActionListener, Handler.Callback {

    /**
     * The two buttons; refresh() sets their text to bind or unbind.
     */
    private TextView qq;
    private TextView sina;

    /**
     * Whether socialtype 0 (QZone) and socialtype 1 (Sina Weibo) are currently bound; each click
     * handler reads its flag to choose between unbind and authorize-then-bind.
     */
    private boolean isQQ;
    private boolean isSina;

    /**
     * ShareSDK platform handles fetched in onCreate, with this activity registered as their action
     * listener.
     */
    private Platform sinaPlat;
    private Platform qqPlat;

    /**
     * Non-cancelable progress dialog; every response and error path dismisses it.
     */
    private Dialog loading;

    private List<Bind> binds;

    /**
     * Openid sent by the next bind(): copied from keys on an unbind, or taken from the platform's
     * user id after authorization.
     */
    private String key;

    /**
     * The openid of each platform's known binding, by socialtype, from the server's list or from
     * this session's authorization. An unbind sends it as key.
     */
    private String[] keys = new String[2];

    /**
     * Handles the account-list reply to get(). Only resps.get(0) is read because get() sends a
     * single Api. An OVERDUE result sends the user to log in again instead.
     */
    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            loading.dismiss();
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(ThirdAccountActivity.this);
            } else {
                ApiResponse r = response.resps.get(0);
                if (r.result == Constant.SUCCESS) {
                    // A JSON null resp skips parsing and refresh(), so the buttons keep their
                    // layout text.
                    if (!r.resp.isJsonNull()) {
                        JsonArray array = (JsonArray) r.resp;
                        Gson gson = new Gson();
                        binds = gson.fromJson(array, new TypeToken<List<Bind>>() {
                        }.getType());
                        if (binds != null && binds.size() > 0) {
                            for (Bind bind : binds) {
                                // Entries with an empty openid are ignored. The loop only ever
                                // sets flags to true, so a platform missing from the list keeps
                                // its current state.
                                if (bind.socialtype == 0 && !TextUtils.isEmpty(bind.openid)) {
                                    isQQ = true;
                                    keys[0] = bind.openid;
                                } else if (bind.socialtype == 1 && !TextUtils.isEmpty(bind.openid)) {
                                    isSina = true;
                                    keys[1] = bind.openid;
                                }
                            }
                        }
                        refresh();
                    }
                } else {
                    BradeTiaApp.showToast(r.msg);
                }
            }
        }
    };

    /**
     * -1 until a button or authorization chooses one; 0 is QZone and 1 is Sina Weibo, matching
     * bind.socialtype.
     */
    private int socialType = -1;

    /**
     * 0 means unbind and 1 means bind; sent unchanged as the actiontype parameter.
     */
    private int actionType = -1;

    /**
     * Handles the reply to bind(). On success the pair (socialType, actionType) picks the flag to
     * change. For example, (1, 0) sets isSina to false and removes the stored Weibo authorization,
     * so the next tap authorizes again, and refresh() shows bind.
     */
    private Response.Listener<com.bradetia.app.entities.Response> bindSuccess = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            loading.dismiss();
            if (response.resps.get(0).result == Constant.SUCCESS) {
                if (socialType == 0) {
                    if (actionType == 0) {
                        isQQ = false;
                        qqPlat.removeAccount();
                    } else if (actionType == 1) {
                        isQQ = true;
                    }
                } else if (socialType == 1) {
                    if (actionType == 0) {
                        isSina = false;
                        sinaPlat.removeAccount();
                    } else if (actionType == 1) {
                        isSina = true;
                    }
                }
                refresh();
            } else {
                BradeTiaApp.showToast(response.resps.get(0).msg);
            }
        }
    };

    /**
     * Shared by both requests: any network failure closes the dialog and shows the no-network
     * message.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loading.dismiss();
            BradeTiaApp.showToast(R.string.no_network);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before getPlatform is called.
        ShareSDK.initSDK(this);
        sinaPlat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        qqPlat = ShareSDK.getPlatform(this, QZone.NAME);
        setContentView(R.layout.activity_third_account);
        loading = Constant.createLoadingDialog(this);
        loading.setCancelable(false);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.third_account);
        findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qq = (TextView) findViewById(R.id.qq);
        sina = (TextView) findViewById(R.id.sina);
        // Without these registrations, authorization results would never reach onComplete, onError
        // or onCancel.
        sinaPlat.setPlatformActionListener(this);
        qqPlat.setPlatformActionListener(this);
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isQQ) {
                    socialType = 0;
                    actionType = 0;
                    // Unbinding skips platform authorization and sends the bound account's openid.
                    key = keys[0];
                    bind();
                } else {
                    socialType = 0;
                    // Binding QZone: showUser(null) requests the user's info, authorizing first if
                    // needed. The result returns through the PlatformActionListener callbacks with
                    // the dialog still showing.
                    actionType = 1;
                    loading.show();
                    qqPlat.SSOSetting(false);
                    qqPlat.showUser(null);
                }
            }
        });
        sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSina) {
                    socialType = 1;
                    actionType = 0;
                    key = keys[1];
                    bind();
                } else {
                    socialType = 1;
                    actionType = 1;
                    loading.show();
                    sinaPlat.SSOSetting(false);
                    sinaPlat.showUser(null);
                }
            }
        });
        get();
    }

    /**
     * Requests the list of bound social accounts with a single GET; successListener handles the
     * result.
     */
    private void get() {
        Api api = new Api();
        api.name = "system.socialaccount.list.get";
        Constant.connect(Method.GET, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
    }

    private void refresh() {
        if (isQQ) {
            qq.setText(R.string.unbind);
        } else {
            qq.setText(R.string.bind);
        }
        if (isSina) {
            sina.setText(R.string.unbind);
        } else {
            sina.setText(R.string.bind);
        }
    }

    /**
     * Posts a bind or unbind from the current socialType, actionType and key. For example,
     * unbinding Weibo sends socialtype "1", actiontype "0" and openid keys[1], together with the
     * logged-in user id.
     */
    private void bind() {
        Api api = new Api();
        Parameter parameter = new Parameter();
        parameter.socialtype = String.valueOf(socialType);
        parameter.openid = key;
        parameter.actiontype = String.valueOf(actionType);
        parameter.userid = BradeTiaApp.getUid();
        api.params = parameter;
        api.name = "system.socialaccount.binding.post";
        Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), bindSuccess, errorListener);
    }

    /**
     * Reports success as arg1 1, with the action and platform attached. It is routed through
     * UIHandler so that handleMessage, which touches the dialog and views, runs through a handler.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Same as onComplete, with arg1 2 marking failure.
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Same as onComplete, with arg1 3 marking cancellation.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * On success, socialType comes from the platform name rather than the click: Weibo gives 1 and
     * any other platform gives 0. The user id is saved in keys[socialType] so a later unbind in
     * this session can send it, and bind() reuses the actionType set by the click. Failure and
     * cancel only close the dialog and show a toast.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Platform plat = (Platform) msg.obj;
        PlatformDb db = plat.getDb();
        switch (msg.arg1) {
            case 1:
                key = db.getUserId();
                if (plat.getName().equals(SinaWeibo.NAME)) {
                    socialType = 1;
                } else {
                    socialType = 0;
                }
                keys[socialType] = key;
                loading.show();
                bind();
                break;
            case 2:
                loading.dismiss();
                BradeTiaApp.showToast("shibai");
                break;
            case 3:
                loading.dismiss();
                BradeTiaApp.showToast(R.string.cancel);
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start and resume, paired with the calls in onPause.
        MobclickAgent.onPageStart("third account");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("third account");
        MobclickAgent.onPause(this);
    }
}
