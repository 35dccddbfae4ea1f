/*
 * Browses directories on external storage as a list, starting at the storage root. A
 * DirectoryLoadTask loads the root while a non-cancelable LoadingDialog is shown. showListing
 * makes a directory current and pushes the previous one onto the front of history, and the back
 * key pops from that front, so history works as a stack. The adapter is notified after every
 * change of listing. The options menu's single item asks for a folder name and hands the input to
 * CreateFolderClickListener.
 */
package com.obrara.mhm.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obrara.mhm.R;
import com.obrara.mhm.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class FileExplorerActivity extends BaseActivity {

	/**
	 * Read once, when the class loads.
	 */
	private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	DirectoryListing listing;
	private ListView dirList;
	LayoutInflater inflater;

	DirectoryListAdapter adapter;

	private List<DirectoryListing> history = new ArrayList<DirectoryListing>();
	private AdapterView.OnItemClickListener itemClickListener = new DirectoryPickListener(this);
	
	LoadingDialog progressDialog;

	/**
	 * Browsing root, then A, then B leaves history as [A, root]. Back then restores A, and after
	 * that root.
	 */
	void showListing(DirectoryListing directory) {
		if (listing != null) {
			history.add(0, listing);
		}

		listing = directory;
		adapter.notifyDataSetChanged();

		updateTitle(directory.path);
	}

	private void updateTitle(String path) {
		// The substring keeps the slash: "/storage/pics" becomes the title "/pics".
		int lastChar = path.lastIndexOf('/');
		setTitle(path.substring(lastChar));
	}

	@Override
	public void onBackPressed() {
		// With no history, back leaves the activity as usual.
		if (history.isEmpty()) {
			super.onBackPressed();
		} else {
			listing = history.get(0);
			history.remove(0);
			adapter.notifyDataSetChanged();
			updateTitle(listing.path);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dir_explorer_layout);

		dirList = (ListView) findViewById(R.id.DirList);
		dirList.setOnItemClickListener(itemClickListener);

		this.adapter = new DirectoryListAdapter(this);
		dirList.setAdapter(adapter);
		inflater = LayoutInflater.from(this);

		progressDialog = new LoadingDialog(this, null);
		progressDialog.setCancelable(false);
		progressDialog.show();

		new DirectoryLoadTask(this).execute(ROOT_PATH);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id onOptionsItemSelected checks for.
		menu.add(0, 1, 0, R.string.create_dir);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.hide();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Input Directory Name");

			final EditText input = new EditText(this);
			alert.setView(input);

			alert.setPositiveButton("Ok", new CreateFolderClickListener(this, input));

			alert.setNegativeButton("Cancel", new CancelClickListener(this));

			alert.show();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
