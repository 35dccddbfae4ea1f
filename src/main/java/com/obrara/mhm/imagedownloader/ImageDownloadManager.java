/*
 * Queues image download requests for a single background thread, which saves each URL to a file
 * and can decode it into a scaled bitmap, then posts the outcome to the request's listener through
 * a Handler. ReqDownload adds to the queue and wakes the worker. The cancel methods remove queued
 * requests, and some of them also flag the request in progress so that notifyResult drops its
 * result. Decoded bitmaps can be kept in a 50-entry memory cache keyed by URL, evicting the oldest
 * entry first. Init must be called with a Context before the worker takes an item, because the
 * worker reads the cache directory from mContext.
 */
package com.obrara.mhm.imagedownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.utilities.BitmapUtils;
import com.obrara.mhm.utilities.HashUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 이미지 다운로드 담당
 * 
 */
public class ImageDownloadManager {

    // 전송 완료 상태
    public static final String STATE_IMAGE_DOWNLOAD_COMPLETE = "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE";
    // 전송 에러 상태
    public static final String STATE_IMAGE_DOWNLOAD_ERROR = "IMAGE_MANAGER_IMAGE_DOWNLOAD_ERROR";

    private static final String TAG = ImageDownloadManager.class.getSimpleName();

    private static int TARGET_DENSITY = 240;

    // 오리지널 이미지
    public static final int IMAGE_SIZE_ORI = 0;
    public static final int IMAGE_SIZE_IMG = 1;

    public static final int IMAGE_SIZE_300 = 2;
    public static final int IMAGE_SIZE_80 = 3;
    // 전송 완료 리스너
    public interface ImageDownloadManagerListener
    {
        /**
         * result is STATE_IMAGE_DOWNLOAD_COMPLETE or STATE_IMAGE_DOWNLOAD_ERROR; the call runs on
         * mHandler's thread and is skipped for canceled requests.
         */
        public void onImageDownloadComplete(String result, ImageInfo paramInfo);
    }

    /**
     * 싱글톤 객체
     */
    private static ImageDownloadManager sInstance = new ImageDownloadManager();
    /**
     * The instance is built when the class is first loaded, and that is also when the worker
     * thread starts; this overload does not set the context.
     */
    public static ImageDownloadManager getInstance() { return sInstance; }

    /**
     * The singleton, initialised with the context its worker needs.
     */
    public static ImageDownloadManager getInstance(Context context) {
        // Each call replaces the stored context, and the worker uses whichever context is current
        // when it takes its next item.
        sInstance.Init(context);
        return sInstance;
    }

    public static final String IMAGE_THUMB_PREFIX = "thumb_";

    /**
     * Created when the class is initialised, so posted results run on the Looper of that
     * initialising thread; every notifyResult call goes through this Handler.
     */
    private Handler mHandler = new Handler();
    
    private Context mContext = null;
    /**
     * Set by the worker while it handles an item and null between items; the cancel methods read
     * it without a lock to flag the request in progress.
     */
    private ImageInfo mCurrentDownloadInfo = null;

    /**
     * Maps URL to decoded bitmap; mImageCacheList records insertion order for eviction, and both
     * are guarded by the mImageCache lock.
     */
    private HashMap<String,Bitmap> mImageCache = new HashMap<String,Bitmap>();
    private ArrayList<String> mImageCacheList = new ArrayList<String>();

    /**
     * Field initialisers run before this body, so mImageDownloadThread, although declared further
     * down, already exists when it is started here.
     */
    private ImageDownloadManager() {
        mImageDownloadThread.start();
    }

    public boolean isInitialized() { return (mContext != null); }

    public void Init(Context context)
    {
        mContext = context;
    }

    public static void setTargetDensity(int TargetDensity) {
        TARGET_DENSITY = TargetDensity;
    }

    /**
     * A request and its result in one object: the caller fills the URL and options, and the worker
     * writes localPath and bitmap back before passing the same object to the listener; param1 to
     * param3 are not read here and return to the listener as given.
     */
    public static class ImageInfo
    {
        public int param1;
        public String param2;
        public Object param3;

