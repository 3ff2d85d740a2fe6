/*
 * Holds a batch reply: overall result, msg, timestamp, success and failure counts, and the
 * ApiResponse list.
 */
package com.bradetia.app.entities;

import java.util.List;

public class Response {

    public int result;
    public String msg;
    public String timestamp;
    public int successcount;
    public int failecount;
    public List<ApiResponse> resps;

}
