package com.obrara.mhm.popup;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PopupInfo {

    public int uid = -1;
    public String beginDate;
    public String endDate;
    public String imageUrls;
    public String[] urls = new String[4];

    private final String TAG = PopupInfo.class.getSimpleName();

    /**
     * Checks if the current date is within the date range of this popup.
     * 
     * @return {@code true} if it is, {@code false} otherwise
     */
    private boolean isWithinPeriod() {
        boolean isWithinPeriod = false;

        if (!TextUtils.isEmpty(beginDate) && !TextUtils.isEmpty(endDate)) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            final Date curDate = new Date();

            try {
                final Date begin = sdf.parse(beginDate);
                final Date end = sdf.parse(endDate);

                final Date curDay = sdf.parse(sdf.format(curDate));

                if (curDate.compareTo(begin) >= 0 && curDay.compareTo(end) <= 0) {
                    isWithinPeriod = true;
                }
            } catch (ParseException e) {
                Log.e(TAG, "Parse date error", e);
            }
        }

        return isWithinPeriod;
    }

    /**
     * Checks if this {@link PopupInfo} holds an image and if the popup is within the
     * specified date range.
     * 
     * @return {@code true} if it is, {@code false} otherwise
     */
    public boolean isValid() {
        return isWithinPeriod() && !TextUtils.isEmpty(imageUrls);
    }
}
