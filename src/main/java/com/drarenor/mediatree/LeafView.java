/*
 * Shows the contents of one directory as a grid or a list of IconifiedText entries, and lets the
 * user pick a file, open it in DetailView or see its details. onCreate selects the active view
 * from the stored view mode, and browseTo, reached from the MEDIA_PICK_LEAF intent, calls
 * refreshList. That starts a DirectoryScanner thread which posts messages to currentHandler.
 * handleMessage passes each scan result to showDirectoryContents, which builds a new adapter over
 * the shared mDirectoryEntries list with directories first and then files. Later thumbnail
 * messages update those entries by index, and the static mInstance lets end() finish the activity
 * from outside.
 */
package com.drarenor.mediatree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrara.mhm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeafView extends Activity {

	/**
	 * Holds the most recently created instance for end(); onDestroy clears it only if it still
	 * points to the instance being destroyed, so a newer instance keeps its reference.
	 */
	private static Activity mInstance = null;
	private static String TAG = "LeafView: ";

	private Context mContext;
	private AbsListView mListView;
	private AbsListView mGridView;
	private TextView mEmptyText;
	private TextView mCurrentFolder;
	private ImageView mFolderIcon;
	private ProgressBar mProgress;

	/**
	 * Backing list shared with every adapter this class creates, filled with directories before
	 * files; its positions are the arg1 of MESSAGE_ICON_CHANGED and the tags of the item views.
	 */
	private ArrayList<IconifiedText> mDirectoryEntries = new ArrayList<IconifiedText>();
	/**
	 * After the first scan result these two fields refer to that result's own lists, not copies.
	 */
	List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
	List<IconifiedText> mListFile = new ArrayList<IconifiedText>();
	/**
	 * Latest scan result, kept so switchView can rebuild the adapter without scanning again.
	 */
	private TreeView.DirectoryContents mDirectoryContents = null;
	private IconifiedTextListAdapter mFileListAdapter = null;
	private AbsListView mFileListView;

	/**
	 * Starts as an empty path, so the first browseTo to a real directory counts as a change and
	 * updates the folder label.
	 */
	private File mCurrentDirectory = new File("");
	private DirectoryScanner mDirectoryScanner;
	private ThumbnailLoader mThumbnailLoader;

	private Handler currentHandler;

	// 501 shows the grid, 502 shows the list
	private int mViewMode = 501;
	/**
	 * Path of the entry whose menu was requested through MESSAGE_SHOW_MENU; read by
	 * tickerMenuDialogListener.
	 */
	private String mPathInfo;
	private String mContextPath;

	/**
	 * Item 0 opens DetailView and item 1 shows the info dialog. With more than one file, the paths
	 * of all files and the position of mPathInfo among them are sent. For example, files a, b, c
	 * with mPathInfo b give Lists [a, b, c] and Index 1.
	 */
	private DialogInterface.OnClickListener tickerMenuDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int item) {
			if(mPathInfo != null) {
				if(item == 0) {
					Intent intent = new Intent(LeafView.this, DetailView.class);
					intent.setAction("android.intent.action.MEDIA_PICK_DETAIL");
					intent.putExtra("DetailTo", mPathInfo);

					// Stays -1 when mPathInfo matches none of the file paths.
					int index = -1;
					int size = mListFile.size();
					if(size > 1)
					{
						String[] list = new String[size];
						IconifiedText it;

						for(int i=0; i<size; i++)
						{
							it = mListFile.get(i);
							list[i] = it.getPathInfo();
							if(list[i].equals(mPathInfo))
							{
								index = i;
							}
						}
						intent.putExtra("Lists", list);
						intent.putExtra("Index", index);
					}
					startActivity(intent);
				}
				else if(item == 1) {		
					// getIconifiedText also moves the selection to the match, and returns null
					// when the path is not in the adapter.
					showItemInfo(getIconifiedText(mPathInfo));
				}
			}
			dialog.dismiss();
		}
	};

	/**
	 * Guards the clear-and-refill of mDirectoryEntries in showDirectoryContents.
	 */
	private Object lock = new Object();

	/**
	 * Posted with runOnUiThread so that callers on any thread only notify the adapter from the UI
	 * thread.
	 */
	private Runnable notifyAdapterRunnable = new Runnable() {
		public void run() {
			mFileListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * The menu header is the last path segment, for example "/sdcard/DCIM/a.jpg" becomes "a.jpg".
	 * Without an adapter no items are added.
	 */
	private View.OnCreateContextMenuListener fileListContexListener = new View.OnCreateContextMenuListener() { 
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			IconifiedTextListAdapter la = (IconifiedTextListAdapter) mFileListView.getAdapter();

			if(la != null) {
				AdapterView.AdapterContextMenuInfo Info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				IconifiedText ic = (IconifiedText) la.getItem(Info.position);
				String title = ic.getPathInfo();
				int sep = title.lastIndexOf('/');
				title = title.substring(sep + 1);
				menu.setHeaderTitle(title);

				menu.add(0, CON_MENU_VIEW, 0, R.string.menu_view).setOnMenuItemClickListener(conMenuListener);
				menu.add(0, CON_MENU_INFO, 0, R.string.menu_info).setOnMenuItemClickListener(conMenuListener);
			}
		}
	};

	/**
	 * For View, the path list is read from adapter positions 0 to mListFile.size() - 1, and the
	 * long-pressed position is sent as Index. Info reuses showItemInfo.
	 */
	MenuItem.OnMenuItemClickListener conMenuListener = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			IconifiedTextListAdapter la = (IconifiedTextListAdapter) mFileListView.getAdapter();

			if (la == null) {
				return false;
			}

			IconifiedText ic = (IconifiedText) la.getItem(menuInfo.position);
			mContextPath = ic.getPathInfo();
			switch (item.getItemId()) {
			case CON_MENU_VIEW:
				Intent intent = new Intent(LeafView.this, DetailView.class);
				intent.setAction("android.intent.action.MEDIA_PICK_DETAIL");
				intent.putExtra("DetailTo", mContextPath);

				int size = mListFile.size();
				if(size > 1) {
					String[] list = new String[size];
					IconifiedText it;
					for(int i=0; i<size; i++)
					{
						it = (IconifiedText) la.getItem(i);
						list[i] = it.getPathInfo();
					}
					intent.putExtra("Lists", list);
					intent.putExtra("Index", menuInfo.position);
				}
				startActivity(intent);
				return true;
			case CON_MENU_INFO:
				showItemInfo(ic);
				return true;
			}
			return false;
		}
	};

	/**
	 * Fills the file_info layout with the entry's icon, name, parent folder, size and modification
	 * time, then shows it in a dialog that the OK button dismisses.
	 */
	private void showItemInfo(IconifiedText item) {
		LayoutInflater factory = LayoutInflater.from(LeafView.this);
		final View view_info = factory.inflate(R.layout.file_info, null);

		Dialog infoDialog = new AlertDialog.Builder(LeafView.this)
		.setView(view_info)
		.create();

		infoDialog.setTitle(R.string.file_info_title);

		ImageView iconView = (ImageView)view_info.findViewById(R.id.item_info_icon);
		iconView.setImageDrawable(item.getIcon());

		File file = new File(item.getPathInfo());
		TextView textView = (TextView)view_info.findViewById(R.id.item_name);
		textView.setText(file.getName());
		textView = (TextView)view_info.findViewById(R.id.item_folder);
		String FolderTitle = getResources().getString(R.string.folder);
		textView.setText(FolderTitle + file.getParent());

		// size in KB, rounded up
		long size = file.length() / 1024;
		// Rounds up any partial kilobyte: 1500 bytes gives 1500 / 1024 = 1, and the remainder of
		// 476 makes it 2; 2048 bytes stays 2.
		if ((file.length() % 1024) > 0) size++;
		String sKB = getResources().getString(R.string.size_kb, Long.toString(size));

		textView = (TextView)view_info.findViewById(R.id.item_size);
		String SizeTitle = getResources().getString(R.string.size);
		textView.setText(SizeTitle + sKB);

		Date date = new Date(file.lastModified());
		java.text.DateFormat mediumFormate = android.text.format.DateFormat.getMediumDateFormat(mContext);
		java.text.DateFormat shortFormate = android.text.format.DateFormat.getTimeFormat(mContext);
		// The date follows the locale's medium date format, then a space, then the locale's time
		// format.
		String DateTime = mediumFormate.format(date) + " " + shortFormate.format(date);

		textView = (TextView)view_info.findViewById(R.id.taken_at);
		String TakenTitle = getResources().getString(R.string.taken_at);
		textView.setText(TakenTitle + DateTime);
		Button button_OK = (Button) view_info.findViewById(R.id.item_info_ok);
		button_OK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (infoDialog != null) {
					infoDialog.dismiss();
				}
			}
		});
		infoDialog.show();
	}

	public Dialog infoDialog = null;

	private static final int OPT_MENU_SORT = 10;
	private static final int OPT_MENU_SORT_BY_NAME = 11;
	private static final int OPT_MENU_SORT_BY_TIME = 12;
	/**
	 * Item ids added in fileListContexListener and matched in the conMenuListener switch.
	 */
	private static final int CON_MENU_VIEW = 20;
	private static final int CON_MENU_INFO = 21;

	/**
	 * The order matters here: window features before setContentView, and updateViewMode before
	 * mFileListView is used further down.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;
		mInstance = this;
		mViewMode = Common.getViewMode(mContext);
		// Created on the UI thread, so messages posted by the scanner and loader threads are
		// handled on the UI thread.
		currentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LeafView.this.handleMessage(msg);
			}
		};

		// Android requires window features to be requested before content is set, so these calls
		// must stay above setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.leaflist);
		Common.setTop(false);
		mListView = (AbsListView) findViewById(R.id.leaf_list);
		mGridView = (AbsListView) findViewById(R.id.leaf_grid);
		// Assigns mFileListView; every use of it below depends on this call.
		updateViewMode();
		mEmptyText = (TextView) findViewById(R.id.empty_text);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mCurrentFolder = (TextView) findViewById(R.id.current_folder);
		mFolderIcon = (ImageView) findViewById(R.id.folder_view_icon);

		// The icon shows the mode a tap switches to: grid mode shows the list icon.
		if (mViewMode == 501) {
			mFolderIcon.setImageResource(R.drawable.ic_list_view);
		} else {
			mFolderIcon.setImageResource(R.drawable.ic_grid_view);
		}

		mFolderIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchView();
				Log.d("MediaPicker", "LeafView Native Heap = " + Debug.getNativeHeapAllocatedSize());
			}
		});
		findViewById(R.id.sortBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// no sorting while a scan is in progress
				if( mProgress.getVisibility() == View.VISIBLE ){
					return;
				}
				showSortMethodDialog();
			}
		});
		mFileListView.setEmptyView(findViewById(R.id.empty));
		mFileListView.requestFocus();
		mFileListView.requestFocusFromTouch();
		checkStorageState();

		Intent theIntent = getIntent();
		// Only this action starts a scan, and only when the browseTo extra is present.
		if ("android.intent.action.MEDIA_PICK_LEAF".equals(theIntent.getAction())) {
			String browseto = theIntent.getStringExtra("browseTo");
			if (browseto != null) {
				File togo = new File(browseto);
				browseTo(togo);
			}
		}
		mThumbnailLoader = null;
	}

	/**
	 * Clears the entries and any text filter, then queues an adapter refresh.
	 */
	private synchronized void emptyList() {
		mDirectoryEntries.clear();
		mFileListView.clearTextFilter();
		updateAdapter();
	}

	/**
	 * Leaves the empty text unchanged when storage is mounted; the shared state gets its own
	 * message, and every other state shows the missing-card text.
	 */
	private void checkStorageState()
	{
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED))
				mEmptyText.setText(R.string.sd_is_used_by_other);
			else
				mEmptyText.setText(R.string.sd_missing);
		}
	}

	/**
	 * Swaps between grid (501) and list (502), saves the new mode, hides the view that is no
	 * longer active and rebuilds the adapter from the cached mDirectoryContents without scanning.
	 * For example, 501 makes mListView active, sets 502 and hides mGridView.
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

		if(mFileListView != null) {
			mFileListView.clearTextFilter();
			updateAdapter();
		}

		// The mode has already been toggled, so 501 here means the grid is now active and the list
		// is hidden.
		if (mViewMode == 501) {
			mListView.setVisibility(View.GONE);
		} else {
			mGridView.setVisibility(View.GONE);
		}

		showDirectoryContents(mDirectoryContents, false);
	}

	/**
	 * Sets the starting view from mViewMode without saving it, unlike switchView.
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
		Common.setTop(false);
		super.onResume();
	}

	/**
	 * Skips the default back handling once the activity is already finishing, for example after
	 * end().
	 */
	@Override
	public void onBackPressed() {
		if(!isFinishing())
		{
			super.onBackPressed();
		}
	}

	/**
	 * Stops the thumbnail loading owned by the current adapter, if there is one.
	 */
	private void stopThumbnailLoader() {
		if (mFileListAdapter != null) {
			mFileListAdapter.stop();
		}
	}

	/**
	 * Background threads are stopped before any reference is dropped, so no late message works on
	 * released state.
	 */
	@Override
	public void onDestroy() {
		stopActivityThread();

		for(IconifiedText i:mDirectoryEntries)
		{
			if(true == i.hasThumbnail())
			{
				((BitmapDrawable) i.getIcon()).getBitmap().recycle();
			}
		}

		mListDir = null;
		mListFile = null;
		mGridView = null;
		mListView = null;
		mFileListView.destroyDrawingCache();
		mFileListView = null;
		stopThumbnailLoader();
		mFileListAdapter = null;
		if(mDirectoryContents != null) {
			mDirectoryContents.listDir.clear();
			mDirectoryContents.listFile.clear();
		}
		mDirectoryContents = null;
		mDirectoryEntries.clear();
		mContext = null;
		// A newer instance may already have replaced mInstance, so only a reference to this
		// instance is cleared.
		if(mInstance == this)
			mInstance = null;

		System.gc();
		super.onDestroy();
	}

	/**
	 * Asks the scanner and loader threads to stop without waiting for them, then drops them and
	 * empties the lists. Because mListDir and mListFile are the scan result's own lists, clearing
	 * them here also empties mDirectoryContents. Called before each new scan and from onDestroy.
	 */
	private void stopActivityThread() {
		if (mDirectoryScanner != null) {
			synchronized (mDirectoryScanner) {
				if (mDirectoryScanner.isAlive()) {
					mDirectoryScanner.requestStop();
				}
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

	private void handleMessage(Message message) {
		// Messages arriving after finish() are ignored.
		if(isFinishing()) return;
		switch (message.what) {
		case TreeView.MESSAGE_SHOW_DIRECTORY_CONTENTS:
			// directory contents scanned
			if (message.obj != null) {
				Log.d(TAG, "handle MESSAGE_SHOW_DIRECTORY_CONTENTS");
				mDirectoryContents = (TreeView.DirectoryContents) message.obj;
				showDirectoryContents((TreeView.DirectoryContents) message.obj, true);
			}
			break;
		case TreeView.MESSAGE_DIRECTORY_SCAN_DONE:
		// Both the end of a scan and the end of thumbnail loading hide the progress bar.
		case TreeView.MESSAGE_LOAD_THUMBNAIL_DONE:
			mProgress.setVisibility(View.GONE);
			break;
		case TreeView.MESSAGE_LOAD_THUMBNAIL:
			mProgress.setVisibility(View.VISIBLE);
			break;
		case TreeView.MESSAGE_ICON_CHANGED:
			// thumbnail for the entry at arg1 is ready
			if (message.obj != null) {
				try {
					mDirectoryEntries.get(message.arg1).setIcon((Drawable) message.obj);
					mDirectoryEntries.get(message.arg1).setThumbnail(true);

					if (mViewMode == 501) {
						int cnt = mGridView.getChildCount();
						View v = null;
						for (int i = 0; i < cnt; i++) {
							v = mGridView.getChildAt(i);
							if ( ((Integer) v.getTag()).intValue() == message.arg1 ) {
								((IconifiedTextView)v).setIcon((Drawable) message.obj);
								break;
							}
						}
					} else {
						int cnt = mListView.getChildCount();
						View v = null;
						for (int i = 0; i < cnt; i++) {
							v = mListView.getChildAt(i);
							if ( ((Integer) v.getTag()).intValue() == message.arg1 ) {
								((IconifiedTextView)v).setIcon((Drawable) message.obj);
								break;
							}
						}
					}

				} catch (Exception e) {
				}
			} else
				Log.e(TAG, "Thumbnail nochange message.obj = null");
			break;
		case TreeView.MESSAGE_SHOW_MENU:
			if (message.obj != null) {
				mPathInfo = (String)message.obj;
				// A path without '/' gives -1 here, so the whole string becomes the file name.
				int sep = mPathInfo.lastIndexOf('/');
				String fileName = mPathInfo.substring(sep+1);
				showMenuDialog(fileName);
			} 
			break;
		}		
	}

	private void showMenuDialog(String fileName)
	{
		String[] menuItemStrings = getResources().getStringArray(R.array.ticker_menu);

		AlertDialog dialog = createSingleChoiceDiag(fileName, menuItemStrings, tickerMenuDialogListener);
		dialog.show();
	}

	/**
	 * Plain item list whose click goes straight to clickListener; a null title leaves the dialog
	 * untitled.
	 */
	private AlertDialog createSingleChoiceDiag(String title, CharSequence[] menuItem, DialogInterface.OnClickListener clickListener) {

		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		if (title != null)
		{
			ab.setTitle(title);
		}

		ab.setItems(menuItem, clickListener);

		return ab.create();
	}

	/**
	 * A null directoryContents keeps the previous lists. The old adapter's loader is stopped
	 * before a new adapter is bound to mDirectoryEntries and set as the scroll listener. The list
	 * is then refilled under lock, and addAllElements queues the refresh.
	 */
	private void showDirectoryContents(TreeView.DirectoryContents directoryContents, boolean is_dialog) {
		mDirectoryScanner = null;
		mFolderIcon.setVisibility(View.VISIBLE);
		mCurrentFolder.setText(mCurrentDirectory.getName());

		// The grid uses three columns.
		if (mViewMode == 501) {
			((GridView) mGridView).setNumColumns(3);
		}

		if (directoryContents != null) {
			mListDir = directoryContents.listDir;
			mListFile = directoryContents.listFile;
		}

		stopThumbnailLoader();

		mFileListAdapter = new IconifiedTextListAdapter(mContext, currentHandler);
		mFileListAdapter.setListItems(mDirectoryEntries, mFileListView.hasTextFilter());
		((AdapterView) mFileListView).setAdapter(mFileListAdapter);
		mFileListView.setOnScrollListener(mFileListAdapter);

		synchronized (lock) {
			// Sized for directories plus files before refilling, so the additions that follow need
			// no reallocation.
			mDirectoryEntries.ensureCapacity(mListDir.size() + mListFile.size());
			mDirectoryEntries.clear();
			if( directoryContents != null ){
				addAllElements(mDirectoryEntries, mListDir);
				addAllElements(mDirectoryEntries, mListFile);
			}
		}
		mFileListView.setOnItemClickListener(fileListListener);
		mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				IconifiedText ic = (IconifiedText) mFileListAdapter.getItem(position);
				showItemInfo(ic);
				return true;
			}
		});

		mFileListView.setTextFilterEnabled(true);

		// The empty text depends only on the scanned lists, not on the adapter's filtered count.
		if ( mListDir.isEmpty() && mListFile.isEmpty() ) {
			mEmptyText.setVisibility(View.VISIBLE);
		} else {
			mEmptyText.setVisibility(View.GONE);
		}
	}

	/**
	 * A null directory finishes the activity. The same directory, compared by File.equals on the
	 * path, rescans without touching the label, and a new one updates the label first.
	 */
	private void browseTo(File aDirectory) {
		if( aDirectory == null ) {
			finish();
		} else if( aDirectory.equals(mCurrentDirectory) ) {
			refreshList();
		} else {
			mCurrentDirectory = aDirectory;
			mCurrentFolder.setText(mCurrentDirectory.getName());
			refreshList();
		}
	}

	private void updateAdapter() {
		if (mFileListAdapter != null) {
			runOnUiThread(notifyAdapterRunnable);
		}
	}

	/**
	 * Any running scan is stopped first, and the progress bar stays visible until
	 * MESSAGE_DIRECTORY_SCAN_DONE arrives.
	 */
	private void refreshList() {
		stopActivityThread();
		mDirectoryScanner = new DirectoryScanner(mCurrentDirectory, this, currentHandler, false);
		if (mDirectoryScanner != null) {
			Log.i(TAG, "start DirectoryScanner!");
			synchronized (mDirectoryScanner) {
				mProgress.setVisibility(View.VISIBLE);
				mDirectoryScanner.start();
			}
		}

	}

	/**
	 * Linear search over the adapter. At a match, index equals i because it is set to i + 1 after
	 * each miss; for example, a match at i = 2 selects position 2.
	 */
	private IconifiedText getIconifiedText(String pathInfo) {
		IconifiedTextListAdapter la = (IconifiedTextListAdapter) mFileListView.getAdapter();
		IconifiedText it = null;
		int index = 0;

		if(pathInfo == null || la == null) return null;
		final int size = la.getCount();

		for(int i=0; i<size; i++) {
			it = (IconifiedText) la.getItem(i);
			if(it.getPathInfo().equals(pathInfo)) {
				mFileListView.setSelection(index);
				return it;
			}
			index = i + 1;
		}
		return null;
	}

	/**
	 * Appends in source order, then queues one adapter refresh per call.
	 */
	private void addAllElements(List<IconifiedText> addTo, List<IconifiedText> addFrom) {
		final int size = addFrom.size();

		for (int i = 0; i < size; i++) {
			addTo.add(addFrom.get(i));
		}
		updateAdapter();
	}

	/**
	 * Only a tap on a non-directory entry returns its path as a Uri through
	 * TreeView.returnPickedImage; a tap on a directory does nothing here.
	 */
	AdapterView.OnItemClickListener fileListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			IconifiedTextListAdapter la = (IconifiedTextListAdapter) l.getAdapter();
			if (la != null && !isFinishing()) {
				IconifiedText text = (IconifiedText) la.getItem(position);
				File clickedFile = new File(text.getPathInfo());
				if (clickedFile != null && !clickedFile.isDirectory()) {
					Intent retIntent = new Intent();
					retIntent.setData(Uri.parse(text.getPathInfo()));
					TreeView.returnPickedImage(retIntent);
				}
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus is requested again on every focus change, gained or lost.
		mFileListView.requestFocus();
	}

	/**
	 * Sort modes are stored offset by 300, so mode 301 preselects item 1.
	 */
	private void showSortMethodDialog() {
		CharSequence[] menuItem = getResources().getStringArray(R.array.sort_by_method_selector);
		// sort modes start at 300
		AlertDialog dialog = createSingleChoiceDiag(R.string.sort_by, menuItem, Common.getSortMode() - 300, sortByDialogListener);
		dialog.show();
	}

	private DialogInterface.OnClickListener sortByDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int item) {
			// Maps the choice back to a stored mode, for example item 0 to 300; browseTo on the
			// same directory then rescans with the new order.
			Common.setSortMode(mContext, item + 300);
			browseTo(mCurrentDirectory);
			dialog.dismiss();
		}
	};

	/**
	 * Radio-button variant: the item at defaultIndex is preselected, a Cancel button is added, and
	 * the title is set only for a positive resource id.
	 */
	private AlertDialog createSingleChoiceDiag(int title, CharSequence[] menuItem, int defaultIndex, DialogInterface.OnClickListener clickListener) {

		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		if (title > 0) ab.setTitle(title);
		ab.setSingleChoiceItems(menuItem, defaultIndex, clickListener);
		ab.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return ab.create();
	}
	
	/**
	 * Finishes the recorded instance from outside the activity and clears the reference, so a
	 * second call does nothing.
	 */
	public static void end() {
		if ( mInstance != null ) {
			mInstance.finish();
			mInstance = null;
		}
	}
}
