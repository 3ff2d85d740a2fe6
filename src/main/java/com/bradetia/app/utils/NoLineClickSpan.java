/*
 * A ClickableSpan whose click does nothing, drawn in one fixed colour with the parent's underline
 * removed.
 */
package com.bradetia.app.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoLineClickSpan extends ClickableSpan {

    @Override
    public void onClick(View widget) {
        /* do nothing---重写父类方法,使单击时没有任何操作*/
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(-12869920);
        ds.setUnderlineText(false);
        /* 去除下划线---将父类方法中的下划线去掉*/
    }
}
