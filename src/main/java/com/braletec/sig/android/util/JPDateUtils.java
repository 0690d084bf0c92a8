package com.braletec.sig.android.util;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class JPDateUtils {

    public JPDateUtils() {
    }

    /**
     * Months are zero-based (0 is January). Order does not matter because lookup is a linear scan,
     * and dates outside the listed years never match.
     */
    private static GregorianCalendar[] holidays = new GregorianCalendar[] { new GregorianCalendar(2020, 0, 20),
  new GregorianCalendar(2019, 4, 27), new GregorianCalendar(2017, 4, 29),
  new GregorianCalendar(2013, 4, 27), new GregorianCalendar(2015, 4, 25),
  new GregorianCalendar(2019, 0, 21), new GregorianCalendar(2014, 9, 13),
  new GregorianCalendar(2016, 9, 10), new GregorianCalendar(2020, 8, 7),
  new GregorianCalendar(2018, 9, 8), new GregorianCalendar(2015, 0, 19),
  new GregorianCalendar(2017, 0, 16), new GregorianCalendar(2014, 10, 27),
  new GregorianCalendar(2018, 10, 22), new GregorianCalendar(2016, 10, 24),
  new GregorianCalendar(2020, 0, 1), new GregorianCalendar(2015, 8, 7),
  new GregorianCalendar(2019, 8, 2), new GregorianCalendar(2017, 8, 4),
  new GregorianCalendar(2018, 6, 4), new GregorianCalendar(2016, 6, 4),
  new GregorianCalendar(2014, 6, 4), new GregorianCalendar(2013, 8, 2),
  new GregorianCalendar(2019, 0, 1), new GregorianCalendar(2017, 0, 2),
  new GregorianCalendar(2018, 10, 12), new GregorianCalendar(2020, 1, 17),
  new GregorianCalendar(2017, 1, 20), new GregorianCalendar(2015, 0, 1),
  new GregorianCalendar(2016, 10, 11), new GregorianCalendar(2014, 10, 11),
  new GregorianCalendar(2019, 1, 18), new GregorianCalendar(2018, 11, 25),
  new GregorianCalendar(2015, 1, 16), new GregorianCalendar(2016, 11, 26),
  new GregorianCalendar(2014, 11, 25), new GregorianCalendar(2016, 4, 30),
  new GregorianCalendar(2020, 9, 12), new GregorianCalendar(2018, 4, 28),
  new GregorianCalendar(2014, 4, 26), new GregorianCalendar(2019, 9, 14),
  new GregorianCalendar(2013, 9, 14), new GregorianCalendar(2015, 9, 12),
  new GregorianCalendar(2020, 10, 26), new GregorianCalendar(2014, 0, 20),
  new GregorianCalendar(2019, 10, 28), new GregorianCalendar(2017, 9, 9),
  new GregorianCalendar(2016, 0, 18), new GregorianCalendar(2018, 0, 15),
  new GregorianCalendar(2020, 6, 4), new GregorianCalendar(2013, 10, 28),
  new GregorianCalendar(2015, 10, 26), new GregorianCalendar(2017, 10, 23),
  new GregorianCalendar(2020, 10, 11), new GregorianCalendar(2019, 6, 4),
  new GregorianCalendar(2018, 8, 3), new GregorianCalendar(2016, 8, 5),
  new GregorianCalendar(2017, 6, 4), new GregorianCalendar(2015, 6, 4),
  new GregorianCalendar(2013, 6, 4), new GregorianCalendar(2014, 8, 1),
  new GregorianCalendar(2018, 0, 1), new GregorianCalendar(2019, 10, 11),
  new GregorianCalendar(2016, 0, 1), new GregorianCalendar(2017, 10, 10),
  new GregorianCalendar(2014, 0, 1), new GregorianCalendar(2015, 10, 11),
  new GregorianCalendar(2020, 11, 25), new GregorianCalendar(2013, 10, 11),
  new GregorianCalendar(2018, 1, 19), new GregorianCalendar(2019, 11, 25),
  new GregorianCalendar(2014, 1, 17), new GregorianCalendar(2016, 1, 15),
  new GregorianCalendar(2017, 11, 25), new GregorianCalendar(2015, 11, 25),
  new GregorianCalendar(2020, 4, 25), new GregorianCalendar(2013, 11, 25) };

    /**
     * Sets the holidays.
     *
     * @param holidays the holidays
     */
    public static final void setHolidays(GregorianCalendar[] holidays) {
        // Replaces the table used by isHoliday and getNextBusinessDay. A null array makes both
        // throw NullPointerException.
        JPDateUtils.holidays = holidays;
    }

    /**
     * Gets the eastern time zone.
     *
     * @return the eastern time zone
     */
    public static TimeZone getEasternTimeZone() {
        // A region ID, so the offset follows daylight saving.
        return TimeZone.getTimeZone("America/New_York");
    }

  /**
   *
   * @param calendar
   * @return true if supplied calendar is a holiday, false otherwise
   */
  public static boolean isHoliday(Calendar calendar) {
    // Only year, month and day are compared, read in the device zone, as is the table.
    Time targetTime = new Time();
    targetTime.set(calendar.getTime().getTime());
    return containsDate(holidays, targetTime);
  }

  /**
   * Returns true if the date of the calendar is not in the given holidays list
   *
   * @param holidays
   * @param calendar
   * @return true if the date is not a holiday, false otherwise
   */
	public static boolean isNotHoliday(Calendar[] holidays, Calendar calendar) {
		// Checks the supplied list, not the built-in table.
		Time targetTime = new Time();
		targetTime.set(calendar.getTime().getTime());
		return !containsDate(holidays, targetTime);
	}


  /**
     * Checks for date.
     *
     * @param list the list.
     * @param date the date.
     */
    private static boolean containsDate(Calendar[] list, Time date) {
        // One Time is reused for every entry. An empty list gives false.
        Time entryTime = new Time();
        for (int i = 0; i < list.length; i++) {
            entryTime.set(list[i].getTime().getTime());
            boolean sameDate = (date.year == entryTime.year)
                    && (date.month == entryTime.month) && (date.monthDay == entryTime.monthDay);
            if (sameDate) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if is same day.
     *
     * @param dateOne the date one.
     * @param dateTwo the date two.
     * @return true, if is same day
     */
    public static boolean isSameDay(Calendar dateOne, Calendar dateTwo) {
        // Each calendar's fields are read in that calendar's own zone.
        return dateOne.get(Calendar.DAY_OF_MONTH) == dateTwo.get(Calendar.DAY_OF_MONTH)
                && dateOne.get(Calendar.MONTH) == dateTwo.get(Calendar.MONTH)
                && dateOne.get(Calendar.YEAR) == dateTwo.get(Calendar.YEAR);
    }

    /**
     * Checks if the provided date falls on the same day as the other calendar.
     *
     * @param d the date.
     * @param other the calendar to compare with.
     * @return true, if is same day as date
     */
    public static boolean isSameDayAsDate(Date d, Calendar other) {
        // d is read in the device default zone.
        Calendar comparison = Calendar.getInstance();
        comparison.setTime(d);
        return isSameDay(comparison, other);
    }

    /**
     * Gets the next business day.
     *
     * @param cutoffHour if we missed the cutooff_time, then we shift a whole day from the business day.
     * @return the next business day
     */
    public static Calendar getNextBusinessDay(int cutoffHour) {
        // At or after cutoffHour Eastern time the search starts tomorrow; before it, today counts.
        // A cutoffHour above 23 never shifts and 0 or below always does. For example, with cutoff
        // 16 on Friday 17:00 it moves to Saturday, then Monday, or Tuesday if Monday is listed.
        Calendar nextBusinessDay = Calendar.getInstance(JPDateUtils.getEasternTimeZone());

        if(nextBusinessDay.get(Calendar.HOUR_OF_DAY) >= cutoffHour) {
        	nextBusinessDay.add(Calendar.DATE, 1);
        }
        
        boolean businessDay=false;
        while (!businessDay) {
        	if(Calendar.SATURDAY == nextBusinessDay.get(Calendar.DAY_OF_WEEK)
        			|| Calendar.SUNDAY == nextBusinessDay.get(Calendar.DAY_OF_WEEK)){
        		businessDay = false;
        	} else {
        		Time nextBusinessDayTime = new Time();
        		nextBusinessDayTime.set(nextBusinessDay.get(Calendar.DAY_OF_MONTH),
        				nextBusinessDay.get(Calendar.MONTH), nextBusinessDay.get(Calendar.YEAR));
        		if (containsDate(holidays, nextBusinessDayTime)){
        			businessDay = false;
        		} else {
        			businessDay = true;
        		}
        	}
        	if (!businessDay){
        		nextBusinessDay.add(Calendar.DATE, 1); 
        	}
        }

        // return a Calendar object that has been instantiated in the
        // default/device TZ
        Calendar ret = Calendar.getInstance();
        // Only the date is copied, so the time of day stays the current device time.
        ret.set(Calendar.MONTH, nextBusinessDay.get(Calendar.MONTH));
        ret.set(Calendar.DAY_OF_MONTH, nextBusinessDay.get(Calendar.DAY_OF_MONTH));
        ret.set(Calendar.YEAR, nextBusinessDay.get(Calendar.YEAR));

        return ret;
    }

    public static String getTodayDateString() {
        Date today = new Date();
        // Formatted in the device zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(today);
    }

    /**
     * Returns start minus end in whole days, so a later start is positive: "2020-01-10" and
     * "2020-01-03" give 7. Null or unparsable input gives 0.
     */
    public static int daysBetween(String dateStart, String dateEnd) {
        if (dateStart == null || dateEnd == null) {
            return 0;
        }

        long millisPerDay = 1000 * 60 * 60 * 24;
        Date startDate = null;
        Date endDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            startDate = sdf.parse(dateStart);
            endDate = sdf.parse(dateEnd);
        } catch (ParseException e) {
            e.getMessage();
            return 0;
        }
        return (int) ((startDate.getTime() - endDate.getTime()) / millisPerDay);
    }
}
