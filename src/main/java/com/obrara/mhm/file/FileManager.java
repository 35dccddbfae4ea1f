/*
 * Acts as the app's single storage helper. setContext builds every working path and must run
 * before any other instance method, because the paths, the preferences and the Handler are all
 * fields it fills. Those paths cover internal files, the temp and cache folders, and an external
 * home folder with filter, filter-image and Cache subfolders. Images come in through the
 * decodingImage family, which reads the bounds, picks a sample size, decodes, scales to fit a box
 * and optionally rotates by the EXIF orientation; they go out through saveBitmap and
 * savePictureFile, which write JPEG or PNG and then copy EXIF from the original photo held in
 * Global. Filter lists persist as a serialized ArrayList in FILTERS.DAT, with a one-time read from
 * an older internal location, and mCurrentPictureName is state shared between the save methods and
 * listener callbacks.
 */
package com.obrara.mhm.file;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.preference.MHPreferenceManager;
import com.obrara.mhm.utilities.BitmapUtil;
import com.obrara.mhm.utilities.BitmapUtils;
import com.obrara.mhm.utilities.BitmapUtils2;
import com.obrara.mhm.view.ToastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * Unchecked warnings are suppressed for the casts of deserialized filter lists to
 * ArrayList<FilterData>.
 */
@SuppressWarnings("unchecked")
public class FileManager {
	private static final String TAG = FileManager.class.getSimpleName();
	/**
	 * Buffer size, in bytes, for the object streams that read and write FILTERS.DAT.
	 */
	private static final int BUFFER_SIZE = 1024;
	
	public static final String SDCARD_DIRECTORY_NAME = "sdcard";
	public static final String FILTER_DIRECTORY_NAME = ".filters";
	public static final String FILTER_DETAIL_IMAGE_DIRECTORY_NAME = "filter_images";
	public static final String FILTER_SAVE_IMAGE_DERECTORY_NAME = "saved_images";
	public static final String SDCARD_HOME_DIRECTORY = "MagicHourForMe";
	public static final String FILTER_OBJ_FILE_NAME = "FILTERS.DAT";
	public static final String TEMP_DIRECTORY_NAME = "temp";
	/**
	 * Prefixes for generated names: MHM_ for pictures in the picture folder, TEMP_ for working
	 * copies in the temp folder.
	 */
	public static final String PICTURE_FILE_NAME = "MHM_";
	public static final String TEMP_FILE_NAME = "TEMP_";
	public static final String CACHE_FILE_NAME = "PREVIEW_";
	public static final String PRESET_FILTER_DATA_IN_ASSETS = "defaultFilter.json";
	public static final String FRAME_DATA_IN_ASSETS = "frame.json";
	public static final String VIGNETTE_DATA_IN_ASSETS = "vignette.json";
	public static final String TEXTURE_DATA_IN_ASSETS = "texture.json";
	
	/**
	 * Result codes passed as the second argument of FileSaveListener.saveComplete.
	 */
	public static final String FILE_SAVE_SUCCESS = "FILE_SAVE_SUCCESS";
	public static final String FILE_SAVE_ERROR = "FILE_SAVE_ERROR";

	/**
	 * Current filter store on external storage; mOldFilterPath is the older location inside the
	 * app's private files directory, read once by readOldFilterData and then deleted.
	 */
	private String mFilterPath;
	private String mOldFilterPath;
	private String mOldFilterData;
	private String mPackagePath;
	private String mCachePath;
	private String mFilterImagePath;
	private String mExternalCachePath;
	private String mTempPath;
	private String mPicturePath;
	
	/**
	 * Path of the last picture written, set by the save methods and read by save listeners when
	 * their callback runs, so a later save can change what an earlier listener receives.
	 */
	private String mCurrentPictureName;
	
	private String mFilterData;
	
	private Context mGlobalContext;
	/**
	 * Created in setContext and bound to that thread's Looper; showToast and delayed save
	 * callbacks post through it so their work runs on that thread.
	 */
	private Handler mHandler;
	
	private SharedPreferences mPreferences;
	
	/**
	 * At most one scanner connection exists at a time; it is cleared when the scan of its own file
	 * completes.
	 */
	private MediaScannerConnection mScanner;
	
	/**
	 * Created on the first getInstance call with no locking; release() clears it, so the next
	 * getInstance returns a fresh instance that needs setContext again.
	 */
	private static FileManager sInstance;
	private FileManager() {}

	public static FileManager getInstance() {
		if (sInstance == null) {
			sInstance = new FileManager();
		}
		return sInstance;
	}

	/**
	 * Must run before any other instance method, on a thread with a Looper since it creates the
	 * Handler. Order matters: the temp directory is created before deleteTempFile, which throws if
	 * the folder is missing, and the external Cache folder is made by createFilterImageStorage
	 * before release() later empties it. Throws with a localized message when external storage is
	 * not mounted, leaving the external paths unset.
	 */
	public void setContext(Context context) throws Exception {
		mGlobalContext = context;
		
		mPreferences = mGlobalContext.getSharedPreferences("MHM", Context.MODE_PRIVATE);
		mHandler = new Handler();
		
		mPackagePath = mGlobalContext.getFilesDir().getAbsolutePath();
		mCachePath = mGlobalContext.getCacheDir().getAbsolutePath();
		mTempPath = new StringBuffer().append(mPackagePath).append(File.separator).append(TEMP_DIRECTORY_NAME).toString();
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String error = mGlobalContext.getResources().getString(R.string.not_exist_sd_card);
			SmartLog.getInstance().e(TAG, error);
			throw new Exception(error);
		}
		// Resulting layout: <external>/MagicHourForMe/.filters/FILTERS.DAT for current filter data
		// and <files>/.filters/FILTERS.DAT for old data.
		mFilterPath = new StringBuffer().append(Environment.getExternalStorageDirectory()).append(File.separator).append(SDCARD_HOME_DIRECTORY).append(File.separator).append(FILTER_DIRECTORY_NAME).toString();
		mOldFilterPath = new StringBuffer().append(mPackagePath).append(File.separator).append(FILTER_DIRECTORY_NAME).toString();
		
		mFilterData = new StringBuffer().append(mFilterPath).append(File.separator).append(FILTER_OBJ_FILE_NAME).toString();
		mOldFilterData = new StringBuffer().append(mOldFilterPath).append(File.separator).append(FILTER_OBJ_FILE_NAME).toString();
		
		createTempDirectory();
		createFilterStorage();
		deleteTempFile();
		
