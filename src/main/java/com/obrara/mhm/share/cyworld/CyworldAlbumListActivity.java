/*
 * Shows a list of Cyworld albums received through the launching Intent and lets the user pick one,
 * marking the chosen row with a check image. The list is read from the "ALBUM_NAME" extra and the
 * starting selection from "ALBUM_NO", which defaults to 0. Tapping a row only moves the selection
 * and redraws the list. The chosen index goes back to the caller as the "ALBUM_NO" result extra
 * with RESULT_OK, either when the header's previous button is pressed or when Back is pressed.
 */
package com.obrara.mhm.share.cyworld;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.activities.BaseActivity;
import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.share.cyworld.CyworldUploadActivity.CyworldFolderData;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;

import java.util.ArrayList;

public class CyworldAlbumListActivity extends BaseActivity {
	private SpinnerHeaderView mHeaderView;
	private ListView mCyAlbumListView;
	private ArrayList<CyworldFolderData> mCyAlbumList;
	
	private CyAlbumListAdapter mAdapter;
	
	/**
	 * Index of the selected row in mCyAlbumList. The adapter compares it with each position to
	 * decide where the check image appears.
	 */
	private int mCurrentNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		if (i == null) {
			SmartLog.getInstance().e(CyworldAlbumListActivity.class.getSimpleName(), getResources().getString(R.string.invalid_intent));
			finish();
		}
		
		setContentView(R.layout.cyworld_album_list_layout);
		
		// An unchecked cast: the extra must hold an ArrayList of CyworldFolderData.
		mCyAlbumList = (ArrayList<CyworldFolderData>) getIntent().getSerializableExtra("ALBUM_NAME");
		mCurrentNo = i.getIntExtra("ALBUM_NO", 0);
		
		mHeaderView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
		mHeaderView.setClickListeners(false, true, false);
		mHeaderView.setOnClickHeaderListener(mHeaderListener);
		
		mCyAlbumListView = (ListView) findViewById(R.id.CyworldAlbumList);
		mAdapter = new CyAlbumListAdapter(this, R.layout.cyworld_album_list_item_layout, mCyAlbumList);
		mCyAlbumListView.setAdapter(mAdapter);
		mCyAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
				// Stores the tapped row's index, so tapping the third row sets 2. Redrawing then
				// moves the check image to that row.
				mCurrentNo = pos;
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	SpinnerHeaderListener mHeaderListener = new SpinnerHeaderListener() {

		@Override
		public void onPreviousButtonClick(View v) {
			// The result is set before finish so the caller receives the selected index.
			setResult(RESULT_OK, new Intent().putExtra("ALBUM_NO", mCurrentNo));
			finish();
		}

		@Override
		public void onFunctionButtonClick(View v) {
			
		}

		@Override
		public void onTitleTextClick(View v) {
			
		}
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The result is set on key down, before super handles Back as usual. This way Back
			// returns the same extra as the previous button.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				setResult(RESULT_OK, new Intent().putExtra("ALBUM_NO", mCurrentNo));
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * An inner, non-static class, so getView can read the activity's mCurrentNo and resources.
	 */
	public class CyAlbumListAdapter extends ArrayAdapter<CyworldFolderData> {

		private int mLayout;
		private Context mContext;
		private ArrayList<CyworldFolderData> mItems;
		
		public CyAlbumListAdapter(Context context, int textViewResourceId, ArrayList<CyworldFolderData> item) {
			super(context, textViewResourceId, item);
			
			this.mContext = context;
			this.mLayout = textViewResourceId;
			this.mItems = item;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Only a newly inflated row gets a holder. A recycled convertView already carries its
			// holder in its tag.
			if (view == null) {
				
				CyAlbumHolder holder = new CyAlbumHolder();
				
				LayoutInflater li = (LayoutInflater) mContext.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(mLayout, null);
				
				holder.main = (ViewGroup) view;
				holder.item = (TextView) view.findViewById(R.id.Item);
				holder.openType = (TextView) view.findViewById(R.id.OpenType);
				holder.checker = (ImageView) view.findViewById(R.id.Checker);
				
				view.setTag(holder);
			}
			
			CyAlbumHolder holder = (CyAlbumHolder) view.getTag();
			holder.item.setText(mItems.get(position).mFolderName);
			holder.openType.setText(mItems.get(position).mFolderOpenType);
			
			// Both visibility states are set on every call, because a recycled row may still show
			// the check image from an earlier position.
			if (mCurrentNo == position) {
				holder.checker.setVisibility(View.VISIBLE);
			} else {
				holder.checker.setVisibility(View.GONE);
			}
			
			// Rows alternate background colours: even positions such as 0 and 2 are white, and odd
			// positions such as 3 use filter_list_background_color.
			if (position % 2 == 0) {
				holder.main.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				holder.main.setBackgroundColor(getResources().getColor(R.color.filter_list_background_color));
			}
			
			return view;
		}
		
		/**
		 * Caches the row's child views so that getView does not look them up again for recycled
		 * rows.
		 */
		private class CyAlbumHolder {
			ViewGroup main;
			TextView item;
			TextView openType;
			ImageView checker;
		}
	}
}
