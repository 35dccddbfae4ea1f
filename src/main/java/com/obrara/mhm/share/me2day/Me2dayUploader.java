/*
 * Launches Me2DayUploadActivity either to upload an image file or only to log in, and tracks
 * whether a login is already stored. The authorized flag is read once from the default shared
 * preferences at construction, can be overwritten by callers, and is cleared by logout together
 * with the stored entries.
 */
package com.obrara.mhm.share.me2day;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Me2dayUploader {
    private Context mContext;
    private SharedPreferences mPreference;
    private boolean mIsAuthorized = false;
    public static final String ME2DAY_UID = "MEID";

    public Me2dayUploader(Context ctx){
        mContext = ctx;
        mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Authorized means the entry under this key holds a non-empty string; a missing entry
        // defaults to empty, so the flag stays false.
        if(!mPreference.getString("83604feaa454afeb50eefa2f5f9d1ed1","").equals("")){
            mIsAuthorized = true;
        }
    }

    public void uploadImage(String file){
        Intent intent = new Intent(mContext, Me2DayUploadActivity.class);
        intent.putExtra(Me2DayUploadActivity.IMAGE_FILE_PATH, file);
        mContext.startActivity(intent);
    }

    public void login(){
        Intent intent = new Intent(mContext, Me2DayUploadActivity.class);
        intent.putExtra(Me2DayUploadActivity.ONLY_LOGIN, true);
        mContext.startActivity(intent);
    }

    public boolean isAuthorized(){
        return mIsAuthorized;
    }

    public void setAuthorized(boolean flag){
        mIsAuthorized = flag;
    }

    public void release(){
        mContext = null;
    }

    public void logout(){
        SharedPreferences.Editor editor = mPreference.edit();
        editor.remove(ME2DAY_UID);
        editor.remove("83604feaa454afeb50eefa2f5f9d1ed1");
        // commit writes synchronously, so both entries are removed before the flag is cleared.
        editor.commit();
        mIsAuthorized = false;
    }

}