        public String imageURL;
        public int imageSize;
        public String localPath;
        /**
         * When false, the worker only downloads and reports COMPLETE with localPath set; width and
         * height are the bounds passed to decodingImage.
         */
        public boolean decoding;
        public Bitmap bitmap;
        public int width;
        public int height;
        public boolean deleteAfterDecoding = false;
        public boolean caching = false;
        public ImageDownloadManagerListener listener = null;
        public String targetDir = null;
        public String targetName = null;
        /**
         * Set by the cancel methods from the caller's thread and read later in notifyResult on the
         * Handler thread.
         */
        public boolean canceled = false;
    }

    /**
     * 모든 전송 취소
     */
    public void cancelAllDownload()
    {
        // Queued requests are simply dropped without a callback; the in-flight one keeps running
        // but its result is discarded.
        mImageDownloadThread.cancelAll();
    }
    

    /**
     * 전송 취소
     * @param listener 리스너
     */
    public void cancelDownload(ImageDownloadManagerListener listener)
    {
        // A null listener is ignored here, since matching by identity would otherwise cancel every
        // queued request that has no listener.
        if(listener != null) {
            mImageDownloadThread.cancelDownload(listener);
        }
    }
    
    /**
     * 전송 취소
     * @param imageURL 취소할 이미지의 URL
     */
    public void cancelDownload(String imageURL)
    {
    	// Only queued requests are removed; a request already being downloaded is not flagged and
    	// still reports.
    	mImageDownloadThread.cancelDownload(imageURL);
    }

    public Bitmap getCacheImage(String url)
    {
        Bitmap img = null;

        synchronized (mImageCache) {
            if (mImageCache.containsKey(url)) {
                img = mImageCache.get(url);
            }
        }
        return img;
    }

    private void addCacheImage(String url, Bitmap bitmap)
    {
        synchronized (mImageCache) {
            // Adding a URL that is already present keeps the original bitmap and its place in the
            // order.
            if (!mImageCache.containsKey(url)) {
                // Eviction is first-in-first-out: with 50 URLs stored, adding a 51st removes the
                // one added earliest, and reading an entry does not refresh its position.
                if (mImageCacheList.size() >= 50) {
                    mImageCache.remove(mImageCacheList.get(0));
                    mImageCacheList.remove(0);
                }
                mImageCache.put(url, bitmap);
                mImageCacheList.add(url);
            }
        }
    }

    public void clearImageCache()
    {
        synchronized (mImageCache) {
            // Bitmaps are only dropped from the maps, not recycled, since listeners may still hold
            // them.
            mImageCache.clear();
            mImageCacheList.clear();
        }
    }
    
    /**
     * 전송 완료 또는 실패시 리스너로 결과를 전송
     * @param state 전송 상태
     * @param imageDownloadInfo 전송 정보
     */
    private void notifyResult(String state, ImageInfo imageDownloadInfo)
    {
        // Runs on the Handler thread; a request without a listener produces no effect at all.
        if (imageDownloadInfo.listener != null) {
            // Results of cancelled requests are never delivered; their bitmap is recycled unless
            // it is held by the memory cache.
            if (!imageDownloadInfo.canceled) {
                imageDownloadInfo.listener.onImageDownloadComplete(state, imageDownloadInfo);
            } else {
                if (imageDownloadInfo.bitmap != null) {
                    // A bitmap shared with the memory cache, or from a request that asked for
                    // caching, is left alive because other users can still hold it.
                    if (!imageDownloadInfo.caching && getCacheImage(imageDownloadInfo.imageURL) != imageDownloadInfo.bitmap) {
                        imageDownloadInfo.bitmap.recycle();
                        imageDownloadInfo.bitmap = null;
                    }
                }
            }
        }
    }

    /**
     * 여러개의 이미지 전송 요청
     * @param urlList 전송 요청 객체 리스트
     */
    public void ReqDownload(ArrayList<ImageInfo> urlList)
    {
        DownloadImage(urlList);
    }
    
