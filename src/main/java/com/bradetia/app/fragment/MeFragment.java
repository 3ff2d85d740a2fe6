/*
 * Shows the signed-in user's nickname and avatar, and opens the personal, history, favorite,
 * question, download or settings page from the row tapped. initialize() sets up views and image
 * options once, when the view is created. Every onResume refreshes the nickname from SPUtils under
 * "name" and the avatar from BradeTiaApp.getIcon() through the shared ImageLoader. onResume also
 * starts the MobclickAgent page record that onPause ends.
 */
package com.bradetia.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.activity.DownloadActivity;
import com.bradetia.app.activity.FavoriteActivity;
import com.bradetia.app.activity.HistoryActivity;
import com.bradetia.app.activity.PersonalActivity;
import com.bradetia.app.activity.QuestionActivity;
import com.bradetia.app.activity.SettingActivity;
import com.bradetia.app.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * HomeActivity's fourth tab: the signed-in user's name and avatar, and the entries to the user's
 * own screens.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept from initialize() so onResume can refill them without another lookup.
     */
    private TextView nicknameTextView;
    private ImageView avatarImageView;
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        initialize(view);
        return view;
    }

    private void initialize(View view) {
        view.findViewById(R.id.topLeftView).setVisibility(View.GONE);
        view.findViewById(R.id.textView).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(R.string.me);
        nicknameTextView = (TextView) view.findViewById(R.id.nicknameTextView);
        avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);

        // ic_avatar is shown both when the icon address is empty and when loading fails; memory
        // and disk caching are on, and no loading image is set.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_avatar)
                .showImageOnFail(R.drawable.ic_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // All six rows share this fragment as their listener; onClick maps each id to its target
        // page.
        view.findViewById(R.id.user).setOnClickListener(this);
        view.findViewById(R.id.watch).setOnClickListener(this);
        view.findViewById(R.id.myLike).setOnClickListener(this);
        view.findViewById(R.id.myQuestion).setOnClickListener(this);
        view.findViewById(R.id.myDownload).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays null for any other id, so such a tap starts nothing.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.user:
                intent = new Intent(getActivity(), PersonalActivity.class);
                break;
            case R.id.watch:
                intent = new Intent(getActivity(), HistoryActivity.class);
                break;
            case R.id.myLike:
                intent = new Intent(getActivity(), FavoriteActivity.class);
                break;
            case R.id.myQuestion:
                intent = new Intent(getActivity(), QuestionActivity.class);
                break;
            case R.id.myDownload:
                intent = new Intent(getActivity(), DownloadActivity.class);
                break;
            case R.id.setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, since PersonalActivity may have changed the name or avatar.
        nicknameTextView.setText(SPUtils.getString(getActivity(), "name"));
        // Reloaded on every resume, so a changed icon address shows as soon as the tab returns.
        ImageLoader.getInstance().displayImage(BradeTiaApp.getIcon(), avatarImageView, options);
        MobclickAgent.onPageStart("MeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeFragment");
    }
}
