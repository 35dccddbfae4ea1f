package com.obrara.mhm.filter;

import android.graphics.Bitmap;

import com.obrara.mhm.file.FileManager;

/**
 * Filter 정보를 담은 클래스
 */
public class FilterInfo {
	/**  필터 타입 1 : file, 2 : bitmap, 3 : preview */
	public int 			mFilterType;

	/** 실제 저장될 이미지 사이즈 */
	public int 			mSize;
	/** 이미지 필터 정보 */
	public FilterData 	mFilterData;
	/** 이미지 캐시 저장 유무 flag */
	public boolean		mCacheable = true;
	/** 이미지 bitmap 유무 flag */
	public boolean 		mIsGetBitmap = false;
	/** 결과 비트맵 */
	public Bitmap 		mResultBitmap = null;
	/** FIRST_ID 필터의 원본 이미지 사용을 건너뛰는 flag */
	public boolean		mSkipCheckFirstId = false;
	/** 상세 페이지 cover 이미지의 존재 유무 판별 flag */
	public boolean		mNotExistCover = false;
	/** 이미지를 넘겨주는 listener */
	public FilterCallback  mListener;
	/** 이미지 저장 실패시 처리를 위한 listener */
	public FileManager.FileSaveListener mFileSaveListener;
	/** 공유하기 여부 판별한 flag */
	public boolean		mIsShare = false;
}
