/*
 * Runs the main screen of a fasting timetable. It computes the day's seven prayer times for the
 * chosen district's coordinates and shows the date, sunrise and sunset, iftar (sunset plus four
 * minutes) and the end of sehri (Fajr minus four minutes). It also runs a once-per-second
 * countdown to whichever of these comes next. Every displayed value is derived from the shared
 * prayerTimes list, which onCreate fills before any display method runs and the district spinner
 * recomputes on each selection. The district and its coordinates persist in the districtPosition
 * preferences, and the alarm switch state persists in the state preferences. A partial wake lock
 * is held from creation until exit.
 */
package com.teldera.ramadan;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    private TextView  setDate,iftarAndSeheri,current,surjoUday;
    private Button showNamazTime,setAlarm,compassShow,rujarNiyot,iftarerDua,subidha;
    private Date now;
    private Calendar cal;
    /**
     * timezone is the device's UTC offset in whole hours; latitude and longitude hold only the
     * startup location, since the spinner callback passes coordinates straight from its arrays.
     */
    private double timezone,latitude,longitude;
    private ArrayList prayerTimes;
    private PrayTime prayers;
    /**
     * subH and subMi are how far before Fajr the alarm fires; onHour and onMin are the resulting
     * alarm clock time; state is -1 when the alarm switch was last left off.
     */
    private int subH,subMi,onHour, onMin,fazarHour,fazarMin,state;
    private Spinner spinner;
    private Switch switchAlarm;
    private AlarmManager alarmManager;
    /**
     * Read once in onCreate, so a value stored later in this activity's life is not seen by the
     * switch listener.
     */
    private String setOnce;
    /**
     * Milliseconds left in the running countdown, shared with the runnable that decrements it on
     * each tick.
     */
    private long mill;
    private SharedPreferences getSwitchButtonState;
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    /**
     * Kept as fields so onDestroy can remove their self-reposting countdown callbacks.
     */
    private Handler iftarHandle,sheriHandle;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Window window =getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(getColor(R.color.statusbarmain));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1b5e20")));
        setDate= findViewById(R.id.dateset);
        iftarAndSeheri=findViewById(R.id.setifta_seheri);
        current=findViewById(R.id.current);
        showNamazTime=findViewById(R.id.namaz_time);
        setAlarm=findViewById(R.id.set_alarm);
        switchAlarm=findViewById(R.id.switch_alarm);
        compassShow=findViewById(R.id.compass_show);
        rujarNiyot=findViewById(R.id.rujar_niyot);
        iftarerDua=findViewById(R.id.iftarer_dua);
        subidha=findViewById(R.id.subidha);
        surjoUday=findViewById(R.id.surjo_uday);
        alarmManager =(AlarmManager)getSystemService(ALARM_SERVICE);
        // The millisecond offset is divided with integer arithmetic before widening to double, so
        // a +6:00 zone gives 6.0 and a +5:30 zone gives 5.0.
        timezone= (Calendar.getInstance().getTimeZone().getOffset(Calendar.getInstance().getTimeInMillis()))/(1000*60*60);
        prayers =new PrayTime();
        prayers.setTimeFormat(prayers.Time12);
        prayers.setCalcMethod(prayers.Karachi);
        prayers.setAsrJuristic(prayers.Shafii);
        prayers.setAdjustHighLats(prayers.AngleBased);
        int[] offsets = {0, 0, 0, 0, 0, 0, 0}; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
        // All-zero offsets leave every computed time unadjusted.
        prayers.tune(offsets);
        now = new Date();
        cal = Calendar.getInstance();
        cal.setTime(now);
        getSwitchButtonState= getSharedPreferences("state",MODE_PRIVATE);
        // The key literally named "true" holds an int flag; absent means -1, which is treated as
        // alarm off.
        state=getSwitchButtonState.getInt("true",-1);
        setOnce=getSwitchButtonState.getString("setonce","");

        // Must run before the next line because it fills latitude and longitude, and the next line
        // must run before the display calls because they all index prayerTimes.
        setSpinnerforLattitudeAndLongitude();
        prayerTimes = prayers.getPrayerTimes(cal,latitude,longitude, timezone);
        setCurrentDate();
        setIftarAndSheri();
        remainingTime();

        showNamazTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNamazTimeDialog();
            }
        });

        setAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSeheriAlarm();
            }
        });


        // Restores the switch before its listener is attached, so this initial setChecked does not
        // trigger scheduling or cancelling.
        if (state!=-1){
            switchAlarm.setChecked(true);
            switchAlarm.setText("On");
        }
        else {
            switchAlarm.setChecked(false);
            switchAlarm.setText("Off");
        }

        switchAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning on reschedules from the saved offset when setonce was stored earlier;
                // otherwise it opens the alarm setup screen instead.
                if (b){
                    if( setOnce!=""){
                        stateOnAlarm();
                        switchAlarm.setChecked(true);
                        switchAlarm.setText("On");
                        SharedPreferences.Editor editor=getSharedPreferences("state",MODE_PRIVATE).edit();
                        editor.putInt("true",1);
                        editor.apply();
                        Toast.makeText(MainActivity.this,"এলার্ম অন হয়েছে",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        setSeheriAlarm();
                    }

                }
                else {
                    // This Intent and request code 0 match the ones used in stateOnAlarm, so
                    // cancel removes that same pending alarm.
                    Intent intent=new Intent(MainActivity.this, ReceiverClass.class);
                    PendingIntent pendingIntent=PendingIntent.getActivity(MainActivity.this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pendingIntent);
                    Intent serviceIntent= new Intent(MainActivity.this,RingToneService.class);
                    stopService(serviceIntent);
                    SharedPreferences.Editor editor=getSharedPreferences("state",MODE_PRIVATE).edit();
                    // Removing the key makes later reads return -1, which both onCreate and the
                    // spinner callback read as off.
                    editor.remove("true");
                    editor.apply();
                    switchAlarm.setChecked(false);
                    switchAlarm.setText("Off");
                    Toast.makeText(MainActivity.this,"এলার্ম অফ হয়েছে ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        compassShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MainActivity.this,CompassShow.class);
                startActivity(intent);
            }
        });

        // One Intent is reused by three buttons; each click overwrites the Niyot extra with 1, 2
        // or 3 before starting the screen.
        final Intent intentNiyot=new Intent(this,Niyot.class);
        rujarNiyot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNiyot.putExtra("Niyot",1);
                startActivity(intentNiyot);
            }
        });

        iftarerDua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNiyot.putExtra("Niyot",2);
                startActivity(intentNiyot);
            }
        });

        subidha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNiyot.putExtra("Niyot",3);
                startActivity(intentNiyot);
            }
        });

        setUdayAndOsto();
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Partial wake lock with no timeout keeps the CPU running until released: by the
        // confirmed back-key exit, or in onDestroy however the activity closes.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Don't sleep");
        wl.acquire();


    }



    /**
     * Wires the district spinner to the parallel Latitude, Longitude and district resource arrays,
     * which must share the same index order. It restores the saved position and sets the startup
     * coordinates.
     */
    private void setSpinnerforLattitudeAndLongitude() {
        final String [] mlattitude=getResources().getStringArray(R.array.Latitude);
        final String [] mlongitude=getResources().getStringArray(R.array.Longitude);
        spinner=findViewById(R.id.spinnerr);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.district, R.layout.my_spinner);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        // The listener is attached before setAdapter, so it also receives the selection that
        // setAdapter and setSelection cause at startup.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int myposition= adapterView.getSelectedItemPosition();
                // Recomputes the times with the selected district's coordinates but the activity's
                // original calendar date.
                prayerTimes= prayers.getPrayerTimes(cal,Double.parseDouble(mlattitude[myposition]),Double.parseDouble(mlongitude[myposition]), timezone);
                setIftarAndSheri();
                SharedPreferences preferences=getSharedPreferences("districtPosition",MODE_PRIVATE);
                int selectPosition ;
                selectPosition=preferences.getInt("SelectPosition",-1);
               // The saved position is read before being overwritten below; a change to a
               // different district after one was saved restarts through SplashScreen and finishes
               // this screen.
               if (selectPosition!=i && selectPosition!=-1){
                   Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                   startActivity(intent);
                   finish();
               }
                // Reads the flag fresh from preferences, unlike the state field, so an active
                // alarm is rescheduled against the new district's Fajr.
                if (getSwitchButtonState.getInt("true",-1)!=-1){
                    stateOnAlarm();
                }
                SharedPreferences.Editor editor=getSharedPreferences("districtPosition",MODE_PRIVATE).edit();
                editor.putInt("SelectPosition",myposition);
                editor.putString("mlattitude", mlattitude[myposition]);
                editor.putString("mlongitude", mlongitude[myposition]);
                editor.putString("district",adapterView.getSelectedItem().toString());
                editor.apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // setAdapter comes after the listener so the first automatic selection is handled.
        spinner.setAdapter(adapter);

        SharedPreferences preferences=getSharedPreferences("districtPosition",MODE_PRIVATE);
        int selectPosition ;
        selectPosition=preferences.getInt("SelectPosition",-1);
        // The restored selection matches the stored position, so the first callback does not
        // trigger the restart branch.
        if (selectPosition!=-1){
            spinner.setSelection(selectPosition);
            latitude= Double.parseDouble(mlattitude[selectPosition]);
            longitude= Double.parseDouble(mlongitude[selectPosition]);
        }

        else {
            // A fixed fallback coordinate pair is used when no district has been saved yet.
            latitude= 23.810332;
            longitude= 90.41251809999994;

        }
    }


    /**
     * Shows iftar as sunset plus four minutes and the end of sehri as Fajr minus four minutes.
     * Digits are read as hour×100+minute, so a time such as 6:58 pm becomes 658.
     */
    private  void setIftarAndSheri(){

        String ifta=prayerTimes.get(4).toString();
        String ifta1=ifta.replaceAll("[^0-9]","");
        int ifta2=Integer.parseInt(ifta1);
        int ifta3=(ifta2/100);
        // Sunset 6:58 gives 6 and 62, which rolls over to 07:02 pm. The suffix is always pm, and
        // the hour is not wrapped past 12.
        int ifta4=(ifta2%100)+4;
        if (ifta4>=60){
            ifta3++;
            ifta4= ifta4-60;
            ifta=String.format("%02d:%02d",ifta3,ifta4)+ " pm";
        }
        else {
            ifta=String.format("%02d:%02d",ifta3,ifta4)+ " pm";
        }
        String sheri=prayerTimes.get(0).toString();
        String sheri1=sheri.replaceAll("[^0-9]","");
        int sheri2=(Integer.parseInt(sheri1)/100);
        int sheri_min=(Integer.parseInt(sheri1)%100)-4;
        // Fajr 4:02 gives -2, which is borrowed into 58 with hour 3, giving 03:58. An exact zero
        // is borrowed too, so 4:04 gives hour 3 and minute 60.
        if (sheri_min<=0)
        {
            sheri_min+=60;
            sheri2--;
        }
        // Converting to total minutes and back normalises the borrowed minute 60: 3×60+60 = 240
        // gives 04:00.
        int sheri_mill= ((sheri2)*60)+sheri_min;
        int hour=sheri_mill/60;
        int min=sheri_mill%60;
        sheri=String.format("%02d:%02d",hour,min)+ " am";
        iftarAndSeheri.setText(""+"ইফতারঃ"+"  "+ifta +"\n"+"সেহরির শেষ সময়ঃ "+sheri);
    }

    /**
     * Builds a dialog listing all seven computed times under the saved district name. It falls
     * back to a fixed default name when none is stored.
     */
    private void showNamazTimeDialog(){
        AlertDialog.Builder namazTimebuilder=new AlertDialog.Builder(this);
        View namazTime=getLayoutInflater().inflate(R.layout.namz_name_and_time,null);
        namazTimebuilder.setView(namazTime);
        TextView namazName=namazTime.findViewById(R.id.namaj_name);
        TextView setDistict=namazTime.findViewById(R.id.set_district);

        SharedPreferences selectedDistricePosition=getSharedPreferences("districtPosition",MODE_PRIVATE);
        String nameDistrict=selectedDistricePosition.getString("district","");
        if (nameDistrict!=""){
            setDistict.setText("জেলাঃ "+nameDistrict);
        }
        else{
            setDistict.setText("জেলাঃ ঢাকা");
        }
        namazName.setText("ফজর শুরুঃ "+prayerTimes.get(0)+"\n"+""+"\n"+"সূর্যোদয়ঃ "+prayerTimes.get(1)+"\n"+""+"\n"+
                "যোহর শুরুঃ "+prayerTimes.get(2)+"\n"+""+"\n"+"আসর শুরুঃ "+prayerTimes.get(3)+"\n"+""+
                "\n"+"সূর্যাস্তঃ "+prayerTimes.get(4)+"\n"+""+"\n"+
                "মাগরিবঃ "+prayerTimes.get(5)+"\n"+""+"\n"+"ইশা শুরুঃ  "+prayerTimes.get(6)+"\n");
        // The empty handler only gives the dialog a button; pressing it closes the dialog.
        namazTimebuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        Dialog dialog = namazTimebuilder.create();

        // Touching outside does not close the dialog, so the Ok button or back key are the ways
        // out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Splits Fajr (index 0) into hour and minute and hands them to the alarm setup screen. It then
     * finishes this activity, so returning creates a fresh MainActivity.
     */
    private void setSeheriAlarm(){
        String sheri_hour=prayerTimes.get(0).toString();
        String sheri_hour2=sheri_hour.replaceAll("[^0-9]","");
        int sheri_hour3=(Integer.parseInt(sheri_hour2));
        fazarHour=(sheri_hour3/100);
        fazarMin=(sheri_hour3%100);
        Intent intent= new Intent(this,SetFazarAlarm.class);
        intent.putExtra("hour",fazarHour);
        intent.putExtra("min",fazarMin);
        startActivity(intent);
        finish();

    }

    /**
     * Schedules one exact wakeup before Fajr. The lead time is the saved subHour and subMin, or 0
     * h 30 min if either is missing.
     */
    private void stateOnAlarm(){
        String sheri_hour=prayerTimes.get(0).toString();
        String sheri_hour2=sheri_hour.replaceAll("[^0-9]","");
        int sheri_hour3=(Integer.parseInt(sheri_hour2));
        int sheriHour=(sheri_hour3/100);
        int sheriMin=(sheri_hour3%100);

        SharedPreferences subtractTime= getSharedPreferences("time",MODE_PRIVATE);
        // The different defaults (-1 and -2) let each key's absence be detected separately; both
        // must be present to use the saved offset.
        int sub_h=subtractTime.getInt("subHour",-1);
        int sub_m=subtractTime.getInt("subMin",-2);
        if (sub_h!=-1 && sub_m!=-2){
            subH=sub_h;
            subMi=sub_m;
        }
        else {
            subH=0;
            subMi=30;
        }

        // The minute subtraction borrows an hour when needed: Fajr 4:10 with a 0:30 offset gives
        // 10 < 30, so the alarm time is 3:40.
        if (sheriMin<subMi){
            onHour=((sheriHour-(subH+1)));
            onMin=((sheriMin-subMi)+60);
        }
        else {
            onHour=(sheriHour-subH);
            onMin=(sheriMin-subMi);
        }

        Intent intent=new Intent(MainActivity.this, ReceiverClass.class);
        // Because of FLAG_UPDATE_CURRENT and request code 0, this is the same PendingIntent each
        // time; cancelling it first leaves at most one pending alarm.
        PendingIntent pendingIntent=PendingIntent.getActivity(MainActivity.this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager!=null){
            alarmManager.cancel(pendingIntent);
        }
        Calendar calEnd, calAlarm;
        calEnd=Calendar.getInstance();
        calAlarm=Calendar.getInstance();
        Date cur_time = new Date();
        calEnd.setTime(cur_time);
        calAlarm.setTime(cur_time);
        calAlarm.set(Calendar.HOUR_OF_DAY, onHour);
        calAlarm.set(Calendar.MINUTE,onMin);
        calAlarm.set(Calendar.SECOND,0);
        calAlarm.set(Calendar.MILLISECOND,0);
        // Builds today's date at the alarm time; if that moment has already passed, it moves to
        // tomorrow.
        if (calAlarm.before(calEnd))
            calAlarm.add(Calendar.DAY_OF_MONTH, 1);
        // Fires 90 000 ms, that is 1.5 minutes, before the computed alarm time.
        Long fazarTime=calAlarm.getTimeInMillis()-90000;

        // setExact is used from KitKat on because set() may be batched and delayed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, (fazarTime),pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,fazarTime,pendingIntent);
        }
    }

    /**
     * Chooses a status message or a countdown for the label below the date. Sehri runs from Fajr
     * minus 4 minutes for 10 minutes, and iftar runs from Maghrib (index 5) plus 4 minutes for 15
     * minutes.
     */
    private void remainingTime(){
        int sheri_hour =Integer.parseInt(prayerTimes.get(0).toString().replaceAll("[^0-9]",""));
        int hour1=sheri_hour/100;
        // The same borrow as setIftarAndSheri: Fajr 4:02 gives a sehri start of 03:58:00 am and a
        // sehri end of 04:08:00 am.
        int min=(sheri_hour%100)-4;
        if (min<=0){
            hour1--;
            min+=60;
        }

        int sheri_begin_mint=(hour1*60)+min;
        int hour2=sheri_begin_mint/60;
        int min2=sheri_begin_mint%60;
        int sec2=0;
        String sheri_begin=String.format("%02d:%02d:%02d",hour2,min2,sec2)+" am";


        int hour3=(sheri_begin_mint+10)/60;
        int min3=(sheri_begin_mint+10)%60;
        int sec3=0;
        String sheri_after=String.format("%02d:%02d:%02d",hour3,min3,sec3)+" am";




        // Maghrib 6:58 gives minute 62, and the total-minutes conversion turns it into 07:02:00
        // pm; the end is 15 minutes later, at 07:17:00 pm.
        int ifta =Integer.parseInt(prayerTimes.get(5).toString().replaceAll("[^0-9]",""));
        int ifta_hour1=ifta/100;
        int ifta_min=(ifta%100)+4;
        int ifta_hour2=((ifta_hour1*60)+ifta_min)/60;
        int ifta_min2=((ifta_hour1*60)+ifta_min)%60;
        String ifta_before=String.format("%02d:%02d:%02d",ifta_hour2,ifta_min2,sec2)+" pm";

        int ifta_hour3=((ifta_hour1*60)+ifta_min+15)/60;
        int ifta_min3=((ifta_hour1*60)+ifta_min+15)%60;
        String ifta_after=String.format("%02d:%02d:%02d",ifta_hour3,ifta_min3,sec2)+" pm";






        // The pattern has no date fields, so every parsed value falls on the same epoch day and
        // the comparisons below compare only time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa");
        String currentDateandTime1 = sdf.format(Calendar.getInstance().getTime());



        try {
            // Formatting then re-parsing the current time strips its date, so it is comparable
            // with the other parsed times.
            Date now = sdf.parse(currentDateandTime1); // Now
            Date sheri_Begin = sdf.parse(sheri_begin);
            Date ifta_Begin=sdf.parse(ifta_before);
            Date ifta_End=sdf.parse(ifta_after);
            Date sheri_End=sdf.parse(sheri_after);
            Date morningStart=sdf.parse("12:00:00 am");
            Date nightEnd=sdf.parse("11:59:59 pm");
            // The comparisons are strict; a moment exactly on a boundary falls through to the
            // sehri countdown in the final branch.
            if (now.after(sheri_End) && now.before(ifta_Begin) ) {

                mill = Math.abs(now.getTime() - ifta_Begin.getTime());
                iftarHandle=new Handler();
                // Runs on the main thread and reposts itself every second until onDestroy.
                iftarHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Splits the remaining milliseconds into hours, minutes and seconds; for
                        // example, 3 725 000 ms shows 01:02:05.
                        int hour=(int)mill /(1000*60*60);
                        int minutes = (int)( mill /(1000*60))%60;
                        int seconds = (int)(mill/1000)%60;
                        String set_ifta_time= String.format("%02d:%02d:%02d",hour,minutes,seconds);
                        // Once the countdown passes zero, it shows the iftar-reached message on
                        // every later tick.
                        if (mill<0){
                            String ifta_open_time="ইফতারের সময় হয়েছে ";
                            current.setText(ifta_open_time);
                        }
                        else {
                            String ifta_open_time="ইফতারের সময় হইতে বাকিঃ "+set_ifta_time;
                            current.setText(ifta_open_time);
                        }

                        // Subtracts one tick's worth rather than re-reading the clock, so the
                        // display follows the handler's delays.
                        mill= (mill-1000);
                        iftarHandle.postDelayed(this,1000);

                    }
                });
            }


            else if (now.after(ifta_Begin) && now.before(ifta_End)){
                // No countdown runs during the iftar window; the text stays fixed until the
                // activity is recreated.
                current.setText("ইফতারের সময় হয়েছে ");

            }
            else if (now.after(sheri_Begin) && now.before(sheri_End)){
                current.setText("সেহরির সময় শেষ");
            }
            else {
                Long total_mill;
                // After iftar in the evening, the countdown is the time to 11:59:59 pm plus the
                // time from midnight to sehri. At 9:00 pm with a 3:58 am sehri, that is 2:59:59
                // plus 3:58:00, giving 6:57:59.
                if(now.after(ifta_Begin) && now.before(nightEnd)){
                    Long nowToMid = Math.abs(now.getTime() - nightEnd.getTime());
                    Long startTomrw = Math.abs (morningStart.getTime() - sheri_Begin.getTime());
                    total_mill=nowToMid+startTomrw;
                    mill=total_mill;
                }
                else {
                    // In the early morning before sehri, the countdown is the direct difference.
                    mill = Math.abs(sheri_Begin.getTime() - now.getTime());
                }
                sheriHandle=new Handler();
                sheriHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        int hour1=(int)mill /(1000*60*60);
                        int minutes1 = (int)(mill /(1000*60))%60;
                        int seconds1 = (int)(mill/1000)%60;
                        String set_sheri_time= String.format("%02d:%02d:%02d",hour1,minutes1,seconds1);
                        if (mill<0){
                            String full_sheri_time="সেহরির সময় শেষ";
                            current.setText(full_sheri_time);
                        }
                        else {
                            String full_sheti_time="সেহরির সময় বাকি আছেঃ "+set_sheri_time;
                            current.setText(full_sheti_time);
                        }
                        mill= (mill-1000);
                        sheriHandle.postDelayed(this,1000);
                    }
                });


            }

        }

        catch (ParseException e) {
            e.printStackTrace();
        }




    }


    /**
     * Formats the calendar captured in onCreate as DD-MM-YYYY; Calendar.MONTH is zero-based, hence
     * the +1.
     */
    private void setCurrentDate(){
        int set_Date=cal.get(Calendar.DAY_OF_MONTH);
        int set_Month=cal.get(Calendar.MONTH)+1;
        int set_Year=cal.get(Calendar.YEAR);
        String date_enter=String.format("%02d-%02d-%04d",set_Date,set_Month,set_Year);
        setDate.setText(date_enter);
    }

    /**
     * Consumes the back key so leaving always goes through the confirmation dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            exitByBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void exitByBackKey() {

        // The dialog cannot be cancelled, so one of its two buttons must be pressed.
        AlertDialog alertbox = new AlertDialog.Builder(this)
                .setMessage("আপনি কি অ্যাপ থেকে বের হতে চান?")
                .setPositiveButton("হ্যা", new DialogInterface.OnClickListener() {

                    // release the wake lock and leave
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The wake lock is released before finishing; onDestroy's isHeld check
                        // then skips a second release.
                        wl.release();
                        finish();
                    }
                })
                .setNegativeButton("না", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .setCancelable(false)
                .show();

    }

    /**
     * Removes all queued countdown ticks so the runnables stop and no longer reference this
     * activity, and releases the wake lock if it is still held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iftarHandle!=null) iftarHandle.removeCallbacksAndMessages(null);
        if (sheriHandle!=null) sheriHandle.removeCallbacksAndMessages(null);
        if (wl.isHeld()) wl.release();
    }

    /**
     * Sunrise is index 1 and sunset is index 4 of the computed list.
     */
    private void setUdayAndOsto(){
        surjoUday.setText("সূর্যোদয়ঃ "+prayerTimes.get(1).toString()+"\n"+
                "সূর্যাস্তঃ "+prayerTimes.get(4).toString()+"\n");
    }
}
