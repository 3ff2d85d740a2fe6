/*
 * An indicator that follows a ViewFlow's view switches and scroll offsets.
 */
package com.bradetia.app.views;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener { 

    public void setViewFlow(ViewFlow view);  

    public void onScrolled(int h, int v, int oldh, int oldv);  

}
