/*
 * Tests the notice popup against the test server. The notice is fetched through
 * PopupServiceManager as the main screen does; PopupActivity then shows its image, opens its first
 * link, honours the block checkbox, or finishes at once when nothing was fetched. Each test
 * releases the shared manager and runs its own server, so a notice never carries over between
 * tests.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.ServerTestSupport;
import com.obrara.mhm.popup.PopupServiceManager;
import com.obrara.mhm.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stays null until the fetch callback runs; await polls it, and its value says whether a
	 * notice exists.
	 */
	private Boolean found;

	@Before
	public void setUp() {
		// the manager is process-wide: start each test without an earlier test's notice
		PopupServiceManager.getInstance(app).release();
		ServerTestSupport.start();
	}

	@After
	public void tearDown() {
		ServerTestSupport.stop();
	}

	/** What the main screen does at start: fetch the notice from the server. */
	private void fetchNotice() {
		// Only the first callback argument is kept; isNew is ignored here.
		PopupServiceManager.getInstance(app).checkJsonFromServer((exist, isNew) -> found = exist);
		ServerTestSupport.await(() -> found != null);
	}

	@Test
	public void showsTheNoticeImageAndItsButtonOpensTheLink() {
		fetchNotice();
		assertTrue(found);
		PopupActivity activity = Robolectric.buildActivity(PopupActivity.class).setup().get();
		ImageView image = (ImageView) activity.findViewById(R.id.PopupImage);
		// The image loads asynchronously after setup, so the test waits for a drawable.
		ServerTestSupport.await(() -> image.getDrawable() != null);

		activity.findViewById(R.id.PopupLinkButton).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link opens as an ACTION_VIEW intent carrying the URL from the served notice.
		assertEquals("http://127.0.0.1/notice", link.getDataString());
	}

	@Test
	public void aNoticeWithoutLinksOpensNothing() {
		fetchNotice();
		// The fetched notice is changed in place before the activity reads it, so its first link
		// is empty and the button starts nothing.
		PopupServiceManager.getInstance(app).getPopupObject().links[0] = null;
		PopupActivity activity = Robolectric.buildActivity(PopupActivity.class).setup().get();
		activity.findViewById(R.id.PopupLinkButton).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void closeClosesAndBlockKeepsItFromShowingAgain() {
		fetchNotice();
		ActivityController<PopupActivity> controller = Robolectric.buildActivity(PopupActivity.class).setup().visible();
		// The checkbox is ticked before closing; shouldShowPopup is read only after destroy, once
		// the screen has been torn down.
		ScreenTestSupport.click(controller.get().findViewById(R.id.noti_popup_block_checkbox));
		ScreenTestSupport.click(controller.get().findViewById(R.id.PopupCloseButton));
		assertTrue(controller.get().isFinishing());

		controller.pause().stop().destroy();
		assertFalse(AppSettings.getInstance(app).shouldShowPopup());
	}

	@Test
	public void withoutANoticeItClosesAtOnce() {
		// setUp released the manager and nothing was fetched, so the screen has no notice and
		// finishes during setup.
		PopupActivity activity = Robolectric.buildActivity(PopupActivity.class).setup().get();
		assertTrue(activity.isFinishing());
	}
}
