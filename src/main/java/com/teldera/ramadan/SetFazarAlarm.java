/*
 * Activity that schedules one wake-up alarm a chosen offset before an hour and minute passed in
 * the launching Intent's "hour" and "min" extras. The offset comes from a spinner over a
 * string-array resource; the chosen entry's digits are parsed into subHour and subMin, and the
 * choice is saved in the "time" preferences and restored on the next visit. A tone picked through
 * the system ringtone picker is stored in "selectRingtone" and copied into "state" only when the
 * alarm is set, and the displayed title is read from "state". Setting the alarm and the back key
 * both open MainActivity and finish this screen.
 */
package com.teldera.ramadan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class SetFazarAlarm extends AppCompatActivity {

    private Button setAlarm, selectTone;
    private Spinner spinner;
    private String[] theList;
    /**
     * subHour and subMin hold the offset, fazrHour and fazrMin the target time from the Intent,
     * and alarmHour and alarmMin the result that setAlarm computes from them.
     */
    private int fazrMin, beforeTime, subMin, subHour, fazrHour, alarmHour, alarmMin;
    private String hm;
    private TextView showToneTitle;
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private final int RQS_RINGTONEPICKER = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_fazar_alarm);
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Context.getColor(int) exists only from API 23, so older devices keep the theme's
            // status bar colour.
            window.setStatusBarColor(this.getColor(R.color.statusbafazar));

        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("\u09b8\u09c7\u09b9\u09b0\u09bf\u09b0 \u098f\u09b2\u09be\u09b0\u09cd\u09ae");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00695C")));

        setAlarm = findViewById(R.id.alarm_set);
        spinner = findViewById(R.id.spinner_item);
        selectTone = findViewById(R.id.select_tone);
        showToneTitle = findViewById(R.id.show_title);
        theList = getResources().getStringArray(R.array.timebefore);
        // Must run after theList is loaded, because the fallback with no saved choice reads
        // theList[0].
        getTimeBeforeSeheri();


        selectTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRingTonePicker();
            }
        });
        // Needs showToneTitle to be found first; it shows the title last saved into "state", not a
        // tone picked in this visit.
        setRingTitle();

        setAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setAlarm();
                // Minutes below 10 get a literal leading 0, so an offset of 1 hour 5 minutes is
                // shown as 05.
                if (subMin<10){
                    Toast.makeText(SetFazarAlarm.this, "\u09b8\u09c7\u09b9\u09b0\u09bf\u09b0 " + subHour+" \u0998\u09a8\u09cd\u099f\u09be 0"+subMin+" \u09ae\u09bf\u09a8\u09bf\u099f  \u0986\u0997\u09c7 \u098f\u09b2\u09be\u09b0\u09cd\u09ae \u09b8\u09c7\u099f \u09b9\u09df\u09c7\u099b\u09c7 ", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(SetFazarAlarm.this, "\u09b8\u09c7\u09b9\u09b0\u09bf\u09b0 " + subHour + " \u0998\u09a8\u09cd\u099f\u09be " + subMin + " \u09ae\u09bf\u09a8\u09bf\u099f  \u0986\u0997\u09c7 \u09b8\u09c7\u099f \u09b9\u09df\u09c7\u099b\u09c7 ", Toast.LENGTH_SHORT).show();
                }
                // Finishing after starting MainActivity takes this screen off the back stack.
                Intent intent = new Intent(SetFazarAlarm.this, MainActivity.class);
                startActivity(intent);

                finish();
            }
        });


    }

    private void startRingTonePicker() {

        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        startActivityForResult(intent, RQS_RINGTONEPICKER);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, a cancelled picker or the silent choice leaves the stored tone unchanged.
        if (requestCode == RQS_RINGTONEPICKER && resultCode == RESULT_OK) {
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (pickedUri == null) return;
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), pickedUri);
            // The URI is kept as a string, since SharedPreferences stores no Uri type.
            String strRingtonePreference = pickedUri.toString();
            String title = ringtone.getTitle(this);
            showToneTitle.setText("\u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u099f\u09bf\u0989\u09a8: " + title);
            // The tone is only stored here; setAlarm later copies it into the "state" preferences.
            SharedPreferences sharedPreferences = getSharedPreferences("selectRingtone", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ringTone", strRingtonePreference);
            editor.putString("title", title);
            editor.apply();

        }
    }


    private void getTimeBeforeSeheri() {

        // The closed spinner uses my_spinner, while the open list uses the platform's
        // single-choice rows.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.timebefore,R.layout.my_spinner);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);


        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The index is saved so a later visit can restore the same row with setSelection.
                int index = parent.getSelectedItemPosition();
                hm = (String) parent.getSelectedItem();
                // All non-digits are dropped and the remaining digits are read as hours followed
                // by two minute digits. For example, digits "130" give 130, so subHour is 1 and
                // subMin is 30, while "45" gives 0 hours 45 minutes. Each entry must therefore
                // contain at least one digit.
                int hourMin = Integer.parseInt(hm.replaceAll("[^0-9]", ""));
                subHour = hourMin / 100;
                subMin = hourMin % 100;

                SharedPreferences sharedPreferences = getSharedPreferences("time", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("value", index);
                editor.putString("name", hm);
                editor.putInt("subHour", subHour);
                editor.putInt("subMin", subMin);
                editor.apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SharedPreferences sharedPreferences1 = getSharedPreferences("time", Context.MODE_PRIVATE);
        // -1 marks that no offset has been saved yet.
        beforeTime = sharedPreferences1.getInt("value", -1);

        if (beforeTime != -1) {

            spinner.setSelection(beforeTime);
            hm = sharedPreferences1.getString("name", "");
            int hourMin = Integer.parseInt(hm.replaceAll("[^0-9]", ""));
            subHour = hourMin / 100;
            subMin = hourMin % 100;

        } else {
            // Without a saved choice, the first entry is used and is not written back to
            // preferences.
            hm = theList[0];
            int hourMin = Integer.parseInt(hm.replaceAll("[^0-9]", ""));
            subHour = hourMin / 100;
            subMin = hourMin % 100;

        }
    }


    private void setAlarm() {

        Intent intent = getIntent();
        fazrHour = intent.getIntExtra("hour", -1);
        fazrMin = intent.getIntExtra("min", -2);

        // The subtraction borrows an hour when the minutes would go negative. Example: target 4:15
        // with offset 1:30 gives alarmHour 4 - 2 = 2 and alarmMin 15 - 30 + 60 = 45, so 2:45.
        if (fazrMin < subMin) {

            alarmHour = fazrHour - (subHour + 1);
            alarmMin = fazrMin - subMin + 60;

        } else {
            alarmMin = fazrMin - subMin;
            alarmHour = fazrHour - subHour;
        }
        // The alarm starts as today's date at the computed hour and minute, with seconds and
        // milliseconds zeroed.
        Date now = new Date();
        Calendar alarmTime = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        alarmTime.setTime(now);

        alarmTime.set(Calendar.HOUR_OF_DAY, alarmHour);
        alarmTime.set(Calendar.MINUTE, alarmMin);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);

        // A time already past today moves to tomorrow. Example: at 23:00 an alarm of 2:45 is
        // before now, so it is scheduled for 2:45 the next day.
        if(alarmTime.before(calendar)) {
            alarmTime.add(Calendar.DATE, 1);
        }

        // The alarm fires 90 seconds before the computed minute.
        Long time = alarmTime.getTimeInMillis()-90*1000;
        SharedPreferences sharedPreferences = getSharedPreferences("selectRingtone", Context.MODE_PRIVATE);
        Intent intent1 = new Intent(this, ReceiverClass.class);
        // A fixed request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // call, so AlarmManager replaces any earlier alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // From API 19, set() may be deferred by the system, so setExact keeps the firing time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }


        SharedPreferences preferences = this.getSharedPreferences("state", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("true", 1);
        editor.putString("setonce", "true");
        // The tone path and title are empty strings when no tone was ever picked, which
        // setRingTitle shows as the default label.
        editor.putString("ringpath", sharedPreferences.getString("ringTone", ""));
        editor.putString("ringtitle", sharedPreferences.getString("title", ""));
        editor.apply();

    }


    private void setRingTitle() {
        // The title comes from "state", so a tone picked without then setting the alarm is not
        // shown on the next visit.
        SharedPreferences sharedPreferences = getSharedPreferences("state", MODE_PRIVATE);
        String ringTitle = sharedPreferences.getString("ringtitle", "");
        if (!"".equals(ringTitle)) {
            showToneTitle.setText("\u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u099f\u09bf\u0989\u09a8: " + ringTitle);
        } else {
            showToneTitle.setText("\u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u099f\u09bf\u0989\u09a8: " + "Default Tone");

        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to exitByBackKey rather than the default back
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByBackKey();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void exitByBackKey() {

        // Opens MainActivity explicitly instead of returning to whatever launched this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
