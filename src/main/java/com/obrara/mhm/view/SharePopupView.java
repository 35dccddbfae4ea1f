/*
 * Builds a share sheet inside a RelativeLayout. The constructor inflates the popup layout, fills
 * up to two messenger slots with whichever supported messenger apps are installed, and routes the
 * buttons to onClick. onClick dispatches to one share routine per target, then usually hides the
 * popup and disables buttons so a second tap cannot start another share. The routines read
 * shareFileName, so setShareFileName must run before the popup is used. Local-file targets hand a
 * file URI to a system chooser, while the social targets go through the ShareManager singleton and
 * log in first when it reports no authorization.
 */
package com.obrara.mhm.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.share.ShareManager;

import java.io.File;

public class SharePopupView extends RelativeLayout implements View.OnClickListener {

    /**
     * Tag for Logger calls, taken from the simple class name.
     */
    final String           logTag = SharePopupView.class.getSimpleName();

    Context                context;
    Handler                handler;
	/**
	 * Path of the image to share, null until setShareFileName is called; the email, copy and
	 * messenger routines build a File from it with no null check, so it must be set before those
	 * buttons are tapped.
	 */
	String                 shareFileName;
	
	private RelativeLayout popupLayout;
	private LinearLayout   emailButton;
	private LinearLayout   copyButton;
	private LinearLayout   facebookButton;
	private LinearLayout   twitterButton;
	private LinearLayout   tumblrButton;
	private LinearLayout   flickrButton;
	private LinearLayout   wallpaperButton;
	
    /**
     * Two generic slots filled at construction in check order, so index 0 holds the first
     * installed messenger app rather than a fixed one; onClick recovers which app a slot holds
     * from its label text.
     */
    private LinearLayout[] messengerButtons;
    private ImageButton[]  messengerIcons;
    private TextView[]     messengerTexts;
	
	private CustomTypefaceButton    cancelButton;
	
	/**
	 * Told to show progress before the wallpaper thread starts; setAsWallpaper calls it without a
	 * null check, so it must be set before the wallpaper button is tapped.
	 */
	PopupPrepareListener   indicatorListener;
	ViewDismissListener    wallpaperListener;
	/**
	 * Receives onOpen from hide() and onClose from the facebookButton branch of onClick; both
	 * calls are skipped while it is null.
	 */
	private PopupStateListener     cancelListener;
	
	

    public SharePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        SharePopupView.this.handler =  new SharePopupHandler(SharePopupView.this);
        this.context = context;
		
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and attached by addView at the end of the constructor, so
        // every findViewById below searches only the popup layout.
        popupLayout = (RelativeLayout) inflater.inflate(R.layout.share_popup_view_layout, null);
        
    	emailButton    = (LinearLayout) popupLayout.findViewById(R.id.Email);
    	copyButton     = (LinearLayout) popupLayout.findViewById(R.id.Copy);
    	facebookButton = (LinearLayout) popupLayout.findViewById(R.id.Facebook);
    	twitterButton  = (LinearLayout) popupLayout.findViewById(R.id.Twitter);
    	tumblrButton   = (LinearLayout) popupLayout.findViewById(R.id.Tumblr);
    	flickrButton   = (LinearLayout) popupLayout.findViewById(R.id.Filckr);
    	wallpaperButton   = (LinearLayout) popupLayout.findViewById(R.id.Wallpaper);
    	
    	messengerButtons    = new LinearLayout[2];
    	messengerButtons[0] = (LinearLayout) popupLayout.findViewById(R.id.MessengerApp1);
        messengerButtons[1] = (LinearLayout) popupLayout.findViewById(R.id.MessengerApp2);
        
        messengerIcons       = new ImageButton[2];
        messengerIcons[0]    = (ImageButton) popupLayout.findViewById(R.id.MessengerApp1Icon);
        messengerIcons[1]    = (ImageButton) popupLayout.findViewById(R.id.MessengerApp2Icon);
        
        messengerTexts    = new TextView[2];
        messengerTexts[0] = (TextView) popupLayout.findViewById(R.id.MessengerApp1Text);
        messengerTexts[1] = (TextView) popupLayout.findViewById(R.id.MessengerApp2Text);
    	
