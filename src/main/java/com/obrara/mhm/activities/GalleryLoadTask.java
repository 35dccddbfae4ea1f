/*
 * params[0] names the MediaStore column to sort by: DATE_TAKEN sorts newest first and groups by
 * formatted day, and any other column sorts ascending and groups by first letter. Rows are grouped
 * in cursor order, and a new group starts whenever the title differs from the previous row's, so
 * equal titles must be adjacent. The progress bar is shown before loading and hidden after, when
 * the groups go to the adapter and are all expanded.
 */
package com.obrara.mhm.activities;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;

import com.obrara.mhm.R;
import com.obrara.mhm.utilities.ContentResolverUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the phone's pictures from MediaStore in the given order and groups them by day taken (date
 * order) or by first letter of the title (name order).
 */
class GalleryLoadTask extends AsyncTask<String, Void, List<ImageGroup>> {

	final ImageGalleryActivity activity;

	GalleryLoadTask(ImageGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected List<ImageGroup> doInBackground(String... params) {
		boolean byTime = MediaStore.Images.Media.DATE_TAKEN.equals(params[0]);
		List<ImageGroup> groups = new ArrayList<ImageGroup>();
		// The order string is the column plus a direction, for example DATE_TAKEN + " DESC"; a
		// null cursor yields an empty list.
		Cursor cursor = ContentResolverUtil.getImageCursor(activity, ImageGalleryActivity.IMAGE_PROJECTION, null, null, params[0] + (byTime ? " DESC" : " ASC"));
		if (cursor == null) {
			return groups;
		}
		try {
			ImageGroup group = null;
			while (cursor.moveToNext()) {
				// Column positions follow IMAGE_PROJECTION: 0 id, 1 path, 2 date taken, 3 title, 4
				// orientation.
				ImageItem item = new ImageItem(cursor.getInt(0), cursor.getString(3), cursor.getString(4), cursor.getString(1));
				String title;
				if (byTime) {
					title = ImageGalleryActivity.DATE_FORMAT.format(new Date(cursor.getLong(2)));
				} else {
					// A null or empty title goes under "#"; "sunset" goes under "S".
					title = item.name == null || item.name.length() == 0 ? "#" : item.name.substring(0, 1).toUpperCase();
				}
				// Only the previous group is checked, so a title that comes back after a different
				// one starts a second group.
				if (group == null || !group.title.equals(title)) {
					group = new ImageGroup(title);
					groups.add(group);
				}
				group.items.add(item);
			}
		} finally {
			// Runs even if reading a row throws, so the cursor is always released.
			ContentResolverUtil.releaseCursor(cursor);
		}
		return groups;
	}

	@Override
	protected void onPostExecute(List<ImageGroup> groups) {
		activity.progressBar.setVisibility(View.GONE);
		activity.galleryAdapter.setGroups(groups);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.collage_image_gallery_list);
		// Every group is expanded so all pictures are visible at once.
		for (int i = 0; i < groups.size(); i++) {
			list.expandGroup(i);
		}
	}
}
