/*
 * Runs a share screen that posts an image file with a message and tags through Me2DayAPI, and logs
 * the user in first when no stored credentials exist. On start it reads the intent extras, then
 * checkInterlock loads a user id and key from the default shared preferences. If either is empty,
 * it asks the API for a login URL and shows that page in a WebView; otherwise it shows the upload
 * form directly. The WebView watches page loads for the callback redirect, parses its query
 * string, stores the returned credentials, and then either finishes or reveals the form. Every API
 * result arrives through mAPIListener, which hides the progress indicator and decides whether the
 * screen closes.
 */
package com.obrara.mhm.share.me2day;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.activities.BaseActivity;
import com.obrara.mhm.file.FileManager;
import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.view.ClearableEditText;
import com.obrara.mhm.view.CustomTypefaceButton;
import com.obrara.mhm.view.OnOffToggleButton;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class Me2DayUploadActivity extends BaseActivity {

    private static final String  TAG                  = Me2DayUploadActivity.class.getSimpleName();


    /**
     * Becomes true only when credentials are loaded from preferences or received from the login
     * callback; onFunctionButtonClick ignores taps while it is false.
     */
    private boolean mAuthentication = false;
    /**
     * When true the screen exists only to log in: no image is required or shown, and a successful
     * callback finishes the activity.
     */
    private boolean mOnlyLogin;

    /**
     * Passed to every upload request; filled from preferences by getAccessTokenFromPreferences or
     * from the callback parameters, and empty strings when nothing is stored.
     */
    private String                        mUserId;
    private String                        mUserKey;
    /**
     * Path of the image to upload, taken from the IMAGE_FILE_PATH extra; initIntentData accepts
     * null only in login-only mode.
     */
    private String                        mFilePath;

    private ClearableEditText mMessage;
    private ClearableEditText mTag;
    private ViewGroup mUploadView;
    private TextView              mTextCount;
    private WebView               mWebView;
    private Me2DayAPI             mApi;
    private SpinnerHeaderView mHeaderView;
    private CustomTypefaceButton mHeaderFuncBtn;
    private ImageView             mImageView;
    /**
     * The button's normal colours, kept so the enabled look can be restored after it was greyed
     * out.
     */
    private ColorStateList mHeaderFuncBtnColor;
    private OnOffToggleButton mLocation;
    /**
     * Intent extra keys read by initIntentData.
     */
    public static final String ONLY_LOGIN = "OnlyLogin";
    public static final String IMAGE_FILE_PATH = "ImageFilePath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me2day_upload_activity);
        // Intent data must be read before initActivity, because the thumbnail and the login
        // decision depend on mOnlyLogin and mFilePath.
        initIntentData();
        initActivity();
    }

    @Override
    protected void onDestroy() {
        // Asks the API to cancel its request before the base class is destroyed.
        mApi.cancelRequest();
        super.onDestroy();
    }

    public void initActivity(){
        // The API is built here, before checkInterlock runs; uploads still pass the current id and
        // key as arguments on each request.
        mApi = new Me2DayAPI(mUserKey,mAPIListener);
        mWebView = (WebView)findViewById(R.id.WebView);
        mUploadView = (ViewGroup)findViewById(R.id.UploadView);

        mMessage = (ClearableEditText)findViewById(R.id.Message);
        mMessage.addTextChangedListener(mTextWatcher);

        mTag = (ClearableEditText)findViewById(R.id.Tag);
        mTextCount = (TextView)findViewById(R.id.TextCount);
        // The counter starts at zero, and mTextWatcher rewrites it on each edit.
        mTextCount.setText("0 / 100");

        mHeaderView = (SpinnerHeaderView)findViewById(R.id.TitleLayout);
        mHeaderView.setClickListeners(false,true,true);
        mHeaderView.setOnClickHeaderListener(mHeaderListener);
        // The function button starts hidden and becomes visible only once the upload form is
        // shown.
        mHeaderView.setVisibilityFunctionButton(View.INVISIBLE);
        // The function button is the fourth child of the header's first layout
        mHeaderFuncBtn = (CustomTypefaceButton) ((RelativeLayout)mHeaderView.getChildAt(0)).getChildAt(3);
        // Captured before any disabling so the normal colours can be reapplied later.
        mHeaderFuncBtnColor = mHeaderFuncBtn.getTextColors();

        // Applies the same rule as mTextWatcher once at start: blank or whitespace-only text
        // disables the button and greys it.
        if(mMessage.getText().toString().trim().length() > 0){
            mHeaderFuncBtn.setEnabled(true);
            mHeaderFuncBtn.setTextColor(mHeaderFuncBtnColor);
        }else{
            mHeaderFuncBtn.setEnabled(false);
            mHeaderFuncBtn.setTextColor(getResources().getColor(R.color.text_header_disable));
        }

        mImageView = (ImageView)findViewById(R.id.ThumbImg);
        // No thumbnail is shown in login-only mode, since mFilePath may be null there.
        if (!mOnlyLogin) {
            mImageView.setImageBitmap(FileManager.getInstance().readFileForThumb(mFilePath));
        }

        // Without stored credentials, the login URL is requested and the reply arrives in
        // mAPIListener as ME2DAY_AUTH_URL. With credentials, the WebView is skipped and the form
        // is shown.
        if(!checkInterlock()){
            showCameraIconIndicator();
            mApi.requestAT();
        }else {
            mWebView.setVisibility(View.INVISIBLE);
            mUploadView.setVisibility(View.VISIBLE);
            mHeaderView.setVisibilityFunctionButton(View.VISIBLE);
        }

        mLocation = (OnOffToggleButton)findViewById(R.id.LocationToggleBtn);
    }

    /**
     * Reloads the credentials from preferences and records the outcome in mAuthentication.
     */
    public boolean checkInterlock(){
        mAuthentication =  getAccessTokenFromPreferences();
        return mAuthentication;
    }

    /**
     * Loads the login page with JavaScript enabled; the page's confirm and prompt dialogs are only
     * logged and then passed to the default handling.
     */
    public void initWebView(String url){
        showCameraIconIndicator();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.requestFocus();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                SmartLog.getInstance().d(TAG, "onJsConfirm : " + url);
                return super.onJsConfirm(view, url, message, result);
            }
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                    JsPromptResult result) {
                SmartLog.getInstance().d(TAG, "onJsPrompt : " + url);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        mWebView.setWebViewClient(new WebViewClient(){

            // Returns null when the URL has no '?', otherwise the decoded parameters after the
            // first '?'; for example a query of result=true&user_id=a gives result to true and
            // user_id to a.
            public HashMap<String, String> getParams(String url) throws UnsupportedEncodingException{
                HashMap<String, String> map = null;
                if (url.indexOf("?") > -1) {
                    String searchURL = url.substring(url.indexOf("?")+1);
                    map = initMap(searchURL);
                }
                return map;
            }

            // Splits on '&' and then on '=', URL-decoding the second piece as UTF-8; a name that
            // appears twice keeps its last value.
            public HashMap<String, String> initMap(String search) throws UnsupportedEncodingException{
                HashMap<String, String> parmsMap = new HashMap<String, String>();
                String[] params = search.split("&");
                for (String s : params) {
                    String[] temp = s.split("=");
                    parmsMap.put(temp[0], URLDecoder.decode(temp[1], "UTF-8"));
                }
                return parmsMap;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Login flow ends with a redirect to the callback URL carrying the result
                if(url.startsWith("http://app.example/callback/me2day")){
                    // Any hit on the callback swaps the WebView for the upload form, whatever the
                    // result turns out to be.
                    mWebView.setVisibility(View.INVISIBLE);
                    mUploadView.setVisibility(View.VISIBLE);
                    mHeaderView.setVisibilityFunctionButton(View.VISIBLE);
                    try {
                        HashMap<String, String> param = getParams(url);

                        if(param != null) {
                            String result = param.get("result");
                            // Only a literal result=true counts as success, and the id and key are
                            // saved so later launches skip login; a missing query or any other
                            // result finishes the screen.
                            if(result != null && result.equals("true")) {
                                mUserId = param.get("user_id");
                                mUserKey = param.get("user_key");
                                mAuthentication = true;
                                setAccessTokenToPreferences(mUserId,mUserKey);
                                // In normal mode the form stays open so the user can post right
                                // away.
                                if (mOnlyLogin)
                                    finish();
                            }else {
                                finish();
                            }
                        }else{
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // Other pages are intermediate login steps, so the indicator shows until
                    // onPageFinished hides it.
                    showCameraIconIndicator();
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                hideIndicator();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        mWebView.loadUrl(url);
    }

    private final Me2DayAPI.Me2DayAPIListener mAPIListener = new Me2DayAPI.Me2DayAPIListener() {
        @Override
        public void reqComplete(int type, JSONObject result) {
            // Each branch hides the indicator first, since each result ends a request that showed
            // one.
            if (type == Me2DayAPI.ME2DAY_AUTH_FAIL) {
                hideIndicator();
                finish();
            } else if (type == Me2DayAPI.ME2DAY_AUTH_URL){
                // Response carries the login page URL
                hideIndicator();
                try {
                    // The URL is read from the response's url field; if reading it throws, the
                    // exception is printed and the WebView stays hidden.
                    initWebView(result.getString("url"));
                    mWebView.setVisibility(View.VISIBLE);
                    mUploadView.setVisibility(View.INVISIBLE);
                    mHeaderView.setVisibilityFunctionButton(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (type == Me2DayAPI.ME2DAY_UPLOAD_SUCCESS){
                hideIndicator();
                ToastManager.show(getApplicationContext(),getString(R.string.popup_share_upload_success), Toast.LENGTH_LONG);
                finish();
            }else if (type == Me2DayAPI.ME2DAY_UPLOAD_FAIL){
                // On failure the screen stays open so the user can try again.
                hideIndicator();
                ToastManager.show(getApplicationContext(),getString(R.string.popup_share_upload_fail), Toast.LENGTH_LONG);
            }
        }
    };

    TextWatcher mTextWatcher  = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the raw length including spaces, so "hi " gives "3 / 100"; the 100 is only
            // displayed and is not enforced here.
            mTextCount.setText(new StringBuilder().append(s.length()).append(" / 100").toString());
            if(s.toString().trim().length() > 0){
                mHeaderFuncBtn.setEnabled(true);
                mHeaderFuncBtn.setTextColor(mHeaderFuncBtnColor);
            }else{
                mHeaderFuncBtn.setEnabled(false);
                mHeaderFuncBtn.setTextColor(getResources().getColor(R.color.text_header_disable));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    SpinnerHeaderListener mHeaderListener = new SpinnerHeaderListener() {
        @Override
        public void onTitleTextClick(View v) {
        }
        @Override
        public void onPreviousButtonClick(View v) {
            finish();
        }
        @Override
        public void onFunctionButtonClick(View v) {
            // Taps before authentication do nothing; once an upload starts, the keyboard is
            // hidden.
            if(mAuthentication){
                imageUpload();
                if(mMessage != null) mMessage.hideKeyboard();
            }
        }
    };

    public void initIntentData(){
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra(IMAGE_FILE_PATH);
        mOnlyLogin = intent.getBooleanExtra(ONLY_LOGIN, false);
        // An image path is required unless the screen is only logging in; without one, a short
        // toast appears and finish is called.
        if(!mOnlyLogin && mFilePath == null){
            ToastManager.show(getApplicationContext(), "이미지 파일을 주시오~", Toast.LENGTH_SHORT);
            finish();
        }
    }

    public void imageUpload(){
        String msg = mMessage.getText().toString();
        String trimMsg = msg.trim();
        // The trimmed text decides whether to upload, but the untrimmed message and tag text are
        // what is sent, along with the location toggle's selected state.
        if(trimMsg.length() != 0){
            showCameraIconIndicator(getString(R.string.me2day_uploading));
            mApi.requestImageUpload(mUserId, mUserKey, mMessage.getText().toString(), mTag.getText().toString(), mFilePath, mLocation.isSelected());
        }else{
            // A blank message shows a hint toast instead of starting an upload.
            ToastManager.show(getApplicationContext(),getString(R.string.facebook_message_hint),Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stores the id and key under two fixed keys in the default shared preferences; commit writes
     * synchronously, so the values are saved before the callback handling continues.
     */
    public void setAccessTokenToPreferences(String uid, String uKey){
        SharedPreferences.Editor prefEditor =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        prefEditor.putString("MEID", uid);
        prefEditor.putString("83604feaa454afeb50eefa2f5f9d1ed1", uKey);
        prefEditor.commit();
    }

    /**
     * Missing entries default to empty strings, so the user counts as logged in only when both the
     * id and the key are non-empty; this also overwrites mUserId and mUserKey.
     */
    public boolean getAccessTokenFromPreferences(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mUserId = pref.getString("MEID", "");
        mUserKey = pref.getString("83604feaa454afeb50eefa2f5f9d1ed1", "");

        if(mUserId.length() == 0 || mUserKey.length() == 0){
            return false;
        }else{
            return true;
        }
    }
}
