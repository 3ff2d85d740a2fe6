/*
 * Pairs an openid string with an integer socialtype code.
 */
package com.bradetia.app.entities;

public class Bind {

    public String openid;
    public int socialtype;

}
