package com.drarenor.mediatree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class IconifiedTextListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {	// context, Handler 가 인자인 adapter
	
	static private final int EVENT_GET_THUMBNAIL = 300;
	
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();
	private Context mContext;
	static private final int HOLD_BETWEEN_FLINGS = 300;
	private Handler mHandler;
	/**
	 * Last position passed to getView, handed to each new ThumbnailLoader.
	 */
	private int mLastPosition = -1;
	private boolean mFirst = true;
	
	private ThumbnailLoader mThumbnailLoader; // ThumbnailLoader Thread
	
	final private Handler mLocalHandler = new Handler() {
		// 현재는 지역적으로 사용되는 핸들러가 없으므로 처리되는 분기는 없다.
		@Override
		public void handleMessage(Message msg) {
			int msgID = msg.what;
		}
	};
	
	/* Parent 의 Handler 를 받는다. */
	public IconifiedTextListAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mFirst = true;
	}
	
	public void stop() {
		if (mThumbnailLoader != null) {
			mThumbnailLoader.requestStop();
		}
	}
	
	public ThumbnailLoader getThumbnailLoader() {
		return mThumbnailLoader;
	}
	
	public void addItem(IconifiedText it) {
		mItems.add(it);
	}
	
	// 전달받은 list로 채우고 썸네일 로더를 시작한다.
	public void setListItems(List<IconifiedText> items, boolean top) {
		// The list is stored, not copied, and is shared with the new loader.
		mItems = items;
		// The previous loader is told to stop before a new one is started for the new list.
		if (mThumbnailLoader != null) {
			mThumbnailLoader.requestStop();
		}
		mThumbnailLoader = new ThumbnailLoader(mItems, mLastPosition, mHandler);
		if (mThumbnailLoader != null) {
			synchronized (mThumbnailLoader) {
				mThumbnailLoader.setContext(mContext);
				mThumbnailLoader.start();
			}
		}
	}
	
	public int getCount() {
		return mItems.size();
	}
	
	public Object getItem(int position) {
		return mItems.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	// 각 아이템 View 가 필요할때 호출
	public View getView(int position, View convertView, ViewGroup parent) {
		mLastPosition = position;
		IconifiedTextView btv; // list item 생성
		if (convertView == null) {
			if (position >= mItems.size()) {
				return null;
			}
			btv = new IconifiedTextView(mContext, mItems.get(position), mHandler);
		} else {
			btv = (IconifiedTextView) convertView;
			// Positions past the end can occur while the list is replaced; the recycled view is
			// returned unchanged.
			if (position >= mItems.size()) {
				return btv;
			}
			// tag 값을 이용하여 필요없는 비트맵형식인 아이콘은 지워준다.
			int tag = (Integer) btv.getTag();
			Drawable icon = mItems.get(tag).getIcon();
			if (icon != null && mItems.get(tag).hasThumbnail() && icon instanceof BitmapDrawable) {
				mItems.get(tag).setIcon(null);// 재활용을 위해서 지워준다.
				mItems.get(tag).setThumbnail(false);
			}
			// Cancels the pending load for the old position, which has scrolled out of view.
			mThumbnailLoader.cancelRequest((Integer) btv.getTag());// 리스트가 스크롤 되기 때문에 필요없는부분은 취소시켜준다.
			btv.setIcon(null);
		}
		
		// A cached bitmap is used at once; otherwise a background request is queued below.
		Bitmap bitmap = Common.loadThumbnailFromCache(mContext, mItems.get(position).getPathInfo());
		if (bitmap != null) {
			mItems.get(position).setIcon(new BitmapDrawable(bitmap));
			mItems.get(position).setThumbnail(true);
		}
		
		btv.setTag(position); // Tag 값 설정
		if (Common.getViewMode() == 502) {
			btv.setInfoVisibility(View.GONE);
			btv.setTime(mItems.get(position).getTimeInfo());
		}
		btv.setInfo(mItems.get(position).getInfo());
		
		if (mItems.get(position).getIcon() != null) {
			btv.setIcon(mItems.get(position).getIcon());
		}
		
		if (mItems.get(position).hasThumbnail() == false) {// 이미지 비동기로딩부분
			mThumbnailLoader.addRequest(position);
		}
		
		// GridView 최상위 표시일때는 아이콘 배열을 표시한다.
		if (Common.getViewMode() == 501 && Common.isOnTop()) {
			if (mItems.get(position).getIcons() != null) {
				btv.setIcons(mItems.get(position).getIcons());// 이건 아이콘이 배열로 이루어지는 GridView용 변수이다.
			}
		}
		btv.setText(mItems.get(position).getText());// 채널과 관계없이 설정되는부분
		return btv;
	}
	
	/* 스크롤 스테이트 변경 시 호출 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	private void processThumbnail() {
	}
	
	/* 스크롤링 시 호출 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
}
