/*
 * Checks the main screen under Robolectric: the splash handoff, the times PrayTime gives and how
 * the screen shows them, the countdown, district choice, the dialogs and the wake lock. Countdown
 * tests fix the local time with App.clockAt and push the DAY times through App.showTimes, which
 * clears the countdown that launch posted. Their expected texts therefore don't depend on the real
 * date or hour; restoreZone puts the default zone back after each test.
 */
package com.teldera.ramadan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Dhaka's coordinates, passed to PrayTime for the fixed-date check.
     */
    private static final double DHAKA_LATITUDE = 23.810332, DHAKA_LONGITUDE = 90.41251809999994;
    /** A day's seven times that the countdown tests put in: sehri end 04:00, iftar 06:00 pm. */
    private static final String[] DAY = {"04:04 am", "05:30 am", "12:00 pm", "03:30 pm", "05:56 pm", "05:56 pm", "07:15 pm"};
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void launcherShowsSplashThenMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = App.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertTrue(splash instanceof SplashScreen);
        assertFalse(splash.isFinishing());
        // Two seconds covers the splash's 1500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertTrue(App.next(splash) instanceof MainActivity);
    }

    @Test
    public void prayTimeGivesTheDaysSevenTimesInTheGivenZone() {
        // A fixed date and UTC+6 make these exact strings; sunset and Maghrib agree because no
        // offsets are tuned and the method puts no Maghrib minutes between them.
        assertEquals(Arrays.asList("05:14 am", "06:35 am", "11:56 am", "02:55 pm", "05:15 pm", "05:15 pm", "06:36 pm"),
                new PrayTime().getPrayerTimes(new GregorianCalendar(2026, Calendar.DECEMBER, 18), DHAKA_LATITUDE, DHAKA_LONGITUDE, 6));
    }

    @Test
    public void showsTodaysDate() {
        // The date label is today in dd-MM-yyyy, in the default locale and zone.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), App.text(App.launch(), R.id.dateset));
    }

    @Test
    public void showsIftarAndSehriEndForDhaka() {
        ArrayList<String> times = App.times(0);
        // Iftar is shown as sunset plus 4 minutes and sehri end as Fajr minus 4, each as hh:mm
        // followed by pm or am.
        assertEquals("ইফতারঃ  " + App.plus(times.get(4), 4) + " pm\nসেহরির শেষ সময়ঃ " + App.plus(times.get(0), -4) + " am",
                App.text(App.launch(), R.id.setifta_seheri));
    }

    @Test
    public void showsSunriseAndSunset() {
        ArrayList<String> times = App.times(0);
        // Sunrise and sunset are shown just as PrayTime gives them, each line ending in a newline.
        assertEquals("সূর্যোদয়ঃ " + times.get(1) + "\nসূর্যাস্তঃ " + times.get(4) + "\n", App.text(App.launch(), R.id.surjo_uday));
    }

    @Test
    public void countdownToIftarTicksEverySecond() throws Exception {
        MainActivity main = App.launch();
        // At noon, the DAY iftar of 06:00 pm leaves six hours, and one idled second later the
        // label reads one second less.
        App.clockAt(12, 0);
        App.showTimes(main, DAY);
        assertEquals("ইফতারের সময় হইতে বাকিঃ 06:00:00", App.text(main, R.id.current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ইফতারের সময় হইতে বাকিঃ 05:59:59", App.text(main, R.id.current));
    }

    @Test
    public void countdownShowsTheBranchForTheTimeOfDay() throws Exception {
        MainActivity main = App.launch();
        // DAY ends sehri at 04:00 and starts iftar at 06:00 pm: 03:00 leaves one hour, 04:05 is
        // past sehri end, 18:05 is past iftar, and 22:00 counts across midnight to 04:00, shown as
        // 05:59:59.
        String[][] cases = {
                {"3", "0", "সেহরির সময় বাকি আছেঃ 01:00:00"},
                {"4", "5", "সেহরির সময় শেষ"},
                {"18", "5", "ইফতারের সময় হয়েছে "},
                {"22", "0", "সেহরির সময় বাকি আছেঃ 05:59:59"}};
        for (String[] at : cases) {
            App.clockAt(Integer.parseInt(at[0]), Integer.parseInt(at[1]));
            App.showTimes(main, DAY);
            // The time of day is the assertion message, so a failing case names itself.
            assertEquals(at[0] + ":" + at[1], at[2], App.text(main, R.id.current));
        }
    }

    @Test
    public void iftarCarriesAndSehriEndBorrowsAnHour() throws Exception {
        MainActivity main = App.launch();
        // Sunset 05:58 plus 4 carries into the next hour as 06:02, and Fajr 04:02 minus 4 borrows
        // one as 03:58.
        App.showTimes(main, "04:02 am", "05:30 am", "12:00 pm", "03:30 pm", "05:58 pm", "05:58 pm", "07:15 pm");
        assertEquals("ইফতারঃ  06:02 pm\nসেহরির শেষ সময়ঃ 03:58 am", App.text(main, R.id.setifta_seheri));
    }

    @Test
    public void choosingADistrictRestartsWithItsTimes() {
        MainActivity main = App.launch();
        String[] districts = main.getResources().getStringArray(R.array.district);
        // Choosing list position 17 must restart through the splash and come back with that
        // position selected, the new district's iftar and its name in the times dialog.
        int chittagong = 17;
        ((Spinner) main.findViewById(R.id.spinnerr)).setSelection(chittagong);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        Activity splash = App.next(main);
        assertTrue(splash instanceof SplashScreen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        MainActivity restarted = (MainActivity) App.next(splash);
        assertEquals(chittagong, ((Spinner) restarted.findViewById(R.id.spinnerr)).getSelectedItemPosition());
        ArrayList<String> times = App.times(chittagong);
        assertTrue(App.text(restarted, R.id.setifta_seheri).startsWith("ইফতারঃ  " + App.plus(times.get(4), 4)));
        assertFalse(restarted.isFinishing());
        restarted.findViewById(R.id.namaz_time).performClick();
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("জেলাঃ " + districts[chittagong]));
    }

    @Test
    public void choosingADistrictReArmsAnAlarmThatIsOn() {
        // Storing 1 under true marks the alarm as on before launch, so a district choice must
        // re-arm it for the new place with the default offset.
        RuntimeEnvironment.getApplication().getSharedPreferences("state", 0).edit().putInt("true", 1).apply();
        MainActivity main = App.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        int sylhet = 60;
        ((Spinner) main.findViewById(R.id.spinnerr)).setSelection(sylhet);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(App.defaultAlarm(sylhet), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void prayerTimesDialogListsSevenTimesAndDistrict() {
        MainActivity main = App.launch();
        main.findViewById(R.id.namaz_time).performClick();
        String shown = App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("জেলাঃ ঢাকা"));
        for (String time : App.times(0)) {
            // A label is followed by one or two spaces before its time, so both forms are
            // accepted.
            assertTrue(shown, shown.contains("ঃ " + time) || shown.contains("ঃ  " + time));
        }
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        MainActivity main = App.launch();
        // Back opens a confirm dialog: its negative button keeps the screen and its held wake
        // lock, while the positive one finishes the screen and lets the lock go.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void leavingForAlarmSetUpStopsTheCountdownAndLetsTheWakeLockGo() throws Exception {
        // Built directly rather than through launch, so the controller can drive pause, stop and
        // destroy after the alarm button finishes the screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        App.clockAt(12, 0);
        App.showTimes(main, DAY);
        main.findViewById(R.id.set_alarm).performClick();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // An unchanged label over two idle seconds shows that the countdown's ticks stopped with
        // the screen.
        String shown = App.text(main, R.id.current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, App.text(main, R.id.current));
    }
}
