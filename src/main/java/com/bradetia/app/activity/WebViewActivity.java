/*
 * Shows one info item in a WebView. onCreate reads the id and category from the intent and shows
 * the loading dialog. When a uid is stored it first sends an action post with no listeners, then
 * always requests the detail. The success listener parses the first ApiResponse into Info, sets
 * the title, and either loads inforcontent as a URL or renders it as HTML. The one loading dialog
 * is shown and hidden both by the page start and finish callbacks and by the network listeners,
 * each guarded by isFinishing. The back key steps through WebView history before it leaves the
 * screen.
 */
package com.bradetia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bradetia.app.R;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Info;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends Activity {
	
	private WebSettings webSettings;
	private WebView webView;
	/**
	 * Defaults to 0 when the intent has no "infoCategory" extra, and is sent as a decimal string
	 * in both requests.
	 */
	private int infoCategory;
	private Dialog loading;
	private String id;
	/**
	 * Stays null until the detail request succeeds.
	 */
	private Info info;
	private TextView titleTextView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_webview);
		
		// One dialog shared by the page callbacks and the network listeners, so their show and
		// dismiss calls interleave.
		loading = Constant.createLoadingDialog(WebViewActivity.this);
		
		id = getIntent().getStringExtra("id");
		infoCategory = getIntent().getIntExtra("infoCategory", 0);
		
		webView = (WebView) findViewById(R.id.webView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webSettings = webView.getSettings();
		// JavaScript, script-opened windows and DOM storage are enabled so that page scripts
		// relying on them can run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		
        webView.setWebViewClient(new WebViewClient() {
        	
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded into this same WebView and reported as handled, so
                // links do not leave the app.
                view.loadUrl(url);
                return true;
            }
        	
            @Override
            public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Skips the dialog once the activity is finishing, because its window is going
				// away.
				if (!isFinishing()) {
					loading.dismiss();
				}
			}
            
            @Override
            public void onPageStarted(WebView view, String url,
            		Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!isFinishing()) {
					// Every new page load, including taps on links inside the page, shows the
					// dialog again until onPageFinished hides it.
					loading.show();
				}
			}
        });
        
        webView.setWebChromeClient(new WebChromeClient());

        // Covers the detail round trip; the success or error listener dismisses it.
        loading.show();
        
        // The action post is sent only for a signed-in user, and its result and any failure are
        // ignored because it has null listeners.
        if (!TextUtils.isEmpty(BradeTiaApp.getUid())) {
        	post();
		}
        get();
	}
	
	/**
	 * On a network failure this shows a toast and hides the dialog, and the page stays empty.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
			if (!isFinishing()) {
				loading.dismiss();
			}
		}
	};
	
	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
		
		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			// While finishing, the whole response is dropped, including the dialog dismiss.
			if (!isFinishing()) {
				loading.dismiss();
				// Only the first entry is read, because get sends a single Api.
				ApiResponse r = response.resps.get(0);
				if (r.result == Constant.SUCCESS) {
					
					Gson gson = new Gson();
					// On success, resp is expected to be a JSON object.
					JsonObject jsonObject = (JsonObject) r.resp;
					
					info = gson.fromJson(jsonObject, Info.class);
					
					titleTextView.setText(info.title);
					// Type 0 means inforcontent is a URL, and any other value means it is an HTML
					// body; for example, type 1 with "<p>hi</p>" is rendered directly.
					if (info.inforcontenttype == 0) {
						webView.loadUrl(info.inforcontent);
					} else {
						// Renders the HTML string as UTF-8 text/html with a null base URL.
						webView.loadDataWithBaseURL(null, 
								info.inforcontent, "text/html", "UTF-8", null);
					}
				} else {
					BradeTiaApp.showToast(r.msg);
				}
			}
		}
	};
	
	private void get() {
		
		Api api = new Api();
		Parameter parameter = new Parameter();
		// For example, category 3 is sent as "3".
		parameter.inforcategory = String.valueOf(infoCategory);
		parameter.inforid = id;
		
		api.params = parameter;
		api.name = "infor.common.detail.get";

		// Wraps the single Api in a request and sends it as a GET with the shared listeners.
		Constant.connect(Request.Method.GET, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}
	
	private void post() {
		
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.inforid = id;
		parameter.inforcategory = String.valueOf(infoCategory);
		// The action code is sent as the string "0".
		parameter.action = String.valueOf(0);
		
		api.params = parameter;
		api.name = "infor.item.action.post";
		
		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}), null, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, and only when there is none does the default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page is named "web view" here and again in onPause so the start and end events pair
		// up.
		MobclickAgent.onPageStart("web view");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("web view");
		MobclickAgent.onPause(this);
	}
}
