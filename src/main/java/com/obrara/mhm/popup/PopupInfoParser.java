/*
 * Turns a popup response into a PopupInfo by reading only the first entry of Result.PopupList: its
 * uid, dates, image URL and four link strings. On a missing key or a wrong type, the JSONException
 * is logged and the partly filled PopupInfo is returned. An empty list leaves the defaults,
 * including uid -1.
 */
package com.obrara.mhm.popup;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupInfoParser {

    /**
     * Non-constructor
     */
    private PopupInfoParser() {

    }

    public static PopupInfo parse(JSONObject jsonObject) {

        final PopupInfo popupInfo = new PopupInfo();

        try {
            final JSONObject result = jsonObject.getJSONObject("Result");
            final JSONArray popupList = result.getJSONArray("PopupList");

            // Entries after the first one are ignored.
            if (popupList.length() >= 1) {
                final JSONObject info = (JSONObject)popupList.get(0);
                popupInfo.uid = info.getInt("uid");
                // org.json's getString turns a JSON null into the text "null", which the checks
                // below map back to Java null for the dates and links.
                popupInfo.beginDate = info.getString("begin_date");
                popupInfo.endDate = info.getString("end_date");
                popupInfo.imageUrls = info.getString("images");

                final JSONObject urlInfo = info.getJSONObject("urls");
                // Indexes 0 to 3 of urls follow the order of the keys read here.
                popupInfo.urls[0] = urlInfo.getString("web");
                popupInfo.urls[1] = urlInfo.getString("googlestore");
                popupInfo.urls[2] = urlInfo.getString("tstore");
                popupInfo.urls[3] = urlInfo.getString("ollehstore");

                if ("null".equals(popupInfo.beginDate)) {
                    popupInfo.beginDate = null;
                }

                if ("null".equals(popupInfo.endDate)) {
                    popupInfo.endDate = null;
                }

                if ("null".equals(popupInfo.urls[0])) {
                    popupInfo.urls[0] = null;
                }

                if ("null".equals(popupInfo.urls[1])) {
                    popupInfo.urls[1] = null;
                }

                if ("null".equals(popupInfo.urls[2])) {
                    popupInfo.urls[2] = null;
                }

                if ("null".equals(popupInfo.urls[3])) {
                    popupInfo.urls[3] = null;
                }
            }
        } catch (JSONException e) {
            // Fields set before the failure are kept; for example, a missing "urls" object throws
            // before the date checks, so a date sent as null stays as the text "null".
            Log.e(PopupInfoParser.class.getSimpleName(), "Could not parse json", e);
        }

        return popupInfo;
    }
}
