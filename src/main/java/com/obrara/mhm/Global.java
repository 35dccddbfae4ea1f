/*
 * A process-wide singleton that keeps the application context, the location manager, the loaded
 * typefaces, the last location fix and one ExifInterface, next to the preference keys and size
 * constants other code reads. setGlobalContext must run before getCurrentLocation, isShowGuides or
 * release, because each of them dereferences the context or the location manager it stores.
 * createTypeface must run before getTypeface, or getTypeface returns null. getCurrentLocation
 * registers one listener with every enabled provider and arms a 10-second timer; the first fix is
 * stored, and both the listener and the timer are then removed.
 */
package com.obrara.mhm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.obrara.mhm.file.FileManager;
import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.view.ToastManager;

import java.util.Timer;
import java.util.TimerTask;

public class Global {
	
	/**
	 * Used as the log tag in getCurrentLocation.
	 */
	public static final String TAG = Global.class.getSimpleName();

	/**
	 * sharePreference를 통해 저장할때의 ID값
	 * */
	public static final String SHARED_PREFERENCES_ID = "MHM";
	
	// share preference key constants.
    public static final String START_ACTIVITY = "START_ACTIVITY";
    public static final String PURPOSE = "PURPOSE";
	public static final String SELECTED_FILTERED_PICTURE_IDX = "SELECTED_FILTERED_IDX";
	public static final String IMAGE_PATH = "IMAGE_PATH";
	public static final String ORIGINAL_PICTURE_TYPE = "ORIGINAL_PICTURE_TYPE";
	public static final String START_CASE = "START_CASE";
	public static final String SAVE_ORIGINAL_IMAGE = "SAVE_ORIGINAL_IMAGE";
	public static final String ORIGINAL_PICTURE = "ORIGINAL_PICTURE";
	/**
	 * Read by getCurrentLocation with a default of true, so location is collected unless false has
	 * been stored under this key.
	 */
	public static final String SAVE_LOCATION_INFO = "SAVE_LOCATION_INFO";
	public static final String IMAGE_SIZE = "IMAGE_SIZE";
	public static final String FLASH_MODE = "FLASH_MODE";
	public static final String GRID_ON = "GRID_ON";
	public static final String IMAGE_PICKER = "IMAGE_PICKER";
	public static final String FREE_VER_DOWNLOAD_COUNT = "FREE_VERSION_DOWNLOAD_COUNT";
	/**
	 * Read by isShowGuides with a default of false.
	 */
	public static final String SHOW_GUIDES = "SHOW_GUIDES";
	public static final String SIGNATURE = "SIGNATURE";
	public static final String GPS_POPUP = "GPS_POPUP";
	public static final String FIRST_EXEC_DATE = "FIRST_EXEC_DATE";
	
	 // KAKAO TALK
    public static final String KAKAO_USE_CP = "KAKAO_USE_CP";
	public static final String KAKAO_CLIENT_TOKEN = "clientToken";
	public static final String KAKAO_SERVER_TOKEN = "serverToken";
	public static final String KAKAO_CHATROOM_TITLE = "title";
	public static final String KAKAO_APPCENTER_ID = "YOUR_KAKAO_APPCENTER_ID";
	
	public static final int MAIN_ACTIVITY 							= 1;
	public static final int CAMERA_ACTIVITY							= 2;
	public static final String TYPE_SEARCH_RESULT = "search_result";
	public static final String TYPE_MY_FILTER = "myFilter";
	public static final String TYPE_NEW_FILTER = "new";
	public static final String TYPE_DOWNLOAD = "download";
	public static final String TYPE_BOOKMARK = "bookmark";
	public static final String TYPE_POPULAR = "popular";
	public static final String TYPE_PRESET = "preset";
	public static final String TYPE_FEATURED = "featured";
	 
	///< Employed to determine whether current file is original file.
	public static final int URI_ORIGINAL_PICTURE = 1;
	public static final int FILE_PATH_ORIGINAL_PICTURE = 2;	
	
	public static final int FREE_VER_ALLOWED_DOWNLOAD_COUNT = 3;
	public static final int USE_FOR_CREATE = 1;
	public static final int USE_FOR_RECREATE = 2;
	public static final String TYPE_SELECTED_FILTER = "SELECTED_FILTER";
	public static final String FILTER_DATA = "FILTER_DATA";
	
	public static final String CALL_BY_ACTIVITY = "call_by_activity";
	public static final int ACTIVITY_MARKET = 1;
	public static final int ACTIVITY_SEARCH = 2;
	
	public static final String CACHE_IMAGE_TYPE_JPEG = "JPEG";
	public static final String CACHE_IMAGE_TYPE_PNG = "PNG";
	
