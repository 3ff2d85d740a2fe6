/*
 * Two sizes; Request stores screen width in minsize and height in maxsize.
 */
package com.bradetia.app.entities;

public class Screen {

    public int maxsize;
    public int minsize;

}
