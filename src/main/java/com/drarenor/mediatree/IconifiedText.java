/*
 * Holds one browser row: display text, path, formatted date, modification time, a size value, a
 * single icon, a four-slot thumbnail array and a thumbnail flag. buildIconItem fills a row from a
 * File. For a directory, it counts image files, appends the count to the name and fills up to four
 * slots from the first images after sorting by Common.FileTimeSort. The directory's icon comes
 * from its first image. For a plain file, the size is in kilobytes and the icon is a fixed photo
 * drawable.
 */
package com.drarenor.mediatree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obrara.mhm.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Filelist item 에서 사용되는 data class
 * 이름,아이콘,아이콘배열,썸네일 flag,용량,파일경로,시간정보
 */
public class IconifiedText {
	
	private String mText = "";
	/**
	 * Returned by getInfo; buildIconItem stores the same absolute path here and in mFilePath.
	 */
	private String mInfoPath = "";
	private String mInfoTime = "";
	
	private Drawable mIcon = null;
	private Drawable[] mIcons = null;
	
	private long mTime = 0;
	/**
	 * Holds the image count for a directory, or the size in kilobytes rounded up for a plain file.
	 */
	private long mSize = 0;
	private String mFilePath = "";
	/**
	 * buildIconItem leaves this false even when the icon came from a thumbnail; the list adapter
	 * sets it when it swaps in a cached bitmap.
	 */
	private boolean mHasThumbnail = false;
	
	public IconifiedText(String text, String path, Drawable icon) {
		mIcon = icon;
		mText = text;
		mInfoPath = path;
	}
	
	public IconifiedText(String text, String path, Drawable icon, Drawable[] icons) {
		mIcon = icon;
		mIcons = icons;
		mText = text;
		mInfoPath = path;
	}
	
	public IconifiedText(String text, String path, Drawable[] icons) {
		mIcons = icons;
		mText = text;
		mInfoPath = path;
	}
	
	public String getText() {
		return mText;
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	public void setSize(long size) {
		mSize = size;
	}
	
	public long getSize() {
		return mSize;
	}
	
	public void setIcon(Drawable icon) {
		mIcon = icon;
	}
	
	public Drawable getIcon() {
		return mIcon;
	}
	
	public void setIcons(Drawable[] icons) {
		mIcons = icons;
	}
	
	public Drawable[] getIcons() {
		return mIcons;
	}
	
	public void setInfo(String info) {
		mInfoPath = info;
	}
	
	public String getInfo() {
		return mInfoPath;
	}
	
	public void setPathInfo(String path) {
		mFilePath = path;
	}
	
	public String getPathInfo() {
		return mFilePath;
	}
	
	public String getTimeInfo() {
		return mInfoTime;
	}
	
	public void setTimeInfo(String time) {
		mInfoTime = time;
	}
	
	public void setTime(long time) {
		mTime = time;
	}
	
	public long getTime() {
		return mTime;
	}
	
	public void setThumbnail(boolean thumb) {
		mHasThumbnail = thumb;
	}
	
	public boolean hasThumbnail() {
		return mHasThumbnail;
	}
	
	// 디렉토리/파일 표시 아이템 만듬(파일개수, 4개까지는 썸네일이 보여지도록 구성, 첫번째 이미지는 아이콘으로 표시)
	static public IconifiedText buildIconItem(Context context, File file) {
		Drawable[] thumbs = new Drawable[4];	// grid 구성에 사용될 drawble
		String extra = "";
		String path = "";
		Date date = null;
		long mtime;
		long count = 0;
		Drawable icon = null;	// grid 구성외 표시 drawble(리스트용)
		String text = "";
		// Uses the medium date style in the default locale, formatted from lastModified; a missing
		// file gives 0 and so the epoch date.
		SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);	// 시간 format
		date = new Date();
		mtime = file.lastModified();
		date.setTime(mtime);
		String timeFormat = dateFormat.format(date);
		if (file.isDirectory()) {
			// 현재디렉토리 파일필터
			FilenameFilter filter = new FilenameFilter() {	// 이미지 파일만 표시되도록 한다.
			
				public boolean accept(File dir, String name) {
					if (Common.isImageFile(name)) {
						return true;
					} else {
						return false;
					}
				}
			};
			// listFiles returns null on an I/O error or if the path is no longer a directory; that
			// case counts as zero images.
			File[] files = file.listFiles(filter);
			if (files != null) {
				Arrays.sort(files, Common.FileTimeSort);	// 디렉토리정렬을 파일시간순으로 정렬한다.
			}
			count = (files == null) ? 0 : files.length;
			if (count == 0) {
				extra = Long.toString(0);
			} else {
				extra = Long.toString(count);
			}
			path = file.getAbsolutePath();
			
			// Every slot starts as the border placeholder, so with 2 images, slots 2 and 3 keep
			// it.
			for (int i = 0; i < 4; i++) {
				thumbs[i] = context.getResources().getDrawable(R.drawable.image_border_bg_normal);
			}
			int countImage = 4;
			if (count < 4) {
				countImage = (int) count;
			}
			
			// Each slot tries the thumbnail cache, then Common.getThumbnailByFilePath, and keeps
			// the placeholder when both return null.
			for (int i = 0; (count > 0) && (i < countImage); i++) {	// 총 4개까지만 생성
				Bitmap thumb = Common.loadThumbnailFromCache(context, files[i].getAbsolutePath());
				if (thumb == null) {
					thumb = Common.getThumbnailByFilePath(context, files[i].getAbsolutePath());
				}
				if (thumb == null) {
					thumbs[i] = context.getResources().getDrawable(R.drawable.image_border_bg_normal);
				} else {
					thumbs[i] = new BitmapDrawable(thumb);
				}
			}
			
			// icon
			if (count > 0) {
				// Cache 에 Thumbnail 이 존재하는지 확인
				Bitmap thumb = Common.loadThumbnailFromCache(context, files[0].getAbsolutePath());
				// The single icon for list display comes from the first sorted image, or the
				// folder drawable when that image cannot be loaded.
				if (thumb == null) {
					thumb = Common.getThumbnailByFilePath(context, files[0].getAbsolutePath());
				}
				if (thumb == null) {
					icon = context.getResources().getDrawable(R.drawable.ic_thb_generic_folder);
				} else {
					icon = new BitmapDrawable(thumb);
				}
			} else {
				icon = context.getResources().getDrawable(R.drawable.ic_thb_generic_folder);
			}
		} // if( file.isDirectory() ) end
		else {
			// Rounds up to whole kilobytes: 1025 bytes gives 1 plus 1, so 2; exactly 2048 gives 2;
			// an empty file gives 0.
			count = file.length() / 1024;
			if (file.length() % 1024 > 0)
				count += 1; // bytes to kb
			// Plain files leave all four thumbs slots null.
			icon = context.getResources().getDrawable(R.drawable.photo_border_01);// 파일이면 사진 아이콘 표시
			path = file.getAbsolutePath();
		} // if( file.isDirectory() ) else end.
		// Only directories set extra, so a folder with 3 images reads Name (3), while a file or an
		// empty folder shows its bare name.
		if (count != 0 && extra.length() != 0) {
			text = file.getName();
			text = new StringBuilder(String.valueOf(text)).append(" (").append(extra).append(")").toString();
		} else {
			text = file.getName();
		}
		
		IconifiedText item = new IconifiedText(text, path, icon, thumbs);
		item.setPathInfo(path);
		item.setTimeInfo(timeFormat);
		item.setTime(mtime);
		item.setSize(count);
		return item;
	} // buildIconItem end
}
