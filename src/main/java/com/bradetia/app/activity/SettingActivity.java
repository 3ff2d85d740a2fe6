/*
 * Settings screen where one onClick switch routes every row tap. Most rows open other activities,
 * "score" opens the store listing, and "exitView" shows a prebuilt dialog whose two buttons reopen
 * HomeActivity with type 1 or 2. The "update" row shows a loading dialog and sends
 * "system.appupdate.check.get" with the current version name. The success listener parses an
 * Update and either reports that the app is up to date or hands it to UpdateManager as an optional
 * or immediate update. Both listeners dismiss the loading dialog.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bradetia.app.R;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Update;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity implements OnClickListener{

    /**
     * Exit dialog built once in onCreate and reused on every tap of the exit row.
     */
    private Dialog dialog;
    /**
     * Result of the last update check; overwritten on each successful response.
     */
    private Update update;
    private TextView versionTextView;
    /**
     * Shared by the score, shutUp and exit cases; each of them overwrites it before use.
     */
    private Intent intent;
    private Dialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ((TextView)findViewById(R.id.titleTextView)).setText(R.string.setting);
        versionTextView = (TextView)findViewById(R.id.versionTextView);

        findViewById(R.id.topLeftView).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.thirdLogin).setOnClickListener(this);
        findViewById(R.id.modifyPassword).setOnClickListener(this);
        findViewById(R.id.net).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.update).setOnClickListener(this);
        findViewById(R.id.score).setOnClickListener(this);
        findViewById(R.id.aboutUs).setOnClickListener(this);
        findViewById(R.id.exitView).setOnClickListener(this);

        dialog = new Dialog(this, R.style.UpdateDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.exit_view, null);
        dialog.setContentView(view);
        loading = Constant.createLoadingDialog(this);
        
        // The exit dialog's buttons use this activity's onClick too, so their ids are handled in
        // the same switch as the screen rows.
        view.findViewById(R.id.shutUp).setOnClickListener(this);
        view.findViewById(R.id.exit).setOnClickListener(this);
        versionTextView.setText(getString(R.string.now_version) + BradeTiaApp.getVersionName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.thirdLogin:
            startActivity(new Intent(SettingActivity.this, ThirdAccountActivity.class));
            break;
        case R.id.modifyPassword:
            startActivity(new Intent(SettingActivity.this,ModifyPasswordActivity.class));
            break;
        case R.id.net:
            startActivity(new Intent(SettingActivity.this,NetSettingActivity.class));
            break;
        case R.id.feedback:
            startActivity(new Intent(SettingActivity.this,FeedbackActivity.class));
            break;
        case R.id.update:
            // Shown before the request and dismissed by either the success or the error listener.
            loading.show();
            update();
            break;
        case R.id.score:
            try {  
                // If no app can open the market URI, startActivity throws
                // ActivityNotFoundException, and the catch turns that into the no_store toast.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());  
                intent = new Intent(Intent.ACTION_VIEW, uri);  
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                startActivity(intent);  
            } catch (Exception e){  
                BradeTiaApp.showToast(R.string.no_store);
            }  
            break;
        case R.id.aboutUs:
            startActivity(new Intent(SettingActivity.this,AboutUsActivity.class));
            break;
        case R.id.exitView:
            dialog.show();
            break;
        case R.id.shutUp:
            intent = new Intent(SettingActivity.this, HomeActivity.class);
            // HomeActivity is reopened with a type extra of 1 here and 2 for the exit button.
            intent.putExtra("type", 1);
            startActivity(intent);
            break;
        case R.id.exit:
            intent = new Intent(SettingActivity.this, HomeActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    private void update(){
        Api api = new Api();
        Parameter parameter = new Parameter();
        parameter.version = BradeTiaApp.getVersionName();
        api.params = parameter;
        api.name = "system.appupdate.check.get";
        // 1 is the value of Volley's Method.POST.
        Constant.connect(1,Constant.getRequest(1, new Api[]{api}),successListener,errorListener);
    }

    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response arg0) {
            loading.dismiss();
            // Only the first response is read, matching the single Api sent.
            ApiResponse apiResponse = arg0.resps.get(0);
            if(apiResponse.result == Constant.SUCCESS){
                Gson gson = new Gson();
                JsonObject jsonObject = (JsonObject)apiResponse.resp;
                update = gson.fromJson(jsonObject, Update.class);
                // isupdate 0 means the app is already up to date; an updatetype other than 0 or 1
                // does nothing.
                if(update.isupdate != 0){
                    UpdateManager updateManager = new UpdateManager(SettingActivity.this, update);
                    if(update.updatetype == 0){
                        // This listener expects the clicked view's tag to hold the update Dialog,
                        // which it dismisses.
                        updateManager.update(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((Dialog)v.getTag()).dismiss();
                            }
                        });
                    }else if(update.updatetype == 1){
                        updateManager.updateNow();
                    }
                }else{
                    BradeTiaApp.showToast(R.string.latest);
                }
            }else{
                // A non-success result shows the server's msg text as a toast.
                BradeTiaApp.showToast(apiResponse.msg);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            loading.dismiss();
            BradeTiaApp.showToast(R.string.no_network);
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("setting");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("setting");
        MobclickAgent.onPause(this);
    }
}