    /**
     * 한개의 이미지 전송 요청
     * @param info 전송 요청 객체
     */
    public void ReqDownload(ImageInfo info)
    {
        SmartLog.getInstance().i(TAG, "Request image download : " + info.imageURL);
        mImageDownloadThread.addImage(info);
    }
    
    /**
     * 여러개의 이미지를 전송
     * @param list 전송 요청 객체 리스트
     */
    private void DownloadImage(ArrayList<ImageInfo> list)
    {
        mImageDownloadThread.addImageList(list);
    }
    
    /**
     * 캐시 디렉토리일 검색하여 파일이 존재하는지 확인
     * @param fileName 확인할 파일이름
     * @return 파일 존재 여부
     */
    private boolean checkCacheFile(String fileName)
    {
        // A zero-length file counts as absent, so a truncated earlier download is fetched again.
        boolean bExist = false;

        File file = new File(mContext.getCacheDir(), fileName);
        if (file.exists() && file.length() != 0) {
            bExist = true;
            SmartLog.getInstance().i(TAG, fileName + " file exist in cache dir");
        }

        return bExist;
    }
    
    /**
     * 지정된 경로에 파일이 존재하는지 확인
     * @param path 파일 전체 경로 및 이름
     * @return 파일의 존재여부
     */
    private boolean checkLocalFile(String path)
    {
        boolean bExist = false;
        File file = new File(path);
        if (file.exists() && file.length() != 0) {
            bExist = true;
        }
        return bExist;
    }

    /**
     * 파일 유효성 검사
     * @param path 파일 전체 경로 및 이름
     * @return 파일 유효성 여부
     */
    private boolean checkValid(String path)
    {
        boolean bValid = false;
        File file = new File(path);
        if (file.exists()) {
            if (file.length() != 0) {
                bValid = true;
            }
        }
        return bValid;
    }

    /**
     * Decodes in two passes: bounds first, then a power-of-two subsample, then an exact scale to
     * fit within finalWidth by finalHeight while keeping the aspect ratio.
     */
    public static Bitmap decodingImage(String path, int finalWidth, int finalHeight)
    {
        Bitmap finalBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeFile(path, options);
        // outWidth and outHeight stay -1 when the bounds pass cannot read the file as an image.
        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            return null;
        }

        int inSampleSize= 1;
        float fSize;
        // The sample factor comes from the smaller of the two ratios, so the sampled image stays
        // at least as large as the box on its tighter side. Example: 1000x800 into 300x300 gives
        // ratios 3.33 and 2.67, and 2.67 rounds down to inSampleSize 2.
        if (((float)options.outWidth/finalWidth) < ((float)options.outHeight/finalHeight)) {
            fSize = (float)options.outWidth/finalWidth;
            inSampleSize = (int)fSize;
        } else {
            fSize = (float)options.outHeight/finalHeight;
            inSampleSize = (int)fSize;
        }
        // Rounds down to a power of two, capped at 32; ratios below 2, including images smaller
        // than the box, decode at full size.
        if (inSampleSize >= 32) inSampleSize = 32;
        else if(inSampleSize >= 16) inSampleSize = 16;
        else if(inSampleSize >= 8) inSampleSize = 8;
        else if(inSampleSize >= 4) inSampleSize = 4;
        else if(inSampleSize >= 2) inSampleSize = 2;
        else inSampleSize = 1;

        int outWidth = finalWidth;
        int outHeight = finalHeight;
        // Images already inside the box keep their own size and are never enlarged.
        if ((options.outWidth <= finalWidth) && (options.outHeight <= finalHeight)) {
            outWidth = options.outWidth;
            outHeight = options.outHeight;
        } else if ((float)options.outWidth/finalWidth > (float)options.outHeight/finalHeight) {
            outWidth = finalWidth;
            outHeight = (int)(finalWidth*((float)options.outHeight/options.outWidth));
        } else {
            outWidth = (int)(finalHeight*((float)options.outWidth/options.outHeight));
            outHeight = finalHeight;
        }

