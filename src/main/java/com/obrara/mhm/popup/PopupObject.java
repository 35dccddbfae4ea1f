/*
 * Holds one popup's fields and decides whether it may be shown. isValid requires a non-empty image
 * for the current language, today's date within the begin and end dates inclusive, and
 * visible_paid set; visible_free is not read here.
 */
package com.obrara.mhm.popup;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PopupObject {
    private static final String TAG = PopupObject.class.getSimpleName();

    /**
     * -1 marks an object whose uid was never parsed.
     */
    public int uid = -1;
    public String[] images;
    public String[] links;
    public boolean visible_paid;
    public boolean visible_free;

    public String beginDate;
    public String endDate;

    public PopupObject(){
        // The sizes match what the parser fills: three images and four links.
        images = new String[3];
        links = new String[4];
        visible_paid = false;
        visible_free = false;
    }

    public boolean isValid(){
        boolean bIsValid = true;
        if (TextUtils.isEmpty(images[PopupUtils.getCurrentLanguageIndex()]))
            bIsValid = false;
        if(!isValidDate())
            bIsValid = false;
        if(isExpired())
            bIsValid = false;

        return bIsValid;
    }

    /**
     * Depends only on visible_paid: false counts as expired, whatever the dates are.
     */
    private boolean isExpired() {
        if (!visible_paid){
            return true;
        }
        return false;
    }

    private boolean isValidDate() {
        if(TextUtils.isEmpty(beginDate) || TextUtils.isEmpty(endDate)){
            return false;
        }

        // The begin check compares the current time with midnight of beginDate, so the begin day
        // itself passes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        try{
            // Dates are parsed as midnight, so today's date, not the current time, is compared
            // with endDate and the last day is included; a parse error gives false.
            if (currentDate.compareTo(sdf.parse(beginDate)) >= 0 && sdf.parse(sdf.format(currentDate)).compareTo(sdf.parse(endDate)) <= 0)
                return true;
        }catch(ParseException e){
            Log.e(TAG, "Parse date error", e);
        }
        return false;
    }
}
