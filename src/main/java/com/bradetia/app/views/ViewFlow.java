/*
 * A ViewFlipper with no behaviour of its own beyond the XML constructor; it declares
 * ViewSwitchListener, but nothing in this class calls it.
 */
package com.bradetia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * A horizontal flow of views shown one at a time. Only FlowIndicator refers to it.
 */
public class ViewFlow extends ViewFlipper {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
