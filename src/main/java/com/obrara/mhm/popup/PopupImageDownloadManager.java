/*
 * Downloads up to three images per popup uid into files in a private app directory and returns
 * them as decoded bitmaps. getPopupImage either decodes a file already on disk or starts
 * getImageFromURL. That method's background thread fetches the missing files and then hands every
 * decoded image to the one registered listener, if that listener still belongs to the same uid. A
 * SparseIntArray keyed by uid records each popup's download stage and also serves as the lock for
 * the status and listener fields, so a second thread for a uid returns at once while one is in
 * progress. Files are named from uid and image index, so removeImage can delete them by uid alone.
 */
package com.obrara.mhm.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class PopupImageDownloadManager {
    private static final String TAG = PopupImageDownloadManager.class.getSimpleName();

    /**
     * 4 KiB, used as the copy buffer and as the upper bound for the BufferedInputStream size.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Statuses start at 1 because SparseIntArray returns 0 for a missing key, which checkStatus
     * reads as "never seen" and turns into NONE.
     */
    private static final int DOWNLOAD_STATUS_NONE = 1;
    private static final int DOWNLOAD_STATUS_PROGRESS = 2;
    private static final int DOWNLOAD_STATUS_COMPLETE = 3;
    private static final int DOWNLOAD_STATUS_READ = 4;

    /**
     * Maps uid to download status; its monitor also guards mListener and mListenerUid.
     */
    private SparseIntArray mStatus = new SparseIntArray();

    private String mDataDir;
    
    private static PopupImageDownloadManager sPopupImageDownloadManager;

    /**
     * Only one listener is kept: each getPopupImage call replaces it, so an earlier caller whose
     * listener was replaced gets no callback.
     */
    private PopupImageDownloadListener mListener = null;
    private int mListenerUid;

    public interface PopupImageDownloadListener{
        public void onDownloadComplete(Bitmap[] bitmap);
    }
    
    private PopupImageDownloadManager(Context context){
        // A file path prefix, not a directory: uid 7 and index 2 give prefix + "7_2.bmp".
        mDataDir = context.getDir("popup", Context.MODE_PRIVATE).getAbsolutePath() + "/" + "popup_image_";
    }
    
    /**
     * Lazily creates the single instance; the context is used only on the first call, and the
     * check is not synchronized.
     */
    public static PopupImageDownloadManager getInstance(Context context) {
        if (sPopupImageDownloadManager == null){
            sPopupImageDownloadManager = new PopupImageDownloadManager(context);
        }
        return sPopupImageDownloadManager;
    }

    /**
     * Drops the static reference, so the next getInstance builds a fresh manager with an empty
     * status map.
     */
    public void release(){
        sPopupImageDownloadManager = null;  
    }

    /**
     * Returns true only when the whole body was copied and flushed. Any exception is logged and
     * gives false, and a partly written file can remain until decodeFile fails to decode it and
     * deletes it.
     */
    private boolean downloadImageFromURL(String strImageURL, String fileName) {
        URL url;
        boolean bIsFileSaved = false;
        BufferedInputStream inStream = null;
        FileOutputStream fileOutStream = null;

        try{
            url = new URL(strImageURL);
            URLConnection conn = url.openConnection();
            conn.connect();
            int length = conn.getContentLength();

            // content length is -1 when the server does not report it
            inStream = new BufferedInputStream(conn.getInputStream(), length > 0 ? Math.min(length, IO_BUFFER_SIZE) : IO_BUFFER_SIZE);
            File file = new File(fileName);
            // false means an existing file is overwritten, not appended to.
            fileOutStream = new FileOutputStream(file, false);

            copy(inStream, fileOutStream);
            fileOutStream.flush();
            bIsFileSaved = true;
        } catch (MalformedURLException e) {
            Log.e(TAG, "URL error", e);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Could not save Bitmap", e);
        } catch (EOFException e) {
               Log.e(TAG, "End of file: " + e);
        } catch (IOException e) {
            Log.e(TAG, "Could not read Bitmap", e);
        } catch (Exception e) {
            Log.e(TAG, "Could not download Bitmap", e);
        } finally{
            PopupUtils.closeStream(inStream);
            PopupUtils.closeStream(fileOutStream);
        }
        return bIsFileSaved;
    }

    /**
     * Copies until read returns -1; neither stream is closed here, the caller's finally block does
     * that.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[IO_BUFFER_SIZE];
        int len;

        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Returns null while a download for this uid is running, or when the file is missing, in which
     * case a download starts and the listener later gets all three bitmaps. Example: file
     * "5_0.bmp" exists gives the decoded bitmap now and no callback.
     */
    public Bitmap getPopupImage(PopupObject obj, int nIndex, PopupImageDownloadListener listener) {
        String fileName = mDataDir + obj.uid + "_" + nIndex + ".bmp";
        Bitmap bitmap = null;
        synchronized(mStatus){
            mListener = listener;
            mListenerUid = obj.uid;
            // checkStatus also records an unseen uid as NONE.
            if(checkStatus(obj.uid, DOWNLOAD_STATUS_PROGRESS))
                return bitmap;

            // READ is one of the two states getImageFromURL accepts, so a uid already marked
            // COMPLETE can be downloaded again from here.
            mStatus.put(obj.uid, DOWNLOAD_STATUS_READ);

            if (PopupUtils.checkExistFile(fileName)){
                // The caller gets the bitmap directly, so no callback is wanted.
                mListener = null;
            }else{
                getImageFromURL(obj);
                return bitmap;
            }
        }
        // Decoding happens outside the lock so other callers are not blocked by it.
        bitmap = decodeFile(fileName);
        return bitmap;
    }

    /**
     * Always returns three slots, in image index order, with null where a file could not be
     * decoded. It is called from the download thread while that thread holds mStatus, so any
     * synchronous download here runs with the lock held.
     */
    private Bitmap[] loadImageFromFile(PopupObject popupObject) {
        Bitmap[] imgBitmap = new Bitmap[3];
        String fileName;
        for (int i = 0; i < 3; i++){
            fileName = mDataDir + popupObject.uid + "_" + i + ".bmp";
            if (!PopupUtils.checkExistFile(fileName)){
                downloadImageFromURL(popupObject.images[i], fileName);
            }
            imgBitmap[i] = decodeFile(fileName);
        }
        return imgBitmap;
    }
    
    // deletes the file when it cannot be decoded
    private Bitmap decodeFile(String fileName){
        // Gives null when the file is missing or not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, null);
        if (bitmap == null){
            File file = new File(fileName);
            if (file.exists()){
                file.delete();
            }
        }
        return bitmap;
    }

    public synchronized void getImageFromURL(final PopupObject popupObject) {
        new Thread() {
            @Override
            public void run() {
                synchronized(mStatus){
                    // Only NONE or READ may start a download; PROGRESS or COMPLETE ends the thread
                    // at once.
                    if ((!checkStatus(popupObject.uid, DOWNLOAD_STATUS_NONE)) && (!checkStatus(popupObject.uid, DOWNLOAD_STATUS_READ)))
                           return;

                    // Set inside the lock so a concurrent getPopupImage sees PROGRESS and returns
                    // null.
                    mStatus.put(popupObject.uid, DOWNLOAD_STATUS_PROGRESS);
                }

                // Network work runs outside the lock; empty URLs are skipped and files already on
                // disk are not fetched again.
                for (int i = 0; i < 3; i++){
                    if (TextUtils.isEmpty(popupObject.images[i]))
                        continue;
                    String fileName = mDataDir + popupObject.uid + "_" + i + ".bmp";
                    if (!PopupUtils.checkExistFile(fileName)){
                        downloadImageFromURL(popupObject.images[i], fileName);
                    }
                }
                
                synchronized(mStatus){
                    // The callback fires only if the newest listener asked for this uid, and it
                    // runs on this background thread while the lock is held.
                    if (mListener != null && mListenerUid == popupObject.uid){
                        mListener.onDownloadComplete(loadImageFromFile(popupObject));
                        mListener = null;
                    }
                    // COMPLETE is set even when downloads failed; the next getPopupImage resets it
                    // to READ.
                    mStatus.put(popupObject.uid, DOWNLOAD_STATUS_COMPLETE);
                }
            }
        }.start();
    }

    // unknown keys start as DOWNLOAD_STATUS_NONE
    private boolean checkStatus(int key, int status) {
        // 0 is the default SparseIntArray returns for a missing key.
        if (mStatus.get(key) == 0)
            mStatus.put(key, DOWNLOAD_STATUS_NONE);
        if (mStatus.get(key) != status)
            return false;
        return true;
    }

    /**
     * Deletes the three files for the uid; the status entry is left as it is.
     */
    public void removeImage(int key) {
        String fileName;
        for (int i = 0; i < 3; i++){
            fileName = mDataDir + key + "_" + i + ".bmp";
            File file = new File(fileName);
            if (file.exists()){
                file.delete();
            }
        }
    }
}
