/*
 * Reaches the about screen through the settings header button. It then checks the version text and
 * the two intents the screen's buttons start: a view of the homepage, and a chooser wrapping a
 * mail intent.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void settingsHeaderOpensItAndItShowsVersionAndStartsLinkAndMail() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
		// ScreenTestSupport.click asserts the button is shown and has a size, which is why the
		// settings screen is made visible first.
		ScreenTestSupport.click(settings.findViewById(R.id.RigthButton));
		Intent about = shadowOf(settings).getNextStartedActivity();
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("2.0.0", ((TextView) activity.findViewById(R.id.VersionText)).getText().toString());

		activity.findViewById(R.id.LinkButton).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.app-homepage.example/", link.getDataString());

		activity.findViewById(R.id.FeedBackButton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the mail intent as its EXTRA_INTENT; the mail intent's type is
		// message/rfc822, and its first address comes from the mail_address string.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(activity.getString(R.string.mail_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
