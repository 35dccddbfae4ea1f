package com.obrara.mhm.activities;

/**
 * One picture of the phone's gallery: MediaStore id, title, EXIF orientation in degrees, file path.
 * valid turns true once its thumbnail could be shown.
 */
public class ImageItem {
	public int id;
	public String name;
	public String orientation;
	public String path;
	public boolean valid;

	/**
	 * The argument order (id, name, orientation, path) differs from the cursor's column order.
	 * valid starts false.
	 */
	public ImageItem(int id, String name, String orientation, String path) {
		this.id = id;
		this.name = name;
		this.orientation = orientation;
		this.path = path;
	}
}
