/*
 * Checks that the image picker lists what the phone's media store returns and hands back the
 * chosen picture's path. It does this by registering a fake provider under the media store's
 * authority before the activity starts. Clicking a grid cell should then finish the activity with
 * RESULT_OK and that row's file path as the result data.
 */
package com.obrara.mhm.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.obrara.mhm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageThumbnailsActivityTest {
	/** The phone's media store with two pictures. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Each row has one value, chosen by the first projected column. For DATA it is a path, so
		 * row 2 gives "/sdcard/DCIM/2.jpg". For any other column it is the row number, so the two
		 * rows get ids 1 and 2.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			for (int i = 1; i <= 2; i++) {
				c.addRow(new Object[] { MediaStore.Images.Media.DATA.equals(p[0]) ? "/sdcard/DCIM/" + i + ".jpg" : i });
			}
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void pickingAThumbnailReturnsItsPath() {
		ProviderInfo info = new ProviderInfo();
		// "media" is the authority of MediaStore URIs, so the picker's queries on them reach this
		// provider instead of the real store.
		info.authority = "media";
		Robolectric.buildContentProvider(Media.class).create(info);
		ImageThumbnailsActivity activity = Robolectric.buildActivity(ImageThumbnailsActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.PhoneImageGrid);
		assertEquals(2, grid.getAdapter().getCount());

		// Position 1 is the second row, which is why the expected path ends in 2.jpg.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("/sdcard/DCIM/2.jpg", shadowOf(activity).getResultIntent().getData().toString());
	}
}
