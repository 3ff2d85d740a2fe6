// Stand-in for ShareSDK's TitleLayout: the title bar of the platform sign-in page.
package cn.sharesdk.framework;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {

    private ImageView btnBack;
    private TextView tvTitle;
    private TextView btnRight;

    public TitleLayout(Context context) {
        super(context);
        btnBack = new ImageView(context);
        tvTitle = new TextView(context);
        btnRight = new TextView(context);
        addView(btnBack);
        addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(btnRight);
    }

    public ImageView getBtnBack() {
        return btnBack;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getBtnRight() {
        return btnRight;
    }
}
