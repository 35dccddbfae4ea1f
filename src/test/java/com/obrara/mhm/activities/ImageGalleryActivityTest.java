/*
 * Tests the picture gallery screen against a fake MediaStore. Before each test, phoneImages writes
 * three real JPEG files and fills the static rows list. The Media provider serves those rows
 * either newest first by date taken or in title order. The screen loads in the background, so each
 * test awaits the adapter's group count before checking the day groups, the tap that opens the
 * crop screen, the finish broadcast, and grouping by name.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.gallery.GalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryActivityTest {
	/**
	 * Milliseconds in a day, used to place the third picture three days before the other two.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * A fixed instant, so the expected group titles are formatted from the same values the rows
	 * carry.
	 */
	private static final long NOW = 1700000000000L;
	/**
	 * Each row is id, file path, date taken, title and a fifth string value. The list is static so
	 * the provider, which Robolectric creates from its class, can read it.
	 */
	static final List<Object[]> rows = new ArrayList<Object[]>();

	/** The phone's MediaStore: the rows above, in the asked order. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<Object[]> sorted = new ArrayList<Object[]>(rows);
			// An order starting with the date-taken column sorts newest first by index 2; every
			// other order sorts by title at index 3. The order must not be null, since startsWith
			// is called on it.
			if (order.startsWith(MediaStore.Images.Media.DATE_TAKEN)) {
				sorted.sort(Comparator.comparing((Object[] r) -> (Long) r[2]).reversed());
			} else {
				sorted.sort(Comparator.comparing((Object[] r) -> (String) r[3]));
			}
			// MatrixCursor.addRow throws if a row's length differs from the projection's. The
			// screen must therefore ask for exactly five columns, in the order the rows hold them.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : sorted) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void phoneImages() throws Exception {
		// Resets storage state and the app singletons, so each test starts like a fresh launch.
		Pictures.freshStart();
		File dir = new File(app.getFilesDir(), "DCIM");
		rows.clear();
		// Two pictures within a minute of NOW and one three days earlier make two groups by day,
		// but three groups by first letter.
		rows.add(new Object[] { 11, Pictures.file(dir, "b.jpg", Pictures.jpeg(80, 60)).getPath(), NOW, "beach", "0" });
		rows.add(new Object[] { 12, Pictures.file(dir, "a.jpg", Pictures.jpeg(60, 80)).getPath(), NOW - 60000, "apple", "90" });
		rows.add(new Object[] { 13, Pictures.file(dir, "c.jpg", Pictures.jpeg(80, 80)).getPath(), NOW - 3 * DAY, "city", "0" });
		// Registers the provider under the MediaStore authority, so the screen's image queries
		// reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/**
	 * Renders each group as "title:count", for example "B:1".
	 */
	private static List<String> titles(GalleryAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			titles.add(adapter.getGroupItem(i).title + ":" + adapter.getGroupItem(i).items.size());
		}
		return titles;
	}

	@Test
	public void imagesShowUnderDayGroupsAndATapOpensTheCropScreenWithThatPicture() throws Exception {
		ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class).setup().visible().get();
		Pictures.await(() -> activity.galleryAdapter.getGroupCount() == 2);
		// Newest first: today's group holds b.jpg and a.jpg, so it reads ":2", and the group three
		// days back reads ":1".
		assertEquals(Arrays.asList(ImageGalleryActivity.DATE_FORMAT.format(NOW) + ":2",
				ImageGalleryActivity.DATE_FORMAT.format(NOW - 3 * DAY) + ":1"), titles(activity.galleryAdapter));

		ExpandableListView list = activity.findViewById(R.id.collage_image_gallery_list);
		// Child 1 is the first row under the first group header, so imageItem1 is the newest
		// picture, the path in rows.get(0).
		View first = list.getChildAt(1).findViewById(R.id.imageItem1);
		// The cell is awaited until clickable, because the picture loads in the background first.
		Pictures.await(first::isClickable);
		first.performClick();
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropPictureActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(rows.get(0)[1], crop.getStringExtra("ORIGINAL_PICTURE"));
	}

	@Test
	public void theAppsFinishBroadcastClosesTheScreen() {
		ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
		// The broadcast action is the package name plus ".finish"; idling the main looper delivers
		// it to the screen's receiver.
		app.sendBroadcast(new Intent(app.getPackageName() + ".finish"));
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sortByNameGroupsByFirstLetter() throws Exception {
		ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class).setup().visible().get();
		Pictures.await(() -> activity.galleryAdapter.getGroupCount() == 2);
		// The header's right button switches to name order, and the groups are rebuilt in the
		// background.
		ScreenTestSupport.click(activity.findViewById(R.id.RigthButton));
		Pictures.await(() -> activity.galleryAdapter.getGroupCount() == 3);
		// Each group is the upper-cased first letter of a title (apple, beach, city) and holds one
		// picture.
		assertEquals(Arrays.asList("A:1", "B:1", "C:1"), titles(activity.galleryAdapter));
	}
}
