package com.braletec.sig.android.service.holiday;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class HolidayService extends JPService {
    public HolidayService(Context context, ChaseApplication application) {
        super(context, application);
    }

    /**
     * Returns null if the fetch or the "holidays" lookup fails. If a later date fails, the array
     * keeps nulls from that index on.
     */
    public final GregorianCalendar[] getHolidays() {
        String url = getGatewayUrl("path_holidays");
        Hashtable<String, String> params = getDefaultParams(applicationInfo);
        GregorianCalendar[] gregorianCalendars = null;
        try {
            JSONObject json = JSONClient.fetchJsonWithParams(applicationInfo, url, params);
            JSONArray holidays = json.getJSONArray("holidays");
            gregorianCalendars = new GregorianCalendar[holidays.length()];
            int i = 0;
            for (int j = holidays.length(); i < j; i++) {
                Date date = StringUtil.parseDate(holidays.getString(i));
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                // Rebuilding from the year, month and day of month drops the time of day, so 10:30
                // on a date becomes midnight of that date.
                gregorianCalendars[i] = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        } catch (Exception e) {
            // failures are ignored; whatever was filled so far (or null) is returned
        }
        return gregorianCalendars;
    }
}
