/*
 * Gives the app one entry point for logging in, logging out, checking authorization and uploading
 * images across Twitter, Flickr, Tumblr and Facebook. Construction creates one helper per service
 * bound to the given context, and the public methods forward to the matching helper. The Twitter
 * and Tumblr logouts also remove one key each from the private MHM preferences. Those two and the
 * Flickr logout also call FacebookSession2.onLogout.
 */
package com.obrara.mhm.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrara.mhm.R;
import com.obrara.mhm.oauth.OAuthCallback;
import com.obrara.mhm.share.facebook.FacebookSession;
import com.obrara.mhm.share.facebook.FacebookSession2;
import com.obrara.mhm.share.flickr.AuthCallback;
import com.obrara.mhm.share.flickr.FlickrAuthHelper;
import com.obrara.mhm.share.tumblr.TumblrShareProvider;
import com.obrara.mhm.share.twitter.TwitterAuth;

public class ShareManager {
	private static ShareManager instance;
	
	private boolean initialized = false;
	private Context context;
	
	private TwitterAuth twitter;
	private FlickrAuthHelper flickr;
	private TumblrShareProvider tumblr;
	private FacebookSession facebook;
	
	/**
	 * Returns a shared instance created on the first call. The context passed on later calls is
	 * ignored, so the instance keeps the first caller's context.
	 */
	public static ShareManager getInstance(Context context) {
		if (instance == null)
			instance = new ShareManager(context);
			
		return instance;	
	}
	
	/**
	 * The constructor is public, so callers can also build managers that are separate from the
	 * shared instance.
	 */
	public ShareManager(Context context) {
		initProviders(context);
	}
	
	private void initProviders(Context context) {
		this.context = context;
		
		twitter = new TwitterAuth(context);
		flickr = new FlickrAuthHelper(context);
		tumblr = new TumblrShareProvider(context);
		facebook = new FacebookSession(context);
	}
	
	public void loginTwitter(OAuthCallback callback) {
		twitter.authorize(this.context.getString(R.string.share_twitter));
		twitter.oauth.setCallback(callback);	
	}
	
	public void loginFlickr(AuthCallback callback) {
		flickr.startAuthorization();
		flickr.setCallback(callback);
	}
	
	public void shareToTwitter(String path) {
		twitter.uploadImage(path);
	}
	
	public void setFacebookEnabled(boolean login) {
		facebook.setLoggedIn(login);
	}

	public boolean isTwitterAuthorized() {
		return twitter.isAuthorized();
	}

	public void logoutTwitter() {
		twitter.logout();
		
		// Removes the stored Twitter key from the app's private MHM preferences, and commit writes
		// the change synchronously.
		SharedPreferences.Editor editor = this.context.getSharedPreferences("MHM", Context.MODE_PRIVATE).edit();
		editor.remove("PREFERENCE_KEY_TWITTER_CURRENT_SP");
		editor.commit();
		
		FacebookSession2.onLogout(this.context);
	}

	public void loginTumblr(OAuthCallback callback) {
		tumblr.authorize(this.context.getString(R.string.share_tumblr));
		tumblr.oauth.setCallback(callback);
	}

	public void shareToFlickr(String path) {
		flickr.startUpload(path);
	}
	
	public void shareToTumblr(String path) {
		tumblr.uploadImage(path);
	}
	
	public boolean isFlickrAuthorized() {
		return flickr.isAuthorized();
	}

	public void logoutFlickr() {
		flickr.clearAuthorization();
		
		FacebookSession2.onLogout(this.context);
	}
	
	public boolean isTumblrAuthorized() {
		return tumblr.isAuthorized();
	}

	public void logoutTumblr() {
		tumblr.logout();
		
		// This is the same preference cleanup as the Twitter logout, applied to the Tumblr key.
		SharedPreferences.Editor editor = this.context.getSharedPreferences("MHM", Context.MODE_PRIVATE).edit();
		editor.remove("PREFERENCE_KEY_TUMBLR_CURRENT_BLOG_TITLE");
		editor.commit();
		
		FacebookSession2.onLogout(this.context);
	}

	public void loginFacebook() {
		facebook.startLogin();
	}

	public void logoutFacebook() {
		facebook.logout();
	}
	
	public void restoreSessions() {
		 // Releases the three OAuth-based helpers and clears Facebook's context only while
		 // initialized is true.
		 if (initialized) {
			twitter.release();
			flickr.release();
			tumblr.release();
			
			facebook.clearContext();
		 }
	}
}
