/*
 * Loads gallery thumbnails through three tiers: the shared BitmapMemoryCache under the key
 * "gallery" plus id, a per-id file in a hidden directory on external storage, and a sampled decode
 * of the original photo. A single lazily created instance holds the Handler that ThumbnailLoadTask
 * posts results through and a paused flag. requestThumbnail queues a ThumbnailLoadTask on
 * BackgroundExecutor unless paused. pause clears the executor and blocks new requests until
 * resume.
 */
package com.obrara.mhm.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.activities.ImageItem;
import com.obrara.mhm.concurrent.pool.BackgroundExecutor;
import com.obrara.mhm.utilities.BitmapMemoryCache;
import com.obrara.mhm.utilities.BitmapUtil;
import com.obrara.mhm.view.RotateImageView;

import java.io.File;
import java.io.IOException;

public class GalleryCache {
    final String logTag = GalleryCache.class.getSimpleName();

    private static GalleryCache instance;

    /**
     * new Handler() binds to the looper of the thread that constructs it. The first getInstance
     * call therefore decides which thread runs ThumbnailApplyRunnable.
     */
    Handler handler = new Handler();
    private boolean paused = false;

    private GalleryCache() {
    }

    public static GalleryCache getInstance() {
        if (instance == null) {
            instance = new GalleryCache();
        }
        return instance;
    }

    static void saveToDisk(Bitmap bitmap, int id, Bitmap.CompressFormat format) throws IOException {
        String path = Environment.getExternalStorageDirectory() + File.separator + "MagicHourForMe" + File.separator + ".gallerycache";
        // The directory is created on first save. Each thumbnail file is named by the bare item id
        // with no extension.
        if (!BitmapUtil.fileExists(path)) {
            new File(path).mkdirs();
        }

        BitmapUtil.saveBitmapFile(bitmap, path + File.separator + id, format);
    }

    static Bitmap loadDiskThumbnail(int id) {
        String path = Environment.getExternalStorageDirectory() + File.separator + "MagicHourForMe" + File.separator + ".gallerycache" + File.separator
                + id;
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which sends ThumbnailLoadTask on to the original photo.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 주어진 경로에 있는 사진 파일을 샘플링하여 비트맵을 반환한다.
     */
    static Bitmap decodeSampled(int width, int height, String path) {
        int samplingRate = 1;
        // Both sides are checked against LocationTracker.previewWidth, and the larger ratio wins.
        // For a 4000x3000 photo against a limit of 1000, the rates are 4 and 3, so the rate is 4.
        // Photos within the limit decode at full size.
        if (height > LocationTracker.previewWidth || width > LocationTracker.previewWidth) {
            int rateHeight = (int) Math.ceil(height / (float) LocationTracker.previewWidth);
            int rateWidth = (int) Math.ceil(width / (float) LocationTracker.previewWidth);
            samplingRate = rateHeight > rateWidth ? rateHeight : rateWidth;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = samplingRate;
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void clearMemoryCache() {
        // Acts only on BackgroundExecutor, the same call pause makes, without setting paused.
        BackgroundExecutor.getInstance().clear();
    }

    public static void clearDiskCache() {
        String path = Environment.getExternalStorageDirectory() + File.separator + "MagicHourForMe" + File.separator + ".gallerycache";
        File galleryCacheDirectory = new File(path);
        BitmapUtil.clearDirectory(galleryCacheDirectory, false);
    }

    public static Bitmap getCachedBitmap(ImageView image) {
        // The view's tag must be an ImageItem. On a hit it is marked valid so the click listener
        // will accept it.
        Bitmap thumbnail = BitmapMemoryCache.getInstance().getBitmap("gallery" + ((ImageItem) image.getTag()).id);
        if (thumbnail != null) {
            ((ImageItem) image.getTag()).valid = true;
        }
        return thumbnail;
    }

    public void requestThumbnail(RotateImageView image) {
        // While paused the request is dropped silently. The cell stays unclickable until it is
        // rebound after resume.
        if (!paused) {
            BackgroundExecutor.getInstance().submit(new ThumbnailLoadTask(this, image));
        }
    }

    public void pause() {
        // Clears the executor before setting the flag. Calls to requestThumbnail made after this
        // point are refused.
        BackgroundExecutor.getInstance().clear();
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void resume() {
        paused = false;
    }
}
