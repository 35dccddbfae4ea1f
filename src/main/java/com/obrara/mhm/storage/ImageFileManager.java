/*
 * Manages the app's image and filter files on internal and external storage, as a singleton whose
 * paths, preferences and UI handler are all set up in initialize. Pictures flow in as camera
 * bytes, bitmaps or existing files, are written to the saved-picture, temp, cache or filter-image
 * folders, then get Exif data copied in and, for saved pictures, a media-scanner broadcast.
 * Reading goes through decodeSampledBitmap, which subsamples, scales and rotates by Exif
 * orientation. Filter lists are stored as serialized Java objects, and loading the external one
 * admits only whitelisted classes. A failed initialize leaves initialized false, so the next
 * getInstance builds a fresh instance; release clears the cache and temp folders and drops both
 * the context and the singleton.
 */
package com.obrara.mhm.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.utilities.BitmapUtil;
import com.obrara.mhm.utilities.BitmapUtils;
import com.obrara.mhm.utilities.ExifUtil;
import com.obrara.mhm.utilities.ImageSizeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Not thread-safe as a whole; only the two static name formatters are guarded, by synchronizing on
 * them.
 */
public class ImageFileManager {

    private final String logTag = ImageFileManager.class.getSimpleName();

    /**
     * Replaced by getInstance whenever it is null or its initialize did not finish, and set to
     * null by release.
     */
    private static ImageFileManager instance;

    /**
     * Nulled by release; methods that need resources call checkContext first, which then throws a
     * NullPointerException.
     */
    Context context;
    /**
     * Built in initialize, so toasts run on the looper of the thread that called initialize.
     */
    private Handler handler;

    private SharedPreferences preferences;

    /**
     * Holds the message of the exception that stopped initialize, and is reset to null at the
     * start of every initialize.
     */
    private String errorMessage;

    /**
     * Static so the naming sequence outlives instances that getInstance recreates; callers lock on
     * it before asking for the next name.
     */
    private static NameFormatter pictureNameFormatter;

    private static NameFormatter tempNameFormatter;

    private String filesDirPath;

    private String cacheDirPath;

    /**
     * Set only through setSavedPictureFolder, which also creates the directory.
     */
    private String savedPictureFolderPath;

    private String filterImageFolderPath;

    /**
     * The Cache folder under the app root on external storage, unlike cacheDirPath, which is the
     * app's private cache directory.
     */
    private String cacheFolderPath;

    private String tempFolderPath;

    private String externalFilterFolderPath;

    private String externalFilterDataPath;

    private String internalFilterFolderPath;

    private String internalFilterDataPath;

    /**
     * Becomes true only when initialize ran to its last step without an exception.
     */
    private boolean initialized = false;

    /**
     * Always recycles source, so callers must not touch it afterwards; without shouldHaveWidth the
     * width and height are ignored and an immutable ARGB_8888 copy at the original size is
     * returned.
     */
    private Bitmap scaleBitmap(Bitmap source, int width, int height, boolean shouldHaveWidth) {
        Bitmap ret = null;

        if (shouldHaveWidth) {
            ret = BitmapUtils.scale(source, width, height);
            source.recycle();
        } else {
            ret = source.copy(Bitmap.Config.ARGB_8888, false);
            source.recycle();
        }

        return ret;
    }

    /**
     * Re-runs the whole setup on each call while initialization keeps failing, for example while
     * external storage is not mounted.
     */
    public static ImageFileManager getInstance(Context context) {
        if ((instance == null) || !instance.initialized) {
            instance = new ImageFileManager(context);
        }

        return instance;
    }