        options.inJustDecodeBounds = false;
        options.inDither = true;
        // RGB_565 has no alpha channel and uses two bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = inSampleSize;
        Bitmap tempBitmap = BitmapFactory.decodeFile(path, options);
        if (tempBitmap != null) {
            finalBitmap = Bitmap.createScaledBitmap(tempBitmap, outWidth, outHeight, true);
            // The sampled intermediate is recycled once the scaled copy exists; when it already fits,
            // createScaledBitmap hands back the same bitmap, which is kept.
            if (finalBitmap != tempBitmap) {
                tempBitmap.recycle();
            }
        }

        return finalBitmap;
    }
    
    
    /**
     * 이미지 전송을 담당하는 Thread 객체
     * 요청 객체를 큐에 넣고 Thread가 수행 중인 경우
     * 요청된 정보를 기반으로 이미지를 전송한다.
     *
     */
    private DownloadProc mImageDownloadThread = new DownloadProc();

    private class DownloadProc extends Thread {
        private ArrayList<ImageInfo> mList = new ArrayList<ImageInfo>();

        public DownloadProc() { }

        public void run()
        {
            SmartLog.getInstance().v(TAG, "ImageDownloadProc.run");
            // The worker never exits; it handles requests strictly in queue order, one at a time.
            while(true)
            {
                // The size check is repeated under the lock before wait(), so an item added after
                // the first check is not missed; every add notifies while holding mList, which is
                // what wakes this thread.
                if (mList.size() == 0) {
                    try {
                        synchronized (mList) {
                            if (mList.size() == 0) mList.wait();
                        }
                    } catch(InterruptedException e) {
                        // An interrupt is only logged, and the loop goes back to checking the
                        // queue.
                        SmartLog.getInstance().e(TAG, e.toString());
                    }
                } else {
                    final ImageInfo info;
                    synchronized (mList) {
                        // Taking the head under the lock keeps FIFO order against concurrent adds
                        // and cancels.
                        info = mList.get(0);
                        mList.remove(0);
                    }

                    mCurrentDownloadInfo = info;

                    File targetFile;
                    boolean ret = false;
                    boolean errorPosted = false;
                    String path = null;
                    File tmpDir = mContext.getCacheDir();
                    String url = info.imageURL;
                    // A request with a null URL is skipped, and its listener is never called.
                    if (url != null) {
                        String fileName;
                        if (info.targetName == null) {
                            // By default the file name is the MD5 hex of the URL, so the same URL
                            // maps to the same cached file.
                            fileName  = HashUtil.md5Hex(url);
                        } else {
                            fileName = info.targetName;
                        }
                        if (info.targetDir == null) {
                            path = tmpDir.getAbsolutePath() + "/" + fileName;
                        } else {
                            File dir = new File(info.targetDir);
                            if (!dir.exists()) {
                                dir.mkdir(); // 생성 실패한 때 예외처리 필요함.
                            }
                            path = info.targetDir + "/" + fileName;
                        }

                        // True when a non-empty file with this name already exists in the cache
                        // dir, and the download is skipped. This check always looks in the cache
                        // dir, even when targetDir is set.
                        boolean isCached = checkCacheFile(fileName);
                        if (!isCached) {
                            // 다운로드 후 유효하지 않으면 최대 3번까지 재시도
                            for (int i=0; i<3; i++) {
                                if (!BitmapUtils.DownloadBitmap(url, path)) {
                                    mHandler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            notifyResult(STATE_IMAGE_DOWNLOAD_ERROR, info);
                                        }
                                    });
                                    errorPosted = true;
                                    break;
                                }
                                if (checkValid(path)) {
                                    ret = true;
                                    break;
                                }
                            }
                            if (ret) {
                                info.localPath = path;
                                SmartLog.getInstance().i(TAG, "Image download complete : " + path);
                            }
                        } else {
                            info.localPath = path;
                            ret = true;
                        }
                        if (ret) {
                            info.localPath = path;
                            if (info.decoding) {
                                // The memory cache is consulted only for imageSize 90; every other
                                // size decodes the file afresh.
                                if (info.imageSize == 90) {
                                    info.bitmap = getCacheImage(url);
                                }
                                if (info.bitmap == null) {
                                    try {
                                        info.bitmap = decodingImage(path, info.width, info.height);
                                    } catch (Throwable e) {
                                        info.bitmap = null;
                                    }
                                }
                                if(info.bitmap == null) {
                                    targetFile = new File(path);
                                    // The undecodable file is deleted so that a later request
                                    // downloads it again instead of hitting the cache-dir check.
                                    targetFile.delete();
                                    mHandler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            notifyResult(STATE_IMAGE_DOWNLOAD_ERROR, info);
                                        }
                                    });
                                } else {
                                    SmartLog.getInstance().d(TAG, "Image Size : " + info.bitmap.getWidth() + "x" + info.bitmap.getHeight());

                                    if (info.caching) {
                                        addCacheImage(url, info.bitmap);
                                    }

                                    // The file is removed only after a successful decode, so a
                                    // later request for the same name downloads again.
                                    if (info.deleteAfterDecoding) {
                                        targetFile = new File(path);
                                        targetFile.delete();
                                    }
                                    mHandler.post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            notifyResult(STATE_IMAGE_DOWNLOAD_COMPLETE, info);
                                        }
                                    });
                                }
                            } else {
                                // Without decoding, success means only that localPath points to a
                                // non-empty file.
                                mHandler.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        notifyResult(STATE_IMAGE_DOWNLOAD_COMPLETE, info);
                                    }
                                });
                            }
                        } else if (!errorPosted) {
                            mHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    notifyResult(STATE_IMAGE_DOWNLOAD_ERROR, info);
                                }
                            });
                        }
                    }
                    // Cleared only after the result is posted, so a cancel that arrives in between
                    // still flags this item and notifyResult drops it.
                    mCurrentDownloadInfo = null;
                }
            }
        }

        public void addImageList(ArrayList<ImageInfo> list)
        {
            synchronized (mList) {
                int count = list.size();
                for (int i=0; i < count; i++) {
                    mList.add(list.get(i));
                }
                // One notify is enough because only this worker thread ever waits on mList.
                mList.notify();
            }
        }

        public void addImage(ImageInfo info)
        {
            synchronized (mList) {
                mList.add(info);
                mList.notify();
            }
        }

        public void cancelAll()
        {
            synchronized (mList) {
                mList.clear();
            }
            // The flag does not stop work already under way; the result is discarded when
            // notifyResult runs on the Handler thread.
            ImageInfo current = mCurrentDownloadInfo;
            if (current != null) {
                current.canceled = true;
            }
        }

        public void cancelDownload(ImageDownloadManagerListener listner)
        {
            synchronized (mList) {
                // Iterating from the end lets remove(i) run without skipping the element that
                // shifts into slot i.
                for (int i=mList.size()-1; i>=0; i--) {
                    ImageInfo cInfo = mList.get(i);
                    // Listeners are matched by identity, so a different listener instance with
                    // equal state is not cancelled.
                    if (cInfo.listener == listner) {
                        mList.remove(i);
                    }
                }
            }

            ImageInfo current = mCurrentDownloadInfo;
            if (current != null) {
                if (current.listener == listner) {
                    current.canceled = true;
                    SmartLog.getInstance().i(TAG, "Image download canceled.");
                }
            }
        }
        
        public void cancelDownload(String imageURL)
        {
            synchronized (mList) {
                for (int i=mList.size()-1; i>=0; i--) {
                    ImageInfo cInfo = mList.get(i);
                    // URLs are compared case-insensitively, and every queued copy of the URL is
                    // removed.
                    if (cInfo.imageURL.equalsIgnoreCase(imageURL)) {
                        mList.remove(i);
                    }
                }
            }
        }
    }

}
