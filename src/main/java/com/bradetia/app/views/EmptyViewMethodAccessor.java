/*
 * Two ways to give a list its empty-state view.
 */
package com.bradetia.app.views;

import android.view.View;

public interface EmptyViewMethodAccessor {

    /**
     * 为列表设置一个空列表视图
     */
    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);
}
