/*
 * Decodes image files into bitmaps that fit within a maximum width and height, either on one
 * background thread that serves a shared queue or synchronously through a static method. Callers
 * queue ImageDecodingInfo requests with the reqImage methods, and the worker takes them first in,
 * first out. For each one it decodes a power-of-two subsample, scales it to fit the bounds, stores
 * it in mResult, and posts the outcome to the Handler created with the singleton. That posted call
 * passes a completion or failure id and the same info object to each registered listener. The
 * queue list is the only state the threads share, and its own monitor guards it.
 */
package com.obrara.mhm.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.obrara.mhm.log.SmartLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageDecoder {
	private static final String							TAG = ImageDecoder.class.getSimpleName();
	/**
	 * Built when the class is first loaded. The constructor starts the worker, and the Handler
	 * binds to the Looper of the loading thread, so results arrive on that thread and it needs a
	 * Looper.
	 */
	private static ImageDecoder 						sInstance = new ImageDecoder();
	/**
	 * Holds each ImageDecoderListener at most once, and they are called in the order they
	 * registered.
	 */
	private List										mListeners = new ArrayList();
	private DecoderThread								mDecodingThread = new DecoderThread();
	private Handler										mHandler = new Handler();
	
	public static final String							ID_IMAGE_DECODING_COMPLETE = "IMAGE_DECODING_COMPLETE";
	public static final String							ID_IMAGE_DECODING_FAIL = "IMAGE_DECODING_FAIL";
	
	public static class ImageDecodingInfo {
		public String 									mFilePath;
		/**
		 * The decoder never reads mOwner, mClassName or the mParam fields; they travel in the info
		 * object back to listeners, letting a caller match a result to its request.
		 */
		public Object									mOwner;
		// 참고 : 여기서 디코딩한 이미지는 caller 에서 사용 후 삭제해줘야 함.
		public Bitmap									mResult;	
		
		/**
		 * The result keeps its aspect ratio, so usually only one side reaches its bound.
		 */
		public int 										mMaxWidth;
		public int 										mMaxHeight;
		
		// 이미지 디코딩 완료 후 이미지를 삭제할지 여부
		public boolean 									mDeleteImageAfterDecoding = false;

		public Class 									mClassName;
		
		public Object									mParam4;
		
		public String									mParam1;
		public int 										mParam2;
		public int 										mParam3;
	}
	
	// listener
	public interface ImageDecoderListener {
		public void onDecoderState(String strState, ImageDecodingInfo info);
	}

	// constructor
	private ImageDecoder() 
	{
		mDecodingThread.start();
	};
	
	// getInstance
	public static ImageDecoder getInstance() {
		return sInstance;
	}
	
	public void init() {
		
	}

	// addObserver
	public void addListener(ImageDecoderListener observer) {
		if (mListeners.contains(observer) == false) {
			mListeners.add(observer);
		}
	}

	// removeObserver
	public void removeListener(ImageDecoderListener observer) {
		mListeners.remove(observer);
	}
	
	//
	// private methods
	//
	private synchronized void setState(String state, ImageDecodingInfo info) {
		// Runs only from runnables posted by notifyResult, so listeners are called on the
		// Handler's thread.
		notifyObservers(state, info);
	}

	private void notifyObservers(String state, ImageDecodingInfo info) {
		Iterator iter = mListeners.iterator();
		while (iter.hasNext()) {
			ImageDecoderListener o = (ImageDecoderListener) iter.next();
			o.onDecoderState(state, info);
		}

	}
	
	//
	// methods
	//
	
	public void reqImageDecoding(ArrayList<ImageDecodingInfo> listImageDecodingInfo)
	{
		mDecodingThread.addImageList(listImageDecodingInfo);
	}
	
	public void reqImageDeconding(ImageDecodingInfo info)
	{
		mDecodingThread.addImage(info);
	}

	// 기본 이미지 파일 디코딩 방법
	private class DecoderThread extends Thread 
	{
		/**
		 * FIFO queue filled by caller threads and drained by this thread; every add and remove
		 * locks the list itself.
		 */
		private ArrayList<ImageDecodingInfo> 			mList = new ArrayList<ImageDecodingInfo>();

		public DecoderThread() {
			super();
		}
		
		public void run() 
		{
			SmartLog.getInstance().v(TAG, "DecoderThread.run");
			// The loop never exits; when the queue is empty the thread waits on mList.
			while (true) 
			{
				// The size is read without the lock; the wait below checks it again under the
				// mList lock, so an item added after this check is not missed.
				if (mList.size() != 0) 
				{
					ImageDecodingInfo info = null;
				
					synchronized(mList) 
					{
						info = mList.get(0); 
						mList.remove(0);
					}
					
					// Calculate scale ratio
					int sampleSize = 1;
					
					// Calculate image dimension
					BitmapFactory.Options options = new BitmapFactory.Options ();
				    options.inJustDecodeBounds = true;
				    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
				    BitmapFactory.decodeFile (info.mFilePath, options);
				    
				    // On failure the source file is deleted whatever mDeleteImageAfterDecoding
				    // says, a failure is posted, and the loop moves to the next request.
				    if (options.mCancel == true 
				    		|| options.outWidth == -1 || options.outHeight == -1) {
				    	File file = new File(info.mFilePath);
				    	if(file.exists()) {
				    		file.delete();
				    	}
				    	notifyResult(ID_IMAGE_DECODING_FAIL, info);
				    	continue;
				    }
				    
				    // Estimate sample size
				    if(((float)options.outWidth / info.mMaxWidth) < ((float)options.outHeight / info.mMaxHeight)) {
				    	sampleSize = (int)((float)options.outWidth / info.mMaxWidth);
				    } else {
				    	sampleSize = (int)((float)options.outHeight / info.mMaxHeight);
				    }
				    
				    // Rounds down to a power of two, capped at 32, so in the example 3 becomes 2
				    // and the image decodes at 2000x1500.
				    if (sampleSize >= 32) {
				    	sampleSize = 32;
				    } else if (sampleSize >= 16) {
				    	sampleSize = 16;
				    } else if (sampleSize >= 8) {
				    	sampleSize = 8;
				    } else if (sampleSize >= 4) {
				    	sampleSize = 4;
				    } else if (sampleSize >= 2) {
				    	sampleSize = 2;
				    } else {
				    	sampleSize = 1;
				    }
				    
				    // Create sampled instance
				    options.inJustDecodeBounds = false;
				    options.inDither = true;
				    // RGB_565 uses two bytes per pixel and has no alpha, so transparency is lost.
				    options.inPreferredConfig = Bitmap.Config.RGB_565;
				    options.inSampleSize = sampleSize;
				    SmartLog.getInstance().i(TAG, "Image Sample Size : " + sampleSize);
				    Bitmap decodeBitmap = BitmapFactory.decodeFile (info.mFilePath, options);
				    
				    if (decodeBitmap == null) 
				    {
				    	File file = new File(info.mFilePath);
				    	if(file.exists()) 
				    	{
				    		file.delete();
				    	}
				    	
				    	notifyResult(ID_IMAGE_DECODING_FAIL, info);
				    	continue;
				    }
					
					// Determine image size; images within the bounds keep their size
					int finalWidth = decodeBitmap.getWidth();
					int finalHeight = decodeBitmap.getHeight();
					
					// The side with the larger ratio is pinned to its bound. In the example
					// 2000/800 beats 1500/800, so the size becomes 800x600.
					if(finalWidth > info.mMaxWidth || finalHeight > info.mMaxHeight) 
					{
						if(((float)finalWidth / info.mMaxWidth) > ((float)finalHeight / info.mMaxHeight)) {
							finalWidth = info.mMaxWidth;
							finalHeight = (int)(finalHeight * ((float)info.mMaxWidth / decodeBitmap.getWidth()));
						} else {
							finalWidth = (int)(finalWidth * ((float)info.mMaxHeight / finalHeight));
							finalHeight = info.mMaxHeight;
						}
					}
					
					// Generate final bitmap
					Bitmap finalBitmap = Bitmap.createScaledBitmap(decodeBitmap, finalWidth, finalHeight, true);
					SmartLog.getInstance().i(TAG, "Image Size : " + finalWidth + "x" + finalHeight);
					
					// Set result value
					info.mResult = finalBitmap;
					// The sampled bitmap is recycled unless it is itself the result. The caller owns
					// mResult and must recycle it.
					if (finalBitmap != decodeBitmap) {
						decodeBitmap.recycle();
					}
					
					// image delete
					if (info.mDeleteImageAfterDecoding) 
					{
						File file = new File(info.mFilePath);
						// Reached only after a successful decode.
						file.delete();
					}
					
					notifyResult(ID_IMAGE_DECODING_COMPLETE, info);
				}
				else 
				{
					try {
						synchronized(mList) {
							if (mList.size() == 0) {
								// Woken by the notify in addImage and addImageList. An interrupt
								// is only logged, and the loop resumes.
								mList.wait();
							}
						}
					} catch (InterruptedException e) {
						SmartLog.getInstance().e(TAG, e.toString());
					}
				}
			}
		}
		
		private void notifyResult(final String state, final ImageDecodingInfo info) 
		{
			// Posting moves the listener calls off the decoding thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setState(state, info);
				}
			});
		}
		
		public void addImageList(ArrayList<ImageDecodingInfo> listImageDecodingInfo) {
			synchronized(mList) {
				int count = listImageDecodingInfo.size();
				for (int i = 0; i < count; i++) {
					mList.add(listImageDecodingInfo.get(i));
				}
				
				// One notify is enough because only this thread waits on the list.
				mList.notify();
			}
		}
		
		public void addImage(ImageDecodingInfo info) {
			synchronized(mList) {
				mList.add(info);
				mList.notify();
			}
		}
		
	}
	
	// Decoding Image from Path
	public static Bitmap decodingImage(String filePath, int maxWidth, int maxHeight)
	{
		// Works synchronously on the caller's thread. It deletes no files, notifies no listeners,
		// and returns null if either decode fails.
		Bitmap finalBitmap = null;
		
		// Calculate scale ratio
		int sampleSize = 1;
		
		// Calculate image dimension
		BitmapFactory.Options options = new BitmapFactory.Options ();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile (filePath, options);
		
		if (options.mCancel == true 
				|| options.outWidth == -1 || options.outHeight == -1) 
		{
			return finalBitmap;
	    }
		
		// Estimate sample size
		if(((float)options.outWidth / maxWidth) < ((float)options.outHeight / maxHeight)) {
			sampleSize = (int)((float)options.outWidth / maxWidth);
		} else {
			sampleSize = (int)((float)options.outHeight / maxHeight);
		}
	    
	    if (sampleSize >= 32) {
	    	sampleSize = 32;
	    } else if (sampleSize >= 16) {
	    	sampleSize = 16;
	    } else if (sampleSize >= 8) {
	    	sampleSize = 8;
	    } else if (sampleSize >= 4) {
	    	sampleSize = 4;
	    } else if (sampleSize >= 2) {
	    	sampleSize = 2;
	    } else {
	    	sampleSize = 1;
	    }
		
	    // Determine image size
	    int finalWidth = 0;
	    int finalHeight = 0;
	    
	    // The target comes from the original bounds before decoding, so the subsampled bitmap is
	    // then scaled to it. 4000x3000 with bounds 800x800 is decoded at 2000x1500 and scaled to
	    // 800x600.
	    if(options.outWidth > maxWidth || options.outHeight > maxHeight) 
		{
	    	if((float)options.outWidth / maxWidth > (float)options.outHeight / maxHeight) {
				finalWidth = maxWidth;
				finalHeight = (int)(options.outHeight * ((float)maxWidth / options.outWidth));
			} else {
				finalWidth = (int)(options.outWidth * ((float)maxHeight / options.outHeight));
				finalHeight = maxHeight;
			}
		}else {
			finalWidth = options.outWidth;
			finalHeight = options.outHeight;
		}
	    
	    // Create sampled instance
	    options.inJustDecodeBounds = false;
	    options.inDither = true;
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    options.inSampleSize = sampleSize;
	    Bitmap decodeBitmap = BitmapFactory.decodeFile (filePath, options);
	    
	    if (decodeBitmap != null) 
	    {
		    // Generate final bitmap
			finalBitmap = Bitmap.createScaledBitmap(decodeBitmap, finalWidth, finalHeight, true);
			if (finalBitmap != decodeBitmap) {
				decodeBitmap.recycle();
			}
	    }
	    
		return finalBitmap;
	}
}
