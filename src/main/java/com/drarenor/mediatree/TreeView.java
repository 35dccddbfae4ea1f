/*
 * Shows the top folder of a media picker as either a grid or a list, scanning folders on a
 * DirectoryScanner thread and loading thumbnails through the adapter's ThumbnailLoader. Both
 * threads post to currentHandler, and handleMessage then installs a scan result through
 * showDirectoryContents, applies thumbnails only from the current loader, and hides the progress
 * bar when a scan ends. browseTo leads to refreshList, which stops the old threads and empties the
 * list before it starts a new scan. Tapping an entry opens LeafView for a folder or DetailView for
 * a file, and Back is ignored until this activity stops. returnPickedImage and end finish the
 * instance held in the static mInstance.
 */
package com.drarenor.mediatree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrara.mhm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TreeView extends Activity {
	/**
	 * Message codes shared with the worker threads; ThumbnailLoader sends MESSAGE_ICON_CHANGED and
	 * MESSAGE_LOAD_THUMBNAIL_DONE.
	 */
	public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
	public static final int MESSAGE_ICON_CHANGED = 501;
	public static final int MESSAGE_DIRECTORY_SCAN_DONE = 502;
	public static final int MESSAGE_SHOW_MENU = 503;
	public static final int MESSAGE_LOAD_THUMBNAIL = 504;
	public static final int MESSAGE_LOAD_THUMBNAIL_DONE = 505;

	private static final int OPT_MENU_SORT = 10;
	private static final int OPT_MENU_SORT_BY_NAME = 11;
	private static final int OPT_MENU_SORT_BY_TIME = 12;

	private static Activity mInstance = null;

	private ArrayList<IconifiedText> mDirectoryEntries = new ArrayList<IconifiedText>();
	List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
	List<IconifiedText> mListFile = new ArrayList<IconifiedText>();

	private DirectoryContents mDirectoryContents = null;
	private IconifiedTextListAdapter mFileListAdapter = null;

	private DirectoryScanner mDirectoryScanner;
	private ThumbnailLoader mThumbnailLoader;

	private File mCurrentDirectory = new File("");
	private String mSearchPath = "";
	private ProgressBar mProgress;
	private Handler currentHandler;
	private TextView mCurrentFolder;
	private TextView mEmptyText;
	private AbsListView mFileListView;
	private AbsListView mListView;
	private AbsListView mGridView;
	private ImageView mFolderIcon;
	/**
	 * 501 means the grid is shown and 502 the list, as updateViewMode maps them.
	 */
	private int mViewMode = 501;
	/**
	 * The mode at the last pause; onResume compares it with the stored mode to notice a change
	 * saved elsewhere.
	 */
	private int mPausedViewMode;
	/**
	 * Set when a child activity is launched and cleared in onStop; while it is set, Back is
	 * swallowed.
	 */
	private boolean mBlockBackKey = false;

	private Context mContext;
	/**
	 * Guards the rebuild of mDirectoryEntries in showDirectoryContents.
	 */
	private Object lock = new Object();

	private static String TAG = "TreeView";

	@Override
	public void onPause() {
		super.onPause();
		mPausedViewMode = mViewMode;
	}

	protected void onStop() {
		// Once the launched child covers this activity and it stops, Back works again.
		mBlockBackKey = false;
		super.onStop();

	}

	public void onBackPressed() {
		if (!mBlockBackKey) {
			Log.e(TAG, "Back key pressed");
			super.onBackPressed();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		// Window features must be requested before setContentView, which comes next.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.filelist);

		mContext = this;
		// Lets the static returnPickedImage and end reach the running activity.
		mInstance = this;

		mViewMode = Common.getViewMode(mContext);
		mPausedViewMode = mViewMode;

		Common.initAvailableMimeType();

		// Created on the UI thread, so messages posted by the worker threads run handleMessage
		// there.
		currentHandler = new Handler() {
			public void handleMessage(Message message) {
				TreeView.this.handleMessage(message);
			}
		};

		Common.setTop(true);

		mListView = (AbsListView) findViewById(R.id.file_list);
		mGridView = (AbsListView) findViewById(R.id.file_grid);
		// Must run before mFileListView is used below, because it is what assigns that field.
		updateViewMode();

		mEmptyText = (TextView) findViewById(R.id.empty_text);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mCurrentFolder = (TextView) findViewById(R.id.current_folder);
		mFolderIcon = (ImageView) findViewById(R.id.folder_view_icon);
		if (mViewMode == 501) {
			mFolderIcon.setImageResource(R.drawable.ic_list_view);
		} else {
			mFolderIcon.setImageResource(R.drawable.ic_grid_view);
		}

		mFolderIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				switchView();
				Log.d("MediaPicker", "TreeView Native Heap = " + Debug.getNativeHeapAllocatedSize());			
			}
		});

		View sortBtn = findViewById(R.id.sortBtn);
		sortBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mProgress.getVisibility() != View.VISIBLE) {
					showSortMethodDialog();
				}
			}
		});

		mFileListView.setEmptyView(findViewById(R.id.empty));
		mFileListView.requestFocus();
		mFileListView.requestFocusFromTouch();

		// A scan of /mnt starts only when the activity is launched with the MEDIA_PICK_SEARCH
		// action; otherwise the list stays empty.
		mSearchPath = "/mnt";

		checkStorageState();
		if ("android.intent.action.MEDIA_PICK_SEARCH".equals(getIntent()
				.getAction())) {
			if (!TextUtils.isEmpty(mSearchPath)) {
				browseTo(new File(mSearchPath));
			}
		}
	}

	private synchronized void emptyList() {
		mDirectoryEntries.clear();
		mFileListView.clearTextFilter();
		updateAdapter();

		Log.d(TAG, "emptylist");
	}

	/**
	 * Only sets the empty-view text: a shared card gets its own message, and any other unmounted
	 * state gets the missing-card message.
	 */
	private void checkStorageState() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_SHARED)) {
				mEmptyText.setText(R.string.sd_is_used_by_other);
			} else {
				mEmptyText.setText(R.string.sd_missing);
			}
		}
	}

	/**
	 * Flips between grid and list. From 501 it points mFileListView at the list, stores 502 and
	 * hides the grid; then it redraws the last scan result without rescanning.
	 */
	private void switchView() {
		if (mViewMode == 501) {
			mFileListView = mListView;
			mFolderIcon.setImageResource(R.drawable.ic_grid_view);
			mViewMode = 502;
		} else {
			mFileListView = mGridView;
			mFolderIcon.setImageResource(R.drawable.ic_list_view);
			mViewMode = 501;
		}

		Common.setViewMode(mContext, mViewMode);

		mFileListView.setVisibility(View.GONE);
		mFileListView.setEmptyView(findViewById(R.id.empty));
		mFileListView.setVisibility(View.VISIBLE);
		mEmptyText.setVisibility(View.GONE);

		if (null != mFileListView) {
			mFileListView.clearTextFilter();
			updateAdapter();
		}

		if (mViewMode == 501) {
			mListView.setVisibility(View.GONE);
		} else {
			mGridView.setVisibility(View.GONE);
		}

		showDirectoryContents(mDirectoryContents, false);

	}

	/**
	 * Sets the given mode directly instead of flipping it, then rescans the current folder through
	 * browseTo.
	 */
	private void switchViewTo(int viewMode) {

		if (viewMode == 501) {
			mFileListView = mGridView;
			mFolderIcon.setImageResource(R.drawable.ic_list_view);
			mViewMode = 501;
		} else {
			mFileListView = mListView;
			mFolderIcon.setImageResource(R.drawable.ic_grid_view);
			mViewMode = 502;
		}

		Common.setViewMode(mContext, viewMode);

		mFileListView.setVisibility(View.GONE);
		mFileListView.setEmptyView(findViewById(R.id.empty));
		mFileListView.setVisibility(View.VISIBLE);

		browseTo(mCurrentDirectory);

	}

	/**
	 * Shows the view for the current mode, hides the other, and points mFileListView at the shown
	 * one.
	 */
	private void updateViewMode() {

		if (mViewMode == 501) {
			mListView.setVisibility(View.GONE);
			mFileListView = mGridView;
		} else {
			mGridView.setVisibility(View.GONE);
			mFileListView = mListView;
		}

		mFileListView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onResume() {
		super.onResume();

		Common.setTop(true);

		mViewMode = Common.getViewMode(mContext);

		// The stored mode changed while this activity was paused, so the views are rebuilt for it.
		if (mPausedViewMode != mViewMode) {
			switchViewTo(mViewMode);
		}
		Log.e(TAG, "----------------");
	}

	@Override
	public void onDestroy() {
		// Each entry's four icon slots and its main icon are recycled when they hold bitmaps,
		// freeing that memory before the references are dropped.
		int size = mDirectoryEntries.size();
		for (int i = 0; i < size; i++) {
			Drawable[] drawbles = mDirectoryEntries.get(i).getIcons();
			if (drawbles != null) {
				if (drawbles[0] != null
						&& drawbles[0] instanceof BitmapDrawable) {
					((BitmapDrawable) drawbles[0]).getBitmap().recycle();
					drawbles[0] = null;
				}

				if (drawbles[1] != null
						&& drawbles[1] instanceof BitmapDrawable) {
					((BitmapDrawable) drawbles[1]).getBitmap().recycle();
					drawbles[1] = null;
				}

				if (drawbles[2] != null
						&& drawbles[2] instanceof BitmapDrawable) {
					((BitmapDrawable) drawbles[2]).getBitmap().recycle();
					drawbles[2] = null;
				}

				if (drawbles[3] != null
						&& drawbles[3] instanceof BitmapDrawable) {
					((BitmapDrawable) drawbles[3]).getBitmap().recycle();
					drawbles[3] = null;
				}
			}

			Drawable drawble = mDirectoryEntries.get(i).getIcon();
			if (drawble != null && drawble instanceof BitmapDrawable) {
				((BitmapDrawable) drawble).getBitmap().recycle();
			}
			Runtime.getRuntime().gc();
		}

		// Must come before mFileListView is cleared, because stopActivityThread empties the list
		// through it.
		stopActivityThread();

		mListDir = null;
		mListFile = null;

		mGridView = null;
		mListView = null;

		mFileListView.destroyDrawingCache();
		mFileListView = null;

		stopThumbnailLoader();

		mFileListAdapter = null;

		if (mDirectoryContents != null) {
			mDirectoryContents.listDir.clear();
			mDirectoryContents.listFile.clear();
		}
		mDirectoryContents = null;

		mDirectoryEntries.clear();
		mContext = null;

		// The static is cleared only if it still points here, so a newer instance is not dropped.
		if (mInstance == this) {
			mInstance = null;
		}
		System.gc();

		super.onDestroy();

	}

	private void stopThumbnailLoader() {
		if (mFileListAdapter != null) {
			mFileListAdapter.stop();
		}
	}

	// ************************************************
	// Multimedia File browsing functions
	// ************************************************

	private void stopActivityThread() {
		// Threads are asked to stop and their references dropped without waiting for them to end;
		// the id check in handleMessage then ignores icons from a dropped loader.
		if (mDirectoryScanner != null) {
			synchronized (mDirectoryScanner) {
				if (mDirectoryScanner.isAlive()) {
					mDirectoryScanner.requestStop();
				}
				mDirectoryScanner.release();
				mDirectoryScanner = null;
			}
		}

		if (mThumbnailLoader != null) {
			synchronized (mThumbnailLoader) {
				if (mThumbnailLoader.isAlive()) {
					mThumbnailLoader.requestStop();
				}
				mThumbnailLoader = null;
			}
		}

		mListDir.clear();
		mListFile.clear();

		mEmptyText.setVisibility(View.GONE);

		if (mFileListView != null) {
			emptyList();
		}
	}

	/**
	 * Handles messages from the directory scanner and the thumbnail loader.
	 */
	private void handleMessage(Message message) {
		// Messages that arrive while the activity is finishing are dropped.
		if (!isFinishing()) {
			switch (message.what) {
			case MESSAGE_SHOW_DIRECTORY_CONTENTS: {
				// Display the directory list we got back.
				if (message.obj != null) {
					mDirectoryContents = (DirectoryContents) message.obj;
					showDirectoryContents(mDirectoryContents, false);
				}
				break;
			}

			case MESSAGE_ICON_CHANGED: {
				Log.w(TAG, "handle MESSAGE_ICON_CHANGED");

				if (mThumbnailLoader != null) {
					// Only icons whose arg2 matches the current loader's id are applied; results
					// from a replaced loader are logged and discarded.
					if ((int) mThumbnailLoader.getId() == message.arg2) {
						try {
							// arg1 indexes mDirectoryEntries; an index past the end throws, and
							// the exception is swallowed.
							mDirectoryEntries.get(message.arg1).setIcon(
									(Drawable) message.obj);
							updateAdapter();
						} catch (Exception e) {
						}
					} else {
						if (mThumbnailLoader != null) {
							Log.d(TAG, "Thumbnail nochange" + message.arg2
									+ " " + mThumbnailLoader.getId());
						}
					}
				}
				break;
			}

			case MESSAGE_DIRECTORY_SCAN_DONE: {
				mProgress.setVisibility(View.GONE);

				break;
			}

			case MESSAGE_SHOW_MENU:
				break;
			}
		}

	}

	// Display the contents of the passed in DirectoryContents.
	private void showDirectoryContents(DirectoryContents directoryContents,
			boolean changePositions) {
		// The scan has delivered its result, so the scanner reference is released.
		mDirectoryScanner = null;
		String strRealPath = "";
		mFolderIcon.setVisibility(View.VISIBLE);

		if (mCurrentDirectory != null) {
			strRealPath = mCurrentDirectory.getAbsolutePath();
		}

		// At /mnt the grid uses two columns and elsewhere three; list mode leaves the columns
		// alone.
		if (strRealPath.equals("/mnt")) {
			mCurrentFolder.setText(R.string.root);
			mFolderIcon.setVisibility(View.VISIBLE);
			if (mViewMode == 501) {
				((GridView) mGridView).setNumColumns(2);
			}
		} else {
			mCurrentFolder.setText(mCurrentDirectory.getName());

			if (mViewMode == 501) {
				((GridView) mGridView).setNumColumns(3);
			}
		}

		if (directoryContents != null) {
			// A null result keeps the previous lists.
			mListDir = directoryContents.listDir;
			mListFile = directoryContents.listFile;
		}

		// Stop the current thumbnail loading before the adapter is replaced.
		stopThumbnailLoader();

		// Create a new Adapter that will be filled below
		mFileListAdapter = new IconifiedTextListAdapter(
				getApplicationContext(), currentHandler);
		mFileListAdapter.setListItems(mDirectoryEntries,
				mFileListView.hasTextFilter());
		// Icon messages are applied only from the loader the adapter has just started.
		mThumbnailLoader = mFileListAdapter.getThumbnailLoader();
		((AdapterView) mFileListView).setAdapter(mFileListAdapter);

		synchronized (lock) {

			// Entries are rebuilt folders first, then files. The adapter already holds this list,
			// so the updateAdapter calls in addAllElements make the new rows appear.
			mDirectoryEntries.ensureCapacity(mListDir.size() + mListFile.size());
			mDirectoryEntries.clear();
			if (directoryContents != null) {
				addAllElements(mDirectoryEntries, mListDir);
				addAllElements(mDirectoryEntries, mListFile);
			}
		}

		mFileListView.setOnItemClickListener(fileListListener);

		mFileListView.setTextFilterEnabled(true);

		// The empty text follows the two lists, not mDirectoryEntries.
		if (mListDir.isEmpty() && mListFile.isEmpty()) {
			mEmptyText.setVisibility(View.VISIBLE);
		} else {
			mEmptyText.setVisibility(View.GONE);
		}
	}

	// Browse to the given directory. Finishes the activity if the passed in
	// File is null; otherwise the list is rescanned.
	private void browseTo(File aDirectory) {

		// A null folder finishes the activity; both a new folder and the same folder lead to a
		// rescan.
		if (aDirectory == null) {
			finish();
		} else if (aDirectory.equals(mCurrentDirectory)) {
			refreshList();
		} else {
			mCurrentDirectory = aDirectory;

			refreshList();

		}
	}

	private void updateAdapter() {
		if (mFileListAdapter != null) {
			// runOnUiThread runs at once on the UI thread and posts otherwise, so this can be
			// called from any thread.
			runOnUiThread(notifyAdapterRunnable);
		}
	}

	private void refreshList() {
		stopActivityThread();
		String strRealPath = null;
		boolean bOnTop = false;

		if (mCurrentDirectory != null) {
			strRealPath = mCurrentDirectory.getAbsolutePath();
		}

		// This means we have reached the topmost level and should not go
		// higher.
		if (strRealPath.equals("/mnt/sdcard")
				|| strRealPath.equals("/mnt/sdcard-ext")
				|| strRealPath.equals("/mnt")) {
			// /mnt and the two card mount paths count as the top level, and the scanner is told
			// so.
			bOnTop = true;
		}

		mDirectoryScanner = new DirectoryScanner(mCurrentDirectory, this,
				currentHandler, bOnTop);
		if (mDirectoryScanner != null) {
			Log.i(TAG, "start DirectoryScanner!");
			synchronized (mDirectoryScanner) {
				mProgress.setVisibility(View.VISIBLE);
				mDirectoryScanner.start();
			}
		}

	}

	// Appends all elements of needles to hayStack and refreshes the adapter.
	@SuppressWarnings("unchecked")
	private void addAllElements(List hayStack, List needles) {
		// Called once for folders and once for files, so each rebuild notifies the adapter twice.
		int nSize = needles.size();
		for (int i = 0; i < nSize; i++) {
			hayStack.add(needles.get(i));
		}
		updateAdapter();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	private void showSortMethodDialog() {
		String[] items = getResources().getStringArray(
				R.array.sort_by_method_selector);

		// Sort modes are stored starting at 300, so the checked item is mode minus 300; for
		// example, mode 301 checks item 1.
		AlertDialog singleChoiceDialog = createSingleChoiceDiag(
				R.string.sort_by, items, Common.getSortMode()
						- 300, sortByDialogListener);
		singleChoiceDialog.show();
	}

	private DialogInterface.OnClickListener sortByDialogListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// Reverses the offset above, then rescans the folder so the new order is shown.
			Common.setSortMode(mContext, which + 300);
			browseTo(mCurrentDirectory);
			dialog.dismiss();
		}
	};

	private AlertDialog createSingleChoiceDiag(int titleId, CharSequence[] items,
			int checkedItem, DialogInterface.OnClickListener singleChoiceListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// A title id of zero or less means no title.
		if (titleId > 0) {
			dialog.setTitle(titleId);
		}
		dialog.setSingleChoiceItems(items, checkedItem, singleChoiceListener);
		dialog.setNeutralButton(R.string.cancle,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});

		return dialog.create();
	}

	private Runnable notifyAdapterRunnable = new Runnable() {
		public void run() {
			mFileListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Holds the folder and file lists that a scan posts with MESSAGE_SHOW_DIRECTORY_CONTENTS.
	 */
	public static class DirectoryContents {
		List<IconifiedText> listDir;
		List<IconifiedText> listFile;
	}

	// ** Listeners */

	AdapterView.OnItemClickListener fileListListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) l
					.getAdapter();
			if (adapter == null) {
				return;
			}

			if (isFinishing()) {
				return;
			}

			IconifiedText selectedIT = (IconifiedText) adapter.getItem(position);

			File file = new File(selectedIT.getPathInfo());

			if (file != null)

			{
				if (file.isDirectory()) {
					// Folders open LeafView with the absolute path in the "browseTo" extra; files
					// open DetailView with it in "DetailTo".
					Intent intent = new Intent(TreeView.this, LeafView.class);
					intent.setAction("android.intent.action.MEDIA_PICK_LEAF");
					intent.putExtra("browseTo", file.getAbsolutePath());
					startActivity(intent);
					// Back is ignored until onStop, so a press while the child is starting cannot
					// close this activity.
					mBlockBackKey = true;
					Log.e(TAG, "Start Leaf");
				} else {
					Intent intent = new Intent(TreeView.this, DetailView.class);
					intent.setAction("android.intent.action.MEDIA_PICK_DETAIL");
					intent.putExtra("DetailTo", file.getAbsolutePath());
					startActivity(intent);
					mBlockBackKey = true;
					Log.e(TAG, "Start Leaf");
				}
			}
		}
	};

	/**
	 * Returns RESULT_OK with the picked image's intent, finishes this activity, and then ends
	 * LeafView too.
	 */
	public static void returnPickedImage(Intent intent) {
		if (mInstance != null) {
			mInstance.setResult(RESULT_OK, intent);
			mInstance.finish();
			LeafView.end();
		}
	}

	public static void end() {
		if (mInstance != null) {
			mInstance.finish();
		}
	}
}
