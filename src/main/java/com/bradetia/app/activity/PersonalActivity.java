/*
 * Shows the signed-in user's profile (nickname, gender, area, job, signature, avatar) loaded with
 * the "user.profile.info.get" call, and sends each row tap to an editing screen. Changing the
 * avatar is a chain: camera or gallery puts a path in imagePath, doCrop hands it to CropActivity,
 * the cropped file is uploaded through UploadImage, the returned URL is posted with
 * "user.profile.detail.post", and success re-runs getInfo to refresh the screen. Request codes 1,
 * 2 and 3 tie onActivityResult to camera, gallery and crop. The shared loading dialog is dismissed
 * by whichever listener ends a request.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Attachment;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.User;
import com.bradetia.app.net.UploadImage;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PersonalActivity extends Activity implements View.OnClickListener {
	/**
	 * Read from the launching intent's "type" extra; only the value 1 makes initialize reload the
	 * profile.
	 */
	private int type;
	private TextView nicknameTextView;
	private TextView genderTextView;
	private TextView areaTextView;
	private TextView jobTextView;
	private TextView signatureTextView;
	private ImageView avatarImageView;
	/**
	 * Gender code 0, 1 or 2 parsed from the profile, passed to ModifyGenderActivity as its
	 * "gender" extra.
	 */
	private int sex;
	/**
	 * Nickname, job and signature are kept from the last profile load so the edit screens open
	 * with the current value.
	 */
	private String nickname;
	private String job;
	private String signature;
	private Dialog loading;
	/**
	 * Absolute path of the image to crop, set by createImageFile for the camera or from the
	 * gallery result; it is saved in the instance state.
	 */
	private String imagePath;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// The camera may outlive this activity: the photo's path comes back with its state.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		initialize();
		loading = Constant.createLoadingDialog(this);

		signatureTextView = (TextView) findViewById(R.id.signatureTextView);
		areaTextView = (TextView) findViewById(R.id.areaTextView);
		genderTextView = (TextView) findViewById(R.id.genderTextView);
		nicknameTextView = (TextView) findViewById(R.id.nicknameTextView);
		jobTextView = (TextView) findViewById(R.id.jobTextView);
		avatarImageView = (ImageView) findViewById(R.id.avatarImageView);

		((TextView) findViewById(R.id.titleTextView))
				.setText(R.string.personal_info);
		findViewById(R.id.topLeftView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		findViewById(R.id.area).setOnClickListener(this);
		findViewById(R.id.job).setOnClickListener(this);
		findViewById(R.id.nickname).setOnClickListener(this);
		findViewById(R.id.gender).setOnClickListener(this);
		findViewById(R.id.signature).setOnClickListener(this);
		findViewById(R.id.personalInfo).setOnClickListener(this);

		// Uses ic_avatar when the icon URL is empty; RGB_565 stores two bytes per pixel instead of
		// four, with no alpha.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The profile is fetched on every creation; the success or error listener dismisses the
		// dialog.
		loading.show();
		getInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes initialize read the new intent's "type" rather than the one that first
		// started the activity.
		setIntent(intent);
		initialize();
	}

	private void initialize() {
		// A missing extra gives 0, so only an intent carrying type 1 triggers a reload here.
		type = getIntent().getIntExtra("type", 0);

		if (type == 1) {
			loading.show();
			getInfo();
		}
	}

	@Override
	public void onClick(View view) {
		// The intent stays null for the avatar row, which shows a dialog instead, and for unknown
		// ids, so nothing is started for them.
		Intent intent = null;
		switch (view.getId()) {
		case R.id.personalInfo:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(R.array.select_image,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index of the tapped entry in the select_image array: 0
							// opens the camera, 1 the gallery.
							switch (which) {
							case 0:
								takePhoto();
								break;
							case 1:
								pickImage();
								break;
							default:
								break;
							}
						}
					});
			builder.create().show();
			break;
		case R.id.nickname:
			intent = new Intent(this, ModifyNicknameActivity.class);
			intent.putExtra("nickname", nickname);
			// ModifyNicknameActivity edits both nickname and job; type 0 or 1 selects which, and
			// the current value always travels under the "nickname" key.
			intent.putExtra("type", 0);
			break;
		case R.id.gender:
			intent = new Intent(this, ModifyGenderActivity.class);
			intent.putExtra("gender", sex);
			break;
		case R.id.area:
			intent = new Intent(this, ModifyAreaActivity.class);
			break;
		case R.id.job:
			intent = new Intent(this, ModifyNicknameActivity.class);
			intent.putExtra("nickname", job);
			intent.putExtra("type", 1);
			break;
		case R.id.signature:
			intent = new Intent(this, ModifySignatureActivity.class);
			intent.putExtra("signature", signature);
			break;
		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	private void getInfo() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		// Asks for the current uid's profile with actiontype "0" as a single call, so its answer
		// is at resps index 0.
		parameter.actiontype = String.valueOf(0);
		parameter.userid = BradeTiaApp.getUid();
		api.params = parameter;
		api.name = "user.profile.info.get";

		Constant.connect(Method.GET, Constant.getRequest(1, new Api[] { api }),
				successListener, errorListener);
	}

	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			loading.dismiss();
			// A top-level OVERDUE result sends the user to log in again; otherwise the single
			// call's own result decides.
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin(PersonalActivity.this);
			} else {
				ApiResponse r = response.resps.get(0);
				if (r.result == Constant.SUCCESS) {
					Gson gson = new Gson();
					User user = gson.fromJson(r.resp, User.class);

					// Nickname and job are stored through SPUtils and the icon URL in the app
					// object, which then supplies the URL for the avatar image.
					SPUtils.setString(PersonalActivity.this, "name",
							user.nickname);
					SPUtils.setString(PersonalActivity.this, "job", user.job);
					BradeTiaApp.setIcon(user.headimg);

					signature = user.synopsie;
					nickname = user.nickname;
					job = user.job;

					nicknameTextView.setText(nickname);
					areaTextView.setText(user.address);
					jobTextView.setText(job);
					signatureTextView.setText(signature);

					ImageLoader.getInstance().displayImage(BradeTiaApp.getIcon(), avatarImageView, options);
					
					// Gender strings "0", "1" and "2" set both the code and its label; any other
					// value leaves both as they were.
					if (user.gender.equals("0")) {
						sex = 0;
						genderTextView.setText(getResources().getString(
								R.string.secret));
					} else if (user.gender.equals("1")) {
						sex = 1;
						genderTextView.setText(getResources().getString(
								R.string.male));
					} else if (user.gender.equals("2")) {
						sex = 2;
						genderTextView.setText(getResources().getString(
								R.string.female));
					}
				} else {
					BradeTiaApp.showToast(r.msg);
				}
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by getInfo and modify, so any network failure in either ends the loading
			// dialog with the same message.
			loading.dismiss();
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity returns null when no camera app exists; then nothing is started.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			// An IOException leaves photoFile null, so the camera is simply not launched.
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
			}
			if (photoFile != null) {
				// EXTRA_OUTPUT makes the camera write into the file, so the result for request 1
				// needs no data and imagePath already points at the photo.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, 1);
			}
		}
	}

	private void pickImage() {
		Intent intent = new Intent(this, CustomGalleryActivity.class);
		// The gallery screen answers with the chosen file under "single_path", read for request
		// code 2.
		intent.putExtra("action", "luminous.ACTION_PICK");
		startActivityForResult(intent, 2);
	}

	private void doCrop() {
		Intent intent = new Intent(this, CropActivity.class);
		intent.putExtra("path", imagePath);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, leaving imagePath and the profile untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				doCrop();
			} else if (requestCode == 2) {
				// The gallery path replaces any earlier camera path before cropping.
				imagePath = data.getStringExtra("single_path");
				doCrop();
			} else if (requestCode == 3) {
				String cropImagePath = data.getStringExtra("cropImagePath");

				// Uploads the cropped file under "user" for the current uid; the outcome arrives
				// in uploadFileListener.
				new UploadImage(uploadFileListener, "user",
						BradeTiaApp.getUid(), cropImagePath);
			}
		}
	}

	private UploadImage.UploadFileListener uploadFileListener = new UploadImage.UploadFileListener() {
		@Override
		public void UploadFile(String result) {
			// An empty result is treated as a failed upload.
			if (TextUtils.isEmpty(result)) {
				loading.dismiss();
				BradeTiaApp.showToast(R.string.send_failed);
			} else {
				Gson gson = new Gson();
				com.bradetia.app.entities.Response response = gson.fromJson(
						result, com.bradetia.app.entities.Response.class);
				ApiResponse r = response.resps.get(0);
				if (r.result == Constant.SUCCESS) {
					// resp is a JSON object with a "files" array; only the first attachment's URL
					// is posted as the new profile file.
					List<Attachment> attachments = gson.fromJson(
							((JsonObject) r.resp).getAsJsonArray("files"),
							new TypeToken<List<Attachment>>() {
							}.getType());
					modify(attachments.get(0).url);
				} else {
					BradeTiaApp.showToast(r.msg);
					loading.dismiss();
				}
			}
		}
	};

	private File createImageFile() throws IOException {
		// Names look like "JPEG_yyyyMMdd_HHmmss_", and createTempFile adds random digits plus
		// ".jpg", so two photos in the same second still get different files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File image = null;
		// Both branches create the file; mkdirs runs only when the pictures directory is missing.
		if (storageDir.exists()) {
			image = File.createTempFile(imageFileName, /* prefix */
					".jpg", /* suffix */
					storageDir /* directory */
			);
		} else {
			storageDir.mkdirs();
			image = File.createTempFile(imageFileName, /* prefix */
					".jpg", /* suffix */
					storageDir /* directory */
			);
		}

		// Storing the path here lets onActivityResult crop the photo for request code 1.
		imagePath = image.getAbsolutePath();
		return image;
	}

	private void modify(String file) {
		Api api = new Api();
		Parameter parameter = new Parameter();
		// Only filename is set, carrying the uploaded file's URL in a profile update.
		parameter.filename = file;
		api.name = "user.profile.detail.post";
		api.params = parameter;

		Constant.connect(Method.POST, Constant.getRequest(1, new Api[] { api }),
				modifyListener, errorListener);
	}

	private Response.Listener<com.bradetia.app.entities.Response> modifyListener = new Response.Listener<com.bradetia.app.entities.Response>() {
		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			// Success reloads the profile, whose listener then dismisses the loading dialog; an
			// expired session asks for a new login, and any other failure shows the server's message; both
			// dismiss the dialog.
			ApiResponse r = response.resps.get(0);
			if (r.result == Constant.SUCCESS) {
				getInfo();
			} else if (response.result == Constant.OVERDUE) {
				loading.dismiss();
				Constant.reLogin(PersonalActivity.this);
			} else {
				loading.dismiss();
				BradeTiaApp.showToast(r.msg);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking pairs onPageStart and onResume here with onPageEnd and onPause in
		// onPause.
		MobclickAgent.onPageStart("personal");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("personal");
		MobclickAgent.onPause(this);
	}
}
