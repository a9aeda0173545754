/*
 * Builds one day's prayer times from Adhan's calculation, using settings that the setters change.
 * Every getPrayerTimes call reads the fields afresh, so a setter affects only later calls. Sunset
 * has no slot in Adhan's adjustments, so its entry is derived from Maghrib. Every time is then
 * formatted in a fixed-offset zone and lower-cased.
 */
package com.teldera.ramadan;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.HighLatitudeRule;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerAdjustments;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * One day's seven times {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha} for a place, as text such as
 * "04:10 am". The astronomy is Adhan's.
 */
public class PrayTime {
    public static final String Time12 = "hh:mm a";
    public static final CalculationMethod Karachi = CalculationMethod.KARACHI;
    public static final Madhab Shafii = Madhab.SHAFI;
    public static final HighLatitudeRule AngleBased = HighLatitudeRule.TWILIGHT_ANGLE;

    private String timeFormat = Time12;
    private CalculationMethod calcMethod = Karachi;
    private Madhab asrJuristic = Shafii;
    private HighLatitudeRule adjustHighLats = AngleBased;
    /**
     * Minute offsets indexed like the seven times, all zero until tune is called; index 4 belongs
     * to sunset and index 5 to Maghrib.
     */
    private int[] offsets = new int[7];

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCalcMethod(CalculationMethod calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setAsrJuristic(Madhab asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(HighLatitudeRule adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    /** Minutes added to each of the seven times, in the order above. */
    public void tune(int[] offsets) {
        // Cloned so later changes to the caller's array don't move the times; fewer than seven
        // entries make getPrayerTimes throw on the index.
        this.offsets = offsets.clone();
    }

    /** The times of the calendar's day at the place, in a zone timeZone hours east of UTC. */
    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
        CalculationParameters parameters = calcMethod.getParameters();
        parameters.madhab = asrJuristic;
        parameters.highLatitudeRule = adjustHighLats;
        parameters.adjustments = new PrayerAdjustments(offsets[0], offsets[1], offsets[2], offsets[3], offsets[5], offsets[6]);
        PrayerTimes times = new PrayerTimes(new Coordinates(latitude, longitude), new DateComponents(
                date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)), parameters);
        // Adhan's Maghrib is sunset plus the adjustments.
        long sunset = times.maghrib.getTime()
                + (offsets[4] - offsets[5] - parameters.methodAdjustments.maghrib) * 60000L;
        // The sunset entry takes Maghrib back by its own offset and the method's Maghrib
        // adjustment, then adds offsets[4]: with offsets[4] = 2 and offsets[5] = 3 it is Adhan's
        // sunset plus 2 minutes.
        Date[] dates = {times.fajr, times.sunrise, times.dhuhr, times.asr, new Date(sunset), times.maghrib, times.isha};

        SimpleDateFormat format = new SimpleDateFormat(timeFormat, Locale.US);
        // Hours may be fractional: 5.5 gives 19,800,000 ms east of UTC, with no daylight saving.
        format.setTimeZone(new SimpleTimeZone((int) Math.round(timeZone * 3600000), ""));
        ArrayList<String> result = new ArrayList<>();
        for (Date time : dates) {
            result.add(format.format(time).toLowerCase(Locale.US));
        }
        return result;
    }
}
