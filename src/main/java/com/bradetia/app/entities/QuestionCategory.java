/*
 * Category name shown on the ask screen, paired with its id.
 */
package com.bradetia.app.entities;

public class QuestionCategory {

    public String questioncategoryname;
    public String questioncategoryid;

}
