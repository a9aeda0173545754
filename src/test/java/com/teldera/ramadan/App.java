package com.teldera.ramadan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Starts the app as Android does, and follows the screens that it opens. */
public class App {

    /** Launches the manifest's launcher activity and lets the splash pass to the main screen. */
    public static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (MainActivity) next(splash);
    }

    /** Starts the activity that the intent names, as Android would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that this one started last. */
    public static Activity next(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Today's seven times for the district at that place in the list (ঢাকা is 0), worked out as MainActivity does. */
    public static ArrayList<String> times(int district) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return new PrayTime().getPrayerTimes(Calendar.getInstance(), Double.parseDouble(resources.getStringArray(R.array.Latitude)[district]),
                Double.parseDouble(resources.getStringArray(R.array.Longitude)[district]), 6);
    }

    /** Today's hour:minute less 90 s, or tomorrow's where that has passed, as the app sets its alarm. */
    public static long alarmAt(int hour, int minute) {
        Calendar alarm = Calendar.getInstance();
        alarm.set(Calendar.HOUR_OF_DAY, hour);
        alarm.set(Calendar.MINUTE, minute);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        if (alarm.before(Calendar.getInstance())) {
            alarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        return alarm.getTimeInMillis() - 90000;
    }

    /** The alarm for the district's Fajr at the default offset, 0:30. */
    public static long defaultAlarm(int district) {
        String fajr = times(district).get(0);
        return alarmAt(Integer.parseInt(fajr.substring(0, 2)), Integer.parseInt(fajr.substring(3, 5)) - 30);
    }

    /** A time such as "05:15 pm" moved by some minutes, as hh:mm. */
    public static String plus(String time, int minutes) {
        DateTimeFormatter text = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
        return LocalTime.parse(time.toUpperCase(Locale.US), text).plusMinutes(minutes).format(DateTimeFormatter.ofPattern("hh:mm"));
    }

    /** Sets the default time zone so that the local time of day is hour:minute and half a second. */
    public static void clockAt(int hour, int minute) {
        long day = 24 * 3600000L;
        long offset = Math.floorMod((hour * 60 + minute) * 60000L + 500 - System.currentTimeMillis(), day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "clock"));
    }

    /**
     * Has the main screen show the given seven times, as though PrayTime had given them, in place
     * of the countdown that the launch started.
     */
    public static void showTimes(MainActivity main, String... times) throws Exception {
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        Field prayerTimes = MainActivity.class.getDeclaredField("prayerTimes");
        prayerTimes.setAccessible(true);
        prayerTimes.set(main, new ArrayList<>(Arrays.asList(times)));
        for (String name : new String[] {"setIftarAndSheri", "remainingTime"}) {
            Method method = MainActivity.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(main);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of one of the activity's views. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts that a screen shows, one line each. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
