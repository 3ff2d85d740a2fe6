/*
 * Version, the int flags isupdate and updatetype, updateurl and updatemessage.
 */
package com.bradetia.app.entities;

public class Update {

    public String version;
    public int isupdate;//0 不提示更新
    public int updatetype;//0 0：不强制，1：强制
    public String updateurl;//新的安装包下载地址
    public String updatemessage;

}
