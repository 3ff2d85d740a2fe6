/*
 * Serializable user profile held entirely as strings, including gender, usertype and createtime,
 * with contact fields, headimg and a sessionkey.
 */
package com.bradetia.app.entities;

import java.io.Serializable;

public class User  implements Serializable{

    public String userid;
    public String nickname;
    public String imei; //通过这个数据做推送
    public String address;  //来自哪里
    public String qq;
    public String job;
    public String signature;

    public String webcode;
    public String usertype;

    public String phone;
    public String useremail;
    public String gender;


    public String yy;
    public String synopsie;
    public String headimg;
    /**
     * Request does not read this field; it takes the session token from BradeTiaApp.getToken().
     */
    public String sessionkey;
    public String createtime;



}
