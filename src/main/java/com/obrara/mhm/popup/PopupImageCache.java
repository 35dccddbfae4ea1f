package com.obrara.mhm.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Process-wide cache of popup images in a private app directory. loadingStates maps a uid to
 * LOADING, IN_PROGRESS, PENDING or FINISHED; 0 means no entry. All state changes happen under the
 * loadingStates lock.
 */
public class PopupImageCache {

    /** Buffer size for copying a stream */
    private static final int BUFFER_SIZE = 1024 * 4;

    private static PopupImageCache instance;

    private final String TAG = PopupImageCache.class.getSimpleName();

    /** The prefix all the cached popup image files use */
    String cachePathPrefix;

    SparseIntArray loadingStates = new SparseIntArray();

    BitmapCallback pendingCallback = null;

    private PopupImageCache(Context context) {
        final File rootDir = context.getDir("popup", Context.MODE_PRIVATE);
        cachePathPrefix = rootDir.getAbsolutePath() + "/" + "popup_image_";
    }

    /**
     * A file that fails to decode is deleted, so the next request downloads it again instead of
     * reusing a broken copy.
     */
    private Bitmap decodeOrDelete(final String path) {
        final Bitmap bmp = BitmapFactory.decodeFile(path, null);

        if (bmp == null) {
            final File imgFile = new File(path);
            if (imgFile.exists()) {
                imgFile.delete();
            }
        }

        return bmp;
    }

    /**
     * Gets the shared {@link PopupImageCache} instance.
     * 
     * @param context
     * @return The shared {@link PopupImageCache} object
     */
    public static PopupImageCache getInstance(Context context) {
        // Not synchronized: concurrent first calls could create two instances.
        if (instance == null) {
            instance = new PopupImageCache(context);
        }

        return instance;
    }

    /**
     * Copies all bytes from {@code input} to {@code output}.
     * 
     * @param input The source from which to read
     * @param output The destination to which to write
     * @throws IOException
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = -1;

        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Must be called with loadingStates locked. A uid with no state is set to LOADING first, so
     * FINISHED (0x03) is never mistaken for "unset". Returns whether the current state equals
     * expected.
     */
    boolean checkAndSetState(int id, int expected) {
        boolean isExpected = true;

        if (loadingStates.get(id) == 0) {
            loadingStates.put(id, LOADING);
        }

        if (loadingStates.get(id) != expected) {
            isExpected = false;
        }

        return isExpected;
    }

    boolean downloadImage(String urlString, String path) {

        boolean result = false;

        InputStream is = null;
        OutputStream os = null;
        File imgFile = null;

        try {
            final URL sizeUrl = new URL(urlString);
            final URLConnection conn = sizeUrl.openConnection();
            conn.connect();

            final int imgSize = conn.getContentLength();

            // A missing or zero Content-Length is treated as failure and nothing is written. The
            // length also sets the buffer size.
            if (imgSize > 0) {
                is = new BufferedInputStream(conn.getInputStream(), imgSize);
            } else {
                return false;
            }

            imgFile = new File(path);
            // Overwrites any existing file. A failed copy can leave a partial file; decodeOrDelete
            // later removes it if it does not decode.
            os = new FileOutputStream(imgFile, false);
            copyStream(is, os);
            os.flush();

            result = true;
        } catch (MalformedURLException e) {
            Log.e(TAG, "URL error", e);
        } catch (IOException e) {
            Log.e(TAG, "Could not read Bitmap", e);
        } finally {
            PopupUtils.closeStream(is);
            PopupUtils.closeStream(os);
        }

        return result;
    }

    /**
     * May do network I/O on the calling thread when the file is missing.
     */
    final Bitmap getCachedBitmap(PopupInfo info) {
        final String path = cachePathPrefix + info.uid + "_.bmp";

        if (!PopupUtils.checkExistFile(path)) {
            downloadImage(info.imageUrls, path);
        }

        return decodeOrDelete(path);
    }

    /**
     * Attempts to load the local copy of a {@link Bitmap}. If it doesn't exist, the image will be
     * downloaded, but the callback will be used.
     * 
     * @param info The metadata for the {@link Bitmap}
     * @param callback The listener notified once the bitmap requested has been found or loaded
     * @return The {@link Bitmap} or {@code null}
     */
    public Bitmap loadBitmap(PopupInfo info, BitmapCallback callback) {
        Bitmap bitmap = null;
        final String path = cachePathPrefix + info.uid + "_.bmp";

        synchronized (loadingStates) {
            pendingCallback = callback;

            if (checkAndSetState(info.uid, IN_PROGRESS)) {
                return bitmap;
            }

            // Marks PENDING before the file check so the downloader thread's state test passes.
            loadingStates.put(info.uid, PENDING);

            if (!PopupUtils.checkExistFile(path)) {
                startDownload(info);
                return bitmap;
            }

            // The file already exists, so the caller gets the bitmap directly and no callback is
            // made.
            pendingCallback = null;
        }

        bitmap = decodeOrDelete(path);
        return bitmap;
    }

    /**
     * Only drops the shared instance; files and states in the old object are left as they are.
     */
    public void reset() {
        instance = null;
    }

    public void deleteCachedFiles(int uid) {
        // Deletes the uid_.bmp name used by the loading code, and names of the form uid_0.bmp to
        // uid_2.bmp.
        final File cachedFile = new File(cachePathPrefix + uid + "_.bmp");
        if (cachedFile.exists()) {
            cachedFile.delete();
        }

        for (int i = 0; i < 3; ++i) {
            final String path = cachePathPrefix + uid + "_" + i + ".bmp";

            final File imgFile = new File(path);
            if (imgFile.exists()) {
                imgFile.delete();
            }
        }
    }

    /**
     * Starts the thread to download the {@link Bitmap}.
     * 
     * @param info The metadata to download a {@link Bitmap} from
     */
    public synchronized void startDownload(PopupInfo info) {
        new PopupImageDownloader(this, info).start();
    }

    static final int FINISHED = 0x03;

    static final int LOADING = 0x01;
    static final int IN_PROGRESS = 0x02;
    static final int PENDING = 0x04;

}