	public static final String TS_APP_ID = "YOUR_TSTORE_APP_ID";
	public static final String TS_P_ID = "0900530323";
	public static final String TS_APP_ID_FREE = "YOUR_TSTORE_APP_ID_FREE";
	public static final String MARKET_VERIFIED = "adf123";
	public static final String TSTORE_VERIFIED = "TSTORE_VERIFIED";
	public static final String OL_APP_ID = "YOUR_OLLEH_APP_ID";
	public static final String OL_P_ID = "0001";
	public static final String OL_APP_ID_FREE = "YOUR_OLLEH_APP_ID_FREE";
	public static final String PLAY_P_ID = "pay_pass_01";
	public static final String PLAY_IAB_HAS_PAY_PASS = "iab_has_pay_pass";
	public static final String PLAY_IAB_SERVICE_USEABLE = "iab_service_useable";
	public static final String PLAY_IAB_INITIALIZED = "iab_initialized";
	public static final String EXTRA_KAKAO_NAME = "com.kakao.talk";
	public static final String EXTRA_FROM_APP_NAME = "fromAppName";
	public static final int PICTURE_TYPE 			= 1;
	public static final int THUMBNAIL_TYPE 		= 2;
	public static final int PREVIEW_TYPE 			= 3;
	public static final int THUMBNAIL_SIZE 		= 90;
	public static final int MARKET_SIZE 			= 320;
	public static final int PREVIEW_SIZE 			= 320;
	public static final int PICTURE_SIZE 			= 1024;
	
	public static final int PICTURE_SIZE_640 = 640;
	public static final int PICTURE_SIZE_800 = 800;
	public static final int LOAD_IMAGE_SIZE 	= 1280;
	public static final int CACHE_SIZE = 50;
	/**
	 * Stays null until setGlobalContext runs, and getCurrentLocation, release and the timer task
	 * all call methods on it.
	 */
	private LocationManager mLocationManager;

	/**
	 * Stays null until the first fix, and holds coordinates in microdegrees (degrees times
	 * 1,000,000).
	 */
	private GeoPoint mGeoPoint;
	/**
	 * Both stay 0.0 until the listener receives a fix, and nothing here resets them afterwards.
	 */
	private double mLatitude;
	private double mLongitude;
	
	/**
	 * One flag covers both provider warnings, so at most one of the two toasts is shown for the
	 * life of this instance.
	 */
	private boolean mLocationProviderStateMessageShow = false;
	/**
	 * 싱글톤 인스턴스
	 * */
	private static Global sInstance;
	/**
	 * Application context
	 * */
	private Context context;	
	/**
	 * Only stored and returned here; nothing in this class reads its tags.
	 */
	private ExifInterface mOriginalImgExif;
	/** 헬베티카 볼드 폰트 */
	private static Typeface HELVETICA_BOLD; 
	/** 헬베티카 폰트 */
	private static Typeface HELVETICA;
	/** 폰트 1 */
	private static Typeface FONT1;
	/** Bold typeface. */
	public static final String FACE_HELVETICA_BOLD = "HELVETICA_BOLD";
	/** Normal typeface. */
	public static final String FACE_HELVETICA = "HELVETICA";
	/**
	 * getTypeface upper-cases its argument before comparing, so these keys must stay upper-case or
	 * nothing will ever match them.
	 */
	public static final String FACE_FONT1 = "FONT1";
	
	private Global() {		
	}
	/**
	 *  Create a single Global instance
	 */
	public static Global getInstance() {
		// Creates the instance lazily; after release this builds a fresh instance with no context,
		// so setGlobalContext has to be called again before location or preference methods are
		// used.
		if (sInstance == null) {
			sInstance = new Global();
		}
		return sInstance;
	}
    
	/**
	 *  Setting the Application Context elements have instance variable
	 *  @param ApplicationContext
	 */
	public void setGlobalContext(Context ApplicationContext)
	{
		context = ApplicationContext;
		// The location manager is taken from the context just stored, so calling this again
		// replaces both of them.
		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
	}

	
	/**
	 * Create the font used for the application.
	 */
	public void createTypeface(){
			
		// Loads through FileManager's asset manager, so FileManager must already be able to supply
		// one; the fields are static, so they survive release.
		HELVETICA_BOLD = Typeface.createFromAsset(FileManager.getInstance().getAssetManager(),"fonts/helvetica_bold.ttf");
		HELVETICA      = Typeface.createFromAsset(FileManager.getInstance().getAssetManager(),"fonts/helvetica.ttf");
		FONT1          = Typeface.createFromAsset(FileManager.getInstance().getAssetManager(),"fonts/MagicHour5.ttf");
				
	}
	