    	cancelButton   = (CustomTypefaceButton) popupLayout.findViewById(R.id.Cancel);
    	
        PackageManager pm = context.getPackageManager();
        // Next free messenger slot. It advances only when an app is found, so installed apps are
        // packed from slot 0: with only the second app installed, buttonCount is still 0 at its
        // check and that app takes slot 0.
        int  buttonCount = 0;
        
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity; the slot is then made invisible and unclickable, and INVISIBLE keeps its space
        // in the layout.
        if (null == pm.getLaunchIntentForPackage("com.kakao.talk")) {
            messengerButtons[buttonCount].setClickable(false);
            messengerButtons[buttonCount].setVisibility(View.INVISIBLE);
        } else {            
            messengerButtons[buttonCount].setOnClickListener(this);
            messengerButtons[buttonCount].setClickable(true);
            messengerButtons[buttonCount].setVisibility(View.VISIBLE);
           
            messengerIcons[buttonCount].setBackgroundResource(R.drawable.icon_kakaotalk);
            messengerTexts[buttonCount].setText(getResources().getString(R.string.popup_share_kakaotalk));
            
            buttonCount++;
        }
        
        // No increment follows this check because there is no third slot to advance to.
        if (null == pm.getLaunchIntentForPackage("com.whatsapp")) {
            messengerButtons[buttonCount].setClickable(false);
            messengerButtons[buttonCount].setVisibility(View.INVISIBLE);
        } else {
            messengerButtons[buttonCount].setOnClickListener(this);
            messengerButtons[buttonCount].setClickable(true);
            messengerButtons[buttonCount].setVisibility(View.VISIBLE);
           
            messengerIcons[buttonCount].setBackgroundResource(R.drawable.icon_whatsapp);
            messengerTexts[buttonCount].setText(getResources().getString(R.string.popup_share_whatsapp));
        }
        
    	emailButton.setOnClickListener(SharePopupView.this);
    	copyButton.setOnClickListener(SharePopupView.this);
    	facebookButton.setOnClickListener(SharePopupView.this);
    	twitterButton.setOnClickListener(SharePopupView.this);
    	tumblrButton.setOnClickListener(SharePopupView.this);
    	flickrButton.setOnClickListener(SharePopupView.this);
        wallpaperButton.setOnClickListener(this);
    	cancelButton.setOnClickListener(SharePopupView.this);
    	
