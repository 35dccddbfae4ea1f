/*
 * Holds one directory's path and the names of the subfolders shown for it, and can sort those
 * names in place.
 */
package com.obrara.mhm.activities;

import java.util.Collections;
import java.util.List;

class DirectoryListing {

	String path;
	List<String> names;
	final FileExplorerActivity activity;

	DirectoryListing(FileExplorerActivity activity) {
		this.activity = activity;
	}

	public void sortNames() {
		// A listing whose names were never set is left unsorted instead of failing.
		if (this.names != null) {
			Collections.sort(this.names, new StringNameComparator(this));
		}
	}
}
