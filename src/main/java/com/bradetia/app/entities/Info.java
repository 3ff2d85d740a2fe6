/*
 * Holds one information item: id, integer category and content-type codes, date, title, content,
 * author, an int browsercount and a nested Job record.
 */
package com.bradetia.app.entities;

public class Info {

    /**
     * inforid : 1
     * inforcategory : 1
     * infodate : 1
     * title : 1
     * inforcontenttype : 1
     * inforcontent : 1
     * author : 1
     * browsercount : 1
     * jobinfo : {"cropname":"1","cropcharacter":"1","edu":"1","salary":"1","exp":"1","region":"1"}
     */

    public String inforid;
    public int inforcategory;
    public String infodate;
    public String title;
    public int inforcontenttype;
    public String inforcontent;
    public String author;
    public int browsercount;
    /**
     * jobinfo stays null unless it is set.
     */
    public Job jobinfo;

}
