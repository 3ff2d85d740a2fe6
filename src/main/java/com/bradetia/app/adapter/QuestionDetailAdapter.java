/*
 * Binds each answer to a question into a list row with author, time, text, counts, up to three
 * image attachments and controls for voting, editing, commenting and accepting. Vote taps change
 * the Answer's useract and upcount locally, call send to post the action, and call
 * notifyDataSetChanged so that refreshPrise redraws the selected states. setIds and setQuestion
 * must be called before rows are bound, because getItemView reads question and send and accept
 * read courseId and questionId. accept posts to the server and, on success, marks the question and
 * the answer and then rebinds.
 */
package com.bradetia.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradetia.app.R;
import com.bradetia.app.activity.AnswerActivity;
import com.bradetia.app.activity.CommentActivity;
import com.bradetia.app.activity.ImageViewActivity;
import com.bradetia.app.activity.InformationActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Answer;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Attachment;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class QuestionDetailAdapter extends SimpleBaseAdapter<Answer> {

	/**
	 * Question the answers belong to. Its acceptanswerid and author id decide whether the accept
	 * control appears on each row, and accept overwrites acceptanswerid on success.
	 */
	private Question question;
	private String courseId, questionId;
	/**
	 * Scratch holder reused by the image and avatar click handlers; each click builds a fresh
	 * Intent before starting the activity.
	 */
	private Intent intent;
	private int userAct;

	public QuestionDetailAdapter(Context context) {
		super(context);
	}

	public void setIds(String courseId, String questionId) {
		this.courseId = courseId;
		this.questionId = questionId;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	/**
	 * Failure handler shared by send and accept. It only shows the no-network toast and leaves any
	 * vote or accept state that was already changed locally as it is.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	/**
	 * Used for avatars and attachments. An empty URL shows the default avatar drawable and a
	 * failed load shows transparent; bitmaps decode as RGB_565 with memory and disk caching.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_avatar)
			.showImageOnFail(android.R.color.transparent).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public int getItemResource() {
		return R.layout.question_detail_item;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		final Answer answer = getItem(position);
		final ArrayList<String> images = new ArrayList<String>();
		final TextView nicknameTextView = holder
				.getView(R.id.nicknameTextView);
		final TextView timeTextView = holder.getView(R.id.timeTextView);
		final TextView contentTextView = holder.getView(R.id.contentTextView);
		final TextView commentTextView = holder.getView(R.id.commentTextView);
		final TextView priseTextView = holder.getView(R.id.priseTextView);
		final View imageTitle = holder.getView(R.id.imageTitle);
		final View image = holder.getView(R.id.image);
		final ImageView imageView1 = holder.getView(R.id.imageView1);
		final ImageView imageView2 = holder.getView(R.id.imageView2);
		final ImageView imageView3 = holder.getView(R.id.imageView3);
		final View down = holder.getView(R.id.down);
		final View modifyTextView = holder.getView(R.id.modifyTextView);
		final ImageView avatarImageView = holder
				.getView(R.id.avatarImageView);
		final TextView acceptTextView = holder.getView(R.id.acceptTextView);
		nicknameTextView.setText(answer.answerusernick);
		// Shows the edit time when updatetime is set and the publish time otherwise; both go
		// through Constant.timeFormat with mode 1.
		if (TextUtils.isEmpty(answer.updatetime))
			timeTextView.setText(getContext().getString(R.string.publish)
					+ Constant.timeFormat(answer.answertime, 1));
		else
			timeTextView.setText(getContext().getString(R.string.edit)
					+ Constant.timeFormat(answer.updatetime, 1));
		contentTextView.setText(answer.answercontent);
		// With zero comments the row shows the add-comment prompt instead of a count.
		if (answer.commentcount == 0)
			commentTextView.setText(R.string.add_comment);
		else
			commentTextView.setText(Constant.getCount(answer.commentcount)
					+ getContext().getString(R.string.number_comment));
		priseTextView.setText(Constant.getCount(answer.upcount));
		ImageLoader.getInstance().displayImage(answer.answeruserheadimg,
				avatarImageView, options);
		// The edit link appears only on the signed-in user's own answers. It passes the Answer to
		// AnswerActivity with request code 1, so the context must be an Activity for the cast to
		// work.
		if (answer.answeruserid.equals(BradeTiaApp.getUid())) {
			modifyTextView.setVisibility(View.VISIBLE);
			modifyTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							AnswerActivity.class);
					intent.putExtra("questionId", questionId);
					intent.putExtra("answer", answer);
					((Activity) getContext()).startActivityForResult(intent, 1);
				}

			});
		} else
			modifyTextView.setVisibility(View.GONE);
		// Agree toggle keyed on useract, where 0 means agreed (see refreshPrise), 1 disagreed and
		// 3 neutral. Example: with upcount 5 and useract 0, a tap posts action 3, shows 4 and sets
		// useract 3; tapping again from 3 posts 0, shows 5 and sets useract 0. Signed-out users
		// are sent to login, and authors get a toast instead of a vote on their own answers.
		priseTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
					Constant.login((Activity) getContext());
				} else {
					if (answer.answeruserid.equals(BradeTiaApp.getUid()))
						BradeTiaApp.showToast(R.string.can_not_agree);
					else {
						// The count and state change locally before the server replies;
						// sendListener only shows a toast on failure and does not restore them.
						if (answer.useract == 0) {
							send(3, answer.answerid);
							priseTextView.setText(Constant
									.getCount(--answer.upcount));
							answer.useract = 3;
						} else if (answer.useract == 1) {
							send(0, answer.answerid);
							priseTextView.setText(Constant
									.getCount(++answer.upcount));
							answer.useract = 0;
						} else if (answer.useract == 3) {
							send(0, answer.answerid);
							priseTextView.setText(Constant
									.getCount(++answer.upcount));
							answer.useract = 0;
						}
						// Rebinds the rows so refreshPrise redraws the selection from the new
						// useract.
						notifyDataSetChanged();
					}
				}
			}
		});
		// Disagree toggle using the same codes. From 0 it posts 1 and drops the count by one.
		// Between 1 and 3 it posts the new code and leaves upcount unchanged; for example, upcount
		// 4 with useract 1 posts 3, still shows 4 and sets useract 3.
		down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
					Constant.login((Activity) getContext());
				} else {
					if (answer.answeruserid.equals(BradeTiaApp.getUid()))
						BradeTiaApp.showToast(R.string.can_not_agree);
					else {
						if (answer.useract == 0) {
							send(1, answer.answerid);
							priseTextView.setText(Constant
									.getCount(--answer.upcount));
							answer.useract = 1;
						} else if (answer.useract == 1) {
							send(3, answer.answerid);
							priseTextView
									.setText(Constant.getCount(answer.upcount));
							answer.useract = 3;
						} else if (answer.useract == 3) {
							send(1, answer.answerid);
							priseTextView
									.setText(Constant.getCount(answer.upcount));
							answer.useract = 1;
						}
						notifyDataSetChanged();
					}
				}
			}
		});
		// Opens the comments for this answer with type 1 and request code 1.
		commentTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), CommentActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("id", answer.answerid);
				((Activity) getContext()).startActivityForResult(intent, 1);
			}
		});
		// Redraws the agree/disagree selection from the bound useract, because recycled rows keep
		// the previous row's selection.
		refreshPrise(answer.useract, down, priseTextView);
		// images collects every attachment URL for the full-screen viewer. The switch fills only
		// one to three ImageViews and hides the unused ones with INVISIBLE, so the remaining
		// thumbnails keep their positions.
		if (answer.attachments != null && answer.attachments.size() > 0) {
			imageTitle.setVisibility(View.VISIBLE);
			image.setVisibility(View.VISIBLE);
			for (Attachment attachment : answer.attachments) {
				images.add(attachment.url);
			}
			switch (answer.attachments.size()) {
			case 1:
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.INVISIBLE);
				imageView3.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage(
						answer.attachments.get(0).url, imageView1, options);
				break;
			case 2:
				imageView3.setVisibility(View.INVISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView1.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						answer.attachments.get(0).url, imageView1, options);
				ImageLoader.getInstance().displayImage(
						answer.attachments.get(1).url, imageView2, options);
				break;
			case 3:
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						answer.attachments.get(0).url, imageView1, options);
				ImageLoader.getInstance().displayImage(
						answer.attachments.get(1).url, imageView2, options);
				ImageLoader.getInstance().displayImage(
						answer.attachments.get(2).url, imageView3, options);
				break;
			}
		} else {
			imageTitle.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
		}
		// Each thumbnail opens ImageViewActivity with the full URL list and its own index, so the
		// viewer starts at the tapped image.
		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				intent = new Intent(getContext(), ImageViewActivity.class);
				intent.putStringArrayListExtra("images", images);
				intent.putExtra("index", 0);
				getContext().startActivity(intent);
			}
		});
		imageView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				intent = new Intent(getContext(), ImageViewActivity.class);
				intent.putStringArrayListExtra("images", images);
				intent.putExtra("index", 1);
				getContext().startActivity(intent);
			}
		});
		imageView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				intent = new Intent(getContext(), ImageViewActivity.class);
				intent.putStringArrayListExtra("images", images);
				intent.putExtra("index", 2);
				getContext().startActivity(intent);
			}
		});
		avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(getContext(), InformationActivity.class);
				intent.putExtra("id", answer.answeruserid);
				getContext().startActivity(intent);
			}
		});
		// When no answer is accepted yet (acceptanswerid 0), the question's author sees a
		// clickable accept button on rows whose useract is 0. Once an answer is accepted, only the
		// row with isaccpet 1 shows the button, selected and without a listener.
		if (question.acceptanswerid == 0) {
			if (question.questionuser.userid.equals(BradeTiaApp.getUid())
					&& answer.useract == 0) {
				acceptTextView.setVisibility(View.VISIBLE);
				acceptTextView.setSelected(false);
				// Accepting goes through a confirm dialog, and only its positive button calls
				// accept.
				acceptTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(getContext())
								.setTitle(R.string.make_sure_accept)
								.setMessage(R.string.accept_hint)
								.setPositiveButton(R.string.sure,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												accept(answer);
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).show();
					}
				});
			} else {
				// The listener is cleared so that a recycled row does not keep another answer's
				// accept handler.
				acceptTextView.setOnClickListener(null);
				acceptTextView.setVisibility(View.GONE);
			}
		} else if (answer.isaccpet == 1) {
			acceptTextView.setOnClickListener(null);
			acceptTextView.setVisibility(View.VISIBLE);
			acceptTextView.setSelected(true);
		} else {
			acceptTextView.setOnClickListener(null);
			acceptTextView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Posts a vote on one answer as qa.common.action.post with qatype 1, the given action code,
	 * the question and course ids, and the user's uid plus the name and email stored in SPUtils.
	 * Replies go to sendListener.
	 */
	private void send(int action, String answerId) {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.qatype = String.valueOf(1);
		parameter.qaid = answerId;
		parameter.questionid = questionId;
		parameter.action = String.valueOf(action);
		parameter.nickname = SPUtils
				.getString(getContext(), "name");
		parameter.email = SPUtils
				.getString(getContext(), "email");
		parameter.courseid = courseId;
		parameter.userid = BradeTiaApp.getUid();
		api.name = "qa.common.action.post";
		api.params = parameter;
		Constant.connect(Request.Method.POST,
				Constant.getRequest(1, api), sendListener,
				errorListener);
	}

	/**
	 * An OVERDUE result sends the user to relogin. Otherwise only the first ApiResponse is
	 * checked, and a non-success result shows its message.
	 */
	private Response.Listener<com.bradetia.app.entities.Response> sendListener = new Response.Listener<com.bradetia.app.entities.Response>() {
		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin((Activity) getContext());
			} else {
				ApiResponse r = response.resps.get(0);
				if (r.result != Constant.SUCCESS) {
					BradeTiaApp.showToast(r.msg);
				}
			}
		}
	};

	/**
	 * Posts qa.question.acceptanswer.post for one answer. On success it stores the answer's id as
	 * the question's accepted id and sets isaccpet to 1, which getItemView reads to hide every
	 * accept button except this row's selected one.
	 */
	private void accept(final Answer answer) {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.questionid = questionId;
		parameter.answerid = answer.answerid;
		api.name = "qa.question.acceptanswer.post";
		api.params = parameter;
		Constant.connect(Request.Method.POST,
				Constant.getRequest(1, api),
				new Response.Listener<com.bradetia.app.entities.Response>() {
					@Override
					public void onResponse(
							com.bradetia.app.entities.Response response) {
						if (response.result == Constant.OVERDUE) {
							Constant.reLogin((Activity) getContext());
						} else {
							ApiResponse r = response.resps.get(0);
							if (r.result == Constant.SUCCESS) {
								// answerid is a String here, so it must parse as an int;
								// Integer.valueOf throws NumberFormatException otherwise.
								question.acceptanswerid = Integer
										.valueOf(answer.answerid);
								answer.isaccpet = 1;
								notifyDataSetChanged();
							} else {
								BradeTiaApp.showToast(r.msg);
							}
						}
					}
				}, errorListener);
	}

	/**
	 * Maps useract to selection: 0 selects agree, 1 selects disagree and 3 clears both. Any other
	 * value leaves both views as they were.
	 */
	private void refreshPrise(int userAct, View down, View prise) {
		switch (userAct) {
		case 0:
			prise.setSelected(true);
			down.setSelected(false);
			break;
		case 1:
			prise.setSelected(false);
			down.setSelected(true);
			break;
		case 3:
			prise.setSelected(false);
			down.setSelected(false);
			break;
		}
	}
}
