/*
 * Splash screen that decides where to go after launch. With no network it shows a toast and goes
 * straight to startApp. Otherwise it posts an update check carrying the current version name. A
 * failed result, an empty resp, no update or a network error all continue to startApp. An optional
 * update (updatetype 0) shows the UpdateManager prompt, whose click continues, while a forced
 * update (type 1) calls updateNow and does not navigate. deleteApk runs on every launch, whatever
 * the network state.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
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

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {
	
	/**
	 * Holds the last parsed update check result.
	 */
	private Update update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_welcome);
		
		if (!BradeTiaApp.isNetworkConnected()) {
			BradeTiaApp.showToast(R.string.no_network);
			startApp();
		} else {
			update();
		}
		
		// Runs right after the branch above, before any response arrives.
		deleteApk();
	}
	
	private void startApp() {
		
		// Navigation waits 2000 ms. run() executes on the Timer's own thread, and startActivity
		// and finish are called from there; the one task cancels the timer so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				// Login opens when either uid or token is empty, and Home opens only when both are
				// present.
				if (TextUtils.isEmpty(BradeTiaApp.getUid()) || TextUtils.isEmpty(BradeTiaApp.getToken())) {
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
					finish();
				} else {
					startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
					finish();
				}
			}
		}, 2000);
	}
	
	private void update() {
		
		Api api = new Api();
		Parameter parameter = new Parameter();
		// The installed version name is sent so the reply can say whether an update applies.
		parameter.version = BradeTiaApp.getVersionName();
		
		api.params = parameter;
		api.name = "system.appupdate.check.get";
		
		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}
	
	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(
				com.bradetia.app.entities.Response response) {
			ApiResponse r = response.resps.get(0);
			if (r.result == Constant.SUCCESS) {
				Gson gson = new Gson();
				// A JSON null resp carries no update data and is treated like "no update".
				if (!r.resp.isJsonNull()) {
					JsonObject jsonObject = (JsonObject) r.resp;
					update = gson.fromJson(jsonObject, Update.class);
					// A non-zero isupdate means an update is offered.
					if (update.isupdate != 0) {
						final UpdateManager updateManager = new UpdateManager(WelcomeActivity.this, update);
						if (update.updatetype == 0) {
							// The click handler gets the prompt dialog from the clicked view's
							// tag, dismisses it and then continues to startApp.
							updateManager.update(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
									startApp();
								}
							});
						} else if (update.updatetype == 1) {
							// startApp is not called on this path, so the app does not move past
							// the splash screen.
							updateManager.updateNow();
						}
					} else {
						startApp();
					}
				} else {
					startApp();
				}
			} else {
				startApp();
			}
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed check does not block launch; it shows a toast and continues.
			BradeTiaApp.showToast(R.string.no_network);
			startApp();
		}
	};
	
	private void deleteApk() {
		
		File fileOut = new File(UpdateManager.saveFileName);
		// The file is deleted only if it exists, and the result of delete is ignored.
		if (fileOut.exists()) {
			fileOut.delete();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page is named "welcome" here and again in onPause so the start and end events pair
		// up.
		MobclickAgent.onPageStart("welcome");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("welcome");
		MobclickAgent.onPause(this);
	}
}
