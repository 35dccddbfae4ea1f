/*
 * Drives the folder picker end to end under Robolectric. A registered content provider answers the
 * media query with one bucket row that points at a JPEG written into a temporary DCIM folder.
 * TreeView lists that bucket, and a click on it starts LeafView with the folder path. A click on
 * the one picture there ends TreeView with the picture's path as its result. The static picture
 * field is how the provider, which Robolectric builds from its class, learns which file to report,
 * so the test sets it before registering the provider.
 */
package com.drarenor.mediatree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;

import com.obrara.mhm.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TreeViewTest {
	/**
	 * Gives each run a fresh temporary directory that JUnit deletes afterwards, so the DCIM folder
	 * and its files never carry over between tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Static because the provider is built by class, leaving no constructor to pass the file
	 * through; it is null until the test assigns it, and a query before that throws.
	 */
	static File picture;

	/** The phone's media store: one bucket holding the test picture. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns the same single row for any query and ignores selection, arguments and sort.
		 * MatrixCursor.addRow needs exactly as many values as there are columns, so the caller's
		 * projection must name three columns.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { "1", "DCIM", picture.getAbsolutePath() });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Polls at most 200 times, 10 ms apart (about 2 s), running queued main-looper work each time,
	 * until the list has an adapter with at least one item. The listing fills in later, so a check
	 * right after setup could see an empty grid. On timeout it still returns the view and leaves
	 * the count assertion to fail.
	 */
	static AdapterView<?> filled(Activity activity, int id) throws Exception {
		AdapterView<?> list = activity.findViewById(id);
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	@Test
	public void picksAPictureFromAFolder() throws Exception {
		// Named like the bucket in the provider's row; this folder, the picture's parent, is the
		// path expected in the browseTo extra.
		File dir = tmp.newFolder("DCIM");
		picture = new File(dir, "a.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 4x4 JPEG so the file decodes as an image; the empty text file beside it is
			// what the leaf listing must leave out.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		new File(dir, "notes.txt").createNewFile();
		ProviderInfo info = new ProviderInfo();
		// The provider is registered under the media authority, so the activity's queries on media
		// URIs reach Media.
		info.authority = "media";
		Robolectric.buildContentProvider(Media.class).create(info);

		TreeView tree = Robolectric.buildActivity(TreeView.class, new Intent("android.intent.action.MEDIA_PICK_SEARCH")).setup().get();
		AdapterView<?> folders = filled(tree, R.id.file_grid);
		assertEquals(1, folders.getAdapter().getCount());
		// Clicks with the adapter's own cell view so the grid's item-click listener runs as it
		// would on a tap.
		folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
		Intent open = shadowOf(tree).getNextStartedActivity();
		assertEquals(dir.getAbsolutePath(), open.getStringExtra("browseTo"));

		// Robolectric records started activities without running them, so the leaf screen is built
		// by hand from the exact intent TreeView asked for.
		LeafView leaf = Robolectric.buildActivity(LeafView.class, open).setup().get();
		AdapterView<?> files = filled(leaf, R.id.leaf_grid);
		assertEquals(1, files.getAdapter().getCount()); // the text file is not listed
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		// The pick is answered by TreeView: choosing the file in the leaf screen must finish it
		// with RESULT_OK and the file path as data.
		assertTrue(tree.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		assertEquals(picture.getAbsolutePath(), shadowOf(tree).getResultIntent().getData().toString());
	}
}
