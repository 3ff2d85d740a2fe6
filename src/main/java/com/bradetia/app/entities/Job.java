/*
 * Holds job details as six strings: cropname, cropcharacter, edu, salary, exp and region.
 */
package com.bradetia.app.entities;

public class Job {

    /**
     * cropname : 1
     * cropcharacter : 1
     * edu : 1
     * salary : 1
     * exp : 1
     * region : 1
     */

    public String cropname;
    public String cropcharacter;
    public String edu;
    public String salary;
    public String exp;
    public String region;

}
