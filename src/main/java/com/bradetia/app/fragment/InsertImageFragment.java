/*
 * Lets the user attach up to three images, from the camera or from a gallery picker, and previews
 * them in three fixed slots. On creation it adopts the attachment list of the hosting ask or
 * answer screen, if there is one, so edits go straight into that list. insertImage opens a
 * chooser; takePhoto and the gallery both return through onActivityResult, which appends to
 * attachments. Every change redraws through refresh, and the delete buttons remove by slot index.
 * The camera file path and the list are saved in the instance state so they survive recreation.
 */
package com.bradetia.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradetia.app.R;
import com.bradetia.app.activity.AnswerActivity;
import com.bradetia.app.activity.AskActivity;
import com.bradetia.app.activity.CustomGalleryActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Attachment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InsertImageFragment extends Fragment implements View.OnClickListener {

    private View image1;
    private View image2;
    private View image3;
    private View insertImage;
    private View delete1;
    private View delete2;
    private View delete3;
    private ImageView imageView1, imageView2, imageView3;

    /**
     * Public so the hosting screen can read the chosen images. Entries with a null orgfilename are
     * local file paths; any other entry's url is loaded as given.
     */
    public List<Attachment> attachments;

    private DisplayImageOptions options;

    /**
     * Absolute path of the file handed to the camera. It is set before capture starts and read
     * when request code 1 returns, so it must survive recreation.
     */
    private String mCurrentPhotoPath;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insert_image, container, false);

        // initialize runs first, so a restored list replaces the one initialize took from the
        // activity.
        initialize(view);
        // A recreated screen keeps the images and the file the camera may still be writing.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
            attachments = (List<Attachment>) savedInstanceState.getSerializable("attachments");
            refresh();
        }

        return view;
    }

    private void initialize(View view) {
        image1 = view.findViewById(R.id.image1);
        image2 = view.findViewById(R.id.image2);
        image3 = view.findViewById(R.id.image3);
        delete1 = view.findViewById(R.id.delete1);
        delete2 = view.findViewById(R.id.delete2);
        delete3 = view.findViewById(R.id.delete3);
        insertImage = view.findViewById(R.id.insertImage);
        imageView1 = (ImageView)view.findViewById(R.id.imageView1);
        imageView2 = (ImageView)view.findViewById(R.id.imageView2);
        imageView3 = (ImageView)view.findViewById(R.id.imageView3);
        // Starts empty so size checks and refresh work when the host supplies no attachments.
        attachments = new ArrayList<>();

        // Previews are cached in memory and on disk and honor EXIF orientation. RGB_565 halves
        // memory per pixel compared with ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        insertImage.setOnClickListener(this);
        delete1.setOnClickListener(this);
        delete2.setOnClickListener(this);
        delete3.setOnClickListener(this);

        Activity activity = getActivity();
        if (activity instanceof AskActivity) {
            if (((AskActivity)activity).question != null) {
                // Plain field assignment shares the list rather than copying it; a question without
                // a list keeps the empty one.
                if (((AskActivity)activity).question.attachments != null) {
                    this.attachments = ((AskActivity)activity).question.attachments;
                }
                if (attachments != null && attachments.size() > 0) {
                    for (Attachment attachment : attachments) {
                        if (attachment.orgfilename == null) {
                            attachment.orgfilename = "";
                        }
                    }
                    refresh();
                }
            }
        } else if (activity instanceof AnswerActivity) {
            if (((AnswerActivity)activity).answer != null) {
                if (((AnswerActivity)activity).answer.attachments != null) {
                    this.attachments = ((AnswerActivity)activity).answer.attachments;
                }
                if (attachments != null && attachments.size() > 0) {
                    for (Attachment attachment : attachments) {
                        if (attachment.orgfilename == null) {
                            attachment.orgfilename = "";
                        }
                    }
                    refresh();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.insertImage:
                // The limit is checked only here; the current count is passed to the gallery as
                // "size".
                if (attachments.size() < 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(R.array.select_image, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    takePhoto();
                                    break;
                                case 1:
                                    Intent intent = new Intent(getActivity(), CustomGalleryActivity.class);
                                    intent.putExtra("action", "luminous.ACTION_MULTIPLE_PICK");
                                    intent.putExtra("size", attachments.size());
                                    // Request code 2 marks gallery results in onActivityResult,
                                    // and code 1 marks camera results.
                                    startActivityForResult(intent, 2);
                                    break;
                            }
                        }
                    });
                    builder.create().show();
                } else {
                    BradeTiaApp.showToast(R.string.most_three);
                }
                break;
            // Each delete button removes a fixed index. For example, with three images, delete2
            // removes index 1, the third image shifts to index 1, and refresh then shows two
            // slots.
            case R.id.delete1:
                image1.setVisibility(View.GONE);
                attachments.remove(0);
                refresh();
                break;
            case R.id.delete2:
                image2.setVisibility(View.GONE);
                attachments.remove(1);
                refresh();
                break;
            case R.id.delete3:
                image3.setVisibility(View.GONE);
                attachments.remove(2);
                refresh();
                break;
            default:
                break;
        }
    }

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Capture starts only if some app can handle ACTION_IMAGE_CAPTURE and the output file was
        // created.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // photoFile stays null, so no capture is started
            }
            if (photoFile != null) {
                // With EXTRA_OUTPUT the camera writes the full image to this file, so
                // onActivityResult uses mCurrentPhotoPath rather than the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    private File createImageFile() throws IOException {
        // The name prefix is "JPEG_" plus the local timestamp and an underscore; createTempFile
        // appends its own unique digits and ".jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = null;
        // Creates the public Pictures directory if it is missing. If it still cannot be created,
        // createTempFile throws and takePhoto starts no capture.
        if (storageDir.exists()) {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } else {
            storageDir.mkdirs();
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        }
        // Recorded before the camera is launched, because the result callback carries no path.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled capture leaves attachments unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Attachment attachment = new Attachment();
            attachment.url = mCurrentPhotoPath;
            attachments.add(attachment);

            refresh();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            List<String> images = data.getStringArrayListExtra("images");
            if (images != null && images.size() > 0) {
                for (String image : images) {
                    Attachment attachment = new Attachment();
                    attachment.url = image;
                    attachments.add(attachment);
                }

                refresh();
            }
        }
    }

    /**
     * Hides all three slots, then the switch falls through from the highest filled slot down to
     * slot 1. A size of 3 shows all three; any size outside 1 to 3, including zero, leaves every
     * slot hidden.
     */
    private void refresh() {
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);

        // Local files (no orgfilename) are loaded through a file:// uri
        switch (attachments.size()) {
            case 3:
                image3.setVisibility(View.VISIBLE);
                if (attachments.get(2).orgfilename != null) {
                    ImageLoader.getInstance().displayImage(attachments.get(2).url, imageView3, options);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + attachments.get(2).url, imageView3, options);
                }
                // fall through
            case 2:
                image2.setVisibility(View.VISIBLE);
                if (attachments.get(1).orgfilename != null) {
                    ImageLoader.getInstance().displayImage(attachments.get(1).url, imageView2, options);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + attachments.get(1).url, imageView2, options);
                }
                // fall through
            case 1:
                image1.setVisibility(View.VISIBLE);
                if (attachments.get(0).orgfilename != null) {
                    ImageLoader.getInstance().displayImage(attachments.get(0).url, imageView1, options);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + attachments.get(0).url, imageView1, options);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mCurrentPhotoPath);
        // Copied into an ArrayList because the field may hold the host's list, whose runtime type
        // is not known here.
        outState.putSerializable("attachments", new ArrayList<Attachment>(attachments));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause so analytics counts the time this fragment is visible.
        MobclickAgent.onPageStart("InsertImageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("InsertImageFragment");
    }

}
