/*
 * Shows the device's images in a grid and returns the tapped image's file path as the activity
 * result. Each cell gets a micro thumbnail, either from a shared LRU cache or from a background
 * loader thread. The adapter and the loader share a FIFO list of pending requests, guarded by the
 * list's own monitor. Loaded bitmaps are posted back to the UI thread, where they are cached. A
 * bitmap is shown only if the cell's tag still holds that image id, because grid cells are
 * recycled.
 */
package com.obrara.mhm.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obrara.mhm.R;
import com.obrara.mhm.utilities.LRUCache;

import java.util.ArrayList;

public class ImageThumbnailsActivity extends Activity 
{	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_picker_layout);
		init_phone_image_grid();
		cache.init(100);
		// Requests queued by getView before this call simply wait in the list, and the loop drains
		// them once it runs.
		mLoadingThread.start();
	}
	
	@Override
	protected void onDestroy() {
		// Wakes the loader and clears its queue so its loop can exit once the activity is gone.
		mLoadingThread.stopThread();
		super.onDestroy();
	}

	private Cursor imagecursor, actualimagecursor;
	private int image_column_index, actual_image_column_index;
	GridView imagegrid;
 	private int count;
	
 	/**
 	 * Shared cache keyed by MediaStore image id, read in getView and written on the UI thread by
 	 * the loader's posted runnable.
 	 */
 	private LRUCache<Integer, Bitmap> cache = LRUCache.getInstance();
 	
	private void init_phone_image_grid() 
	{
		String[] img = { MediaStore.Images.Media._ID };
		imagecursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, img, null, null,
				null);

		image_column_index = imagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		// Taken once here and returned by the adapter's getCount, so the grid size does not follow
		// later changes to the media store.
		count = imagecursor.getCount();

		imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
		imagegrid.setAdapter(new ImageAdapter(getApplicationContext()));
		imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				System.gc();
				String[] proj={MediaStore.Images.Media.DATA};
				// Runs the same query with the DATA column and the default order, then reads the
				// row at the tapped position, matching it to the grid cell by row order.
				actualimagecursor = managedQuery(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
						null);
				
				actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToPosition(position);
				String img_path = actualimagecursor.getString(actual_image_column_index);

				Intent data = new Intent();
				// The file path is parsed as a Uri and sent back as the result intent's data.
				data.setData(Uri.parse(img_path));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Selects the position equal to the item count, one past the last index, so the grid opens
		// toward its end.
		imagegrid.setSelection( ((ImageAdapter)imagegrid.getAdapter()).getCount() );
	}

	public class ImageAdapter extends BaseAdapter 
	{
		private Context mContext;

		public ImageAdapter(Context c) 
		{
			mContext = c;
		}

		public int getCount() 
		{
			return count;
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Reuses convertView when given, otherwise builds a square center-cropped cell whose side
		 * is column_width pixels.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView imageView;
			if (convertView == null) 
			{
				imageView = new ImageView(mContext.getApplicationContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				int width = getResources().getDimensionPixelSize(R.dimen.column_width);
				imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			} 
			else 
			{
				imageView = (ImageView) convertView;
			}
			int newid = 0;
			// Grid position maps directly to the cursor row, whose _ID is the MediaStore image id.
			imagecursor.moveToPosition(position);
			if(position == 0)
			{
				newid = imagecursor.getInt(image_column_index);
			}
			else
			{
				newid = imagecursor.getInt(image_column_index);
			}
			
			
			// A recycled view may still have a queued request for its old image, which is dropped
			// here before the view is retagged.
			mLoadingThread.cancelLoad(imageView);
			// The tag records which id this view should show and is checked when a loaded bitmap
			// arrives.
			imageView.setTag(newid);
			
			Bitmap bm = cache.get(newid);
			if(bm != null)
			{
				imageView.setImageBitmap(bm);
			}else
			{
				// Clears the recycled view's old picture until the new thumbnail is delivered.
				imageView.setImageBitmap(null);
				mLoadingThread.loadThumbnail(newid, imageView);
			}
			
			return imageView;
		}

	}
	
	private ThumbnailLoadThread mLoadingThread = new ThumbnailLoadThread();
	private class ThumbnailLoadThread extends Thread{
		
		private boolean mExit = false;
		private ArrayList<ThumbnailInfo> mList = new ArrayList<ThumbnailInfo>();
		
		public void run()
		{
			while(!mExit)
			{
				ThumbnailInfo tinfo = null;
				
				synchronized (mList) {
					if(mList.size() != 0) 
					{
						tinfo = mList.get(0);
						mList.remove(0);
					}
				}
				
				if(tinfo != null)
				{
					final Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), tinfo.imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
					final ImageView imageView = tinfo.imageView;
					final int id = tinfo.imageId;
					// Posting through the grid moves the cache write and the view update onto the
					// UI thread.
					imagegrid.post(new Runnable() {
						
						@Override
						public void run() {
							cache.put(id, bmp);
							// Skips the update if the view was reused for another image while this
							// one was loading.
							if( ((Integer)imageView.getTag()) == id)
							{
								imageView.setImageBitmap(bmp);
							}
						}
					});
				}
				
				synchronized (mList) {
					// Sleeps only when there is no work and no stop request; loadThumbnail and
					// stopThread notify to wake it.
					if(mList.size() == 0 && !mExit)
					{
						try {
							mList.wait();
						} catch (InterruptedException e) {}
					}
				}
			}
		}
		
		public void stopThread()
		{
			mExit = true;
			synchronized (mList) {
				mList.clear();
				mList.notify();
			}
		}
		
		public void loadThumbnail(int id, ImageView imageView)
		{
			synchronized (mList) {
				mList.add(new ThumbnailInfo(id, imageView));
				mList.notify();
			}
		}
		
		public void cancelLoad(ImageView imageView)
		{
			synchronized (mList) {
				for(ThumbnailInfo tinfo : mList){
					if(tinfo.imageView == imageView){
						// Only the first matching entry is removed, and the loop breaks right
						// after, so it stops iterating the list it just modified.
						mList.remove(tinfo);
						break;
					}
				}
			}
		}
		
		public class ThumbnailInfo
		{
			public ThumbnailInfo(int id, ImageView imageView)
			{
				this.imageId = id;
				this.imageView = imageView;
			}
			
			int  imageId;
			ImageView imageView;
		}
	}
	
}
