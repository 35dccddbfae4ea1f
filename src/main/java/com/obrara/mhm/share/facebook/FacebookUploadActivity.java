/*
 * Shares one image file to Facebook. Startup checks a stored access token and falls back to an
 * embedded login if needed; the screen then lists the user's albums and posts the photo with a
 * typed message. onCreate binds the views and calls initFacebook, whose CheckVerifiedThread runs
 * checkVerified off the main thread. Background steps report back through numbered messages to
 * UploadHandler, which updates the views on the main thread and starts the next step. When
 * launched with OnlyLogin, the activity stops once the token is saved.
 */
package com.obrara.mhm.share.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.activities.BaseActivity;
import com.obrara.mhm.animation.WaveAnimationHelper;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.share.ShareManager;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.view.ClearableEditText;
import com.obrara.mhm.view.ImageRatioLayout;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONObject;

/**
 * The activity is its own click, request and login listener. RequestListener callbacks arrive on a
 * RequestThread, so they only post messages and never touch views.
 */
public class FacebookUploadActivity extends BaseActivity implements View.OnClickListener, RequestListener, LoginListener {
    private final String logTag = FacebookUploadActivity.class.getSimpleName();
    
    ScrollView uploadScrollView;
    
    ProgressBar progressBar;
    ClearableEditText messageEdit;
    TextView textCount;
    SpinnerHeaderView titleView;
    
    FbView fbView;
    private ImageView imageFilterView;
    
    private ImageRatioLayout thumbnailLayout;
    ImageView arrowRight;
    private TextView albumNameView;
    private ViewGroup albumNameLayout;
    
    private String imagePath;

    private Facebook facebook;
    private FacebookRequester requester;
    
    /**
     * Written by checkVerified and onAuthSuccess, and read by loadAlbums on a background thread.
     */
    private String accessToken;
    /**
     * Set only by checkVerified, when the stored token's account reports verified. UploadHandler
     * reads it to choose between login and album loading.
     */
    boolean verified = false;
    
    /**
     * True when the activity is opened by FacebookSession.startLogin. It then only logs in, saves
     * the token and finishes, without uploading.
     */
    private boolean onlyLogin = false;
    
    private List<AlbumInfo> albums;
    /**
     * UploadHandler sets this after album loading. onClick opens the picker only while it is true.
     */
    boolean albumsLoaded = false;
    /**
     * An empty or null id makes uploadPhoto post to me/photos instead of to an album.
     */
    private String selectedAlbumId = "";
    private String selectedAlbumName = "";
    
    /**
     * Handed to the Facebook client as its session listener, so login page updates reach the
     * embedded FbView.
     */
    FbViewListener fbViewListener = new FbViewBridge(this);

    /**
     * Built during construction on the main thread, so this Handler binds to the main looper and
     * handleMessage may touch views.
     */
    private Handler uiHandler = new UploadHandler(this);
    private TextWatcher textWatcher = new TextCountWatcher(this);
    private SpinnerHeaderListener titleListener = new UploadTitleListener(this);
    
    /**
     * Given to FbView as its indicator listener, so FbView can show or hide the progress dialog.
     */
    private FacebookResultListener progressListener = new ProgressListener(this);
    
    /**
     * Reads the whole file into one array sized from its length. It loops because read may return
     * fewer bytes than asked; a 10-byte file might come back as 6 bytes and then 4. If the stream
     * ends early, numRead stays short and an IOException is raised.
     */
    public static byte[] readFileBytes(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        byte[] bytes = new byte[(int)f.length()];
        int numRead = 0;
        while (numRead < bytes.length) {
            int read = in.read(bytes, numRead, bytes.length - numRead);
            if (read < 0) {
                break;
            }
            numRead += read;
        }
        if (numRead < bytes.length) {
            throw new IOException("Could not completely read file " + f.getName());
         }
        in.close();
        return bytes;
    }
    
