/*
 * Customizes the ShareSDK authorization page when it is created: it hides the SDK logo and the
 * pop-up animation, restyles the title buttons, and sets the title from the platform name.
 */
package com.bradetia.app.adapter;

import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.bradetia.app.R;

public class ShareAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		super.onCreate();
		hideShareSDKLogo();
		disablePopUpAnimation();

		TitleLayout llTitle = getTitleLayout();

		TextView right = llTitle.getBtnRight();
		right.setBackgroundResource(R.drawable.back_selector);
		// INVISIBLE hides the right button but keeps its space in the title bar.
		right.setVisibility(View.INVISIBLE);

		llTitle.getBtnBack().setImageResource(R.drawable.back_selector);

		String platName = getPlatformName();
		// Any platform name other than "SinaWeibo" gets the QQ title.
		if ("SinaWeibo".equals(platName)) {
			llTitle.getTvTitle().setText(R.string.sinaweibo);
		} else {
			llTitle.getTvTitle().setText(R.string.qq);
		}
	}
}
