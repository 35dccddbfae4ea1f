/*
 * Lists the subfolders of a path on a background thread and hands the result to the explorer on
 * the UI thread. doInBackground builds a sorted DirectoryListing, and onPostExecute hides the
 * progress dialog and shows the listing. Progress updates are accepted but ignored.
 */
package com.obrara.mhm.activities;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

class DirectoryLoadTask extends AsyncTask<String, Integer, DirectoryListing> {

	final FileExplorerActivity activity;

	DirectoryLoadTask(FileExplorerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected DirectoryListing doInBackground(String... params) {
		return loadDirectories(params);
	}

	@Override
	protected void onPostExecute(DirectoryListing result) {
		showDirectories(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}

	protected DirectoryListing loadDirectories(String... params) {
		// Only the first parameter is read, and a call with no parameters would fail here.
		String path = params[0];
		File dir = new File(path);
		File[] files = dir.listFiles();
		ArrayList<String> names = new ArrayList<String>();
		// listFiles() returns null for unreadable or missing directories
		if (files != null) {
			for (File f : files) {
				// Plain files and names starting with "." are skipped, so ".cache" does not
				// appear.
				if (f.isDirectory() && !f.getName().startsWith("."))
					names.add(f.getName());
			}
		}
		DirectoryListing listing = new DirectoryListing(this.activity);
		listing.path = path;
		listing.names = names;
		// Sorting happens off the UI thread, so the activity receives names already in order.
		listing.sortNames();
		return listing;
	}

	protected void reportProgress(Integer... values) {
	}

	protected void showDirectories(DirectoryListing listing) {
		// When the activity is already closing, the result is dropped and its dialog and list are
		// not touched.
		if (!this.activity.isFinishing()) {
			this.activity.progressDialog.hide();
			this.activity.showListing(listing);
		}
	}
}