    /**
     * Runs on CheckVerifiedThread. With a non-empty stored token, it asks the Graph API for me and
     * sets verified only when the verified field reads true. A caught failure is logged and leaves
     * verified false. Message 2 is sent whether or not the check succeeds, so UploadHandler can
     * either show the form or start login.
     */
    final void checkVerified() {
        accessToken = loadStoredToken();
        
        try {
            if (accessToken != null && accessToken.length() != 0) {
                facebook.setAccessToken(accessToken);
                String response = facebook.request("me");
                JSONObject obj = new JSONObject(response);
                String verify = obj.getString("verified");
                if ("true".equals(verify)) {
                    verified = true;
                }
            }
            
            
        } catch (Exception e) {
            Logger.log(logTag, "checkVerified", e);
        }
        uiHandler.sendEmptyMessage(2);
    }
    
    /**
     * Runs on AlbumListThread or AlbumLoadThread. It walks the me/albums response with a streaming
     * parser and turns each entry of the data array into an AlbumInfo. For
     * {"data":[{"id":"1","name":"A"}]} it yields one album with albumId 1 and albumName A. Message
     * 4 reports completion and message 5 a failure. With an empty token no request is made, and
     * message 4 is still sent.
     */
    final void loadAlbums() {
        try {
            if (TextUtils.isEmpty(accessToken) == false) {
                albums = new ArrayList<AlbumInfo>();

                facebook.setAccessToken(accessToken);
                String response = facebook.request("me/albums");

                JsonFactory factory = new JsonFactory();
                JsonParser parser = factory.createJsonParser(response);
                // Consumes the opening brace, so the loop below starts at the first field name.
                parser.nextToken();
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    String fieldname = parser.getCurrentName();
                    // Each pass expects a field name. The following call advances to the field's
                    // value, and null values are passed over.
                    if (fieldname == null) {
                        continue;
                    }
                    JsonToken curToken = parser.nextToken();
                    if (curToken == JsonToken.VALUE_NULL) {
                        continue;
                    }
                    if ("data".equals(fieldname)) {
                        // Each token here opens one album object, until the array closes.
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            AlbumInfo album = new AlbumInfo(this);
                            // Inside an album, only id and name are kept. Other scalar fields are
                            // read past.
                            while (parser.nextToken() != JsonToken.END_OBJECT) {
                                String name = parser.getCurrentName();
                                curToken = parser.nextToken();
                                if (curToken == JsonToken.VALUE_NULL) {
                                    continue;
                                }
                                if ("id".equals(name)) {
                                    album.albumId = parser.getText();
                                } else if ("name".equals(name)) {
                                    album.albumName = parser.getText();
                                } else if ("from".equals(name)) {
                                    // Skip nested objects that are not needed
                                    while (parser.nextToken() != JsonToken.END_OBJECT) ;
                                } else if ("comments".equals(name)) {
                                    // The comments object is read up to its closing brace. Its
                                    // data array is skipped whole, up to the closing bracket.
                                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                                        String comment = parser.getCurrentName();
                                        if ("data".equals(comment)){
                                            while (parser.nextToken() != JsonToken.END_ARRAY) ;
                                        }
                                    }
                                } else if ("paging".equals(name)) {
                                    while (parser.nextToken() != JsonToken.END_OBJECT);
                                }
                            }
                            // The album is added even when id or name was absent, so either field
                            // may be null.
                            albums.add(album);
                        }
                    }
                }
            }
            uiHandler.sendEmptyMessage(4);
            
        } catch (Exception e) {
            Logger.log(logTag, "checkAlbumList", e);
            uiHandler.sendEmptyMessage(5);
            
        }
    }
    
    /**
     * Does nothing once the token is verified. Otherwise it clears any token and expiry left from
     * the failed check, reattaches the session listener, and starts authorization with this
     * activity as LoginListener. The outcome arrives in the onAuth callbacks.
     */
    final void startLogin() {
        if (verified == false) {
            facebook.setAccessToken(null);
            facebook.setAccessExpires(0L);
            facebook.setSessionListener(fbViewListener);
            
            facebook.authorize(this, new String[] {"publish_stream, user_photos, email"}, this);
        } 
    }
    
    /**
     * Called from the header's function button. It reads the image into memory, puts the message
     * text and the bytes (keyed by file name) into the parameters, and POSTs them on a
     * RequestThread. The target is the chosen album's photos edge, or me/photos when no album is
     * chosen. A failure before the request starts posts message 3 directly; later outcomes come
     * through the RequestListener callbacks.
     */
    final void uploadPhoto() {
        try {
            progressDialog.setMessage(getString(R.string.facebook_uploading));
            progressDialog.show();
            
            File picture = new File(imagePath);
            byte[] data = readFileBytes(picture);
            
            Bundle params = new Bundle();
            params.putString("message", messageEdit.getText().toString());
            params.putByteArray(picture.getName(), data);
            
            // A fresh requester is made for each upload; request returns as soon as its thread has
            // started.
            requester = new FacebookRequester(facebook);
            if(selectedAlbumId != null && selectedAlbumId.length() != 0){
                requester.request(selectedAlbumId + "/photos", params, "POST", this, null);    
            }
            else{
                requester.request("me/photos", params, "POST", this, null);
            }
            
        } catch (Exception e) {
            Logger.log(logTag, "feed", e);
            uiHandler.sendEmptyMessage(3);
        }
    }
    
    /**
     * Cancelling or either kind of login error closes the activity without uploading.
     */
    @Override
    public void onAuthCancel() {
        Logger.log(logTag, "AuthorizeListener_onCancel()");
        finish();
    }

    @Override
    public void onAuthSuccess(Bundle params) {
        accessToken = facebook.getAccessToken();
        saveAccessToken(accessToken);
        
        if(onlyLogin) {
            ShareManager.getInstance(this).setFacebookEnabled(true);
            finish();
        } else {
            uploadScrollView.setVisibility(View.VISIBLE);
            titleView.setVisibilityFunctionButton(View.VISIBLE);
            WaveAnimationHelper.showWithWaveAnimation(getApplicationContext(), progressBar, null);
            new AlbumLoadThread(this).start();
        }
    }

    @Override
    public void onAuthDialogError(DialogError error) {
        Logger.log(logTag, "AuthorizeListener_onError() :" + error.toString());
        finish();
    }

    @Override
    public void onAuthFacebookError(FacebookError error) {
        Logger.log(logTag, "AuthorizeListener_onFacebookError() :" + error.toString());
        finish();
    }
    
    @Override
    public void onFileNotFound(FileNotFoundException ex, Object state) {
        uiHandler.sendEmptyMessage(3);
    }

    @Override
    public void onIOError(IOException ex, Object state) {
        uiHandler.sendEmptyMessage(3);
    }

    @Override
    public void onResponse(String response, Object state) {
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onMalformedUrl(MalformedURLException ex, Object state) {
        uiHandler.sendEmptyMessage(3);
    }
    
    /**
     * Writes under the same key that loadStoredToken reads and FacebookSession checks and removes.
     * commit writes synchronously.
     */
    public void saveAccessToken(String accessToken) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString("YOUR_FACEBOOK_APP_ID", accessToken);
        editor.commit();
    }
    
    /**
     * Without OnlyLogin, an ImageFilePath extra is required. When it is missing, a toast is shown
     * and the activity is closed.
     */
    public void readIntent() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("ImageFilePath");
        onlyLogin = intent.getBooleanExtra("OnlyLogin", false);
        if(onlyLogin == false && imagePath == null) {
            ToastManager.showToast(getApplicationContext(), R.string.popup_share_image_not_find, Toast.LENGTH_SHORT);
            finish();
        }
    }
    
    /**
     * Shows the progress dialog, creates the client and starts the token check. UploadHandler
     * hides the dialog when message 2 arrives.
     */
    public void initFacebook() {
        progressDialog.show();
        facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        facebook.setSessionListener(fbViewListener);
        new CheckVerifiedThread(this).start();
    }
    
    /**
     * Returns the empty string rather than null when nothing is stored.
     */
    public String loadStoredToken() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("YOUR_FACEBOOK_APP_ID", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            selectedAlbumId = data.getStringExtra("album_ID");
            final int numAlbums = albums.size();
            for (int i = 0; i < numAlbums; i++) {
                if (albums.get(i).albumId.equals(selectedAlbumId)) {
                    selectedAlbumName = albums.get(i).albumName;
                    break;
                }
            }
            if(selectedAlbumName != null && selectedAlbumName.length() != 0){
                albumNameView.setText(selectedAlbumName);    
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(albumNameLayout) && albumsLoaded) {
            String[] names = null;
            String[] ids = null;
            
            final int numAlbums = albums.size();
            names = new String[numAlbums];
            ids = new String[numAlbums];
            String defaultId = null;
            for (int i = 0; i < numAlbums; i++) {
                names[i] = albums.get(i).albumName;
                ids[i] = albums.get(i).albumId;
                if ("Magic Hour Photos".equals(albums.get(i).albumName)) {
                    defaultId = albums.get(i).albumId;
                }
            }
            
            Intent intent = new Intent(this, FacebookAlbumListActivity.class);
            intent.putExtra("album_names", names);
            intent.putExtra("album_ids", ids);
            intent.putExtra("selected_id", defaultId);
            startActivityForResult(intent, 1);
        } 
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent runs first, so onlyLogin and imagePath are known before the views are set up.
        // The upload form and its function button stay hidden until the token is verified or login
        // succeeds. initFacebook comes last because the messages it triggers use the views bound
        // here.
        super.onCreate(savedInstanceState);
        readIntent();
        setContentView(R.layout.facebook_upload_activity);
        
        messageEdit = (ClearableEditText)findViewById(R.id.Message);
        messageEdit.addTextChangedListener(textWatcher);
        
        textCount = (TextView) findViewById(R.id.TextCount);
        textCount.setText("0 / 100");
        
        titleView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
        titleView.setClickListeners(false, true, true);
        titleView.setOnClickHeaderListener(titleListener);
        titleView.setVisibilityFunctionButton(View.INVISIBLE);
        
        Bitmap image = ImageFileManager.getInstance(this).loadThumbnail(imagePath);
        
        thumbnailLayout = (ImageRatioLayout) findViewById(R.id.thumbnail_layout);
        thumbnailLayout.setPadding(false);
        thumbnailLayout.setOriginalImage(image);
        
        imageFilterView = (ImageView) findViewById(R.id.ImageFilteringView);
        // In login-only mode the preview image stays empty.
        if(onlyLogin == false) {
            imageFilterView.setImageBitmap(image);
        }
        
        progressBar = (ProgressBar) findViewById(R.id.AlbumProgress);
        albumNameView = (TextView) findViewById(R.id.AlbumName);
        albumNameLayout = (ViewGroup) findViewById(R.id.AlbumNameLayout);
        albumNameLayout.setOnClickListener(this);
        
        arrowRight = (ImageView) findViewById(R.id.ArrowRight);
        
        fbView = (FbView)findViewById(R.id.FbView);
        fbView.setIndicatorListener(progressListener);
        
        uploadScrollView = (ScrollView) findViewById(R.id.UploadScrollView);
        uploadScrollView.setVisibility(View.INVISIBLE);
        
        initFacebook();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        if(hasFocus == true)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)messageEdit.getLayoutParams();
            params.rightMargin = imageFilterView.getWidth() + (int)getResources().getDimension(R.dimen.share_image_margin_left);
            messageEdit.requestLayout();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