	/**
	 * Returns the typeface you want to use
	 * */
	public Typeface getTypeface(String typeface){
		
		// The argument is upper-cased before each test, so "Font1" becomes "FONT1" and returns
		// FONT1, while an unknown name returns null and a null argument throws
		// NullPointerException.
		return 
		typeface.toUpperCase().equals(FACE_HELVETICA_BOLD) ? HELVETICA_BOLD :
			typeface.toUpperCase().equals(FACE_HELVETICA) ? HELVETICA :
				typeface.toUpperCase().equals(FACE_FONT1) ? FONT1 : null;
	}
	
	/**
	 * 인스턴스 해제
	 * */
    public void release ()
    {
    	// The listener is removed before the singleton is dropped, so a pending fix cannot write
    	// into a released instance.
    	mLocationManager.removeUpdates(mLocationListener);
    	
        sInstance = null;
    } 
    
    public void getCurrentLocation(boolean isMain)
    {
    	boolean saveLocation;
    	
		// A call from the main screen always looks up a location; any other call obeys the
		// SAVE_LOCATION_INFO preference.
		if(isMain) {
			saveLocation = true;
		} else {
			SharedPreferences settingSP = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
			saveLocation = settingSP.getBoolean(SAVE_LOCATION_INFO, true);
		}
		SmartLog.getInstance().i(TAG, "Location Save ? " + saveLocation);
		if(saveLocation)
		{
			// If both providers are off, the "all disabled" message is shown; if only one is off,
			// the single-provider message is shown; the shared flag keeps this to one toast in
			// total.
			if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
				!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) 
			{
				if(!mLocationProviderStateMessageShow)
				{
					ToastManager.show(context, R.string.location_all_provider_disable, Toast.LENGTH_LONG);
					mLocationProviderStateMessageShow = true;
				}
			}
			else if( !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || 
					 !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )
			{
				if(!mLocationProviderStateMessageShow)
				{
					ToastManager.show(context, R.string.location_provider_disable, Toast.LENGTH_LONG);
					mLocationProviderStateMessageShow = true;
				}
			}
			// Updates are requested only when at least one provider is enabled; if none is, the
			// method ends after the warning.
			if( mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )
			{
				// An exception thrown while requesting updates, such as a SecurityException when
				// location permission is missing, is printed and swallowed, and the timer already
				// armed still removes the listener later.
				try {
					// Stop listening if no location arrives within 10 seconds
					mTimer = new Timer();
					// The task runs on the Timer's own thread, not the caller's, after 10,000 ms.
					mTimer.schedule(new TimerTask(){
						@Override
						public void run() {
							 // Clearing mTimer first means a fix that arrives at the same time
							 // finds no timer left to cancel.
							 releaseTimer();			
							mLocationManager.removeUpdates(mLocationListener);
						}
					}, 10000);
					// Updates at most every 1000 ms with no minimum distance from each enabled
					// provider; they share one listener, so the first fix from either wins.
					if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
						mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
					if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
						mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    public GeoPoint getCurrentGeoPoint()
    {
    	// Returns null until a fix has arrived.
    	return mGeoPoint;
    }
    
    public double getCurrentLatitude()
    {
    	return mLatitude;
    }
    
    public double getCurrentLongitude()
    {
    	return mLongitude;
    }
    
    private Timer mTimer;
    /**
     * Called by both the timeout task and the listener, and whichever of them runs first stops the
     * timer; the null check makes a second call do nothing.
     */
    private void releaseTimer()
    {
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
    }

    /**
     * Only onLocationChanged does any work; status and provider changes are ignored.
     */
    private LocationListener mLocationListener = new LocationListener() {
    	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			// The cast truncates toward zero, so 37.5665 degrees becomes 37566500 and -122.4194189
			// degrees becomes -122419418.
			int latitude = (int)(location.getLatitude()*1000000);
			int longitude = (int)(location.getLongitude()*1000000);

			SmartLog.getInstance().i("LocationListener", "Receive Location");
			
			mGeoPoint = new GeoPoint(latitude, longitude);
			// Removing the listener after the first fix makes each getCurrentLocation call a
			// one-shot lookup, even when two providers were registered.
			mLocationManager.removeUpdates(mLocationListener);
			releaseTimer();
			
		}
	};
	
	public boolean isShowGuides()
	{
		// Reads from the same private preference file that getCurrentLocation uses.
		SharedPreferences settingSP = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		return settingSP.getBoolean(SHOW_GUIDES, false);
	}
	
	public void setOriginalExif(ExifInterface exif)
	{
		// Only holds the reference that a later getOriginalExif call returns, with no copying or
		// checks.
		mOriginalImgExif = exif;
	}
	
	public ExifInterface getOriginalExif()
	{
		return mOriginalImgExif;
	}
	
}
