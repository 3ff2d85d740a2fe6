/*
 * Names one remote call and its params object; version starts as 1.0.
 */
package com.bradetia.app.entities;

public class Api {

    public String version = "1.0";
    public String name;
    public Object params;

}
