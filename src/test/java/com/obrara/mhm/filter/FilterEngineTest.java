/*
 * Runs filter requests through FilterManager against a 120 by 80 photo of even gray 100 and checks
 * the result pixels. setUp starts FilterService and makes binds to it return its binder, saves the
 * photo to a temp file and gives path and bitmap to the manager. The filter helper submits a
 * request and pumps the main looper until the shared Result is done or ten seconds pass. Native
 * graphics mode gives bitmaps real pixel values. As the tests use them, type 1 writes a file, type
 * 2 returns a bitmap as wide as getTiltShiftLow, and type 3 works on getTiltShiftHigh.
 */
package com.obrara.mhm.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.obrara.mhm.filterservice.FilterService;
import com.obrara.mhm.filterservice.IFilterService;
import com.obrara.mhm.storage.ImageFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Filtering the current photo through FilterManager as the screens ask for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterEngineTest {
	/**
	 * Every channel of the photo has this value, so expected outputs are simple arithmetic;
	 * brightness 50, for example, gives 150.
	 */
	private static final int GRAY = 100;

	private Application app;
	private FilterManager manager;
	/**
	 * One Result is shared by all requests in a test. A second request must first reset done to
	 * false, or filter returns at once with the old bitmap.
	 */
	private final Result result = new Result();

	/**
	 * Records the delivered bitmap and path. Either outcome sets done, so filter also stops
	 * waiting when there is no result, leaving bitmap null.
	 */
	static class Result implements FilterCallback {
		Bitmap bitmap;
		String path;
		boolean done;

		@Override
		public void onImageReady(Bitmap bitmap, String path, int serverId, Object extra) {
			this.bitmap = bitmap;
			this.path = path;
			done = true;
		}

		@Override
		public void onNoResult(int serverId, Object extra) {
			done = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Android's part: create the bound service and hand its binder to the bind
		FilterService service = Robolectric.setupService(FilterService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FilterService.class),
				service.onBind(new Intent()));
		Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(GRAY, GRAY, GRAY));
		String path = ImageFileManager.getInstance(app).saveTempBitmap(photo, Bitmap.CompressFormat.PNG);
		manager = FilterManager.getInstance(app);
		manager.setImage(path, photo);
		// Idled so anything setImage or the bind posted to the main looper has run before a test
		// starts.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		manager.release();
		ImageFileManager.getInstance(app).release();
	}

	private static FilterRequest request(int type, int serverId, Filter filter, FilterCallback callback) {
		FilterRequest req = new FilterRequest();
		req.requestType = type;
		req.filterData = new FilterData();
		req.filterData.mServerId = serverId;
		req.filterData.mFilter = filter;
		req.callback = callback;
		return req;
	}

	private Bitmap filter(int type, Filter filter) {
		manager.processRequest(request(type, 0, filter, result), this);
		// The loop idles the main looper and sleeps in 10 ms steps so results posted from other
		// threads get delivered; it gives up after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!result.done && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", result.done);
		return result.bitmap;
	}

	private static ArrayList<CurvesPoint> curve(int... xy) {
		ArrayList<CurvesPoint> points = new ArrayList<CurvesPoint>();
		// Arguments are x,y pairs, so curve(0, 0, 100, 150, 255, 255) gives three points, mapping
		// input 100 to 150.
		for (int i = 0; i < xy.length; i += 2) {
			CurvesPoint p = new CurvesPoint();
			p.mX = (short) xy[i];
			p.mY = (short) xy[i + 1];
			points.add(p);
		}
		return points;
	}

	private static int centre(Bitmap b) {
		// The middle pixel is away from the edges, where vignettes and frames act; for 120 by 80
		// it is (60, 40).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void brighteningFilterGivesBrighterThumbnail() {
		Filter f = new Filter();
		f.mBrightness = 50;
		Bitmap out = filter(2, f);
		// The type 2 result matches the low-resolution source in width. Brightness takes each
		// channel from 100 to 150. The source itself still reads 100, so it was not filtered in
		// place.
		assertEquals(manager.getTiltShiftLow().getWidth(), out.getWidth());
		assertEquals(GRAY + 50, Color.red(centre(out)));
		assertEquals(GRAY, Color.red(centre(manager.getTiltShiftLow())));
	}

	@Test
	public void blackAndWhitePreviewHasEqualChannels() {
		// The high-resolution source is painted with unequal channels, so equal channels in the
		// output can only come from the black-and-white mode.
		manager.getTiltShiftHigh().eraseColor(Color.rgb(200, 40, 90));
		Filter f = new Filter();
		f.mBWMode = true;
		int c = centre(filter(3, f));
		assertEquals(Color.red(c), Color.green(c));
		assertEquals(Color.green(c), Color.blue(c));
	}

	@Test
	public void fileRequestWritesTheFilteredFile() throws Exception {
		Filter f = new Filter();
		f.mContrast = 2.0f;
		filter(1, f);
		assertNotNull(result.path);
		Bitmap written = BitmapFactory.decodeStream(new FileInputStream(result.path));
		// Type 1 writes the photo at its full 120-pixel width, not a scaled copy.
		assertEquals(120, written.getWidth());
		// (100 - 128) * 2 + 128
		assertEquals(72, Color.red(centre(written)), 2);
		// The delete must succeed, which also confirms the file exists, and the test leaves no
		// output behind.
		assertTrue(new File(result.path).delete());
	}

	@Test
	public void originalFilterAnswersAtOnceWithThePhoto() {
		// Server id 1 is the original filter. The callback must have run before processRequest
		// returns, and it must hand back the very same high-resolution bitmap.
		manager.processRequest(request(3, 1, new Filter(), result), this);
		assertTrue(result.done);
		assertSame(manager.getTiltShiftHigh(), result.bitmap);
	}

	@Test
	public void removedRequestDeliversNothing() throws Exception {
		// the worker waits for the service while it is unbound, so the request is still queued or current
		IFilterService bound = manager.filterService;
		// With the field cleared, the worker holds off, so removeRequest can still find the
		// request; the binder is then put back.
		manager.filterService = null;
		manager.processRequest(request(3, 0, new Filter(), result), this);
		assertTrue(manager.removeRequest(result));
		manager.filterService = bound;
		// The sleep and idle give the worker time to deliver. A removed request must produce
		// neither callback.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(result.bitmap);
		assertTrue(!result.done);
	}

	@Test
	public void allCurveChangesEveryChannelAndRedCurveOnlyRed() {
		Filter all = new Filter();
		all.mAll = curve(0, 0, 100, 150, 255, 255);
		int c = centre(filter(3, all));
		// The all curve maps level 100 to 150 in every channel. The red curve below maps 100 to 30
		// in red only, and green and blue keep 100.
		assertEquals(150, Color.red(c));
		assertEquals(150, Color.green(c));
		assertEquals(150, Color.blue(c));

		// This is reset because Result is shared and filter waits on done.
		result.done = false;
		Filter red = new Filter();
		red.mRed = curve(0, 0, 100, 30, 255, 255);
		c = centre(filter(3, red));
		assertEquals(30, Color.red(c));
		assertEquals(GRAY, Color.green(c));
		assertEquals(GRAY, Color.blue(c));
	}

	@Test
	public void overlaysChangeTheResultWhereTheyLie() {
		Filter f = new Filter();
		f.mVignetteName = "dark";
		// Alpha 255 is full strength. The dark vignette must leave the centre at 100 and turn the
		// corner black.
		f.mVignetteAlpha = 255;
		Bitmap out = filter(3, f);
		assertEquals(GRAY, Color.red(centre(out)));
		assertEquals(0, Color.red(out.getPixel(0, 0)));

		result.done = false;
		f = new Filter();
		f.mFrameName = "white";
		out = filter(3, f);
		assertEquals(GRAY, Color.red(centre(out)));
		// The white frame turns the left edge at half height to 255 and leaves the centre as it
		// was.
		assertEquals(255, Color.red(out.getPixel(0, out.getHeight() / 2)));

		result.done = false;
		f = new Filter();
		f.mTextureName = "film";
		f.mTextureAlpha = 255;
		out = filter(3, f);
		// For the film texture only a relation is checked: the centre comes out bluer than it is
		// red.
		assertTrue(Color.blue(centre(out)) > Color.red(centre(out)));
	}
}
