/*
 * Runs as a background thread that takes item indexes from a queue, makes thumbnails for the image
 * files in a shared item list, and posts each finished drawable to a Handler. Callers queue
 * indexes with addRequest, drop queued ones with cancelRequest, and end the loop with requestStop.
 * All three lock the request list, which run also uses as its own lock and as the monitor it waits
 * on while the queue is empty. Each result message carries the item index and this thread's id, so
 * the receiver can tell results from an older loader apart. setContext must be called before
 * start, because run exits at once without a context.
 */
package com.drarenor.mediatree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailLoader extends Thread {

	private static final String TAG = "ThumbnailLoader: ";

	private static final int MEM_CACHE_SIZE = 15;

	List<IconifiedText> mItems;
	Handler mHandler;

	/**
	 * Volatile so that a stop set from another thread is seen by the loop without taking a lock.
	 */
	volatile boolean mCancel = false;
	private Context mContext;
	int mPosition;

	private ArrayList<Integer> mReqIndexList = new ArrayList<Integer>();

	ThumbnailLoader(List<IconifiedText> items, int position, Handler handler) {
		super("Thumbnail Loader");
		mItems = items;
		mHandler = handler;
		mPosition = position;
		mCancel = false;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public synchronized void requestStop() {
		mCancel = true;
		// The notify is done under the list's monitor so that a worker blocked in wait wakes up,
		// sees mCancel and leaves the loop.
		synchronized (mReqIndexList) {
			mReqIndexList.notify();
		}
	}

	public void addRequest(int index) {
		synchronized (mReqIndexList) {
			mReqIndexList.add(Integer.valueOf(index));
			mReqIndexList.notify();

		}

	}

	public void cancelRequest(int index) {
		synchronized (mReqIndexList) {
			int size = mReqIndexList.size();
			for (int i = 0; i < size; i++) {
				// The Integer is unboxed, so values are compared, and only the first queued copy
				// of a duplicate index is removed.
				if (mReqIndexList.get(i) == index) {
					mReqIndexList.remove(i);
					return;
				}
			}

		}
	}

	public void run() {

		if (mCancel) {
			mItems = null;
			mContext = null;
			return;
		}

		if (mContext == null) {
			mItems = null;
			mContext = null;
			return;
		}

		if (mItems == null) {
			mItems = null;
			mContext = null;
			return;
		}

		while (!mCancel) {
			int nIndex = -1;

			// get request index
			synchronized (mReqIndexList) {
				// Requests are served first in, first out.
				if (mReqIndexList.size() > 0) {
					nIndex = mReqIndexList.get(0);
					mReqIndexList.remove(0);
				}
			}

			if (nIndex == -1) {

				// An empty queue means this batch is finished, so the done message goes out before
				// the thread sleeps.
				Message msg = mHandler
						.obtainMessage(TreeView.MESSAGE_LOAD_THUMBNAIL_DONE);
				msg.sendToTarget();

				synchronized (mReqIndexList) {
					try {
						// Emptiness and mCancel are checked again under the lock, so a request or
						// stop that came in after the list was found empty is not missed by the
						// wait.
						if (mReqIndexList.isEmpty() && !mCancel) {
							mReqIndexList.wait();
						}
					} catch (Exception e) {
					}
				}
				continue;
			}

			// Skip the request if we already have a thumbnail for this item.
			if (mItems.size() > nIndex
					&& mItems.get(nIndex).hasThumbnail()) {
				continue;
			}

			IconifiedText item;

			try {
				item = mItems.get(nIndex);

				if (item == null) {
					// There was no such file in the list.
					return;
				}

			} catch (Exception e) {
				Log.e(TAG, "Outofbounds");
				mItems = null;
				mContext = null;
				return;
			}

			String filePath = item.getPathInfo();
			File file = new File(filePath);

			String mime = Common.getMimeType(file.getName());
			// indexOf returning 0 means the type starts with "image", so "image/png" passes and
			// "video/mp4" or an unknown type is skipped.
			if ((mime == null) || (mime.indexOf("image") != 0)) {

				continue;
			}

			Bitmap bitmap = null;
			try {
				bitmap = Common.getThumbnailByFilePath(mContext, filePath);
			} catch (Exception e) {
				Log.e(TAG, "Exception e = " + e);
			} catch (OutOfMemoryError ooe) {
				Log.e(TAG, "Thumbnail loader out of memory");
				// Running out of memory ends this loader for good: the flag is set and the thread
				// returns at once.
				mCancel = true;
				return;
			}

			if (bitmap == null) {
				// If the bitmap is null, then don't do anything. A later
				// request for the same item will try to get a thumbnail again.
				Log.e(TAG, "bitmap == null!!");
				continue;
			}
			BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(),
					bitmap);
			drawable.setGravity(Gravity.CENTER);
			// Every thumbnail gets the same fixed bounds whatever the bitmap's own size.
			drawable.setBounds(0, 0, Common.thumbnailWidth, Common.thumbnailHeight);
			// We got our thumbnail, set the drawable.
			// Pass the new thumbnail to the handler.
			Message msg = mHandler.obtainMessage(TreeView.MESSAGE_ICON_CHANGED,
					nIndex, (int) this.getId());
			// arg1 is the item index and arg2 is this thread's id cast to int; TreeView compares
			// arg2 against its current loader.
			msg.obj = drawable;

			if (mCancel || (msg == null)) {
				continue;
			}
			msg.sendToTarget();
		}

		mItems = null;
		mContext = null;
		return;
	}
}
