/*
 * Process-wide singleton that gets one location fix, and also holds the analytics tracker and the
 * app fonts. requestLocation registers this listener with the GPS and network providers and arms a
 * 10-second LocationTimeoutTask. The first fix from either provider is stored as a Location, as
 * plain degrees and as a microdegree GeoPoint; then updates are removed and the timer is
 * cancelled. stopLocationUpdates drops the singleton, so the next getInstance builds a new one
 * with the context it is given.
 */
package com.obrara.mhm;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.maps.GeoPoint;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.view.ToastManager;

import java.util.Locale;
import java.util.Timer;

public class LocationTracker implements LocationListener {

	public final String logTag = LocationTracker.class.getSimpleName();
	/**
	 * Static but reassigned each time a new instance is built.
	 */
	private static Tracker tracker;
	/**
	 * Holds a value only while a request is waiting for a fix or for its timeout.
	 */
	private Timer timer;
	private GeoPoint geoPoint;
	private Location location;

	public static int previewWidth = 90;
	public static int previewHeight = 320;

	static {
		// The static block doubles the defaults, so previewWidth starts as 180 and previewHeight
		// as 640.
		previewWidth *= 2;
		previewHeight *= 2;
	}

	private Context context;
	LocationManager locationManager;

	private ExifInterface exif;
	private double latitude;
	private double longitude;
	private boolean providerWarned = false;
	private Typeface boldFont;

	private Typeface regularFont;

	private Typeface decorativeFont;
	private Typeface defaultFont;

	private static LocationTracker instance = null;

	private LocationTracker(Context context) {
		initialize(context);
	}

	/**
	 * Not synchronized. The context from the first call is kept; contexts passed on later calls
	 * are ignored until stopLocationUpdates clears the instance.
	 */
	public static LocationTracker getInstance(Context context) {
		if (instance == null)
			instance = new LocationTracker(context);
		return instance;
	}

	private void initialize(Context context) {
		this.context = context;

		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		tracker = GoogleAnalytics.getInstance(this.context).newTracker(R.xml.analytics);
		loadFonts(this.context);

	}
	
	private void loadFonts(Context context) {
		// Each font file is loaded once per instance through the asset manager from
		// ImageFileManager.
		boldFont = Typeface.createFromAsset(ImageFileManager.getInstance(context).getAssetManager(), "fonts/helvetica_bold.ttf");
		regularFont = Typeface.createFromAsset(ImageFileManager.getInstance(context).getAssetManager(), "fonts/helvetica.ttf");
		decorativeFont = Typeface.createFromAsset(ImageFileManager.getInstance(context).getAssetManager(), "fonts/MagicHour.otf");
		defaultFont = Typeface.DEFAULT;
	}

	/**
	 * Called by both the timeout task and onLocationChanged; the null check makes a second call do
	 * nothing.
	 */
	final void cancelTimeout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Names match without regard to case. FONT1 gives the platform default typeface when the
	 * default locale's language is Chinese, and the decorative font otherwise. Unknown names give
	 * null.
	 */
	public Typeface getTypeface(String name) {
		if (name.equalsIgnoreCase("HELVETICA_BOLD"))
			return boldFont;
		if (name.equalsIgnoreCase("HELVETICA"))
			return regularFont;
		if (name.equalsIgnoreCase("FONT1"))
			return ("zh".equals(Locale.getDefault().getLanguage())) ? defaultFont : decorativeFont;
		return null;
	}

	public void stopLocationUpdates() {
		locationManager.removeUpdates(this);
		instance = null;
	}

	public void setExif(ExifInterface exif) {
		this.exif = exif;
	}

	/**
	 * Start request location update
	 * 
	 * @param ignoreSettings 설정에서 off일 경우에도 강제 수행해야할 때 true
	 */
	public void requestLocation(boolean ignoreSettings) {
		// Returns without doing anything when location saving is off in settings, unless
		// ignoreSettings is true.
		if (!ignoreSettings && !AppSettings.getInstance(context).isSaveLocationInfo()) {
			return;
		}

		// Warns at most once per instance: one message when both providers are off, another when
		// only one is off.
		if (providerWarned == false) {
			boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!isGpsEnabled && !isNetworkEnabled) {
				ToastManager.show(context, R.string.location_all_provider_disable, Toast.LENGTH_LONG);
				providerWarned = true;
			} else if (isGpsEnabled == false || isNetworkEnabled == false) {
				ToastManager.show(context, R.string.location_provider_disable, Toast.LENGTH_LONG);
				providerWarned = true;
			}
		}
		try {
			timer = new Timer();
			// If no fix arrives within 10000 ms, LocationTimeoutTask cancels the timer and removes
			// the updates.
			timer.schedule(new LocationTimeoutTask(this), 10000);
			// Updates are asked for every 1000 ms with no minimum distance. Both providers share
			// this listener, so the first fix from either one is used.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
		} catch (Exception e) {
			// An exception from the GPS request also skips the network request below it, while the
			// timer already scheduled still fires.
			Logger.error(logTag, "requestLocationUpdates failed", e);
		}
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// The local ints hide the fields and hold microdegrees, cut toward zero. For example,
		// 37.5665 becomes 37566500.
		int latitude = (int) (location.getLatitude() * 1E6);
		int longitude = (int) (location.getLongitude() * 1E6);
		Logger.info("LocationListener", "Receive Location");
		geoPoint = new GeoPoint(latitude, longitude);
		// Removing updates after the first fix means each requestLocation call yields at most one
		// fix.
		locationManager.removeUpdates(this);
		cancelTimeout();
	}

	public void setLocationEnabled(boolean enabled) {
		locationEnabled = enabled;
	}

	/**
	 * Defaults to true.
	 */
	private boolean locationEnabled = true;

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public Location getLocation() {
		return location;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public Tracker getTracker() {
		return tracker;
	}

	public ExifInterface getExif() {
		return exif;
	}
}
