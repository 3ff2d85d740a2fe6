/*
 * Setters for what a pull-to-refresh loading layout shows: the labels for pulling, refreshing,
 * releasing and last update, the loading drawable, and the typeface of the label text.
 * Implementations decide how each value is displayed; the interface fixes only these setters.
 */
package com.bradetia.app.views;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    /**
     * 设置拖动标签
     *
     * @param pullLabel The pull label
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * 设置刷新标签
     *
     * @param refreshingLabel The refreshing label
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 设置放开拖动标签
     *
     * @param releaseLabel The release label
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 设置最后更新标签 为叙述标签设置最近更新标签
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * 为UI的更新设置Drwable标签
     *
     * @param drawable Drawable
     */
    public void setLoadingDrawable(Drawable drawable);

    /**
     * 设置字体
     *
     * @param tf Typeface
     */
    public void setTextTypeface(Typeface tf);
}
