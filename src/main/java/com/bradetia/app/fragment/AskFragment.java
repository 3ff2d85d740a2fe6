/*
 * Fragment where the user writes a question: a title, comma-separated labels, content, and a
 * category picked from a list that a button shows and hides. On creation it requests the category
 * list. When the host AskActivity carries a question, it prefills the title and content and
 * requests that question's tags. Both requests share one error listener. Each success listener
 * calls Constant.reLogin when the batch result is Constant.OVERDUE; otherwise it reads the first
 * ApiResponse. Public getters return the trimmed text and the chosen category.
 */
package com.bradetia.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.activity.AskActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.adapter.CategoryAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.entities.QuestionCategory;
import com.bradetia.app.utils.Constant;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AskFragment extends Fragment {
	private EditText labelEditText;
	private EditText titleEditText;
	private EditText contentEditText;
	private ListView listView;
	private CategoryAdapter adapter;
	private Dialog loading;
	/**
	 * Stays null until a row is tapped, so getQuestionCategory() can return null.
	 */
	private QuestionCategory questionCategory;
	private TextView categoryTextView;
	private ImageView show;
	/**
	 * Starts false, so the first tap on show makes the list visible.
	 */
	private boolean isShow;
	/**
	 * Taken from the host AskActivity; when it is non-null, the form is prefilled from that
	 * question.
	 */
	private Question question;//提问的问题

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the view to container itself.
		View view = inflater.inflate(R.layout.fragment_ask, container,false);
		initialize(view);
		return view;
	}

	/**
	 * Views and the adapter must be set before get() and getQuestionLabel() run, because their
	 * listeners write to adapter and labelEditText.
	 */
	private void initialize(View view){
		titleEditText = (EditText)view.findViewById(R.id.titleEditText);
		labelEditText = (EditText)view.findViewById(R.id.labelEditText);
		contentEditText = (EditText)view.findViewById(R.id.contentEditText);
		listView = (ListView)view.findViewById(R.id.listView);
		show = (ImageView)view.findViewById(R.id.show);
		categoryTextView = (TextView)view.findViewById(R.id.categoryTextView);

		adapter = new CategoryAdapter(getActivity());
		listView.setAdapter(adapter);
		// Every reply, success or error, dismisses this dialog.
		loading = Constant.createLoadingDialog(getActivity());

		show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view){
				if(isShow){
					listView.setVisibility(View.GONE);
					isShow = false;
				}else{
					listView.setVisibility(View.VISIBLE);
					isShow = true;
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,long id){
				// Keeps the tapped category for getQuestionCategory(), shows its name, then hides
				// the list; isShow is not reset here, so the next tap on show hides an already
				// hidden list.
				questionCategory = (QuestionCategory)adapter.getItem(position);
				categoryTextView.setText(questionCategory.questioncategoryname);
				listView.setVisibility(View.GONE);
			}
		});

		// The categories the toggle shows.
		get();

		// The cast requires the host to be an AskActivity; any other host throws
		// ClassCastException.
		question = ((AskActivity)getActivity()).question;
		if(question != null){
			titleEditText.setText(question.title);
			contentEditText.setText(question.content);

			// Tags are loaded only for an existing question, because the request needs its
			// questionid.
			getQuestionLabel();
		}
	}

	/**
	 * The getters trim whitespace, so a field holding only spaces yields an empty string.
	 */
	public String getTitle(){
		return titleEditText.getText().toString().trim();
	}

	public String getLabel(){
		return labelEditText.getText().toString().trim();
	}

	public QuestionCategory getQuestionCategory(){
		return questionCategory;
	}

	public String getContent(){
		return contentEditText.getText().toString().trim();
	}

	/**
	 * Builds a one-call GET batch for page 0 of categories, with Constant.COUNT per page; the
	 * reply goes to successListener.
	 */
	private void get(){
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.pagesize = String.valueOf(Constant.COUNT);
		parameter.pagenum = String.valueOf(0);
		api.params = parameter;
		api.name = "qa.category.list.get";
		Constant.connect(Method.GET,Constant.getRequest(1,new Api[]{api}),successListener,errorListener);
	}

	/**
	 * Shared by both requests: any failure hides the dialog and shows the no-network toast.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error){
			loading.dismiss();
			BradeTiaApp.showToast(R.string.no_network);
		}
	};
	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response){
			loading.dismiss();
			// An OVERDUE batch result skips parsing and calls Constant.reLogin instead.
			if(response.result == Constant.OVERDUE){
				Constant.reLogin(getActivity());
			}else{
				// Only one call was sent, so its reply sits at index 0.
				ApiResponse r = response.resps.get(0);
				if(r.result == Constant.SUCCESS){
					Gson gson = new Gson();
					// resp must be a JSON object; the cast throws ClassCastException otherwise.
					JsonObject json = (JsonObject)r.resp;
					List<QuestionCategory> categories = gson.fromJson(json.getAsJsonArray("questioncategorys"),
														new TypeToken<List<QuestionCategory>>(){}.getType());
					adapter.replaceAll(categories);
				}else{
					BradeTiaApp.showToast(r.msg);
				}
			}
		}
	};

	private void getQuestionLabel(){
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.type = String.valueOf(1);
		// questionid is already a String; String.valueOf turns a null id into the text "null".
		parameter.sourceid = String.valueOf(question.questionid);
		api.params = parameter;
		api.name = "tag.info.list.get";
		Constant.connect(Method.GET,Constant.getRequest(1,new Api[]{api}),labelListener,errorListener);
	}

	private Response.Listener<com.bradetia.app.entities.Response> labelListener = new Response.Listener<com.bradetia.app.entities.Response>() {
		@Override
		public void onResponse(com.bradetia.app.entities.Response response){
			// Dismisses the same dialog the category reply dismisses; calling dismiss on a dialog
			// that is not showing has no effect.
			loading.dismiss();
			if(response.result == Constant.OVERDUE){
				Constant.reLogin(getActivity());
			}else{
				ApiResponse r = response.resps.get(0);
				if(r.result == Constant.SUCCESS){
					Gson gson = new Gson();
					JsonObject json = (JsonObject)r.resp;
					// Every element must be a JSON primitive, because getAsString throws on a
					// nested object or array.
					JsonArray jsonArray = json.getAsJsonArray("tags");
					// join tags with commas
					StringBuilder sb = new StringBuilder();
					// Appends each tag followed by a comma: for ["java", "android"], sb becomes
					// "java,android,".
					for(int i = 0; i < jsonArray.size(); i++){
						sb.append(jsonArray.get(i).getAsString() + ",");
					}
					// Drops the trailing comma, giving "java,android". An empty array leaves sb
					// empty, so nothing is deleted and the label field is cleared.
					if(sb.length() > 0){
						sb.deleteCharAt(sb.length() - 1);
					}
					labelEditText.setText(sb.toString());
				}else{
					BradeTiaApp.showToast(r.msg);
				}
			}
		}
	};

	@Override
	public void onResume(){
		super.onResume();
		// onPageStart and onPageEnd bracket the visible time for analytics, so both must use the
		// same page name.
		MobclickAgent.onPageStart("AskFragment"); //统计页面
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("AskFragment");
	}
}
