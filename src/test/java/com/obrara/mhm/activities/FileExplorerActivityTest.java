/*
 * Tests for the folder picker screen. setUp makes AsyncTasks run inline and creates visible and
 * hidden folders under the screen's own root path. The tests then check the listing's content and
 * order, opening a folder and walking back, and returning a picked folder as the result. They also
 * check the action bar title and creating a folder through the overflow menu and its name dialog.
 * After every action the main looper is idled, so posted listing updates are applied before the
 * asserts.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {
	private File root;

	@Before
	public void setUp() {
		// AsyncTasks run on the calling thread, so a listing is finished as soon as it is started.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the screen's root is read once per process, like on a device
		root = new File((String) ReflectionHelpers.getStaticField(FileExplorerActivity.class, "ROOT_PATH"));
		new File(root, "Pictures/Trip").mkdirs();
		new File(root, "DCIM").mkdirs();
		// A dot-named folder is made so the test can check that hidden entries are left out.
		new File(root, ".hidden").mkdirs();
	}

	private FileExplorerActivity start() {
		FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().visible().get();
		// Idling delivers the results the screen posts to the main thread after its first listing.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void opensWalksBackAndPicksAFolder() {
		FileExplorerActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.DirList);
		java.util.List<String> names = activity.listing.names;
		assertTrue(names.contains("DCIM") && names.contains("Pictures"));
		assertFalse(names.contains(".hidden"));
		// This only compares these two names: DCIM sorts before Pictures.
		assertTrue(names.indexOf("DCIM") < names.indexOf("Pictures"));

		// the expand icon opens a folder, Back walks up
		android.view.View row = activity.adapter.getView(names.indexOf("Pictures"), null, list);
		row.findViewById(R.id.expand).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(root.getAbsolutePath() + "/Pictures", activity.listing.path);
		// Trip is the only folder under Pictures, so it is row 0.
		assertEquals("Trip", activity.adapter.getItem(0));
		// Back moves to the parent folder and does not finish the screen while it is below the
		// root.
		activity.onBackPressed();
		assertEquals(root.getAbsolutePath(), activity.listing.path);
		assertFalse(activity.isFinishing());

		// a row picks its folder
		list.performItemClick(null, activity.listing.names.indexOf("DCIM"), 0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The picked folder comes back as an absolute path in the DirPath extra.
		assertEquals(root.getAbsolutePath() + "/DCIM", shadowOf(activity).getResultIntent().getStringExtra("DirPath"));
	}

	@Test
	public void theBarShowsTheFolderAndItsMenuCreatesAFolderButNotAnEmptyName() {
		FileExplorerActivity activity = start();
		assertTrue(activity.getActionBar().isShowing());
		// The title is the last path segment with its leading slash, because the substring starts
		// at the last '/'; a root of /mnt/sdcard would give /sdcard.
		assertEquals(root.getAbsolutePath().substring(root.getAbsolutePath().lastIndexOf('/')), activity.getActionBar().getTitle().toString());
		int count = activity.adapter.getCount();

		// An empty name must create nothing, so the row count stays the same.
		createFolder(activity, "");
		assertEquals(count, activity.adapter.getCount());

		createFolder(activity, "New");
		assertTrue(new File(root, "New").isDirectory());
		assertEquals(count + 1, activity.adapter.getCount());
		assertTrue(activity.listing.names.contains("New"));
	}

	/**
	 * This is a depth-first search of the view tree for a view whose class is simply named
	 * OverflowMenuButton, and it returns the first match or null. The loop condition checks
	 * instanceof ViewGroup itself, so leaf views end the loop at once.
	 */
	private static View overflowButton(View view) {
		if (view.getClass().getSimpleName().equals("OverflowMenuButton")) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = overflowButton(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The bar's overflow button opens the menu; its "create folder" row asks for the name. */
	private void createFolder(FileExplorerActivity activity, String name) {
		ScreenTestSupport.click(overflowButton(activity.getWindow().getDecorView()));
		// The overflow menu opens as a popup window whose content view is a ListView of menu rows.
		ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		// The first menu row must be the create-folder entry before it is clicked.
		assertEquals(activity.getString(R.string.create_dir), ((TextView) menu.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The name dialog's custom view is the EditText that receives the folder name.
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the listing refresh that follows the OK button run before the caller counts
		// rows.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