    	addView(popupLayout);
    	

    }
    
    /**
     * Reports whether the package manager knows the package: getPackageInfo throws
     * NameNotFoundException for an unknown name, which flips the result to false. Unlike the
     * launch-intent checks in the constructor, a package with no launcher activity still counts as
     * installed here.
     */
    private Boolean isPackageInstalled(String packagename) {
    	
    	 Boolean installed = true;
    	 PackageManager packageManager =  context.getPackageManager();

    	  try  {
    	    packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

    	  }
    	  catch (PackageManager.NameNotFoundException e) {
    	    installed = false;
    	  }
    	  return installed;
    }

    /**
     * Removes the popup from layout with GONE, then notifies cancelListener through onOpen;
     * onClick calls this after most share routines have already launched their chooser or login.
     */
    final void hide() {
    	setVisibility(GONE);
        if(cancelListener!=null){
        	cancelListener.onOpen();
        }
    }
    
    /**
     * Disables the shared buttons first, then either starts the login with a listener bound to
     * this view or uploads shareFileName directly when ShareManager already holds authorization.
     */
    private void shareToFlickr() {
    	setClickableAllBtn(false);
        if(!ShareManager.getInstance(context).isFlickrAuthorized()){
            ShareManager.getInstance(context).loginFlickr(new SharePopupFlickrListener(this));
        }else{
            ShareManager.getInstance(context).shareToFlickr(shareFileName);
        }
        
    }
    
    /**
     * Same login-or-share decision as shareToFlickr, but an authorized share only happens when
     * shareFileName is non-null and not just whitespace; otherwise the file-not-found message is
     * logged and nothing is posted.
     */
    private void shareToTumblr()  {
    	setClickableAllBtn(false);
        if(!ShareManager.getInstance(context).isTumblrAuthorized()){
            ShareManager.getInstance(context).loginTumblr(new SharePopupOAuthListener(this));    
        }else{
            if(shareFileName!=null&&shareFileName.trim().length()!=0){
                ShareManager.getInstance(context).shareToTumblr(shareFileName);
            }else{
                Logger.error(logTag,getResources().getString(R.string.file_not_found));
            }
        }
        
    }
    
    /**
     * Runs WallpaperSetTask on a new thread so the work stays off the UI thread, and calls
     * onPrepare first so progress is shown before the thread starts.
     */
    private void setAsWallpaper() {
        setClickableAllBtn(false);
        
        Thread wallpaperThread = new WallpaperSetTask(this);
        indicatorListener.onPrepare();
        wallpaperThread.start(); 
        
    }
    
    /**
     * Wraps the file in an ACTION_SEND intent typed image/jpeg and shows the system chooser titled
     * with the copy label; when the file does not exist nothing is launched, though the buttons
     * are still left disabled.
     */
    private void copyImage() {
    	setClickableAllBtn(false);
        File sharedImageFile = new File(shareFileName);
        if(sharedImageFile.exists()){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedImageFile));
            shareIntent.setType("image/jpeg");
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.popup_share_copy)));
        }
    }
    
    /**
     * Like copyImage, but typed message/rfc822 so the chooser offers mail-handling apps, and a
     * body text from resources goes along with the attachment.
     */
    private void shareByEmail() {
        setClickableAllBtn(false);
        File sharedImageFile = new File(shareFileName);
        if(sharedImageFile.exists()){
            Intent emailIntent = new Intent(Intent.ACTION_SEND); 
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.popup_share_email));
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(sharedImageFile));
            emailIntent.setType("message/rfc822");
            context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.popup_share_mail)));
        }
        
    }
    
    /**
     * Re-checks the launch intent at tap time, since the app may have been removed after
     * construction, and pins the intent to that package with setPackage so the chooser lists only
     * its activities. ActivityNotFoundException from startActivity is caught and logged.
     */
    private void shareToKakaoTalk() {
    	setClickableAllBtn(false);
        File sharedImageFile = new File(shareFileName);
        
        if(sharedImageFile.exists()){
            Intent intent;
            try {
                
                PackageManager pm = context.getPackageManager();

                if (null != pm.getLaunchIntentForPackage("com.kakao.talk")) {
                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setPackage("com.kakao.talk");
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(sharedImageFile));
                    intent.setType("image/jpeg");
                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.popup_share_kakaotalk)));
                }

            } catch (ActivityNotFoundException e) {
                Logger.warn(logTag,"Kakaotalk application not installed");
            }
        }
    }
    
    /**
     * Same flow as shareToKakaoTalk for the second messenger package, but this one catches any
     * Exception rather than only ActivityNotFoundException.
     */
    private void shareToWhatsApp() {
        setClickableAllBtn(false);
        File sharedImageFile = new File(shareFileName);
        
        if(sharedImageFile.exists()){
            Intent intent;
            try {
                
                PackageManager pm = context.getPackageManager();

                if (null != pm.getLaunchIntentForPackage("com.whatsapp")) {
                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(sharedImageFile));
                    intent.setType("image/jpeg");
                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.popup_share_kakaotalk)));
                }

            } catch (Exception e) {
                Logger.warn(logTag,"Whats application not installed");
            }
        }
    }
    
    /**
     * Same authorization split as shareToTumblr, starting the login with an upload listener bound
     * to this view when ShareManager reports no authorization.
     */
    private void shareToTwitter() {
    	setClickableAllBtn(false);
        
        if(!ShareManager.getInstance(context).isTwitterAuthorized()){
            ShareManager.getInstance(context).loginTwitter(new SharePopupUploadListener(this));     
        }else{
            if(shareFileName!=null&&shareFileName.trim().length()!=0){
                ShareManager.getInstance(context).shareToTwitter(shareFileName);
            }else{
                Logger.error(logTag,getResources().getString(R.string.file_not_found));
            }
        }
    }

	/**
	 * Dispatches on the tapped view. Most branches run the share routine first and hide
	 * afterwards; the trailing setClickableAllBtn(false) keeps the buttons disabled even when a
	 * routine returned early because the file was missing.
	 */
	@Override
	public void onClick(View v) {
		
		if(v.equals(emailButton)){
		    shareByEmail();
		    hide();
		    this.setClickableAllBtn(false);
		} else if (v.equals(messengerButtons[0])) {
		    String text = messengerTexts[0].getText().toString();
		    if (text.equals(getResources().getString(R.string.popup_share_kakaotalk))){
		        shareToKakaoTalk();
		    } else if (text.equals(getResources().getString(R.string.popup_share_whatsapp))) {
		        shareToWhatsApp();
		    }
		    hide();
            this.setClickableAllBtn(false);
		} else if (v.equals(messengerButtons[1])) {
		    String text = messengerTexts[1].getText().toString();
            if (text.equals(getResources().getString(R.string.popup_share_kakaotalk))){
                shareToKakaoTalk();
            } else if (text.equals(getResources().getString(R.string.popup_share_whatsapp))) {
                shareToWhatsApp();
            }
            hide();
            this.setClickableAllBtn(false);
		} else if(v.equals(copyButton)){
		    copyImage();
		    hide();
		    this.setClickableAllBtn(false);
		} else if(v.equals(facebookButton)){
            // This branch runs no share routine: when the app is missing a toast is shown and the
            // buttons stay enabled, otherwise cancelListener.onClose is called and the buttons are
            // disabled.
            hide();
		    if(!isPackageInstalled("com.facebook.katana")){
                ToastManager.showToast(context, getResources().getString(R.string.facebook_not_installed), Toast.LENGTH_SHORT);
            }else {
        		if(cancelListener!=null){
        			cancelListener.onClose();
        		}
        		this.setClickableAllBtn(false);
            }
		} else if(v.equals(twitterButton)){
            shareToTwitter();
            hide();
            this.setClickableAllBtn(false);
		} else if(v.equals(tumblrButton)){
            shareToTumblr();
            hide();
            this.setClickableAllBtn(false);
		} else if(v.equals(flickrButton)){
            shareToFlickr();
            hide();
            this.setClickableAllBtn(false);
		} else if (v.equals(wallpaperButton)) {
		    // The wallpaper branch does not call hide, so the popup stays on screen while
		    // WallpaperSetTask runs.
		    setAsWallpaper();
		    this.setClickableAllBtn(false);
		} else if(v.equals(cancelButton)){
			// Cancel also makes the root popup layout unclickable, reversing setBlockTouch, before
			// hiding.
			popupLayout.setClickable(false);
			this.setClickableAllBtn(false);
			hide();
		}
	}

	/***
	 * pop up 레이아웃을 setClickable처리 (isClickable 값과 관계없이 true)
	 * @param isClickable
	 */
    public void setBlockTouch(boolean isClickable){
    	// A clickable root consumes taps on empty popup space, so they do not reach the views
    	// underneath.
    	popupLayout.setClickable(true);
    }
    
    public void setCancelListener(PopupStateListener cancelListener){
    	this.cancelListener=cancelListener;
    }
	
    /***
     * clickable 하게 만드는 버튼들을 한번에 변경
     * @param isClickable
     */
    public void setClickableAllBtn(boolean isClickable){
        // Covers copy, the four social buttons and cancel; email, wallpaper and the messenger
        // slots are not changed by this method.
        copyButton.setClickable(isClickable);
        facebookButton.setClickable(isClickable);
        twitterButton.setClickable(isClickable);
        tumblrButton.setClickable(isClickable);
        flickrButton.setClickable(isClickable);
        cancelButton.setClickable(isClickable);
    }
	
	public void setIndicatorListener(PopupPrepareListener indicatorListener){
        this.indicatorListener=indicatorListener;
    }
	
	/**
	 * Stores the path read by the share routines; whether the file exists is only checked when a
	 * routine runs.
	 */
	public void setShareFileName(String saveName){
        this.shareFileName=saveName;
    }
    
    public void setWallpaperListener(ViewDismissListener wallpaperListener){
        this.wallpaperListener=wallpaperListener;
    }

}
