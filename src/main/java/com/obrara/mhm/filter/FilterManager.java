/*
 * Keeps one shared manager that holds the app's filter list, the current image and its cropped
 * tilt-shift bitmaps, and routes filter requests. getInstance builds it once, starts a
 * FilterWorker thread and binds the filter service. loadDefaultFilters or setFilters must run
 * before the list methods, which read the views built by classifyFilters. setImage must come
 * before tilt-shift or picture requests, since processRequest answers filter id 1 from those
 * bitmaps and thumbnails from the memory cache, and queues the rest on the worker. Worker results
 * return through sendResult to FilterResultHandler on the main looper.
 */
package com.obrara.mhm.filter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obrara.mhm.Global;
import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.filterservice.IFilterService;
import com.obrara.mhm.parser.FilterListParser;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.tiltshift.TiltShiftHelper;
import com.obrara.mhm.utilities.BitmapDiskCache;
import com.obrara.mhm.utilities.BitmapMemoryCache;
import com.obrara.mhm.utilities.BitmapUtils2;
import com.obrara.mhm.utilities.ListUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FilterManager {
	final String tag = FilterManager.class.getSimpleName();
	Context context;

	/**
	 * Written by FilterServiceConnection when the bind completes and set back to null on
	 * disconnect, so it is null until then and callers must check it.
	 */
	IFilterService filterService;
	private ServiceConnection serviceConnection = new FilterServiceConnection(this);
	private FilterResultHandler handler = new FilterResultHandler();
	private static FilterManager instance;
	/**
	 * Static, but the constructor replaces it each time a new instance is built, so release
	 * followed by getInstance starts a new worker thread.
	 */
	private static FilterWorker worker;

	/**
	 * Master list; the four lists below are views rebuilt by classifyFilters and then edited
	 * alongside it by addFilter, removeFilter and replaceFilter.
	 */
	private List<FilterData> filters;
	private List<FilterData> serverFilters;
	private List<FilterData> myFilters;
	private List<FilterData> bookmarks;
	private List<FilterData> downloadedFilters;
	/**
	 * Server ids of filters added as downloads, used by addFilter to skip a second download of the
	 * same id; only addFilter and removeFilter change it, so ids from loaded lists are not in it.
	 */
	private Set<Integer> serverIds = new HashSet<Integer>();

	String imageName;
	/**
	 * The low bitmap is cropped to the preview width and serves thumbnails; the high one is
	 * cropped to the preview height and serves previews.
	 */
	Bitmap tiltShiftLow;
	Bitmap tiltShiftHigh;
	/**
	 * Untouched copies made by setImage so setTiltShiftImage(null) can restore both crops.
	 */
	private Bitmap tiltShiftCopy;
	private Bitmap imageCopy;
	private Bitmap previewBitmap;
	private Bitmap thumbnailBitmap;

	private boolean paused = false;
	/**
	 * True from the end of setImage until releaseImages; setTiltShiftImage does nothing while it
	 * is false.
	 */
	private Boolean ready = false;

	/**
	 * Only reachable through getInstance; the application context is kept rather than the one
	 * passed in.
	 */
	private FilterManager(Context context) {
		worker = new FilterWorker(this);
		worker.start();
		if (this.context == null) {
			this.context = context.getApplicationContext();
		}
	}

	/**
	 * Only the first call's context is used; later calls just retry the service bind while it
	 * isn't bound.
	 */
	public static FilterManager getInstance(Context context) { // Singleton
		if (instance == null) {
			instance = new FilterManager(context);
		}
		if (!instance.isServiceBound()) {
			instance.bindFilterService();
		}
		return instance;
	}

	// loads texture.json from assets, returns null on failure
	public static List<FilterJsonReader> loadTextures(Context context) {
		// Each element of the top-level array is one texture object read by FilterJsonReader.
		List<FilterJsonReader> textures = new ArrayList<FilterJsonReader>();
		JsonFactory jfactory = new JsonFactory();
		try {
			InputStream in = context.getAssets().open("texture.json");
			JsonParser jParser = jfactory.createJsonParser(in);
			if (jParser.nextToken() == JsonToken.START_ARRAY) {
				while (jParser.nextToken() != JsonToken.END_ARRAY) {
					FilterJsonReader t = new FilterJsonReader();
					t.parse(jParser);
					textures.add(t);
				}
			}
			in.close();
		} catch (Exception e) {
			Logger.debug(FilterManager.class.getSimpleName(), e.toString());
			return null;
		}
		return textures;
	}

	/**
	 * Reads vignette.json as a flat array of strings with spaces turned into underscores, so "soft
	 * edge" becomes "soft_edge"; returns null if the asset can't be opened or parsed.
	 */
	public static List<String> loadVignettes(Context context) {
		List<String> vignettes = new ArrayList<String>();
		JsonFactory jfactory = new JsonFactory();
		try {
			InputStream in = context.getAssets().open("vignette.json");
			JsonParser jParser = jfactory.createJsonParser(in);
			if (jParser.nextToken() == JsonToken.START_ARRAY) {
				while (jParser.nextToken() != JsonToken.END_ARRAY) {
					vignettes.add(jParser.getText().replace(" ", "_"));
				}
			}
			in.close();
		} catch (Exception e) {
			Logger.debug(FilterManager.class.getSimpleName(), e.toString());
			return null;
		}
		return vignettes;
	}

	/**
	 * Same as loadVignettes but for frame.json.
	 */
	public static List<String> loadFrames(Context context) {
		List<String> frames = new ArrayList<String>();
		JsonFactory jfactory = new JsonFactory();
		try {
			InputStream in = context.getAssets().open("frame.json");
			JsonParser jParser = jfactory.createJsonParser(in);
			if (jParser.nextToken() == JsonToken.START_ARRAY) {
				while (jParser.nextToken() != JsonToken.END_ARRAY) {
					frames.add(jParser.getText().replace(" ", "_"));
				}
			}
			in.close();
		} catch (Exception e) {
			Logger.debug(FilterManager.class.getSimpleName(), e.toString());
			return null;
		}
		return frames;
	}

	/**
	 * Rebuilds the four views from filters and leaves them as empty lists when filters is null.
	 * Filters with mMyFilter go to myFilters; otherwise server id 1 to 999 goes to serverFilters,
	 * 1000 or more to downloadedFilters, and 0 to neither, so id 1000 counts as a download.
	 */
	private void classifyFilters() {
		bookmarks = new ArrayList<FilterData>();
		serverFilters = new ArrayList<FilterData>();
		myFilters = new ArrayList<FilterData>();
		downloadedFilters = new ArrayList<FilterData>();
		if (filters == null) return;

		int size = filters.size();
		for (int i = 0; i < size; i++) {
			FilterData fd = filters.get(i);
			// Checked apart from the group test, so a bookmarked filter is also placed in its
			// group.
			if (fd.mBookmark) {
				bookmarks.add(fd);
			}
			if (fd.mMyFilter) {
				myFilters.add(fd);
			} else if (fd.mServerId != 0 && fd.mServerId < 1000) {
				serverFilters.add(fd);
			} else if (fd.mServerId != 0 && fd.mServerId >= 1000) {
				downloadedFilters.add(fd);
			}
		}
		if (!ListUtil.isEmpty(bookmarks)) {
			Collections.sort(bookmarks);
		}
	}

	private void clearFilterLists() {
		if (filters != null) {
			filters = null;
		}
		if (serverFilters != null) {
			serverFilters = null;
		}
		if (bookmarks != null) {
			bookmarks = null;
		}
		if (myFilters != null) {
			myFilters = null;
		}
		if (downloadedFilters != null) {
			downloadedFilters = null;
		}
	}

	private void stopWorker() {
		worker.shutdown();
	}

	public Bitmap getPreviewBitmap() {
		return previewBitmap;
	}

	public void setPreviewBitmap(Bitmap bitmap) {
		this.previewBitmap = bitmap;
	}

	/**
	 * Puts fd at the position of the first entry with the same local id in myFilters and filters,
	 * keeping list order; lists with no match are unchanged, and bookmarks and the other views are
	 * not touched.
	 */
	public void replaceFilter(FilterData fd) {
		int localId = fd.mLocalId;
		for (int i = 0; i < myFilters.size(); i++) {
			if (myFilters.get(i).mLocalId == localId) {
				myFilters.remove(i);
				myFilters.add(i, fd);
				break;
			}
		}
		for (int i = 0; i < filters.size(); i++) {
			if (filters.get(i).mLocalId == localId) {
				filters.remove(i);
				filters.add(i, fd);
				break;
			}
		}
	}

	/**
	 * Removes the entry at index from, inserts fd at index to, then renumbers mBookmarkOrder to
	 * match positions; moving from 0 to 2 in [A,B,C] gives [B,C,A] with orders 0, 1, 2.
	 */
	public void moveBookmark(FilterData fd, int from, int to) {
		bookmarks.remove(from);
		bookmarks.add(to, fd);
		int size = bookmarks.size();
		for (int i = 0; i < size; i++) {
			bookmarks.get(i).mBookmarkOrder = i;
		}
	}

	/**
	 * A zero local id counts as unassigned and gets nextLocalId. A "download" is added only if its
	 * server id is new; a "bookmark" goes to the front and all orders are renumbered; an unknown
	 * type only gets the id.
	 */
	public void addFilter(FilterData filter, String type) {
		if (filter.mLocalId == 0) {
			filter.mLocalId = nextLocalId();
		}
		if (type.equals("myFilter")) {
			myFilters.add(filter);
			filters.add(filter);
		} else if (type.equals("download")) {
			if (!serverIds.contains(filter.mServerId)) {
				downloadedFilters.add(filter);
				filters.add(filter);
				serverIds.add(filter.mServerId);
			}
		} else if (type.equals("bookmark")) {
			filter.mBookmark = true;
			filter.mBookmarkOrder = 0;
			bookmarks.add(0, filter);
			int size = bookmarks.size();
			for (int i = 0; i < size; i++) {
				bookmarks.get(i).mBookmarkOrder = i;
			}
		}
	}

	/**
	 * Called with the worker's finished request; posting with what 1 moves the callback onto the
	 * main looper, and requests without a callback are dropped.
	 */
	protected void sendResult(FilterRequest result) {
		if (result == null || result.callback == null) return;

		Message m = new Message();
		m.what = 1;
		m.obj = result;
		handler.sendMessage(m);
	}

	/**
	 * While paused the request is dropped with no callback. Uncached server id 1 requests get the
	 * current tilt-shift bitmap or the image name, and thumbnails are looked up under "filtered"
	 * plus the server id, so id 12 uses "filtered12". A hit is delivered at once on the calling
	 * thread; a miss goes to the worker.
	 */
	public void processRequest(FilterRequest req, Object extra) {
		if (paused) return;
		req.extra = extra;
		if (req.filterData.mServerId == 1 && !req.cached) {
			if (req.requestType == Global.THUMBNAIL_TYPE) {
				req.result = tiltShiftLow;
			} else if (req.requestType == Global.PREVIEW_TYPE) {
				req.result = tiltShiftHigh;
			} else if (req.requestType == Global.PICTURE_TYPE) {
				req.imageName = imageName;
			}
		} else if (req.requestType == Global.THUMBNAIL_TYPE) {
			req.result = BitmapMemoryCache.getInstance().getBitmap("filtered" + req.filterData.mServerId);
		}
		if (!TextUtils.isEmpty(req.imageName) || req.result != null) {
			if (req.callback != null) {
				if (req.result == null && TextUtils.isEmpty(req.imageName)) {
					req.callback.onNoResult(req.filterData.mServerId, req.extra);
				} else {
					req.callback.onImageReady(req.result, req.imageName, req.filterData.mServerId, req.extra);
				}
			}
			// Drops the request's references so it no longer holds the bitmap or the caller's
			// extra after delivery.
			req.callback = null;
			req.result = null;
			req.extra = null;
		} else {
			worker.addRequest(req);
		}
	}

	/**
	 * Cancels queued work and recycles the old bitmaps before the new ones are assigned;
	 * releaseImages also clears imageName and both caches, since their filtered bitmaps belong to
	 * the old image.
	 */
	public void setImage(String img, Bitmap bm) {
		TiltShiftHelper.clearSettings(context);
		cancelPending();
		releaseImages();
		imageName = img;
		tiltShiftLow = BitmapUtils2.cropBitmap(bm, BitmapUtils2.computeCropX(bm, LocationTracker.previewWidth), BitmapUtils2.computeCropY(bm,
				LocationTracker.previewWidth));
		tiltShiftHigh = BitmapUtils2.cropBitmap(bm, BitmapUtils2.computeCropX(bm, LocationTracker.previewHeight), BitmapUtils2.computeCropY(bm,
				LocationTracker.previewHeight));
		tiltShiftCopy = tiltShiftHigh.copy(Bitmap.Config.ARGB_8888, true);
		imageCopy = tiltShiftLow.copy(Bitmap.Config.ARGB_8888, true);
		// Set last, so setTiltShiftImage proceeds only once all four bitmaps exist.
		synchronized (ready) {
			ready = true;
		}
	}

	public void setFilters(List<FilterData> filtersIn) {
		filters = filtersIn;
		classifyFilters();
	}

	public boolean containsServerId(int serverId) {
		for (FilterData fd : filters) {
			if (fd.mServerId == serverId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks for fd's local id from the end of myFilters and of filters and writes serverId into fd
	 * itself, not into the matched list entry; returns true only when both lists held a match.
	 */
	public boolean assignServerId(FilterData fd, int serverId) {
		int trueCount = 0;
		for (int i = myFilters.size() - 1; i >= 0; i--) {
			FilterData i_fd = myFilters.get(i);
			if (i_fd.mLocalId == fd.mLocalId) {
				fd.mServerId = serverId;
				trueCount++;
				break;
			}
		}
		for (int i = filters.size() - 1; i >= 0; i--) {
			FilterData i_fd = filters.get(i);
			if (i_fd.mLocalId == fd.mLocalId) {
				fd.mServerId = serverId;
				trueCount++;
				break;
			}
		}
		// this means the passed object's id should've been replaced.
		return trueCount == 2;
	}

	/**
	 * Passes through to the worker, which matches on the extra given to processRequest.
	 */
	public boolean removeRequest(Object extra) {
		return worker.removeRequest(extra);
	}

	public Bitmap getThumbnailBitmap() {
		return thumbnailBitmap;
	}

	public void setThumbnailBitmap(Bitmap bitmap) {
		thumbnailBitmap = bitmap;
	}

	/**
	 * Removal uses FilterData equality; "download" also frees the server id so the filter can be
	 * added again, and "bookmark" clears the flag without renumbering the remaining orders.
	 */
	public void removeFilter(FilterData fd, String type) {
		if (type.equals("myFilter")) {
			myFilters.remove(fd);
			filters.remove(fd);
		} else if (type.equals("download")) {
			downloadedFilters.remove(fd);
			filters.remove(fd);
			serverIds.remove(fd.mServerId);
		} else if (type.equals("bookmark")) {
			fd.mBookmark = false;
			bookmarks.remove(fd);
		}
	}

	public String getImageName() {
		return imageName;
	}

	/**
	 * A null image restores both crops from the saved copies; a bitmap becomes the high image and
	 * its width crop the low one. Pending requests are cancelled before the bitmaps change, and
	 * the service is then told whether tilt is on.
	 */
	public void setTiltShiftImage(Bitmap tiltShiftImage) {
		synchronized (ready) {
			if (!ready) return;
		}
		// tilt is enabled whenever a tilt-shift image is given, even if cropping it runs out of memory
		boolean tiltEnabled = false;
		try {
			cancelPending();
			if (tiltShiftImage == null) {
				tiltShiftHigh = tiltShiftCopy.copy(Bitmap.Config.ARGB_8888, true);
				tiltShiftLow = imageCopy.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				tiltEnabled = true;
				tiltShiftHigh = tiltShiftImage;
				tiltShiftLow = BitmapUtils2.cropBitmap(tiltShiftHigh, BitmapUtils2.computeCropX(tiltShiftHigh, LocationTracker.previewWidth), BitmapUtils2
						.computeCropY(tiltShiftHigh, LocationTracker.previewWidth));
			}
		} catch (OutOfMemoryError e) {
			Logger.debug(tag, "Not enough memory for setTiltShiftImage");
		}
		try {
			// Skipped while the service is not bound yet.
			if (filterService != null) {
				filterService.setTilt(tiltEnabled);
			}
		} catch (RemoteException e1) {
		}
	}

	public boolean hasFilters() {
		return filters != null;
	}

	/** Return whether the service is bound. */
	protected boolean isServiceBound() {
		return (filterService != null);
	}

	/**
	 * Targets this app's package with the interface name as the action; BIND_AUTO_CREATE starts
	 * the service if needed, and the binder arrives later in FilterServiceConnection.
	 */
	protected void bindFilterService() {
		if (filterService == null) {
			Intent serviceIntent = new Intent(IFilterService.class.getName());
			serviceIntent.setPackage(context.getPackageName());
			context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Clears ready first so setTiltShiftImage stops before the bitmaps are recycled.
	 */
	public void releaseImages() {
		synchronized (ready) {
			ready = false;
		}

		if (tiltShiftLow != null) {
			tiltShiftLow.recycle();
			tiltShiftLow = null;
		}

		if (tiltShiftHigh != null) {
			tiltShiftHigh.recycle();
			tiltShiftHigh = null;
		}

		if (tiltShiftCopy != null) {
			tiltShiftCopy.recycle();
			tiltShiftCopy = null;
		}
		imageName = null;
		BitmapDiskCache.clearCache(context);
		BitmapMemoryCache.getInstance().clear();
		System.gc();
	}

	/**
	 * Reads the "FilterList" field of defaultFilter.json as the default filters, then merges them
	 * with the saved list from external storage, or internal storage if no external list exists;
	 * read errors on the saved list are logged and treated as no saved list.
	 */
	public void loadDefaultFilters() throws IOException {
		// popular filters
		InputStream is = null;
		List<FilterData> popularFilters = null;
		try {
			JsonFactory jfactory = new JsonFactory();
			is = ImageFileManager.getInstance(context).getAssetManager().open("defaultFilter.json");
			JsonParser jParser = jfactory.createJsonParser(is);
			jParser.nextToken();
			FilterListParser fJsonParser = new FilterListParser();
			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = jParser.getCurrentName();
				jParser.nextToken();
				if ("FilterList".equals(fieldname)) {
					fJsonParser.parse(fieldname, jParser);
				}
			}
			popularFilters = fJsonParser.filterList;
		} catch (NullPointerException e) {
			Logger.debug(tag, e.toString());
			throw new NullPointerException(e.toString());
		} catch (IOException e) {
			Logger.debug(tag, e.toString());
			throw new IOException(e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}

		List<FilterData> serverFilters = null;
		if (ImageFileManager.getInstance(context).externalFilterDataExists()) {
			try {
				serverFilters = ImageFileManager.getInstance(context).loadFilterList();
			} catch (Exception e) {
				Logger.error(tag, "readFilterData failed", e);
			}
		} else if (ImageFileManager.getInstance(context).internalFilterDataExists()) {
			try {
				serverFilters = ImageFileManager.getInstance(context).loadInternalFilterList();
			} catch (Exception e) {
				Logger.error(tag, "readOldFilterData failed", e);
			}
		}

		if (serverFilters != null) {
			for (int i = 0; i < serverFilters.size(); i++) {
				FilterData serverFilter = serverFilters.get(i);
				boolean found = false;
				// A saved id below 1000 is kept only if a default has the same id, and that
				// default is then removed; for example, saved id 5 with default 5 keeps the saved
				// entry, and saved id 7 with no default is dropped.
				for (int m = 0; m < popularFilters.size(); m++) {
					FilterData pop = popularFilters.get(m);
					if (serverFilter.mServerId < 1000 && pop.mServerId == serverFilter.mServerId) {
						popularFilters.remove(m);
						found = true;
						break;
					}
				}
				// Ids 0 and 1000 or more are always kept, whether or not a default matches.
				if (serverFilter.mServerId == 0) {
					found = true;
				}
				if (serverFilter.mServerId >= 1000) {
					found = true;
				}
				if (!found) {
					serverFilters.remove(i);
					// Steps back so the element shifted into index i is not skipped.
					i--;
				}
			}

			for (int i = 0; i < popularFilters.size(); i++) {
				FilterData pop = popularFilters.get(i);
				// Each remaining default gets the last local id plus one (1 when none is left), so
				// ids keep rising, for example 7, 8, 9 after a last id of 6.
				pop.mLocalId = (serverFilters.isEmpty() ? 0 : serverFilters.get(serverFilters.size() - 1).mLocalId) + 1;
				pop.mBookmark = true;
				serverFilters.add(pop);
			}
			filters = serverFilters;
		} else {
			// With no saved list the defaults are numbered 1 to n in file order and all
			// bookmarked.
			int localId = 0;
			for (int i = 0; i < popularFilters.size(); i++) {
				FilterData pop = popularFilters.get(i);
				pop.mLocalId = ++localId;
				pop.mBookmark = true;
			}
			filters = popularFilters;
		}
		classifyFilters();
	}

	/**
	 * Takes the last filter's local id plus one, so it relies on ids rising along the list, and
	 * filters must not be empty.
	 */
	public synchronized int nextLocalId() {
		return filters.get(filters.size() - 1).mLocalId + 1;
	}

	public List<FilterData> getFilters() {
		return filters;
	}

	public List<FilterData> getBookmarks() {
		return bookmarks;
	}

	public List<FilterData> getServerFilters() {
		return serverFilters;
	}

	public List<FilterData> getMyFilters() {
		return myFilters;
	}

	public List<FilterData> getDownloadedFilters() {
		return downloadedFilters;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Drops queued work, and processRequest ignores new requests until resume.
	 */
	public void pause() {
		paused = true;
		cancelPending();
	}

	public void resume() {
		paused = false;
	}

	public void cancelPending() {
		worker.clearQueue();
	}

	public Bitmap getTiltShiftCopy() {
		return tiltShiftCopy;
	}

	public Bitmap getTiltShiftHigh() {
		return tiltShiftHigh;
	}

	public Bitmap getTiltShiftLow() {
		return tiltShiftLow;
	}

	/**
	 * Images are released while the context is still set, since clearing the disk cache uses it;
	 * clearing instance makes the next getInstance build a new manager and worker.
	 */
	public void release() {
		releaseImages();
		stopWorker();
		clearFilterLists();
		if (context != null) {
			context = null;
		}
		if (instance != null) {
			instance = null;
		}
	}
}
