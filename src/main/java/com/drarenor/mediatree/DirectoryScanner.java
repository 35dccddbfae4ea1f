/*
 * Background thread that builds the item lists for one screen and posts them to a Handler. In top
 * mode it queries MediaStore images by bucket and adds one directory item per distinct bucket,
 * posting a snapshot after each. Otherwise it lists mCurrentDirectory and keeps non-hidden image
 * files. Unless cancelled, it then posts a final sorted snapshot and a scan-done message, and in
 * every case ends by dropping its context, handler and lists.
 */
package com.drarenor.mediatree;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryScanner extends Thread {
	
	private static final String TAG = "DirectoryScanner: ";
	
	private Context mContext;
	/**
	 * Volatile so that a requestStop from another thread is seen by run and by the scan loop
	 * without locking.
	 */
	volatile boolean cancel = false;
	private File mCurrentDirectory;
	private Handler mHandler;
	
	private List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
	private List<IconifiedText> mListFile = new ArrayList<IconifiedText>();
	/**
	 * The same holder goes out with every contents message; each send only swaps in new list
	 * copies.
	 */
	TreeView.DirectoryContents mContents = new TreeView.DirectoryContents();
	private boolean mTop;	// 최상위 디렉토리  표시여부
	
	DirectoryScanner(File file, Context context, Handler handler, boolean top) {
		super("Directory Scanner");
		mCurrentDirectory = file;
		mContext = context;
		mHandler = handler;
		mTop = top;
	}
	
	public void release() {
		mContext = null;
		mHandler = null;
	}
	
	public synchronized void requestStop() {
		cancel = true;
	}
	
	/**
	 * Runs at the end of every run, whether cancelled or not, so the handler and context are
	 * unusable afterwards.
	 */
	private void clearData() {
		mContext = null;
		mHandler = null;
		mListDir.clear();
		mListFile.clear();
		Log.i("MediaPicker", "Data cleared");
	}
	
	// 파일 배열에서 이미지 fileList 빌드
	private void scan(File[] files) {
		if (files == null) {
			return;
		}
		
		int count = files.length;
		for (int i = 0; i < count; ++i) {
			File currentFile = files[i];
			// A cancel empties the lists mid-scan; run still sorts them, then sees the flag and
			// posts nothing.
			if (cancel) {
				clearData();
				break;
			}
			
			try {
				if (!currentFile.getName().startsWith(".")) {	// 숨김 파일 제외
					if (Common.isImageFile(currentFile.getName())) {
						mListFile.add(IconifiedText.buildIconItem(mContext, currentFile));	// Icon이 포함된 리스트 아이템 추가
					}
				}
			} catch (Exception e) {
				// A failure on any file discards every item gathered so far, so an empty list is
				// posted rather than a partial one.
				Log.e(TAG, "Exception e = " + e);
				mListDir.clear();
				mListFile.clear();
				break;
			}
		}
		return;
	}
	
	public void run() {
		if (cancel) {
			clearData();
		} else {
			// 디렉토리내 lists 생성
			if (mTop) {
				buildBucketCountList(1);
			} else {
				File[] files = mCurrentDirectory.listFiles();
				scan(files);
			}
			
			// Any other sort mode keeps the listing or cursor order.
			if (Common.getSortMode() == 301) {
				Collections.sort(mListDir, Common.TimeSort);
				Collections.sort(mListFile, Common.TimeSort);
			} else if (Common.getSortMode() == 300) {
				Collections.sort(mListDir, Common.NameSort);
				Collections.sort(mListFile, Common.NameSort);
			}
			
			// 마지막으로 한번 더 갱신
			if (!cancel) {
				sendUpdate();
				// This is sent after the final snapshot on the same handler, so the receiver
				// handles the contents before the done signal.
				Message msg = mHandler.obtainMessage(TreeView.MESSAGE_DIRECTORY_SCAN_DONE);	// 쓰레드 작업 완료 알림
				msg.sendToTarget();
			}
			clearData();
		}
	}
	
	// 화면 표시에 필요한 데이터 전달(생성된 리스트) - list 리로딩
	private void sendUpdate() {
		// The lists are copied so that what the receiver holds stays unchanged when this thread
		// adds items or clears its lists.
		mContents.listDir = new ArrayList<IconifiedText>(mListDir);
		mContents.listFile = new ArrayList<IconifiedText>(mListFile);
		
		Message msg = mHandler.obtainMessage(TreeView.MESSAGE_SHOW_DIRECTORY_CONTENTS);
		msg.obj = mContents;
		msg.sendToTarget();
	}
	
	/* 미디어의 버킷을 나타내는 목록을 누적
	 * different media buckets 을 나타내는 list 에 item 을 추가
	 */
	public void buildBucketCountList(int mediaTypes) {
		ContentResolver resolver = mContext.getContentResolver();
		
		final String[] projection = new String[] {
				MediaStore.Images.Media.BUCKET_ID, 
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, 
				MediaStore.Images.Media.DATA 
		};
		
		Uri.Builder builder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon();
		builder.appendQueryParameter("distinct", "true");
		builder.appendQueryParameter("group_by", MediaStore.Images.Media.BUCKET_ID);
		
		Uri uri = builder.build();
		
		Cursor cursor = resolver.query(uri, projection, null, null, null);
		
		List<String> bucketIds = new ArrayList<String>();
		
		String bucketId = "";
		String bucketName = "";
		
		// A null or empty cursor leaves mListDir empty.
		if (null != cursor && cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				bucketId = cursor.getString(0);
				bucketName = cursor.getString(1);
				if (bucketName != null && !bucketName.equals("")) {
					// Buckets are deduplicated here as well, so each bucket id yields one item
					// even if the cursor repeats it.
					if (!bucketIds.contains(bucketId)) {
						bucketIds.add(bucketId);
						String data = cursor.getString(2);
						// The bucket folder is the image path cut at its last slash; for example,
						// /storage/Pictures/a.jpg gives /storage/Pictures.
						int lastSlashPos = data.lastIndexOf('/');
						File bucketPathFile = new File(data.substring(0, lastSlashPos));
						mListDir.add(IconifiedText.buildIconItem(mContext, bucketPathFile));
						// Removes any snapshot still waiting in the queue, so only the newest one
						// is shown as buckets stream in.
						mHandler.removeMessages(TreeView.MESSAGE_SHOW_DIRECTORY_CONTENTS);
						sendUpdate();
					}
				} else {
					Log.e(TAG, "buildBucketCountList() - name == null || name is blank, skipping entry");
					continue;
				}
			}
		}
		
		if (null != cursor) {
			cursor.close();
		}
	}
}
