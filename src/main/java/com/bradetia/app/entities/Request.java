/*
 * Wraps a batch of Api calls and adds source 1 plus the current uid and sessionkey, both read from
 * BradeTiaApp. A null value from either getter becomes an empty string. The Activity constructor
 * also records the screen width as minsize and the height as maxsize.
 */
package com.bradetia.app.entities;

import android.app.Activity;

import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.utils.Constant;

import java.util.List;

//{"count":"1","reqs":[{"version":"1.0","name":"questions.list.get","params":{"pagenum":"0","pagesize":"10"}}]}
public class Request {

    public int count;
    public int source;
    public String uid;
    public String sessionkey;
    public Screen screen;
    public List<Api> reqs;

    /**
     * count is stored as given and is not checked against reqs.size().
     */
    public Request(int count, List<Api> reqs) {
        super();
        this.count = count;
        this.reqs = reqs;
        this.source = 1;
        this.uid = BradeTiaApp.getUid() == null ? "" : BradeTiaApp.getUid();
        this.sessionkey = BradeTiaApp.getToken() == null ? "" : BradeTiaApp.getToken();
    }

    public Request(Activity activity, int count, List<Api> reqs) {
        super();
        // With a null activity, screen stays null and no size is recorded.
        if (activity != null) {

            this.screen = new Screen();
            // Width goes into minsize and height into maxsize, whatever the device orientation.
            screen.minsize = Constant.getScreenWidth(activity);  //设备的宽度
            screen.maxsize = Constant.getScreenHeight(activity);
        }
        this.count = count;
        this.reqs = reqs;
        this.source = 1;
        this.uid = BradeTiaApp.getUid() == null ? "" : BradeTiaApp.getUid();
        this.sessionkey = BradeTiaApp.getToken() == null ? "" : BradeTiaApp.getToken();
    }

}
