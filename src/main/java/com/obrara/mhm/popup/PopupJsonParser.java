/*
 * Builds a PopupObject from one JSON entry: uid, begin and end dates, two visibility flags, three
 * image URLs from "images" and four link URLs from "urls", then turns the literal text "null" into
 * Java null. A JSONException is logged and the partly filled object is still returned.
 */
package com.obrara.mhm.popup;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupJsonParser{
    private static final String TAG = PopupJsonParser.class.getSimpleName();
    
    private static final String POPUP_JSON_PARAM_UID = "uid"; 
    private static final String POPUP_JSON_PARAM_BEGIN_DATE = "begin_date";
    private static final String POPUP_JSON_PARAM_END_DATE = "end_date";
    private static final String POPUP_JSON_PARAM_VISIBLE_PAID = "visible_paid";
    private static final String POPUP_JSON_PARAM_VISIBLE_FREE = "visible_free";
    private static final String POPUP_JSON_PARAM_IMAGE = "images";
    private static final String POPUP_JSON_PARAM_IMAGE_KR = "kr";
    private static final String POPUP_JSON_PARAM_IMAGE_EN = "en";
    private static final String POPUP_JSON_PARAM_IMAGE_JP = "jp";
    private static final String POPUP_JSON_PARAM_LINK = "urls";
    private static final String POPUP_JSON_PARAM_LINK_WEB = "web";
    private static final String POPUP_JSON_PARAM_LINK_GOOGLE = "googlestore";
    private static final String POPUP_JSON_PARAM_LINK_TSTORE = "tstore";
    private static final String POPUP_JSON_PARAM_LINK_OLLEH = "ollehstore";
    
    public static PopupObject parseJsonObject(JSONObject jObj){
        PopupObject popupObj = new PopupObject();
        JSONObject tempJson;
        try{
            // A missing key throws and skips every later line, so fields read before it keep their
            // values and the rest keep the constructor defaults (uid -1, null strings, false
            // flags).
            popupObj.uid = jObj.getInt(POPUP_JSON_PARAM_UID);
            popupObj.beginDate = jObj.getString(POPUP_JSON_PARAM_BEGIN_DATE);
            popupObj.endDate = jObj.getString(POPUP_JSON_PARAM_END_DATE);
            String strTemp = jObj.getString(POPUP_JSON_PARAM_VISIBLE_PAID);
            // True only for the exact string "1"; "0", "true" or an empty string give false.
            // getString turns a JSON number 1 into "1", so numeric and string forms both work.
            popupObj.visible_paid = strTemp != null && strTemp.equals("1"); 
            strTemp = jObj.getString(POPUP_JSON_PARAM_VISIBLE_FREE);
            popupObj.visible_free = strTemp != null && strTemp.equals("1");
            // Images are stored in kr, en, jp order at indexes 0 to 2; PopupObject.isValid picks
            // one by PopupUtils.getCurrentLanguageIndex.
            tempJson = jObj.getJSONObject(POPUP_JSON_PARAM_IMAGE);
            popupObj.images[0] = tempJson.getString(POPUP_JSON_PARAM_IMAGE_KR);
            popupObj.images[1] = tempJson.getString(POPUP_JSON_PARAM_IMAGE_EN);
            popupObj.images[2] = tempJson.getString(POPUP_JSON_PARAM_IMAGE_JP);
            tempJson = jObj.getJSONObject(POPUP_JSON_PARAM_LINK);
            // Links are stored as web, googlestore, tstore, ollehstore at indexes 0 to 3.
            popupObj.links[0] = tempJson.getString(POPUP_JSON_PARAM_LINK_WEB);
            popupObj.links[1] = tempJson.getString(POPUP_JSON_PARAM_LINK_GOOGLE);
            popupObj.links[2] = tempJson.getString(POPUP_JSON_PARAM_LINK_TSTORE);
            popupObj.links[3] = tempJson.getString(POPUP_JSON_PARAM_LINK_OLLEH);
            
            // getString returns the text "null" for a JSON null; mapping it back to null lets
            // TextUtils.isEmpty treat the field as absent.
            if (popupObj.beginDate.equals("null"))
                popupObj.beginDate = null;
            if (popupObj.endDate.equals("null"))
                popupObj.endDate = null;
            if (popupObj.images[0].equals("null"))
                popupObj.images[0] = null;
            if (popupObj.images[1].equals("null"))
                popupObj.images[1] = null;
            if (popupObj.images[2].equals("null"))
                popupObj.images[2] = null;
            if (popupObj.links[0].equals("null"))
                popupObj.links[0] = null;
            if (popupObj.links[1].equals("null"))
                popupObj.links[1] = null;
            if (popupObj.links[2].equals("null"))
                popupObj.links[2] = null;
            if (popupObj.links[3].equals("null"))
                popupObj.links[3] = null;
        }catch(JSONException exception){
            Log.e(TAG, "Could not parse json", exception);
        }
        return popupObj;
    }
}
