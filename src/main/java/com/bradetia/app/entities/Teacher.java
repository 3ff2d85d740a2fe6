package com.bradetia.app.entities;

public class Teacher {

    /**
     * address : 北京市
     * gender : 0
     * headimg : 头像地址
     * job : 架构师
     * nickname : 用户昵称
     * synopsie : 默认介绍
     */

    public String address;
    /**
     * An int here but a String in User and Parameter.
     */
    public int gender;
    public String headimg;
    public String job;
    public String nickname;
    public String synopsie;

}
