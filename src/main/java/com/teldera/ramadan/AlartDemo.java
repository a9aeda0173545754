/*
 * Shows a full-screen alarm dialog that cannot be cancelled, and each of its two buttons stops
 * RingToneService and finishes the hosting activity. Snooze re-arms an exact wake-up alarm five
 * minutes from now. Alarm off reads stored coordinates and a stored lead time, computes today's
 * Fajr time with PrayTime, subtracts the lead and 90 seconds, and arms the alarm for that moment
 * tomorrow. Both paths build the same PendingIntent, so whichever is armed last is the one that
 * fires.
 */
package com.teldera.ramadan;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlartDemo extends DialogFragment {

    /**
     * Lead time before Fajr, in hours and minutes, read from the "time" preferences in
     * setAlarmForNextDay.
     */
    private int sHour;
    private int sMin;
    /**
     * Alarm clock time derived as Fajr minus the lead time.
     */
    private int nAlarmHour;
    private int nAlarmMin;
    /**
     * Coordinates passed to PrayTime, with fixed defaults when none are stored.
     */
    private double alarmlattitude;
    private double alarmlongitude;

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // These flags on the hosting activity's window let the dialog appear over the lock screen,
        // wake the display and keep it on while the alarm rings.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        dialogBuilder.setView(layoutInflater.inflate(R.layout.dialogueshow, null))


                .setPositiveButton("Snooze", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Stopping the ringtone service silences the current alarm before
                        // rescheduling, and finishing the activity leaves nothing on screen
                        // afterwards.
                        Intent intent = new Intent(getActivity(), RingToneService.class);
                        getActivity().stopService(intent);
                        setAlarm();
                        Toast.makeText(getActivity(), "Alarm Snooze for 5 min", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                })
                .setNegativeButton("Alarm off", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent intent = new Intent(getActivity(), RingToneService.class);
                        getActivity().stopService(intent);
                        setAlarmForNextDay();
                        getActivity().finish();
                    }
                });

        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Consume the back key so the alarm dialog stays open.
                    return true;
                }
                return false;
            }
        });

        Dialog dialog = dialogBuilder.create();
        // With cancelling and outside touches disabled and the back key consumed, only the two
        // buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Finishing the host activity here means that however the fragment goes away, the activity
        // launched to show it closes too.
        getActivity().finish();
    }

    private void setAlarm() {
        Intent intent = new Intent(getActivity(), ReceiverClass.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent as
        // setAlarmForNextDay, so arming one replaces the other in AlarmManager.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Calendar is lenient by default, so a minute past 59 rolls into the next hour: 10:58
        // becomes 11:03.
        minute = minute + 5;

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        final AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        // From KitKat on, setExact is used because plain set may be deferred by the system there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        } else {

            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    private void setAlarmForNextDay() {
        SharedPreferences districtPosition = getActivity().getSharedPreferences("districtPosition", Context.MODE_PRIVATE);
        String mlattitude = districtPosition.getString("mlattitude", "");
        String mlongitude = districtPosition.getString("mlongitude", "");
        // If either stored string is empty, both default coordinates are used together.
        if (mlattitude.isEmpty() || mlongitude.isEmpty()) {
            alarmlattitude = 23.810332;
            alarmlongitude = 90.41251809999994;
        } else {
            alarmlattitude = Double.parseDouble(mlattitude);
            alarmlongitude = Double.parseDouble(mlongitude);
        }
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        int utcOffset = tz.getOffset(Calendar.getInstance().getTimeInMillis());
        // Converts the millisecond offset to fractional hours for PrayTime, e.g. 21,600,000 ms
        // gives 6.0.
        double timeZone = utcOffset / (60.0 * 60 * 1000);

        PrayTime prayers = new PrayTime();

        prayers.setTimeFormat(prayers.Time12);
        prayers.setCalcMethod(prayers.Karachi);
        prayers.setAsrJuristic(prayers.Shafii);
        prayers.setAdjustHighLats(prayers.AngleBased);
        int[] offsets = {0, 0, 0, 0, 0, 0, 0};
        prayers.tune(offsets);

        Date date = new Date();
        cal = Calendar.getInstance();
        cal.setTime(date);

        ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, alarmlattitude, alarmlongitude, timeZone);
        // Index 0 is taken as Fajr, and stripping every non-digit turns a time such as 5:07 am
        // into 507.
        String fajr_time = prayerTimes.get(0).replaceAll("[^0-9]", "");

        // Dividing by 100 splits 507 into hour 5 and minute 7.
        int fajr = Integer.parseInt(fajr_time);
        int ftime_h = fajr / 100;
        int ftime_m = fajr % 100;

        SharedPreferences time = getActivity().getSharedPreferences("time", Context.MODE_PRIVATE);

        // The -1 and -2 defaults mark a missing setting; if either is absent, the lead defaults to
        // 0 h 30 min.
        int subHour = time.getInt("subHour", -1);
        int subMin = time.getInt("subMin", -2);

        if (subHour == -1 || subMin == -2) {
            sHour = 0;
            sMin = 30;
        } else {
            sHour = subHour;
            sMin = subMin;
        }

        // Borrows an hour when the minutes would go negative: Fajr 5:07 minus 0:30 gives hour 4
        // and minute 37.
        if (ftime_m < sMin) {
            nAlarmHour = ftime_h - (sHour + 1);
            nAlarmMin = (ftime_m - sMin) + 60;
        } else {
            nAlarmHour = ftime_h - sHour;
            nAlarmMin = ftime_m - sMin;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, nAlarmHour);
        calendar.set(Calendar.MINUTE, nAlarmMin);
        // Zeroing seconds and milliseconds makes the trigger fall on an exact minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The alarm fires 90 seconds before the computed minute, so 4:37 becomes 4:35:30.
        Long triggerTime = calendar.getTimeInMillis() - 90 * 1000;

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), ReceiverClass.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmManager != null) {
            // Cancelling first clears any pending snooze that shares this PendingIntent.
            alarmManager.cancel(pendingIntent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Adding 24 hours moves the time computed from today's Fajr onto tomorrow.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime + 24 * 60 * 60 * 1000, pendingIntent);

        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime + 24 * 60 * 60 * 1000, pendingIntent);
        }
    }
}