    /**
     * Re-checks context when the Runnable runs, because release may have nulled it after the post.
     */
    private void showToastMessage(final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ImageFileManager.this.context != null) {
                    Toast.makeText(ImageFileManager.this.context, resId, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Deletes only direct children, going from last to first; a child directory with contents
     * fails to delete silently, and so does the folder itself in that case.
     */
    public static void clearDirectory(final File remoteDir, boolean deleteFolder) {
        if (remoteDir.exists() && remoteDir.isDirectory()) {
            final File[] files = remoteDir.listFiles();

            for (int i = files.length - 1; 0 <= i; i--) {
                files[i].delete();
            }

            if (deleteFolder) {
                remoteDir.delete();
            }
        }
    }

    /**
     * Both clear calls must come before context is nulled, since clearTempFolder calls
     * checkContext; nulling instance makes the next getInstance build a new manager.
     */
    public void release() {
        clearCacheFolder();
        clearTempFolder();
        if (context != null) {
            context = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Asks the media scanner to index the new file so galleries can see it; it does nothing when
     * the path is empty or the manager was released.
     */
    private void scanMediaFile(final String imagePath) {
        if (!TextUtils.isEmpty(imagePath) && (context != null)) {
            Logger.debug(logTag, "fileName:" + imagePath);

            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
        }
    }

    private void checkContext() {
        if (context == null) {
            Logger.error(logTag, "Context Object is Null");
            throw new NullPointerException();
        }
    }

    /**
     * Returns null when the file is missing, cannot be parsed, or runs out of memory; otherwise it
     * gives a bitmap that fits inside destWidth by destHeight and is turned upright.
     */
    public Bitmap decodeSampledBitmap(final String imagePath, final int destWidth, final int destHeight) {
        Bitmap decodedBitmap = null;

        float transitionDegree = 0.0f;
        int rotation = 0;

        final File file = new File(imagePath);
        if (file.exists() == false) {
            return decodedBitmap;
        }

        try {
            final ExifInterface exif = new ExifInterface(imagePath);
            // Only the 90, 180 and 270 orientations are acted on; 270 is applied as -90 degrees,
            // and flipped or transposed values leave the image unrotated.
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    transitionDegree = 90.0f;
                    break;
                }

                case ExifInterface.ORIENTATION_ROTATE_180: {
                    transitionDegree = 180.0f;
                    break;
                }

                case ExifInterface.ORIENTATION_ROTATE_270: {
                    transitionDegree = -90.0f;
                    break;
                }

                default: {
                    break;
                }
            }

        } catch (final Exception exception) {
            Logger.warn(logTag, "Cannot make ExifInterface instance of image file");
        } catch (final OutOfMemoryError outOfMemory) {
            // A decode can still be attempted after this, but without rotation, since both
            // rotation values are reset.
            Logger.warn(logTag, "Not enough memory for decodingImage");
            showToastMessage(R.string.out_of_memory);
            transitionDegree = 0.0f;
            rotation = 0;

            System.gc();
        }

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            BitmapFactory.decodeFile(imagePath, options);

            // With inJustDecodeBounds only the header is read; -1 sizes mean the decoder could not
            // recognise the format.
            if (options.mCancel || (options.outWidth == -1) || (options.outHeight == -1)) {
                showToastMessage(R.string.can_not_parse_this_format);
                return decodedBitmap;
            }

            // The subsample uses the smaller of the two ratios, rounded, so the decoded image
            // stays at least about as large as the target on its tighter side. Example: 4000x3000
            // into 1080x1080 gives ratios 3.70 and 2.78, so inSampleSize is (int)(2.78+0.5) = 3.
            int inSampleSize = 1;

            final float widthRatio = (float) options.outWidth / destWidth;
            final float heightRatio = (float) options.outHeight / destHeight;
            if (widthRatio < heightRatio) {
                inSampleSize = (int) ((float) options.outWidth / destWidth + 0.5f);
            } else {
                inSampleSize = (int) ((float) options.outHeight / destHeight + 0.5f);
            }

            int scaleWidth, scaleHeight;

            // The target keeps the aspect ratio and fits the larger ratio's side exactly; for
            // 4000x3000 into 1080x1080 this gives 1080 by (int)(1080*0.75) = 810. Images already
            // within bounds keep their own size.
            if ((options.outWidth > destWidth) || (options.outHeight > destHeight)) {
                if (((float) options.outWidth / destWidth) > ((float) options.outHeight / destHeight)) {
                    scaleWidth = destWidth;
                    scaleHeight = (int) (scaleWidth * ((float) options.outHeight / options.outWidth));
                } else {
                    scaleHeight = destHeight;
                    scaleWidth = (int) (scaleHeight * ((float) options.outWidth / options.outHeight));
                }
            } else {
                scaleWidth = options.outWidth;
                scaleHeight = options.outHeight;
            }

            options.inJustDecodeBounds = false;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Forces at least halving when a side exceeds 1600 but rounding gave 1. For example,
            // 1700x1000 into 1080x1080 has a smaller ratio of 0.93, which rounds to 1 and is then
            // raised to 2.
            if (((options.outHeight > 1600) || (options.outWidth > 1600)) && (inSampleSize == 1)) {
                options.inSampleSize = 2;
            } else {
                options.inSampleSize = inSampleSize;
            }

            Bitmap scaleBitmap = BitmapFactory.decodeFile(imagePath, options);
            if (scaleBitmap != null) {
                // After the real decode, outWidth and outHeight hold the decoded size, so scaling
                // runs only when subsampling did not already land on the target size.
                if ((scaleWidth != options.outWidth) || (scaleHeight != options.outHeight)) {
                    final Bitmap temp = BitmapUtils.scale(scaleBitmap, scaleWidth, scaleHeight);
                    scaleBitmap.recycle();

                    scaleBitmap = temp;
                }

                // rotation
                if (transitionDegree != 0) {
                    // Rotation comes after scaling, so the scaled width and height are swapped for
                    // a 90 or -90 turn.
                    final Bitmap temp = BitmapUtils.rotate(scaleBitmap, (int) transitionDegree);
                    scaleBitmap.recycle();
                    scaleBitmap = temp;
                }

                decodedBitmap = scaleBitmap;
            }
        } catch (final Exception e) {
            Logger.exception(logTag, "decodingImage failed", e);
        } catch (final OutOfMemoryError outOfMemory) {
            Logger.warn(logTag, "Not enough memory for decodingImage");
            showToastMessage(R.string.out_of_memory);
            System.gc();
        }

        return decodedBitmap;
    }

    /**
     * Looks up a drawable by resource name; an unknown name gives id 0 and a null result. With
     * useCache, the scaled bitmap is kept as a PNG named "<id>_<destWidth>" in the app's private
     * cache directory. Height is not part of that name, so two calls with the same width but
     * different heights share one entry.
     */
    public Bitmap getCoverBitmap(final String coverResource, final int destWidth, final int destHeight, boolean shouldHaveWidth, boolean useCache) {

        Logger.debug(logTag, "Cover Image : " + coverResource);

        Bitmap result = null;

        final ImageFileManager imageManager = ImageFileManager.getInstance(context);
        final int id = imageManager.getDrawableId(coverResource);

        if (id != 0) {

            if (useCache) {
                final String coverResourceName = id + "_" + destWidth;
                Logger.debug(logTag, "cover resource name : " + coverResourceName);

                // A missing cache file makes loadBitmap return null, which routes to decoding from
                // resources below.
                result = loadBitmap(coverResourceName, false);

                Exception exception = null;

                if ((result == null) || result.isRecycled()) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // scaleBitmap recycles the decoded resource bitmap and returns a new one.
                    result = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), id, options), destWidth, destHeight, shouldHaveWidth);

                    // A failed cache write is only logged; the freshly scaled bitmap is still
                    // returned.
                    try {
                        saveBitmapNamed(result, coverResourceName, false, false);
                    } catch (final Exception e) {
                        exception = e;
                    }

                    if (null != exception) {
                        Logger.exception(logTag, "saveCacheFile saveBitmap failed", exception);
                    }
                }
            } else {
                if ((result == null) || result.isRecycled()) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    result = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), id, options), destWidth, destHeight, shouldHaveWidth);
                }
            }

        }

        return result;
    }

    /**
     * Reads through loadScaledBitmap, so cached files come back resized to the landscape image
     * size rather than at their stored size, and missing files give null.
     */
    public Bitmap loadBitmap(final String fileName, boolean external) {
        final String filePath = (external == true) ? (cacheFolderPath + File.separator + fileName) : (cacheDirPath + File.separator + fileName);

        return loadScaledBitmap(filePath);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Names the file TEMP_ followed by year minus 1900, then month, day, hour, minute and second,
     * the last five two digits each. Two calls in the same second overwrite each other. Because
     * there is no .jpg extension, writeBitmapFile uses 90 quality and skips the Exif copy.
     */
    public String saveTempBitmap(final Bitmap bitmap, final Bitmap.CompressFormat format) throws IOException {
        final GregorianCalendar calendar = new GregorianCalendar();
        final String fileName = String.format("%s%d%02d%02d%02d%02d%02d", File.separator + "TEMP_", calendar.get(Calendar.YEAR) - 1900,
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        final String filePath = getTempFolderPath() + fileName;
        writeBitmapFile(bitmap, filePath, format, false);
        return filePath;
    }

    /**
     * Selects the external Cache folder or the private cache directory, chooses PNG or JPEG, and
     * never uses the reduced quality.
     */
    public String saveBitmapNamed(final Bitmap bitmap, final String fileName, boolean jpeg, boolean external) throws IOException {
        final String filePath = (external == true) ? (cacheFolderPath + File.separator + fileName) : (cacheDirPath + File.separator + fileName);

        if (jpeg) {
            writeBitmapFile(bitmap, filePath, Bitmap.CompressFormat.JPEG, false);
        } else {
            writeBitmapFile(bitmap, filePath, Bitmap.CompressFormat.PNG, false);
        }

        return filePath;
    }

    /**
     * Write failures are only logged, and the path is returned either way, so a returned path does
     * not prove the file was written.
     */
    public String saveFilterList(final List<FilterData> list) {
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(externalFilterDataPath), 1024));
            Exception tempException = null;

            try {
                oos.writeObject(list);
                oos.flush();
            } catch (final IOException e) {
                tempException = e;
            }
            if (tempException != null) {
                Logger.exception(logTag, "saveFilterListData failed", tempException);
            }
        } catch (final IOException e) {
            Logger.exception(logTag, "saveFilterListData failed", e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (final IOException e) {
                }
            }
        }

        return externalFilterDataPath;
    }

    /**
     * Saved pictures go to the saved-picture folder under the picture name format and are
     * announced to the media scanner; otherwise they go to the temp folder under the temp format.
     * The raw bytes are written as-is, then Exif is set from orientation, size and timestamp, plus
     * location only when the SAVE_LOCATION_INFO preference is on.
     */
    public String saveCameraPicture(final byte[] bytes, boolean external, int orientation, Camera.Size size) throws IOException {
        Exception tempException = null;
        String fileName = null;
        try {
            final long timeStamp = System.currentTimeMillis();
            String saveName;
            final String filePath;
            if (external) {
                synchronized (pictureNameFormatter) {
                    saveName = pictureNameFormatter.nextName(timeStamp);
                }
                filePath = savedPictureFolderPath + File.separator + saveName + ".jpg";
            } else {
                synchronized (tempNameFormatter) {
                    saveName = tempNameFormatter.nextName(timeStamp);
                }
                filePath = tempFolderPath + File.separator + saveName + ".jpg";
            }
            fileName = filePath;
            writeBytesFile(bytes, fileName);

            Location location = null;
            boolean saveWithLocation = preferences.getBoolean("SAVE_LOCATION_INFO", false);
            if (saveWithLocation) {
                location = LocationTracker.getInstance(context).getLocation();
            }

            ExifUtil.saveExif(context, location, fileName, orientation, size, timeStamp);

            if (external)
                scanMediaFile(fileName);

        } catch (final IOException e) {
            // After release this throws a NullPointerException instead of the wrapped IOException
            // below.
            checkContext();
            tempException = e;
        }

        if (tempException != null) {
            Logger.exception(logTag, "saveCameraTakenPicture", tempException);
            throw new IOException(tempException);
        }

        return fileName;
    }

    /**
     * Quality is 60 whenever compressed is set. Otherwise it is 100 for a .jpg JPEG written
     * straight into the external Cache or saved-picture folder, and 90 for everything else. For
     * example, the PNG cover cache gets 90 and saveBeforeAfterImages gets 60.
     */
    public void writeBitmapFile(final Bitmap bitmap, final String filePath, final Bitmap.CompressFormat format, final boolean compressed) throws IOException {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(filePath, false);
            boolean ret = false;

            Logger.debug(logTag, "filename : " + filePath);

            // Only the direct parent folder counts, so a subfolder of the Cache folder falls into
            // the 90 branch.
            final String fileDirectory = new File(filePath).getParent();
            if (filePath.endsWith(".jpg") && format.equals(Bitmap.CompressFormat.JPEG) && ((fileDirectory.equals(cacheFolderPath)) || (fileDirectory.equals(savedPictureFolderPath)))) {
                if (compressed) {
                    ret = bitmap.compress(format, 60, fos);
                    Logger.debug(logTag, "Compress quality : 60%");
                } else {
                    ret = bitmap.compress(format, 100, fos);
                    Logger.debug(logTag, "Compress quality : 100%");
                }
            } else {
                if (compressed) {
                    ret = bitmap.compress(format, 60, fos);
                    Logger.debug(logTag, "Compress quality : 60%");
                } else {
                    ret = bitmap.compress(format, 90, fos);
                    Logger.debug(logTag, "Compress quality : 90%");
                }
            }

            Logger.debug(logTag, "Compress result : " + ret);

            fos.flush();
            // The stream must be closed before ExifInterface reopens the file; the second close in
            // finally is then a no-op whose error is ignored.
            fos.close();

            final File file = new File(filePath);
            if (file.exists() && filePath.endsWith(".jpg")) {
                Logger.debug(logTag, "sb(), Image Size : " + file.length() + "file directory : " + file.getAbsolutePath());

                // Every .jpg gets the Exif data LocationTracker holds, applied under the rules of
                // copyExifAttributes.
                copyExifAttributes(LocationTracker.getInstance(context).getExif(), new ExifInterface(filePath));
            }
        } catch (final OutOfMemoryError outOfMemory) {
            // The out-of-memory and file-not-found cases are rethrown with localized messages, so
            // a released manager gives a NullPointerException here instead.
            checkContext();
            final String errorMessage = context.getResources().getString(R.string.out_of_memory);
            System.gc();
            Logger.error(logTag, outOfMemory.toString());
            throw new OutOfMemoryError(errorMessage);
        } catch (final FileNotFoundException fileNotFound) {
            checkContext();
            final String errorMessage = context.getResources().getString(R.string.file_not_found);
            Logger.error(logTag, fileNotFound.toString());
            throw new FileNotFoundException(errorMessage);
        } catch (final IOException e) {
            Logger.exception(logTag, "saveBitmap failed", e);
            throw new IOException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                }
            }
        }
    }

    /**
     * Copies every public ExifInterface TAG_ constant found by reflection that has a value in
     * fromExif, then rewrites the target file. Nothing happens if either side is null.
     */
    public void copyExifAttributes(final ExifInterface fromExif, final ExifInterface toExif) {
        if ((fromExif != null) && (toExif != null)) {
            final Field[] fields = ExifInterface.class.getFields();

            for (final Field field : fields) {
                final String name = field.getName();
                if (name.startsWith("TAG_")) {
                    boolean saveWithLocation = preferences.getBoolean("SAVE_LOCATION_INFO", false);
                    // GPS tags are dropped unless the user enabled SAVE_LOCATION_INFO, so location
                    // never leaks into files otherwise.
                    if (saveWithLocation == false && name.startsWith("TAG_GPS_")) {
                        continue;
                    }

                    String tagName = null;

                    try {
                        tagName = (String) field.get(null);
                    } catch (final Exception e) {
                        Logger.warn(logTag, "get value of ExifInterface");
                        continue;
                    }

                    // Size and orientation describe the target's own pixels, so copying them from
                    // the source would mislabel a resized or rotated image.
                    if ((tagName == null) || tagName.equals(ExifInterface.TAG_IMAGE_LENGTH) || tagName.equals(ExifInterface.TAG_IMAGE_WIDTH)
                            || tagName.equals(ExifInterface.TAG_ORIENTATION)) {
                        continue;
                    }

                    final String tagValue = fromExif.getAttribute(tagName);
                    if (tagValue != null) {
                        toExif.setAttribute(tagName, tagValue);
                    }
                }
            }

            try {
                // Failure to rewrite the file is only logged; the tags set above are then not
                // persisted.
                toExif.saveAttributes();
            } catch (final Exception exception) {
                Logger.warn(logTag, "Cannot save ExifInterface instance of image file");
            }
        }
    }

    /**
     * Overwrites dstFilePath; errors are logged, not thrown, so callers cannot tell whether the
     * copy succeeded.
     */
    public void copyFile(final File srcFile, final String dstFilePath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel src = null;
        FileChannel dst = null;

        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(dstFilePath);
            src = fis.getChannel();
            dst = fos.getChannel();
            src.transferTo(0, src.size(), dst);
        } catch (final IOException e) {
            Logger.exception(logTag, "copyFile failed", e);
        } finally {
            if (dst != null) {
                try {
                    dst.close();
                } catch (final IOException e) {
                }
            }
            if (src != null) {
                try {
                    src.close();
                } catch (final IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (final IOException e) {
                }
            }
        }
    }

    public void setSavedPictureFolder(final String folder) {
        savedPictureFolderPath = folder;

        final File dir = new File(savedPictureFolderPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Writes the bytes unchanged, replacing any existing file; error handling follows
     * writeBitmapFile.
     */
    public void writeBytesFile(final byte[] bytes, final String filePath) throws IOException {
        FileOutputStream fos = null;
        try {
            Logger.debug(logTag, "SAVE CameraTakenPicture : " + filePath);
            fos = new FileOutputStream(filePath, false);
            fos.write(bytes);
            fos.flush();
            fos.close();

            final File file = new File(filePath);
            if (file.exists()) {
                Logger.debug(logTag, "spf(), Image Size : " + file.length() + "file directory : " + file.getAbsolutePath());
            }
        } catch (final OutOfMemoryError outOfMemory) {
            checkContext();
            final String errorMessage = context.getResources().getString(R.string.out_of_memory);
            System.gc();
            Logger.exception(logTag, "savePictureFile failed", outOfMemory);
            throw new OutOfMemoryError(errorMessage);
        } catch (final FileNotFoundException fileNotFound) {
            checkContext();
            final String errorMessage = context.getResources().getString(R.string.file_not_found);
            Logger.exception(logTag, "savePictureFile failed", fileNotFound);
            throw new FileNotFoundException(errorMessage);
        } catch (final IOException e) {
            Logger.exception(logTag, "savePictureFile failed", e);
            throw new IOException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                }
            }
        }

    }

    /**
     * Stores the image from FilterManager as local_<filterSk>_before.jpg and bmp as
     * local_<filterSk>_after.jpg, both at quality 60. It returns true or throws, never false.
     */
    public boolean saveBeforeAfterImages(Bitmap bmp, int filterSk) throws IOException {
        // save the before image
        final Bitmap tempBmp = FilterManager.getInstance(context).getTiltShiftHigh();
        writeBitmapFile(tempBmp, getFilterImageFolderPath() + File.separator + "local_" + filterSk + "_before.jpg", Bitmap.CompressFormat.JPEG, true);

        // save the after image
        writeBitmapFile(bmp, getFilterImageFolderPath() + File.separator + "local_" + filterSk + "_after.jpg", Bitmap.CompressFormat.JPEG, true);

        return true;
    }

    /**
     * Private so instances come only from getInstance; a failed initialize here is recorded in
     * errorMessage rather than thrown.
     */
    private ImageFileManager(Context context) {
        initialize(context);
    }

    /**
     * initialize this manager.
     */
    public void initialize(final Context context) {
        // Any exception stops setup at that point and leaves the later paths null and initialized
        // false.
        try {
            errorMessage = null;
            this.context = context;

            preferences = this.context.getSharedPreferences("MHM", Context.MODE_PRIVATE);

            // The formatters are created once per process and reused by later instances, keeping
            // their naming state.
            if (pictureNameFormatter == null) {
                pictureNameFormatter = new NameFormatter(this.context.getString(R.string.file_manager_save_image_file_name_format));
            }

            if (tempNameFormatter == null) {
                tempNameFormatter = new NameFormatter(this.context.getString(R.string.file_manager_save_temp_image_file_name_format));
            }

            handler = new Handler();

            filesDirPath = this.context.getFilesDir().getAbsolutePath();
            cacheDirPath = this.context.getCacheDir().getAbsolutePath();
            tempFolderPath = filesDirPath + File.separator + "temp";

            // Without mounted external storage nothing on the SD card is usable, so setup is
            // aborted with the localized message.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final String errorMessage = this.context.getResources().getString(R.string.not_exist_sd_card);
                Logger.error(logTag, errorMessage);
                throw new IllegalStateException(errorMessage);
            }

            externalFilterFolderPath = Environment.getExternalStorageDirectory() + File.separator + "MagicHourForMe" + File.separator + ".filters";
            internalFilterFolderPath = filesDirPath + File.separator + ".filters";
            externalFilterDataPath = externalFilterFolderPath + File.separator + "FILTERS.DAT";
            internalFilterDataPath = internalFilterFolderPath + File.separator + "FILTERS.DAT";

            // The temp folder is emptied on every initialize, so files from a previous session do
            // not survive.
            createTempFolder();
            createExternalFilterFolder();
            clearTempFolder();

            // Check for handling external file (Save image to SD card)
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final String errorMessage = this.context.getResources().getString(R.string.not_exist_sd_card);
                Logger.error(logTag, errorMessage);
                throw new IllegalStateException(errorMessage);
            }

            final String folderRootPath = Environment.getExternalStorageDirectory() + File.separator + "MagicHourForMe";

            final File rootDir = new File(folderRootPath);
            if (rootDir.exists() == false) {
                rootDir.mkdirs();
            }

            filterImageFolderPath = folderRootPath + File.separator + "filter_images";
            cacheFolderPath = folderRootPath + File.separator + "Cache";

            // The saved-picture folder comes from AppSettings and is created if absent.
            createFolders();
            setSavedPictureFolder(AppSettings.getInstance(this.context).getImagePath());

            initialized = true;

        } catch (final Exception e) {
            errorMessage = e.getMessage();
        }

    }

    /**
     * Returns false for a missing file, a directory, or a failed delete.
     */
    public boolean deleteFilterImage(final String fileName) {
        boolean result = false;

        final String filePath = filterImageFolderPath + File.separator + fileName;
        final File file = new File(filePath);
        if (file.exists() && (false == file.isDirectory())) {
            result = file.delete();
        }

        return result;
    }

    /**
     * Returns null unless the name points at an existing regular file in the filter-image folder.
     */
    public File getFilterImageFile(final String fileName) {
        File result = null;

        final String filePath = filterImageFolderPath + File.separator + fileName;
        final File file = new File(filePath);
        if (file.exists() && (false == file.isDirectory())) {
            result = file;
        }

        return result;
    }

    public String getTempFolderPath() {
        return tempFolderPath;
    }

    public Bitmap loadFilterImage(final String fileName) {
        final String filePath = filterImageFolderPath + File.separator + fileName;

        return loadScaledBitmap(filePath);
    }

    public String getFilterImageFolderPath() {
        return filterImageFolderPath;
    }

    public Bitmap loadFilterImageBitmap(final String fileName) {
        final String filePath = filterImageFolderPath + File.separator + fileName;

        return loadThumbnail(filePath);
    }

    public String getCacheFolderPath() {
        return cacheFolderPath;
    }

    public int getDrawableId(final String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public void createTempFolder() {
        if (!fileExists(tempFolderPath)) {
            final File folder = new File(tempFolderPath);
            folder.mkdirs();
        }
    }

    /**
     * Bounds both sides by the landscape image size from ImageSizeUtil, so the longer side of the
     * result fits that size.
     */
    public Bitmap loadScaledBitmap(final String filePath) {
        final int minSize = ImageSizeUtil.getImageSize(context, Configuration.ORIENTATION_LANDSCAPE);
        return decodeSampledBitmap(filePath, minSize, minSize);
    }

    public void createExternalFilterFolder() {
        if (!fileExists(externalFilterFolderPath)) {
            new File(externalFilterFolderPath).mkdirs();
        }
    }

    /**
     * An empty path gives null without touching the file system; otherwise both sides are bounded
     * by LocationTracker.previewWidth.
     */
    public Bitmap loadThumbnail(final String filePath) {
        Bitmap result = null;

        if (TextUtils.isEmpty(filePath)) {
            return result;
        }

        result = decodeSampledBitmap(filePath, LocationTracker.previewWidth, LocationTracker.previewWidth);

        return result;
    }

    /**
     * The .nomedia marker keeps galleries out of these folders, but it is added only when the
     * folder is first created here, not to a folder that already exists.
     */
    public void createFolders() throws IOException {
        if (!fileExists(filterImageFolderPath)) {
            final File filterDir = new File(filterImageFolderPath);
            filterDir.mkdirs();

            new File(filterImageFolderPath + File.separator + ".nomedia").createNewFile();
        }

        if (!fileExists(cacheFolderPath)) {
            final File cacheDir = new File(cacheFolderPath);
            cacheDir.mkdirs();

            new File(cacheFolderPath + File.separator + ".nomedia").createNewFile();
        }
    }

    /**
     * Bounds both sides by 320 pixels.
     */
    public Bitmap loadSmallBitmap(final String filePath) {
        return decodeSampledBitmap(filePath, 320, 320);
    }

    /**
     * Keeps the temp folder itself; it throws if the manager was released.
     */
    public void clearTempFolder() {
        checkContext();
        final File folder = new File(tempFolderPath);
        clearDirectory(folder, false);
    }

    /**
     * Empties the app's private cache directory, which also removes cover bitmaps cached by
     * getCoverBitmap.
     */
    public void clearTempImages() {
        File remoteDir = new File(cacheDirPath);
        if (remoteDir.exists() && remoteDir.isDirectory()) {
            File[] files = remoteDir.listFiles();
            for (int i = files.length - 1; 0 <= i; --i) {
                files[i].delete();
            }
        }
    }

    public boolean fileExists(final String filePath) {
        return new File(filePath).exists();
    }

    /**
     * A null path gives null with no side effects. Otherwise the file is copied under a new
     * picture name, Exif is applied via ExifUtil using LocationTracker's data and the timestamp,
     * and the copy is announced to the media scanner.
     */
    public String savePictureFromPath(final String filePath) throws IOException {
        String fileName = null;

        if (filePath != null) {
            final long timeStamp = System.currentTimeMillis();
            String saveName;
            synchronized (pictureNameFormatter) {
                saveName = pictureNameFormatter.nextName(timeStamp);
            }
            fileName = savedPictureFolderPath + File.separator + saveName + ".jpg";
            try {
                BitmapUtil.copyFile(filePath, fileName);
                final ExifInterface saveExif = new ExifInterface(fileName);

                ExifUtil.copyExifAttributes(context, LocationTracker.getInstance(context).getExif(), saveExif, timeStamp);

                scanMediaFile(fileName);
            } catch (final IOException e) {
                Logger.exception(logTag, "savePictureFile", e);
                throw new IOException(e);
            }
        }

        return fileName;
    }

    /**
     * Keeps .nomedia so the folder stays hidden from galleries after clearing.
     */
    public void clearCacheFolder() {
        File remoteDir = new File(cacheFolderPath);
        if (remoteDir.exists() && remoteDir.isDirectory()) {
            final File[] files = remoteDir.listFiles();
            for (int i = files.length - 1; 0 <= i; --i) {
                if (!".nomedia".equals(files[i].getName())) {
                    files[i].delete();
                }
            }
        }
    }

    public AssetManager getAssetManager() {
        return context.getResources().getAssets();
    }

    /**
     * Reads the external filter list, rejecting any class outside the whitelist before it is
     * instantiated; the result must be an ArrayList, or the cast fails.
     */
    public List<FilterData> loadFilterList() throws IOException, ClassNotFoundException {
        ObjectInputStream ois = null;

        ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(externalFilterDataPath), 1024)) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isAllowedFilterClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in filter data");
                }
                return super.resolveClass(desc);
            }
        };
        final List<FilterData> list = (ArrayList<FilterData>) ois.readObject();
        ois.close();
        return list;
    }

    private static boolean isAllowedFilterClass(final String name) {
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        final int dot = n.lastIndexOf('.');
        final String pkg = (dot < 0) ? "" : n.substring(0, dot);
        return n.startsWith("com.obrara.mhm.") || "java.lang".equals(pkg) || "java.util".equals(pkg);
    }

    /**
     * Reads the internal filter list and deletes its file only after a successful read, so a
     * second call ends in FileNotFoundException.
     */
    public List<FilterData> loadInternalFilterList() throws IOException, ClassNotFoundException {
        ObjectInputStream ois = null;

        ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(internalFilterDataPath), 1024));
        final List<FilterData> list = (ArrayList<FilterData>) ois.readObject();
        ois.close();

        deleteInternalFilterData();

        return list;
    }

    public void deleteInternalFilterData() {
        File file = new File(internalFilterDataPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Checks only that the file exists, not that it can be read as a filter list.
     */
    public boolean externalFilterDataExists() {
        return fileExists(externalFilterDataPath);
    }

    public boolean internalFilterDataExists() {
        return fileExists(internalFilterDataPath);
    }
}
