package com.obrara.mhm.activities;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of gallery pictures (one day, or one first letter of the name).
 */
public class ImageGroup {
	/**
	 * Either a day formatted by DATE_FORMAT, an uppercase first letter, or "#".
	 */
	public String title;
	public List<ImageItem> items = new ArrayList<ImageItem>();

	public ImageGroup(String title) {
		this.title = title;
	}
}
