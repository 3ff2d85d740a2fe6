/*
 * Holds one call's result code, msg, raw JSON resp, name and version.
 */
package com.bradetia.app.entities;

import com.google.gson.JsonElement;

public class ApiResponse {

    public int result;
    public String msg;
    public JsonElement resp;
    public String name;
    public String version;

}
