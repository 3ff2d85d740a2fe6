/*
 * Fills comment rows with the nickname, the content parsed as HTML, the time in
 * Constant.timeFormat mode 3, an optional reply-to name and the avatar. A tap on the reply area
 * passes the comment to the Reply set through setReply. For the current user's own comments, a
 * delete control asks for confirmation and then posts "qa.comment.delete.post" with version "2.0".
 * On success the comment is removed from the adapter data and the list refreshes. An overdue
 * session calls Constant.reLogin, and other failures show the server message.
 */
package com.bradetia.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradetia.app.R;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Comment;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.inter.Reply;
import com.bradetia.app.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommentAdapter extends SimpleBaseAdapter<Comment> {
	
	/**
	 * Avatars use a placeholder for an empty or failed URL, are cached in memory and on disk, and
	 * are decoded as RGB_565 at two bytes per pixel.
	 */
	private DisplayImageOptions options;
	/**
	 * Must be set before a user taps a reply area, because the click calls it directly.
	 */
	private Reply reply;

	public CommentAdapter(Context context) {
		super(context);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_avatar)
				.showImageOnFail(R.drawable.ic_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public void setReply(Reply reply) {
		this.reply = reply;
	}

	@Override
	public int getItemResource() {
		return R.layout.comment_item;
	}

	@Override
	public View getItemView(final int position, View convertView,
			SimpleBaseAdapter<Comment>.ViewHolder holder) {
		
		TextView nicknameTextView = (TextView) holder.getView(R.id.nicknameTextView);
		TextView contentTextView = (TextView) holder.getView(R.id.contentTextView);
		TextView timeTextView = (TextView) holder.getView(R.id.timeTextView);
		TextView replyTextView = (TextView) holder.getView(R.id.replyTextView);
		TextView replyUserTextView = (TextView) holder.getView(R.id.replyUserTextView);
		View replyView = holder.getView(R.id.reply);
		final View deleteTextView = holder.getView(R.id.deleteTextView);
		ImageView avatarImageView = (ImageView) holder.getView(R.id.avatarImageView);
		
		final Comment comment = (Comment) getItem(position);
		
		nicknameTextView.setText(comment.nickname);
		contentTextView.setText(Html.fromHtml(comment.content));
		timeTextView.setText(Constant.timeFormat(comment.commenttime, 3));
		// An empty or null reply nickname hides both the reply label and the name. Both branches
		// set visibility because rows are recycled.
		if (TextUtils.isEmpty(comment.replyusernickname)) {
			replyTextView.setVisibility(View.GONE);
			replyUserTextView.setVisibility(View.GONE);
		} else {
			replyTextView.setVisibility(View.VISIBLE);
			replyUserTextView.setVisibility(View.VISIBLE);
			replyUserTextView.setText(comment.replyusernickname);
		}
		// A new listener on each bind captures this row's comment, so a recycled view never
		// replies to an old one.
		replyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reply.click(comment);
			}
		});
		
		// comment.userid must not be null. The delete control appears only when it equals the
		// current uid.
		if (comment.userid.equals(BradeTiaApp.getUid())) {
			deleteTextView.setVisibility(View.VISIBLE);
			deleteTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext())
							.setTitle(R.string.hint)
							.setMessage(R.string.delete_comment)
							.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Passes both the id for the request and the object to remove
									// from the list afterwards.
									delete(comment.commentid, comment);
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							})
							.show();
				}
			});
		} else {
			deleteTextView.setVisibility(View.GONE);
		}
		
		// Starts the avatar load into this row's ImageView with the shared options.
		ImageLoader.getInstance().displayImage(
				comment.headimg, avatarImageView, options);
		return convertView;
	}
	
	/**
	 * Shared by all delete requests, and it only shows a toast.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
		}
	};
	
	private void delete(String commentId, final Comment comment) {
		
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.commentid = commentId;
		
		api.params = parameter;
		api.name = "qa.comment.delete.post";
		api.version = "2.0";
		
		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}),
				new Response.Listener<com.bradetia.app.entities.Response>() {

					@Override
					public void onResponse(
							com.bradetia.app.entities.Response response) {
						// The top-level result is checked before resps. Overdue triggers a new
						// login, which requires the context to be an Activity.
						if (response.result == Constant.OVERDUE) {
							Constant.reLogin((Activity) getContext());
						} else {
							// Only the first entry is read, since a single Api was sent.
							ApiResponse r = response.resps.get(0);
							if (r.result == Constant.SUCCESS) {
								// The comment itself is removed, so a list that changed since
								// the click loses the right row.
								getData().remove(comment);
								notifyDataSetChanged();
							} else {
								BradeTiaApp.showToast(r.msg);
							}
						}
					}
				}, errorListener);
	}
}
