/*
 * Turns timestamps into names with a date pattern, adding a counter suffix when successive
 * timestamps fall in the same second.
 */
package com.obrara.mhm.storage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class NameFormatter {
    private SimpleDateFormat dateFormat;
    private long lastTimeMillis;
    private int sameSecondCount;

    public NameFormatter(String pattern) {
        dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public String nextName(long timeMillis) {
        String result = dateFormat.format(new Date(timeMillis));
        // Seconds are compared by integer division. For example, calls at 10.2s, 10.7s and 10.9s
        // give name, name_1 and name_2. lastTimeMillis keeps the first call of each second.
        if (timeMillis / 1000 == lastTimeMillis / 1000) {
            sameSecondCount += 1;
            result += "_" + sameSecondCount;
        } else {
            lastTimeMillis = timeMillis;
            sameSecondCount = 0;
        }
        return result;
    }
}
