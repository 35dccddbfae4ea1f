/*
 * Tests the share entry point: share() marks an intent as a JPEG send and starts LauncherActivity.
 * A Uri in the stream extra is passed on to MainEntryActivity under "ImageUri", and the launcher
 * finishes. With no stream, the format toast shows and the screen finishes. With a String in place
 * of a Uri, nothing starts and the screen still finishes.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obrara.mhm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Adds ACTION_SEND and type image/jpeg to the caller's own intent, then runs setup, so the
     * launch logic has finished before any check.
     */
    private Activity share(Intent intent) {
        intent.setAction(Intent.ACTION_SEND).setType("image/jpeg");
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    @Test
    public void sharedImageStartsTheLaunchActivityWithItsUri() {
        Uri uri = Uri.parse("file:///sdcard/DCIM/shared.jpg");
        Activity activity = share(new Intent().putExtra(Intent.EXTRA_STREAM, uri));

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The next screen is identified by its class name as a string.
        assertEquals("com.obrara.mhm.MainEntryActivity", started.getComponent().getClassName());
        assertEquals(uri, started.getParcelableExtra("ImageUri"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareWithoutAPictureShowsTheFormatToastAndFinishes() {
        String message = RuntimeEnvironment.getApplication().getString(R.string.can_not_parse_this_format);
        Activity noStream = share(new Intent());
        // The toast uses a custom TextView, so its text is read from that view.
        assertEquals(message, ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(noStream.isFinishing());

        // A String under EXTRA_STREAM is not a Uri, so no activity is started.
        Activity notAUri = share(new Intent().putExtra(Intent.EXTRA_STREAM, "not a uri"));
        assertEquals(null, shadowOf(notAUri).getNextStartedActivity());
        assertTrue(notAUri.isFinishing());
    }
}