		// The mount state is checked again here, so losing external storage during the directory
		// work above still aborts before the image folders are built.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String error = mGlobalContext.getResources().getString(R.string.not_exist_sd_card);
			SmartLog.getInstance().e(TAG, error);
			throw new Exception(error);
		}
		String saveImagePath  = new StringBuffer().append(Environment.getExternalStorageDirectory()).append(File.separator).append(SDCARD_HOME_DIRECTORY).toString();
		File dirFile = new File(saveImagePath);
		if (!dirFile.exists()) dirFile.mkdirs();
		
		mFilterImagePath = new StringBuffer().append(saveImagePath).append(File.separator).append(FILTER_DETAIL_IMAGE_DIRECTORY_NAME).toString();
		mExternalCachePath = new StringBuffer().append(saveImagePath).append(File.separator).append("Cache").toString();
		
		createFilterImageStorage();
		// The picture folder comes from saved preferences; setImagePath creates it when missing.
		setImagePath(MHPreferenceManager.getInstance().getImagePath());
	}
	
	/**
	 * The path is compared verbatim with a file's parent in saveBitmap, and File.getParent has no
	 * trailing separator, so a path with one never takes the full-quality JPEG branch there.
	 */
	public void setImagePath(String ImagePath) {
		mPicturePath = ImagePath;
		File path = new File(mPicturePath);
		if (!path.exists()) path.mkdirs();
	}
	
	/**
	 * Empties the external Cache folder (except .nomedia) and the temp folder before dropping the
	 * context and the singleton; the deletions come first because their error paths read resources
	 * through mGlobalContext.
	 */
	public void release() throws Exception {
		deleteExternalCacheFileAll();
		deleteTempFile();
		if (mGlobalContext != null) mGlobalContext = null;
		if (sInstance != null) sInstance = null;
	}

	public String getPackagePath() {
		return mPackagePath;
	}

	public String getCachePath() {
		return mCachePath;
	}
	
	public String getTempPath() {
		return mTempPath;
	}
	
	public String getPicturePath() {
		return mPicturePath;
	}
	
	public String getFilterImagePath() {
		return mFilterImagePath;
	}
	
	public String getExternalCachePath() {
		return mExternalCachePath;
	}
	
	/**
	 * Creates the whole temp path, parents included, only when it is absent.
	 */
	public void createTempDirectory() throws IOException {
		if (!isExist(mTempPath)) {
			File tempDirectory = new File(mTempPath);
			tempDirectory.mkdirs();
		}
	}

	public void createFilterStorage() throws IOException {
		if (!isExist(mFilterPath)) {
			File filterPath = new File(mFilterPath);
			filterPath.mkdirs();
		}
	}
	
	/**
	 * Each new folder gets an empty .nomedia file so the media scanner keeps filter images and
	 * previews out of the gallery. The marker is only made together with its folder, so an
	 * existing folder without it stays without one.
	 */
	public void createFilterImageStorage() throws IOException {
		if (!isExist(mFilterImagePath)) {
			File filterImagePath = new File(mFilterImagePath);
			filterImagePath.mkdirs();
			File f = new File(mFilterImagePath + File.separator + ".nomedia");
			f.createNewFile();
		}
		
		if (!isExist(mExternalCachePath)) {
			File cachePath = new File(mExternalCachePath);
			cachePath.mkdirs();
			File f = new File(mExternalCachePath + File.separator + ".nomedia");
			f.createNewFile();
		}
	}
	
	/**
	 * Deletes every entry in the temp folder, throwing if the folder is missing or is a plain
	 * file. Delete failures are ignored per file, and non-empty subfolders survive because
	 * File.delete cannot remove them.
	 */
	public void deleteTempFile() throws Exception {
		checkContext();
		{
			File tempFile = new File(mTempPath);
			String[] fileList = null;
			if (!tempFile.exists()) {
				checkContext();
				String error = mGlobalContext.getResources().getString(R.string.is_not_exist_temp_directory);
				throw new Exception(error);
			}
			if (!tempFile.isDirectory()) {
				checkContext();
				String error = mGlobalContext.getResources().getString(R.string.is_not_directory);
				throw new Exception(error);
			}
			fileList = tempFile.list();
			SmartLog.getInstance().i(TAG, "Temp File count : " + fileList.length);
			for (int i = fileList.length - 1; i >= 0; i--) {
				SmartLog.getInstance().i(TAG, "Temp File name : " + fileList[i]);
				try {
					new File(mTempPath + File.separator + fileList[i]).delete();
				}
				catch (Exception e) { }
			}
		}
	}
	
	/**
	 * Empties the internal cache directory; unlike the external version, no entry is skipped.
	 */
	public void deleteCacheFileAll() throws Exception {
		{
			java.io.File cacheFile = new java.io.File(mCachePath);
			String[] fileList = null;
			if (!cacheFile.exists()) {
				checkContext();
				String error = mGlobalContext.getResources().getString(R.string.is_not_exist_temp_directory);
				throw new Exception(error);
			}
			if (!cacheFile.isDirectory()) {
				checkContext();
				String error = mGlobalContext.getResources().getString(R.string.is_not_directory);
				throw new Exception(error);
			}
			fileList = cacheFile.list();
			for (int i = fileList.length - 1; i >= 0; i--) {
				java.io.File file = new java.io.File(mCachePath + File.separator + fileList[i]);
				file.delete();
			}
		}
	}
	
	public void deleteExternalCacheFileAll() throws Exception {
		{
			java.io.File cacheFile = new java.io.File(mExternalCachePath);
			String[] fileList = null;
			if (!cacheFile.exists()) {
				checkContext();
				String error = mGlobalContext.getResources().getString(R.string.is_not_exist_temp_directory);
				throw new Exception(error);
			}
			if (!cacheFile.isDirectory()) {
				checkContext();
				String error = mGlobalContext.getResources().getString(R.string.is_not_directory);
				throw new Exception(error);
			}
			fileList = cacheFile.list();
			for (int i = fileList.length - 1; i >= 0; i--) {
				// The .nomedia marker is kept so the folder stays hidden from the media scanner
				// after clearing.
				if (fileList[i].equals(".nomedia")) continue;
				java.io.File file = new java.io.File(mExternalCachePath + File.separator + fileList[i]);
				file.delete();
			}
		}
	}
	
	/**
	 * Returns true only when a regular file named fileName existed in the filter-image folder and
	 * was deleted; missing names and folders give false.
	 */
	public boolean deleteFilterImage(String fileName) {
		{
			boolean result = false;
			String path = new StringBuffer().append(mFilterImagePath).append(File.separator).append(fileName).toString();
			File file = new File(path);
			if (file.exists() && !file.isDirectory()) result = file.delete();
			return result;
		}
	}
	
	/**
	 * Returns null for a missing name or a folder, so callers test the result instead of catching
	 * errors.
	 */
	public File readFilterImage(String fileName) {
		String path = new StringBuffer().append(mFilterImagePath).append(File.separator).append(fileName).toString();
		File file = new File(path);
		if (!file.exists() || file.isDirectory()) file = null;
		return file;
	}
	
	/**
	 * Goes through readFile, so the size follows the export-size preference and EXIF rotation is
	 * applied.
	 */
	public Bitmap readFilterDetailImageFromSD(String fileName) {
		String path = new StringBuffer().append(mFilterImagePath).append(File.separator).append(fileName).toString();
		return readFile(path);
	}
	
	/**
	 * Decodes into a 90 by 90 box, keeping the aspect ratio.
	 */
	public Bitmap readFilterThumbImageFromSD(String fileName) {
		String path = new StringBuffer().append(mFilterImagePath).append(File.separator).append(fileName).toString();
		return readFileForThumb(path);
	}
	
	/**
	 * Looks up a drawable by its resource name; getIdentifier returns 0 when no drawable has that
	 * name, which getBitmapResource treats as missing.
	 */
	public int readImageResource(String resourceURL) {
		return mGlobalContext.getResources().getIdentifier(resourceURL, "drawable", mGlobalContext.getPackageName());
	}
	
	/**
	 * With useCache the result is stored as a PNG in the internal cache under '<resource
	 * id>_<width>', e.g. id 42 at width 300 gives '42_300'. Height and fitCenter are not part of
	 * that name, so a bitmap cached with one height or mode is returned for any other. Cache write
	 * failures only print a trace; the fresh bitmap is still returned.
	 */
	public Bitmap getBitmapResource(String imgPath, int width, int height, boolean fitCenter, boolean useCache){
		SmartLog.getInstance().i(TAG, "Cover Image : " + imgPath);
		Bitmap cover = null;
		int resource = getInstance().readImageResource(imgPath);
		if (resource == 0x0) {
			cover = null;
		} else {
			if(useCache){
				String coverPath = resource + "_" + width;
				SmartLog.getInstance().i(TAG, "cover resource name : " + coverPath);
				
				// readCacheFile decodes through readFile, so a cached image is bounded again by
				// the export-size box.
				cover = readCacheFile(coverPath, false);
				if (cover == null || cover.isRecycled()) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap orgimg = BitmapFactory.decodeResource(mGlobalContext.getResources(), resource, op);
					cover = __ResourceResize(orgimg, width, height, fitCenter);
					
					try {
						saveCacheFile(cover, coverPath, false, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				if (cover == null || cover.isRecycled()) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap orgimg = BitmapFactory.decodeResource(mGlobalContext.getResources(), resource, op);
					cover = __ResourceResize(orgimg, width, height, fitCenter);
				}
			}
		}
		return cover;
	}
	
	/**
	 * Recycles orgImg in both branches, so the caller must not use the decoded original
	 * afterwards. With fitCenter the image is scaled to the box through BitmapUtils2; otherwise
	 * the pixels are copied at full size and width and height are ignored.
	 */
	private Bitmap __ResourceResize(Bitmap orgImg, int width, int height, boolean fitCenter ) {
		Bitmap resizeBM = null;
		
		if(fitCenter){
			resizeBM = BitmapUtils2.scaleBitmap(orgImg, width, height);
			orgImg.recycle();
		}else{
			resizeBM = orgImg.copy(Bitmap.Config.ARGB_8888, false);
			orgImg.recycle();
		}
		return resizeBM;
	}
	
	/**
	 * Picks the external Cache folder or the internal cache directory; a missing file gives null,
	 * as in readFile.
	 */
	public Bitmap readCacheFile(String fileName, boolean isExternalFolder) {
		String cachePath = null;
		if (isExternalFolder) {
			cachePath = new StringBuffer().append(mExternalCachePath).append(File.separator).append(fileName).toString();
		} 
		else {
			cachePath = new StringBuffer().append(mCachePath).append(File.separator).append(fileName).toString();
		}
		
		return readFile(cachePath);
	}
	
	/**
	 * Decodes the first listed temp file without EXIF rotation; File.list gives no defined order,
	 * so with several temp files which one is read is not defined.
	 */
	public Bitmap readTempFile() {
		Bitmap tempBitmap = null;
		String[] fileList = null;
		File tempFile = new File(mTempPath);
		if (tempFile.isDirectory()) fileList = tempFile.list();
		if (fileList == null || fileList.length <= 0) tempBitmap = null;
		else tempBitmap = readFileIgnoreRotation(mTempPath + File.separator + fileList[0]);
		return tempBitmap;
	}
	
	/**
	 * Returns null unless the path names an existing regular file.
	 */
	public File readBinaryFile(String path) {
		File file = new File(path);
		if (!file.exists() || !file.isFile()) file = null;
		return file;
	}
	
	/**
	 * Maps the export-size preference to a decode box: 640 gives 1024 by 1024, 800 gives 1280 by
	 * 1280, and any other value gives 1600 by 1600. decodingImage then fits and rotates the image.
	 */
	public Bitmap readFile(String imagePath) {
		int exportSize = MHPreferenceManager.getInstance().getImageSize();
		int size;
		if( exportSize == 640){
			size = 1024;
		}else if( exportSize == 800){
			size = 1280;
		}else{
			size = 1600;
		}
		return decodingImage(imagePath, size, size);
	}
	
	/**
	 * Uses the same box mapping as readFile, but the EXIF orientation is not applied.
	 */
	public Bitmap readFileIgnoreRotation(String imagePath) {
		int exportSize = MHPreferenceManager.getInstance().getImageSize();
		int size;
		if( exportSize == 640){
			size = 1024;
		}else if( exportSize == 800){
			size = 1280;
		}else{
			size = 1600;
		}
		return decodingImageIgnoreRotation(imagePath, size, size);
	}
	
	public Bitmap readFileForThumb(String imagePath) {
		return decodingImage(imagePath, 90, 90);
	}
	
	/**
	 * Decodes into a 320 by 320 box, keeping the aspect ratio.
	 */
	public Bitmap readFileForMarket(String imagePath) {
		return decodingImage(imagePath, 320, 320 );
	}
	
	/**
	 * Returns bare file names, not full paths, or null when the picture path is missing or not a
	 * folder.
	 */
	public String[] readPictureFileListInMagicHour() {
		String[] fileList = null;
		File file = new File(mPicturePath);
		if (file.isDirectory()) {
			fileList = file.list();
		}
		return fileList;
	}
	
	public AssetManager getAssetManager() {
		return mGlobalContext.getResources().getAssets();
	}
	
	/**
	 * Decodes a file into a bitmap that fits inside sizeWidth by sizeHeight, keeping its aspect
	 * ratio, then rotates it by the EXIF orientation. Returns null for a missing file, for an
	 * unreadable format (after a toast), or for any exception or OutOfMemoryError while decoding;
	 * a failure reading EXIF only leaves the rotation at 0.
	 */
	public Bitmap decodingImage(String imagePath, int sizeWidth, int sizeHeight) {
		File checkFile = new File(imagePath);
		
		if (!checkFile.exists()) {
			return null;
		} else {
			int orientation = 0;
			try {
            	ExifInterface exifReader = new ExifInterface(imagePath);
            	int imageOrientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            	// EXIF orientations become degrees for BitmapUtils.rotate: 180 stays 180, 90
            	// clockwise is 90, and 270 is expressed as -90; any other value, including
            	// mirrored ones, means no rotation.
            	switch (imageOrientation) {
					case ExifInterface.ORIENTATION_ROTATE_180:
						orientation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						orientation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						orientation = -90;
						break;
					case ExifInterface.ORIENTATION_NORMAL:
					default:
						orientation = 0;
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError outOfMemory) {
				showToast(R.string.out_of_memory);
				System.gc();
			}
			
			Bitmap source = null;
			
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options(); 
				BitmapFactory.Options op = new BitmapFactory.Options(); 
				// First pass reads only the dimensions into opt, with no pixels; an outWidth of -1
				// means the decoder could not read the header.
				opt.inJustDecodeBounds = true;
				opt.inScaled = false;
				BitmapFactory.decodeFile(imagePath, opt);
				if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
					showToast(R.string.can_not_parse_this_format);
					return null;
				}
				
				// The sample size is the smaller of the two overshoot ratios, rounded to nearest.
				// Example: a 4000 by 3000 photo into a 1024 box gives ratios 3.91 and 2.93, so
				// sampleSize = (int)(2.93 + 0.5) = 3. BitmapFactory rounds this down to a power of
				// two, so it decodes at half size, 2000 by 1500, and values below 1 act as 1.
				int sampleSize = 0;
				if ((float) opt.outWidth / (float) sizeWidth < (float) opt.outHeight / (float) sizeHeight) {
					sampleSize = (int) (((float) opt.outWidth / (float) sizeWidth + 0.5));
				} else {
					sampleSize = (int) (((float) opt.outHeight / (float) sizeHeight + 0.5));
				}
				
				// The target keeps the aspect ratio and fits the box by pinning the side that
				// overshoots more. For 4000 by 3000 into 1024 by 1024 the width overshoots more,
				// so the target is 1024 by (int)(0.75 * 1024) = 768. Images already inside the box
				// keep their own size.
				float scaleWidth = 0.0f;
				float scaleHeight = 0.0f;
				if (opt.outWidth <= sizeWidth && opt.outHeight <= sizeHeight) {
					scaleWidth = opt.outWidth;
					scaleHeight = opt.outHeight;
				} else {
					if ((float) opt.outWidth / (float) sizeWidth > (float) opt.outHeight / (float) sizeHeight) {
						scaleWidth = sizeWidth;
						scaleHeight = (int) (((float) opt.outHeight / (float) opt.outWidth) * (float) sizeWidth);
					} else {
						scaleHeight = sizeHeight;
						scaleWidth = (int) (((float) opt.outWidth / (float) opt.outHeight) * sizeHeight);
					}
				}
				
				op.inJustDecodeBounds = false;
				op.inDither = true;
				op.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// Images over 1600 on a side are never decoded at full size. Example: 1700 by 1200
				// into a 1600 box gives sampleSize (int)(0.75 + 0.5) = 1, which is raised to 2, so
				// it decodes at 850 by 600 and is then scaled to the 1600 by 1129 target.
				if ((opt.outHeight > 1600 || opt.outWidth > 1600) && sampleSize == 1)
					sampleSize = 2;
				op.inSampleSize = sampleSize;
				source = BitmapFactory.decodeFile(imagePath, op);
				if (source != null) {
					// After a real decode, op.outWidth and op.outHeight hold the decoded size, so
					// scaling only happens when that differs from the target; the intermediate
					// bitmap is recycled at once to free its pixel memory.
					if ((int) scaleWidth != op.outWidth || (int) scaleHeight != op.outHeight) {
						Bitmap sourceCopy = BitmapUtils2.scaleBitmap(source, (int) scaleWidth, (int) scaleHeight);
						if (source != null) {
							source.recycle();
						}
						source = sourceCopy;
					}
					
					// Rotation runs after scaling, so a 90 or -90 turn swaps the final sides: a
					// 1024 by 768 target ends as 768 by 1024.
					if (orientation != 0) {
						Bitmap rotateBm = BitmapUtils.rotate(source, orientation);
						if( source != null )
							source.recycle();
						source = rotateBm;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
				source = null;
			} catch (OutOfMemoryError outOfMemory) {
				showToast(R.string.out_of_memory);
				System.gc();
				source = null;
			}
			return source;
		}
	}
	
	
	/**
	 * Uses the same sizing as decodingImage without the EXIF step, so the bitmap keeps its stored
	 * pixel orientation.
	 */
	public Bitmap decodingImageIgnoreRotation(String imagePath, int sizeWidth, int sizeHeight) {
		File checkFile = new File(imagePath);
		if (!checkFile.exists()) return null;
		
		Bitmap source = null;
		
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options(); 
			BitmapFactory.Options op = new BitmapFactory.Options(); 
			opt.inJustDecodeBounds = true;
			opt.inScaled = false;
			BitmapFactory.decodeFile(imagePath, opt);
			if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
				showToast(R.string.can_not_parse_this_format);
				return null;
			}
			
			int sampleSize = 0;
			if ((float) opt.outWidth / (float) sizeWidth < (float) opt.outHeight / (float) sizeHeight) {
				sampleSize = (int) (((float) opt.outWidth / (float) sizeWidth + 0.5));
			} else {
				sampleSize = (int) (((float) opt.outHeight / (float) sizeHeight + 0.5));
			}
			
			float scaleWidth = 0.0f;
			float scaleHeight = 0.0f;
			if (opt.outWidth <= sizeWidth && opt.outHeight <= sizeHeight) {
				scaleWidth = opt.outWidth;
				scaleHeight = opt.outHeight;
			} else {
				if ((float) opt.outWidth / (float) sizeWidth > (float) opt.outHeight / (float) sizeHeight) {
					scaleWidth = sizeWidth;
					scaleHeight = (int) (((float) opt.outHeight / (float) opt.outWidth) * (float) sizeWidth);
				} else {
					scaleHeight = sizeHeight;
					scaleWidth = (int) (((float) opt.outWidth / (float) opt.outHeight) * sizeHeight);
				}
			}
			
			op.inJustDecodeBounds = false;
			op.inDither = true;
			op.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if ((opt.outHeight > 1600 || opt.outWidth > 1600) && sampleSize == 1)
				sampleSize = 2;
			op.inSampleSize = sampleSize;
			source = BitmapFactory.decodeFile(imagePath, op);
			if (source != null) {
				if ((int) scaleWidth != op.outWidth || (int) scaleHeight != op.outHeight) {
					Bitmap sourceCopy = BitmapUtils2.scaleBitmap(source, (int) scaleWidth, (int) scaleHeight);
					if (source != null) {
						source.recycle();
					}
					source = sourceCopy;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			source = null;
		} catch (OutOfMemoryError outOfMemory) {
			showToast(R.string.out_of_memory);
			System.gc();
			source = null;
		}
		return source;
	}
	

	/**
	 * Static copy of decodingImage for callers without an instance; it cannot use showToast, so
	 * format and memory failures only return null.
	 */
	public static Bitmap decodingImageFromFile(String imagePath, int sizeWidth, int sizeHeight) {
		File checkFile = new File(imagePath);
		if (!checkFile.exists()) return null;
		else {
		if (!checkFile.exists()) return null;
			int orientation = 0;
			try {
            	ExifInterface exifReader = new ExifInterface(imagePath);
            	int imageOrientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            	switch (imageOrientation) {
					case ExifInterface.ORIENTATION_ROTATE_180:
						orientation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						orientation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						orientation = -90;
						break;
					case ExifInterface.ORIENTATION_NORMAL:
					default:
						orientation = 0;
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError outOfMemory) {
				System.gc();
			}
			
			Bitmap source = null;
			
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options(); 
				BitmapFactory.Options op = new BitmapFactory.Options(); 
				opt.inJustDecodeBounds = true;
				opt.inScaled = false;
				BitmapFactory.decodeFile(imagePath, opt);
				if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
					return null;
				}
				
				int sampleSize = 0;
				if ((float) opt.outWidth / (float) sizeWidth < (float) opt.outHeight / (float) sizeHeight) {
					sampleSize = (int) (((float) opt.outWidth / (float) sizeWidth + 0.5));
				} else {
					sampleSize = (int) (((float) opt.outHeight / (float) sizeHeight + 0.5));
				}
				
				float scaleWidth = 0.0f;
				float scaleHeight = 0.0f;
				if (opt.outWidth <= sizeWidth && opt.outHeight <= sizeHeight) {
					scaleWidth = opt.outWidth;
					scaleHeight = opt.outHeight;
				} else {
					if ((float) opt.outWidth / (float) sizeWidth > (float) opt.outHeight / (float) sizeHeight) {
						scaleWidth = sizeWidth;
						scaleHeight = (int) (((float) opt.outHeight / (float) opt.outWidth) * (float) sizeWidth);
					} else {
						scaleHeight = sizeHeight;
						scaleWidth = (int) (((float) opt.outWidth / (float) opt.outHeight) * sizeHeight);
					}
				}
				
				op.inJustDecodeBounds = false;
				op.inDither = true;
				op.inPreferredConfig = Bitmap.Config.ARGB_8888;
				if ((opt.outHeight > 1600 || opt.outWidth > 1600) && sampleSize == 1)
					sampleSize = 2;
				op.inSampleSize = sampleSize;
				source = BitmapFactory.decodeFile(imagePath, op);
				if (source != null) {
					if ((int) scaleWidth != op.outWidth || (int) scaleHeight != op.outHeight) {
						Bitmap sourceCopy = BitmapUtils2.scaleBitmap(source, (int) scaleWidth, (int) scaleHeight);
						if (source != null) {
							source.recycle();
						}
						source = sourceCopy;
					}
					
					if (orientation != 0) {
						Bitmap rotateBm = BitmapUtils.rotate(source, orientation);
						if( source != null )
							source.recycle();
						source = rotateBm;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				source = null;
			} catch (OutOfMemoryError outOfMemory) {
				System.gc();
				source = null;
			}
			return source;
		}
	}
	
	
	/**
	 * Stream variant: the orientation comes from JPEG EXIF read with Sanselan, then the stream is
	 * rewound and decoded twice, once for bounds and once for pixels. Unlike the file versions it
	 * always scales, even when the sizes already match. The stream is not closed here.
	 */
	public Bitmap decodingImage(InputStream inputStream, int sizeWidth, int sizeHeight) {
		int orientation = 0;
		try {
			// The mark lets the finally block rewind after Sanselan reads the header; for a stream
			// without mark support, reset throws and is only logged, and the later decode starts
			// wherever Sanselan stopped.
			if (inputStream.markSupported()) {
				inputStream.mark(1000);
			}
			
			IImageMetadata iMeta = Sanselan.getMetadata(inputStream, null);
			// Non-JPEG metadata leaves the orientation at 0, and any exception while reading the
			// tag is caught and also leaves it at 0.
			if (iMeta != null && iMeta instanceof JpegImageMetadata) {
				JpegImageMetadata jpegMeta = (JpegImageMetadata) iMeta;
				TiffField orientationField = jpegMeta.findEXIFValue(TiffConstants.EXIF_TAG_ORIENTATION);
				int oValue = orientationField.getIntValue();
	        	switch (oValue) {
					case ExifInterface.ORIENTATION_ROTATE_180:
						orientation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						orientation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						orientation = -90;
						break;
					case ExifInterface.ORIENTATION_NORMAL:
					default:
						orientation = 0;
						break;
	        	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError outOfMemory) {
			showToast(R.string.out_of_memory);
			System.gc();
		} finally {
			try {
				inputStream.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Bitmap source = null;
		
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options(); 
			BitmapFactory.Options op = new BitmapFactory.Options(); 
			opt.inJustDecodeBounds = true;
			opt.inScaled = false;
			// Wrapping in a BufferedInputStream with an unlimited mark lets the bounds pass be
			// rewound, so the pixel pass reads from the same start.
			if (!inputStream.markSupported()) inputStream = new BufferedInputStream(inputStream);
			inputStream.mark(Integer.MAX_VALUE);
			BitmapFactory.decodeStream(inputStream, null, opt);
			inputStream.reset();
			if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
				return null;
			}
			
			int sampleSize = 0;
			if ((float) opt.outWidth / (float) sizeWidth < (float) opt.outHeight / (float) sizeHeight) {
				sampleSize = (int) (((float) opt.outWidth / (float) sizeWidth + 0.5));
			} else {
				sampleSize = (int) (((float) opt.outHeight / (float) sizeHeight + 0.5));
			}
			
			float scaleWidth = 0.0f;
			float scaleHeight = 0.0f;
			if (opt.outWidth <= sizeWidth && opt.outHeight <= sizeHeight) {
				scaleWidth = opt.outWidth;
				scaleHeight = opt.outHeight;
			} else {
				if ((float) opt.outWidth / (float) sizeWidth > (float) opt.outHeight / (float) sizeHeight) {
					scaleWidth = sizeWidth;
					scaleHeight = (int) (((float) opt.outHeight / (float) opt.outWidth) * (float) sizeWidth);
				} else {
					scaleHeight = sizeHeight;
					scaleWidth = (int) (((float) opt.outWidth / (float) opt.outHeight) * sizeHeight);
				}
			}
			
			op.inJustDecodeBounds = false;
			op.inDither = true;
			op.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if ((opt.outHeight > 1600 || opt.outWidth > 1600) && sampleSize == 1)
				sampleSize = 2;
			op.inSampleSize = sampleSize;
			source = BitmapFactory.decodeStream(inputStream, null, op);
			if (source != null) {
				Bitmap sourceCopy = BitmapUtils2.scaleBitmap(source, (int) scaleWidth, (int) scaleHeight);
				if (source != null) {
					source.recycle();
				}
				source = sourceCopy;
				
				if (orientation != 0) {
					Bitmap rotateBm = BitmapUtils.rotate(source, orientation);
					if (source != null)
						source.recycle();
					source = rotateBm;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			source = null;
		} catch (OutOfMemoryError outOfMemory) {
			showToast(R.string.out_of_memory);
			System.gc();
			source = null;
		}
		return source;
	}
	
	/**
	 * Opens FILTERS.DAT for deserialization and rejects any class outside java.* and
	 * com.obrara.mhm.* with InvalidClassException, before super.resolveClass loads it. Array names
	 * are reduced to their element type first: '[Lcom.obrara.mhm.filter.FilterData;' is checked as
	 * 'com.obrara.mhm.filter.FilterData', while primitive arrays such as '[I' go straight to the
	 * default resolution.
	 */
	private ObjectInputStream openFilterDataStream(String path) throws IOException {
		return new ObjectInputStream(new BufferedInputStream(new FileInputStream(path), BUFFER_SIZE)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int start = 0;
				while (start < name.length() && name.charAt(start) == '[') start++;
				if (start > 0 && start < name.length()) {
					if (name.charAt(start) != 'L') return super.resolveClass(desc);
					name = name.endsWith(";") ? name.substring(start + 1, name.length() - 1) : name.substring(start + 1);
				}
				if (!name.startsWith("java.") && !name.startsWith("com.obrara.mhm.")) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in filter data");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * Reads the whole list with one readObject call; a missing file throws FileNotFoundException
	 * from the stream constructor, and isExistFilterData can be checked beforehand.
	 */
	public ArrayList<FilterData> readFilterData() throws Exception {
		ObjectInputStream objectInput = openFilterDataStream(mFilterData);
		ArrayList<FilterData> fList = (ArrayList<FilterData>) objectInput.readObject();
		objectInput.close();
		return fList;
	}
	
	/**
	 * Migration read from the older internal location. The old file is deleted only after
	 * readObject succeeds; any exception leaves it in place.
	 */
	public ArrayList<FilterData> readOldFilterData() throws Exception {
		ObjectInputStream objectInput = openFilterDataStream(mOldFilterData);
		ArrayList<FilterData> fList = (ArrayList<FilterData>) objectInput.readObject();
		objectInput.close();
		removeOldFilterData();
		return fList;
	}
	
	public void removeOldFilterData() {
		File oldFilterPath = new File(mOldFilterData);
		if (oldFilterPath.exists()) oldFilterPath.delete();
	}
	
	public boolean isExistFilterData() {
		return isExist(mFilterData);
	}
	
	public boolean isExistOldFilterData() {
		return isExist(mOldFilterData);
	}
	
	/**
	 * Builds the same paths as readCacheFile and saveCacheFile, so all three agree on a name plus
	 * folder flag.
	 */
	public boolean isExistCacheFile(String fileName, boolean isExternalFolder) {
		if (isExternalFolder) {
			return isExist(new StringBuffer().append(mExternalCachePath).append(File.separator).append(fileName).toString());
		} 
		else {
			return isExist(new StringBuffer().append(mCachePath).append(File.separator).append(fileName).toString());
		}
	}
	
	public boolean isExist(String imagePath) {
		return new File(imagePath).exists();
	}

	/**
	 * Overwrites FILTERS.DAT with the serialized list. Failures are only logged and the path is
	 * returned either way, so the return value does not signal success.
	 */
	public String saveFilterListData(ArrayList<FilterData> fList) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(mFilterData), BUFFER_SIZE));
			out.writeObject(fList);
			out.flush();
		} catch (FileNotFoundException fe) {
			SmartLog.getInstance().e(TAG, fe.toString());
		} catch (IOException ie) {
			SmartLog.getInstance().e(TAG, ie.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) { }
			}
		}
		return mFilterData;
	}
	
	/**
	 * Receives the saved path and FILE_SAVE_SUCCESS or FILE_SAVE_ERROR once per savePictureFile
	 * call.
	 */
	public interface FileSaveListener {
		public void saveComplete(String path, String result);
	}
	
	private void scanMediaFileBroadCast() {
		mGlobalContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}
	
	/**
	 * Connecting is asynchronous: the file is scanned in onMediaScannerConnected, and the
	 * connection closes when that same path completes. A call made while a connection is still
	 * open does nothing, so that call's file is not scanned.
	 */
	private void scanMediaFile(final String fileName) {
		if (fileName != null) {
			final String f = fileName;
			SmartLog.getInstance().i(TAG, "fileName:" + f);
			
			if (mScanner == null) {
				mScanner = new MediaScannerConnection(mGlobalContext, new MediaScannerConnection.MediaScannerConnectionClient() {
					public void onMediaScannerConnected() {
						mScanner.scanFile(f, null);
						SmartLog.getInstance().i(TAG, "MediaScanner is connected");
					}
					
					public void onScanCompleted(String path, Uri uri) {
						if (path.equals(f)) {
							mScanner.disconnect();
							mScanner = null;
							SmartLog.getInstance().i(TAG, "MediaScanner is disconnected");
						}
					}
				});
				mScanner.connect();
			}
		}
	}
	
	/**
	 * Saves a bitmap as a JPEG, into the external Cache folder when isTemp, otherwise into the
	 * picture folder, where it also goes to the media scanner. Names are the separator, MHM_, the
	 * year minus 1900, then two-digit month, day, hour, minute and second, so two saves in the
	 * same second write the same file. With location saving on (default true here) and a known
	 * location, the listener runs on the Handler thread after 1 s; otherwise it runs at once on
	 * the caller's thread.
	 */
	public void savePictureFile(Bitmap bitmap, FileSaveListener listener, boolean isTemp) throws Exception { 
		GregorianCalendar date = new GregorianCalendar();
		String fileName = String.format("%s%d%02d%02d%02d%02d%02d", new StringBuilder(String.valueOf(File.separator)).append(PICTURE_FILE_NAME).toString(), date.get(GregorianCalendar.YEAR) - 1900, date.get(GregorianCalendar.MONTH) + 1, date.get(GregorianCalendar.DAY_OF_MONTH), date.get(GregorianCalendar.HOUR_OF_DAY), date.get(GregorianCalendar.MINUTE), date.get(GregorianCalendar.SECOND));

		String savedFilePath = null;
		if (isTemp) {
			savedFilePath = new StringBuffer().append(getExternalCachePath()).append(fileName).append(".jpg").toString();
		}
		else {
			savedFilePath = new StringBuffer().append(getPicturePath()).append(fileName).append(".jpg").toString();
		}
		try {
			saveBitmap(bitmap, savedFilePath, CompressFormat.JPEG, false);
			// Set only after saveBitmap returns, so the error callbacks below report whatever path
			// the field held before this call.
			mCurrentPictureName = savedFilePath;
			
			if (!isTemp) scanMediaFile(savedFilePath);
			
			GeoPoint currentGeoPoint = Global.getInstance().getCurrentGeoPoint();
			boolean isSaveLocationInfo = mPreferences.getBoolean("SAVE_LOCATION_INFO", true);
			if (isSaveLocationInfo && currentGeoPoint != null) {
				Thread t = new Thread() {
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						if (listener != null) mHandler.post(new Runnable() {
							public void run() {
								listener.saveComplete(mCurrentPictureName, FILE_SAVE_SUCCESS);
							}
						});
					}
				};
				t.start();
			} else {
				if (listener != null) listener.saveComplete(mCurrentPictureName, FILE_SAVE_SUCCESS);
			}
		} catch (Exception e) {
			// Both handlers report FILE_SAVE_ERROR to the listener and rethrow wrapped in an
			// Exception, so the caller sees the failure too.
			checkContext();
			SmartLog.getInstance().e(TAG, e.toString());
			if (listener != null) listener.saveComplete(mCurrentPictureName, FILE_SAVE_ERROR);
			throw new Exception(e);
		} catch (Throwable t) {
			checkContext();
			SmartLog.getInstance().e(TAG, t.toString());
			if (listener != null) listener.saveComplete(mCurrentPictureName, FILE_SAVE_ERROR);
			throw new Exception(t);
		}
	}
	
	/**
	 * Stores a camera shot twice from the same bytes: as MHM_<time>.jpg in the picture folder,
	 * whose EXIF orientation (and GPS, when enabled) saveImageMetaData rewrites on a thread after
	 * 1 s, and as TEMP_<time>.jpg in the temp folder, which becomes mCurrentPictureName. When
	 * saveOriginalImage is false the picture-folder copy is deleted after 2 s. The longer delay
	 * lets the metadata thread, which stores that file's EXIF in Global, run first; only these
	 * delays order the two threads.
	 */
	public void saveCameraTakenPicture(byte[] rawData, boolean saveOriginalImage, int sensorOrientation) throws Exception {
		GregorianCalendar date = new GregorianCalendar();
		try {
			String fileName = String.format("%s%d%02d%02d%02d%02d%02d", new StringBuilder(String.valueOf(File.separator)).append(PICTURE_FILE_NAME).toString(), date.get(GregorianCalendar.YEAR) - 1900, date.get(GregorianCalendar.MONTH) + 1, date.get(GregorianCalendar.DAY_OF_MONTH), date.get(GregorianCalendar.HOUR_OF_DAY), date.get(GregorianCalendar.MINUTE), date.get(GregorianCalendar.SECOND));
			final String original = new StringBuffer().append(getPicturePath()).append(fileName).append(".jpg").toString();
			savePictureFile(rawData, original);
			
			saveImageMetaData(original, sensorOrientation, saveOriginalImage);
			
			if(!saveOriginalImage) {
				Thread t = new Thread() {
					public void run() {
						try {
							sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						removePictureFile(original);
					}
				};
				t.start();
			}
			
			// Reuses the same timestamp, so the temp name differs from the picture name only by
			// its prefix and folder.
			fileName = String.format("%s%d%02d%02d%02d%02d%02d", new StringBuilder(String.valueOf(File.separator)).append(TEMP_FILE_NAME).toString(), date.get(GregorianCalendar.YEAR) - 1900, date.get(GregorianCalendar.MONTH) + 1, date.get(GregorianCalendar.DAY_OF_MONTH), date.get(GregorianCalendar.HOUR_OF_DAY), date.get(GregorianCalendar.MINUTE), date.get(GregorianCalendar.SECOND));
			mCurrentPictureName = new StringBuffer().append(getTempPath()).append(fileName).append(".jpg").toString();
			savePictureFile(rawData, mCurrentPictureName);
			
			ExifInterface exifInterface = new ExifInterface(mCurrentPictureName);
			String date_time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
			SmartLog.getInstance().i("<<exif test >>", date_time);
			
		} catch (Exception e) {
			checkContext();
			SmartLog.getInstance().e(TAG, e.toString());
			throw new Exception(e);
		} catch (Throwable t) {
			checkContext();
			SmartLog.getInstance().e(TAG, t.toString());
			throw new Exception(t);
		}
	}
	
	/**
	 * Writes a before-and-after pair for a stamp at JPEG quality 60 into the filter-image folder:
	 * stampIndex 3 gives local_3_before.jpg from the filter preview and local_3_after.jpg from
	 * saveBM.
	 */
	public boolean saveLocalImageFile(Bitmap saveBM, int stampIndex) throws Exception {
		boolean result = false;
		try {
			Bitmap sourcePrevieBM = FilterManager.getInstance(mGlobalContext).getPreviewBitmap();
			
			saveBitmap(sourcePrevieBM, getFilterImagePath() + File.separator +"local_" +  stampIndex + "_before.jpg", CompressFormat.JPEG, true);
			saveBitmap(saveBM, getFilterImagePath() + File.separator + "local_" + stampIndex + "_after.jpg", CompressFormat.JPEG, true);
			result = true;
		} catch (Exception e) {
			checkContext();
			SmartLog.getInstance().e(TAG, e.toString());
			result = false;
			throw new Exception(e.toString());
		} finally {
			// any failure is swallowed here; callers only see the result flag
			return result;
		}
	}
	
	/**
	 * Runs the EXIF rewrite of a saved camera file on a new thread after 1 s. With location saving
	 * on (default false here, unlike savePictureFile) and a known location, GPS tags are written
	 * as well. Only when the original is kept is the file passed to the media scanner.
	 */
	private void saveImageMetaData( String filename, int degree, boolean saveOriImg ){
		final GeoPoint currentGeoPoint = Global.getInstance().getCurrentGeoPoint();
		final String finalFileName = filename;
		final int finalRotation = degree;
		final boolean finalSaveOriImage = saveOriImg;
		
		boolean isSaveLocationInfo = mPreferences.getBoolean("SAVE_LOCATION_INFO", false);
		if ( isSaveLocationInfo && currentGeoPoint != null ) {
			Thread t = new Thread() {
				public void run() {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if( finalSaveOriImage ){
						String scanfile = saveJpegMetaData(currentGeoPoint, finalFileName, finalRotation);
						scanMediaFile(scanfile);
					} else {
						saveJpegMetaData(currentGeoPoint, finalFileName, finalRotation);
					}
				}
			};
			t.start();
			
		}else{
			Thread t = new Thread() {
				public void run() {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if( finalSaveOriImage ){
						String scanfile = saveJpegMetaData(finalFileName, finalRotation);
						scanMediaFile(scanfile);
					} else {
						saveJpegMetaData(finalFileName, finalRotation);
					}
				}
			};
			t.start();
		}
	}
	
	private void saveJpegMetaData(final GeoPoint point) {
		if (point == null) return;
		
		OutputStream os = null;
		GregorianCalendar date = new GregorianCalendar();
		String fileName = String.format("%s%d%02d%02d%02d%02d%02d", new StringBuilder(String.valueOf(File.separator)).append(PICTURE_FILE_NAME).toString(), date.get(GregorianCalendar.YEAR) - 1900, date.get(GregorianCalendar.MONTH) + 1, date.get(GregorianCalendar.DAY_OF_MONTH), date.get(GregorianCalendar.HOUR_OF_DAY), date.get(GregorianCalendar.MINUTE), date.get(GregorianCalendar.SECOND));
		String saveFilenameWithLocationInfo = new StringBuffer().append(getPicturePath()).append(fileName).append(".jpg").toString();
		try {
			File src = new File(mCurrentPictureName);
			File dst = new File(saveFilenameWithLocationInfo);
			
			IImageMetadata metadata = Sanselan.getMetadata(src);
			JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
			TiffOutputSet outputSet = null;
			if (jpegMetadata != null) {
				TiffImageMetadata exif = jpegMetadata.getExif();
				if (exif != null) {
					outputSet = exif.getOutputSet();
				}
			}
			if (outputSet == null) {
				outputSet = new TiffOutputSet();
			}
			
			outputSet.getOrCreateGPSDirectory();
			double longitude = point.getLongitudeE6() * (1 / 1e6d);
			double latitude = point.getLatitudeE6() * (1 / 1e6d);
			outputSet.setGPSInDegrees(longitude, latitude);
			
			os = new BufferedOutputStream(new FileOutputStream(dst));
			ExifRewriter exifWriter = new ExifRewriter();
			exifWriter.updateExifMetadataLossless(src, os, outputSet);
			
			SmartLog.getInstance().i(TAG, "URI : "+Uri.fromFile(src).getPath());
			SmartLog.getInstance().i(TAG, "getName : "+src.getName());
			
			int rowCnt =  mGlobalContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
			                new String[]{Uri.fromFile(src).getPath()});
			
			SmartLog.getInstance().i(TAG, "delete count : "+rowCnt);
			src.delete();
			mCurrentPictureName = saveFilenameWithLocationInfo;
			scanMediaFile(mCurrentPictureName);
			
			SmartLog.getInstance().i(TAG, "META DATA SAVE OK");
			
			ExifInterface exifInterface = new ExifInterface(mCurrentPictureName);
			String date_time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
			
			SmartLog.getInstance().e(TAG, "IMG EXIF date : " + date_time);
			
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rewrites orientation and GPS in filename's EXIF in place and returns that name for scanning.
	 * point only gates the call; the coordinates come from Global's current latitude and
	 * longitude. The saved ExifInterface is stored in Global so saveBitmap can copy its tags into
	 * edited images later.
	 */
	private String saveJpegMetaData(final GeoPoint point, String filename, int degree ) {
		
		if (point == null) return null;
		
		String scanFileName = filename;
		try {
			String orginalFileName = filename;
			ExifInterface exif_ori = new ExifInterface(orginalFileName);
			SmartLog.getInstance().e(TAG, "before date : " + exif_ori.getAttribute(ExifInterface.TAG_DATETIME));
			int oOrientation = exif_ori.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			SmartLog.getInstance().i(TAG, "Original Orientation : " + oOrientation);

			// Degrees become EXIF orientation codes: 90 (or -270) is 6, 180 (or -180) is 3, 270
			// (or -90) is 8, and anything else is 1, normal.
			if( degree == 90 || degree == -270 ) {
				exif_ori.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
				SmartLog.getInstance().i(TAG, "Set Orientation: 6");	
			}else if( degree == 180 || degree == -180 ) {
				exif_ori.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
				SmartLog.getInstance().i(TAG, "Set Orientation: 3");
			}else if( degree == 270 || degree == -90) {
				exif_ori.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
				SmartLog.getInstance().i(TAG, "Set Orientation: 8");
			}else{
				exif_ori.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
				SmartLog.getInstance().i(TAG, "Set Orientation: 1");
			}
			
			double mLatitude = Global.getInstance().getCurrentLatitude();
			double mLongitude = Global.getInstance().getCurrentLongitude();
			SmartLog.getInstance().i(TAG, "mylocation latitude : " + mLatitude);
			SmartLog.getInstance().i(TAG, "mylocation longitude : " + mLongitude);

			// The references carry the sign: only values above 0 count as N or E, so exactly 0 is
			// written as S or W, while makeLatLongString writes the magnitude.
			exif_ori.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, mLatitude > 0 ? "N" : "S");          // Set LatitudeRef
			exif_ori.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, mLongitude > 0 ? "E" : "W");    	    // Set LongitudeRef
			exif_ori.setAttribute(ExifInterface.TAG_GPS_LATITUDE, makeLatLongString(mLatitude));       	// Set Latitude
			exif_ori.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, makeLatLongString(mLongitude));			// Set Longitude
			exif_ori.saveAttributes();
			Global.getInstance().setOriginalExif(exif_ori);
			scanFileName = orginalFileName;
			
			ExifInterface exifInterface = new ExifInterface(scanFileName);
			int newOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			SmartLog.getInstance().i(TAG, "Orientation : " + newOrientation);
			
			String date_time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
			
			SmartLog.getInstance().e(TAG, "after date : " + date_time);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		return scanFileName;
	}
	
	/**
	 * Same orientation rewrite without GPS tags; filename is returned even when reading or saving
	 * the EXIF fails, since the IOException is only logged.
	 */
	private String saveJpegMetaData( String filename, int degree ) {
		String scanFileName = filename;
		try {
			File orginalFile = new File(filename); 
			SmartLog.getInstance().i(TAG, "file exists ?? : "+orginalFile.exists());
			ExifInterface exif_ori = new ExifInterface(filename);
			SmartLog.getInstance().e(TAG, "before date : " + exif_ori.getAttribute(ExifInterface.TAG_DATETIME));
			int oOrientation = exif_ori.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			SmartLog.getInstance().i(TAG, "Original Orientation : " + oOrientation);

			if( degree == 90 || degree == -270 ) {
				exif_ori.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
				SmartLog.getInstance().i(TAG, "Set Orientation: 6");	
				
			}else if( degree == 180 || degree == -180 ) {
				exif_ori.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
				SmartLog.getInstance().i(TAG, "Set Orientation: 3");		
				
			}else if( degree == 270 || degree == -90) {
				exif_ori.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
				SmartLog.getInstance().i(TAG, "Set Orientation: 8");		
				
			}else{
				exif_ori.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
				SmartLog.getInstance().i(TAG, "Set Orientation: 1");	
			}
			
			exif_ori.saveAttributes();
			Global.getInstance().setOriginalExif(exif_ori);
			scanFileName = filename;
			
			ExifInterface exifInterface = new ExifInterface(scanFileName);
			int newOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			SmartLog.getInstance().i(TAG, "Orientation : " + newOrientation);
			
			String date_time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
			
			SmartLog.getInstance().e(TAG, "after date : " + date_time);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		return scanFileName;
	}
	
	/**
	 * Formats a coordinate as EXIF degree, minute and second rationals, dropping the sign.
	 * Example: -122.25 gives 122 degrees, then 0.25 * 60 = 15 minutes, then 0 seconds, written
	 * '122/1,15/1,0/1000'; seconds keep three decimals, truncated, through the /1000 denominator.
	 */
	public static String makeLatLongString(double d) {
		StringBuilder retVal = new StringBuilder();

		d = Math.abs(d);
		int degrees = (int)d;
		retVal.append(degrees).append("/1,");
		d = (d - degrees) * 60;
		int minutes = (int)d;
		retVal.append(minutes).append("/1,");
		d = (d - minutes) * 60;
		int seconds = (int)(d * 1000);
		retVal.append(seconds).append("/1000");

		return retVal.toString();
	}
	/**
	 * Writes a PNG into the temp folder as TEMP_<time> with no extension and returns the full
	 * path. Without '.jpg', saveBitmap neither takes the JPEG branch nor copies EXIF, and the
	 * quality value has no effect for PNG.
	 */
	public String saveTempFile(Bitmap bitmap) throws Exception {
		GregorianCalendar date = new GregorianCalendar();
		
		String tmpFilename = String.format("%s%d%02d%02d%02d%02d%02d", new StringBuilder(String.valueOf(File.separator)).append(TEMP_FILE_NAME).toString(), date.get(GregorianCalendar.YEAR) - 1900, date.get(GregorianCalendar.MONTH) + 1, date.get(GregorianCalendar.DAY_OF_MONTH), date.get(GregorianCalendar.HOUR_OF_DAY), date.get(GregorianCalendar.MINUTE), date.get(GregorianCalendar.SECOND));
		String filename = new StringBuilder(String.valueOf(getTempPath())).append(tmpFilename).toString();
		
		try {
			saveBitmap(bitmap, filename, CompressFormat.PNG, false);
			return filename;
		} catch (Exception e) {
			checkContext();
			SmartLog.getInstance().e(TAG, e.toString());
			throw new Exception(e.toString());
		}
	}
	
	/**
	 * fileName is used as given, with no extension added; readCacheFile and isExistCacheFile must
	 * receive the same name and folder flag to find it.
	 */
	public String saveCacheFile(Bitmap bitmap, String fileName, boolean isJpeg, boolean isExternalFolder) throws Exception {
		String cachePath = null;
		if (isExternalFolder) {
			cachePath = new StringBuffer().append(mExternalCachePath).append(File.separator).append(fileName).toString();
		}
		else {
			cachePath = new StringBuffer().append(mCachePath).append(File.separator).append(fileName).toString();
		}
		try {
			if (isJpeg) saveBitmap(bitmap, cachePath, CompressFormat.JPEG, false);
			else saveBitmap(bitmap, cachePath, CompressFormat.PNG, false);
			return cachePath;
		} catch (Exception e) {
			checkContext();
			SmartLog.getInstance().e(TAG, e.toString());
			throw new Exception(e.toString());
		}
	}
	
	/**
	 * Writes the raw bytes to photoPath, replacing any existing file. Out-of-memory and
	 * missing-folder errors are rethrown as Exceptions carrying a localized message; other
	 * exceptions pass through unchanged.
	 */
	public void savePictureFile(byte[] rawData, String photoPath) throws Exception {
		FileOutputStream fos = null;
		try {
			SmartLog.getInstance().i(TAG, "SAVE CameraTakenPicture : " + photoPath);
			fos = new FileOutputStream(photoPath, false);
			fos.write(rawData);
			fos.flush();
			fos.close();
			fos = null;
			
			File file = new File(photoPath);
			if( file.exists() ){
					SmartLog.getInstance().i(TAG, "spf(), Image Size : "
							+ file.length() + "file directory : " + file.getAbsolutePath());
			}
		} catch (OutOfMemoryError e) {
			checkContext();
			final String error = mGlobalContext.getResources().getString(R.string.out_of_memory);
			System.gc();
			SmartLog.getInstance().e(TAG, e.toString());
			throw new Exception(error);
		} catch (FileNotFoundException e) {
			checkContext();
			String errorText = mGlobalContext.getResources().getString(R.string.file_not_found);
			SmartLog.getInstance().e(TAG, e.toString());
			throw new Exception(errorText);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fos != null) {
				try {
					fos.close();
					System.gc();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public void removePictureFile(String photoPath) {
		File photoFile = new File(photoPath);
		if (photoFile.exists()) photoFile.delete();
	}
	
	/**
	 * Quality is 60 whenever quality is true. Otherwise a .jpg JPEG whose parent is exactly the
	 * external Cache or picture folder gets 100, and everything else gets 90. So a gallery save is
	 * written at 100, a local filter image at 60, and a temp PNG passes 90, which PNG ignores.
	 * After any .jpg is written, EXIF from Global's original photo is copied into it.
	 */
	public void saveBitmap(Bitmap bitmap, String photoPath, CompressFormat compressFormat, boolean quality) throws Exception {
		int quality_level = 90;
		FileOutputStream fos = null;
		try {
			SmartLog.getInstance().i(TAG, "SAVE IMAGE FORMAT : " + compressFormat.name());
			fos = new FileOutputStream(photoPath, false);
			SmartLog.getInstance().i(TAG, "filename : " + photoPath);
			
			String parentPath = new File(photoPath).getParent();
			
			boolean result = false;
			if( photoPath.endsWith(".jpg") && compressFormat.equals(CompressFormat.JPEG) 
					&& ( parentPath.equals( mExternalCachePath ) || parentPath.equals(mPicturePath)) ){
				if( quality ){
					quality_level = 60;
					result = bitmap.compress(compressFormat, quality_level, fos);
					SmartLog.getInstance().i(TAG, "Compress quality : " + quality_level+"%");
				}else{
					result = bitmap.compress(compressFormat, 100, fos);
					SmartLog.getInstance().i(TAG, "Compress quality : 100%");
				}
				
			}else{
				if( quality ){
					quality_level = 60;
					result = bitmap.compress(compressFormat, quality_level, fos);
					SmartLog.getInstance().i(TAG, "Compress quality : " + quality_level+"%");
				}else{
					result = bitmap.compress(compressFormat, quality_level, fos);
					SmartLog.getInstance().i(TAG, "Compress quality : " + quality_level+"%");
				}
			}
			
			SmartLog.getInstance().i(TAG, "Compress result : " + result);
			
			fos.flush();
			fos.close();
			fos = null;
			
			File file = new File(photoPath);
			// The EXIF copy runs after the stream is closed, because ExifInterface reads and
			// rewrites the finished file.
			if( file.exists() && photoPath.endsWith(".jpg")){
					SmartLog.getInstance().i(TAG, "sb(), Image Size : "
							+ file.length() + "file directory : " + file.getAbsolutePath());
					
					// If Global holds no original EXIF, copyExifInfo returns without writing.
					ExifInterface oldExif = Global.getInstance().getOriginalExif();
					ExifInterface newExif = new ExifInterface(photoPath);
					copyExifInfo(oldExif, newExif); 
			}
			
		} catch (OutOfMemoryError outOfMemory) {
			checkContext();
			String text = mGlobalContext.getResources().getString(R.string.out_of_memory);
			System.gc();
			SmartLog.getInstance().e(TAG, outOfMemory.toString());
			throw new Exception(text);
		} catch (FileNotFoundException notFoundException) {
			checkContext();
			String errorText = mGlobalContext.getResources().getString(R.string.file_not_found);
			SmartLog.getInstance().e(TAG, notFoundException.toString());
			throw new Exception(errorText);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw exception;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Posts through mHandler so the toast is shown on the thread that ran setContext, letting the
	 * decode methods call this from any thread.
	 */
	private void showToast(final int resId) {
		final Runnable runnable = new Runnable() {
			public void run() {
				ToastManager.show(mGlobalContext, resId, Toast.LENGTH_LONG);
			}
		};
		mHandler.post(runnable);
	}

	/**
	 * Guards the error paths that read resources; after release() the context is null and this
	 * throws NullPointerException.
	 */
	private void checkContext() {
		if (mGlobalContext == null) {
			SmartLog.getInstance().e(TAG, "Context Object is Null");
			throw new NullPointerException();
		}
	}
	
	/**
	 * Copies with one FileChannel.transferTo call over the source's size, overwriting any existing
	 * target. Errors are printed, not thrown, so the caller is not told of a failed copy.
	 */
	public void copyFile(File sourceFile, String targetFilePath) {
		FileInputStream fin = null;
		FileOutputStream fout = null;
		FileChannel fcin = null;
		FileChannel fcout = null;
		long size = 0;
		try {
			fin = new FileInputStream(sourceFile);
			fout = new FileOutputStream(targetFilePath);
			fcin = fin.getChannel();
			fcout = fout.getChannel();
			size = fcin.size();
			fcin.transferTo(0, size, fcout);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fcout != null) fcout.close();
				if (fcin != null) fcin.close();
				if (fout != null) fout.close();
				if (fin != null) fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Copies every tag named by ExifInterface's public TAG_ constants, found by reflection so all
	 * tags the platform defines are included. Width, length and orientation are skipped so the
	 * target keeps values describing its own pixels. GPS tags are copied only when
	 * SAVE_LOCATION_INFO is true, and tags absent in the source stay as they are in the target. It
	 * ends with saveAttributes, which rewrites the target file.
	 */
	public void copyExifInfo(ExifInterface from, ExifInterface to) {
		if(from == null || to == null) {
			return;
		}

		Field[] fields = ExifInterface.class.getFields();

		for (Field f : fields) {
			String name = f.getName();
			if( name.startsWith("TAG_") ) {
				boolean useLocationInfo = mPreferences.getBoolean("SAVE_LOCATION_INFO", false);
				if( useLocationInfo || !name.startsWith("TAG_GPS_") ){
					String value = null;
					try {
						// Reads the static constant; a field whose value is not a String fails the
						// cast and is skipped.
						value = (String) f.get(null);
					} catch (Exception e) {
						continue;
					}

					if(value == null || value.equals(ExifInterface.TAG_IMAGE_LENGTH) || value.equals(ExifInterface.TAG_IMAGE_WIDTH) || value.equals(ExifInterface.TAG_ORIENTATION)) {
						continue;
					}
					String oriVal = from.getAttribute(value);
					if (oriVal != null) {
						to.setAttribute(value, oriVal);
					}
				}
			}
		}
		
		try {
			to.saveAttributes();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	
}
