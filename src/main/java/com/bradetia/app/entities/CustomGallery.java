/*
 * Pairs an sdcardPath with an isSelected flag that starts false.
 */
package com.bradetia.app.entities;

public class CustomGallery {

	public String sdcardPath;
	public boolean isSelected = false;

}
