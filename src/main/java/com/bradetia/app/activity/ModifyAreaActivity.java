/*
 * Lets the user pick a province and then one of its cities, and saves the choice as the profile
 * address. The activity runs at one of two levels read from the intent. Level 0 lists provinces,
 * and a tap starts a new copy of this activity at level 1, passing the tapped position as "index".
 * Level 1 lists that province's cities, and a tap sends the combined address through modify(). The
 * shared listeners then handle the reply: success opens PersonalActivity, an OVERDUE result starts
 * a re-login, and a network error shows a toast.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradetia.app.R;
import com.bradetia.app.adapter.SelectAreaAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

public class ModifyAreaActivity extends Activity {

	private int level;
	/**
	 * Position of the chosen province, read from the intent; it indexes both the province list and
	 * cities, and is only used at level 1.
	 */
	private int index;
	private Dialog loading;
	private ListView listView;
	private String province;
	private String city;
	private SelectAreaAdapter adapter;
	/**
	 * One city list per province, held by position, so cities.get(index) must describe the same
	 * province as provinces.get(index).
	 */
	private ArrayList<ArrayList<String>> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_area);
		loading = Constant.createLoadingDialog(this);
		// level 0 lists the provinces, level 1 the cities of the province at index
		level = getIntent().getIntExtra("level", 0);
		index = getIntent().getIntExtra("index", 0);
		listView = (ListView)findViewById(R.id.listView);
		((TextView)findViewById(R.id.titleTextView)).setText(R.string.select_province);
		findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Built at both levels because level 1 still needs provinces.get(index) to name the
		// province in the saved address.
		final ArrayList<String> provinces = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.province_item)));
		// The order of these adds must follow the order of entries in province_item. For example,
		// tapping position 2 at level 0 starts level 1 with index 2, which selects the third list
		// added here.
		cities = new ArrayList<ArrayList<String>>();
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.beijin_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.tianjin_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.heibei_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.shanxi1_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.neimenggu_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.liaoning_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.jilin_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.heilongjiang_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.shanghai_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.jiangsu_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.zhejiang_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.anhui_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.fujian_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.jiangxi_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.shandong_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.henan_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.hubei_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.hunan_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.guangdong_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.guangxi_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.hainan_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.chongqing_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.sichuan_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.guizhou_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.yunnan_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.xizang_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.shanxi2_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.gansu_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.qinghai_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.ningxia_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.xinjiang_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.taiwan_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.hongkong_province_item))));
		cities.add(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.aomen_province_item))));
		// Picks the rows to show: all provinces at level 0, or only the cities of the province at
		// index at level 1.
		if (level == 0) {
			adapter = new SelectAreaAdapter(this, provinces);
		} else {
			adapter = new SelectAreaAdapter(this, cities.get(index));
		}
		adapter.setLevel(level);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// At level 0 a tap only moves to the next level. Nothing is saved until a city is
				// tapped in the level 1 instance.
				if (level == 0) {
					Intent intent = new Intent(ModifyAreaActivity.this, ModifyAreaActivity.class);
					intent.putExtra("level", 1);
					intent.putExtra("index", position);
					startActivity(intent);
				} else {
					// The province comes from the index passed in, and the city from the tapped
					// row of the adapter showing that province's cities.
					province = provinces.get(index);
					city = adapter.getItem(position);
					modify();
				}
			}
		});
	}

	/**
	 * Called when the request fails at the network level. It closes the loading dialog and reports
	 * no network.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loading.dismiss();
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	/**
	 * OVERDUE on the outer response sends the user to log in again. Otherwise the one call's
	 * result decides between opening PersonalActivity with type 1 or showing the server message.
	 */
	private Response.Listener<com.bradetia.app.entities.Response> successListener =
			new Response.Listener<com.bradetia.app.entities.Response>() {

				@Override
				public void onResponse(com.bradetia.app.entities.Response response) {
					loading.dismiss();
					if (response.result == Constant.OVERDUE) {
						Constant.reLogin(ModifyAreaActivity.this);
					} else {
						// Only one Api goes into each request, so its result is the first entry in
						// resps.
						ApiResponse apiResponse = response.resps.get(0);
						if (apiResponse.result == Constant.SUCCESS) {
							Intent intent = new Intent(ModifyAreaActivity.this, PersonalActivity.class);
							intent.putExtra("type", 1);
							startActivity(intent);
							finish();
						} else {
							BradeTiaApp.showToast(apiResponse.msg);
						}
					}
				}
			};

	/**
	 * Builds the address from the province and city fields and posts it as a single profile
	 * update. An empty city sends the province alone. Otherwise both are joined with one space, so
	 * province "P" and city "C" become "P C".
	 */
	private void modify() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		if (TextUtils.isEmpty(city)) {
			parameter.address = province;
		} else {
			parameter.address = province + " " + city;
		}
		api.name = "user.profile.detail.post";
		api.params = parameter;
		Constant.connect(Method.POST, Constant.getRequest(1, new Api[] { api }), successListener,
				errorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause so analytics records time spent on this screen under the
		// same page name.
		MobclickAgent.onPageStart("modify area");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("modify area");
		MobclickAgent.onPause(this);
	}
}
