/*
 * Serializable attachment with name, type, url and orgfilename, all held as strings.
 */
package com.bradetia.app.entities;

import java.io.Serializable;

public class Attachment implements Serializable {

    public String name;
    public String type;
    public String url;
    public String orgfilename;

}
