/*
 * Drives the sehri alarm end to end under Robolectric. Screens are reached through the App helpers
 * as a user would reach them, and alarms are read back from the shadow AlarmManager. A fired alarm
 * is followed through ReceiverClass into RingToneService and the dialog host. The tests seed and
 * read the "state" preferences, where setonce marks an earlier alarm, the key true holds the on
 * flag and ringpath the picked tone.
 */
package com.teldera.ramadan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Kept so restoreZone can undo App.clockAt, which changes the JVM-wide default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final SharedPreferences state = context.getSharedPreferences("state", 0);

    /**
     * The last MediaPlayer created, set by the create listener so tests can inspect the one
     * RingToneService made.
     */
    private MediaPlayer player;

    @Before
    public void tones() {
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        for (Uri tone : new Uri[] {RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), Uri.parse("content://media/internal/audio/media/7")}) {
            // Registering a 5000 ms length with no preparation delay, for the default alarm tone
            // and the tone a test picks, lets the shadow player prepare and start them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the alarm set-up screen from the main screen's alarm button. */
    private static SetFazarAlarm openSetUp() {
        MainActivity main = App.launch();
        main.findViewById(R.id.set_alarm).performClick();
        assertTrue(main.isFinishing());
        return (SetFazarAlarm) App.next(main);
    }

    /** Sets an alarm from the main screen with the switch, once an alarm was set before. */
    private ScheduledAlarm switchOn() {
        // With setonce saved, switching on arms the alarm at once instead of opening set-up.
        state.edit().putString("setonce", "true").apply();
        ((Switch) App.launch().findViewById(R.id.switch_alarm)).setChecked(true);
        return alarms.getNextScheduledAlarm();
    }

    /** Fires the alarm as Android would, and opens what it opens. */
    private FragmentActivity fire(ScheduledAlarm alarm) throws Exception {
        // Sends the saved PendingIntent as AlarmManager would at the trigger time; the activity it
        // starts is then read back from the application's shadow.
        alarm.operation.send();
        Activity receiver = App.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(receiver.isFinishing());
        Intent ring = shadowOf(receiver).getNextStartedService();
        assertEquals(RingToneService.class.getName(), ring.getComponent().getClassName());
        // Robolectric only records started services, so the ringing service is created here by
        // hand to make the player.
        Robolectric.buildService(RingToneService.class, ring).create();
        return (FragmentActivity) App.next(receiver);
    }

    private static AlertDialog alarmDialog(FragmentActivity host) {
        return (AlertDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("AlartDemo")).getDialog();
    }

    @Test
    public void setUpScreenSchedulesTheAlarmBeforeSehri() {
        SetFazarAlarm setUp = openSetUp();
        int hour = setUp.getIntent().getIntExtra("hour", -1), minute = setUp.getIntent().getIntExtra("min", -1);
        ((Spinner) setUp.findViewById(R.id.spinner_item)).setSelection(2);
        // The spinner's selection has to reach its listener before the set button reads the
        // offset.
        idle();
        setUp.findViewById(R.id.alarm_set).performClick();

        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Position 2 moves the alarm a whole hour before the passed sehri time; alarmAt then takes
        // 90 s off and rolls to tomorrow if that moment has passed.
        assertEquals(App.alarmAt(hour - 1, minute), alarm.triggerAtTime);
        assertEquals(ReceiverClass.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Setting shows one toast, closes set-up and returns to a main screen whose switch reads
        // On.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(setUp.isFinishing());
        assertEquals("On", App.text(App.next(setUp), R.id.switch_alarm));
    }

    @Test
    public void alarmMinutesBorrowAnHourAndAPassedTimeMovesToTomorrow() {
        // One clock before the target and one after: sehri 04:10 less the default 30 minutes
        // borrows an hour to give 03:40, and at 05:00 that time has passed, so it falls tomorrow.
        for (int now : new int[] {2, 5}) {
            App.clockAt(now, 0);
            SetFazarAlarm setUp = (SetFazarAlarm) App.start(new Intent(context, SetFazarAlarm.class).putExtra("hour", 4).putExtra("min", 10));
            setUp.findViewById(R.id.alarm_set).performClick();
            assertEquals(App.alarmAt(3, 40), alarms.getNextScheduledAlarm().triggerAtTime);
        }
    }

    @Test
    public void offsetAndPickedToneAreSavedRestoredAndRung() throws Exception {
        SetFazarAlarm setUp = openSetUp();
        ((Spinner) setUp.findViewById(R.id.spinner_item)).setSelection(3);
        idle();
        setUp.findViewById(R.id.select_tone).performClick();
        Intent picker = shadowOf(setUp).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The picked URI comes back under EXTRA_RINGTONE_PICKED_URI, and the shown label must end
        // with that tone's title.
        shadowOf(setUp).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        String title = RingtoneManager.getRingtone(context, tone).getTitle(context);
        String shown = App.text(setUp, R.id.show_title);
        assertTrue(shown, shown.endsWith(": " + title));
        // A result with no picked URI must leave the label as it was.
        shadowOf(setUp).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals(shown, App.text(setUp, R.id.show_title));
        setUp.findViewById(R.id.alarm_set).performClick();
        // The URI string saved under ringpath is what RingToneService plays next.
        assertEquals(tone.toString(), state.getString("ringpath", ""));

        SetFazarAlarm again = openSetUp();
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_item)).getSelectedItemPosition());
        assertEquals(shown, App.text(again, R.id.show_title));

        // Create then destroy: the player must have played the saved tone and been released, which
        // leaves the shadow in END.
        Robolectric.buildService(RingToneService.class).create().destroy();
        assertEquals(DataSource.toDataSource(context, tone), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void setUpBackKeyReturnsToMain() {
        SetFazarAlarm setUp = openSetUp();
        setUp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(setUp.isFinishing());
        assertTrue(App.next(setUp) instanceof MainActivity);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void switchOffCancelsTheAlarmStopsRingingAndStaysOffAfterARestart() {
        ScheduledAlarm alarm = switchOn();
        // Switching on uses the default offset for district 0 and stores 1 under the key true as
        // the on flag.
        assertEquals(App.defaultAlarm(0), alarm.triggerAtTime);
        assertEquals(1, state.getInt("true", -1));

        MainActivity main = App.launch();
        Switch alarmSwitch = (Switch) main.findViewById(R.id.switch_alarm);
        assertTrue(alarmSwitch.isChecked());
        // Switching off cancels the alarm, stops the ringing service and leaves getInt on true
        // reading -1, so a fresh launch shows Off.
        alarmSwitch.setChecked(false);
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(RingToneService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(-1, state.getInt("true", -1));
        assertEquals("Off", App.text(App.launch(), R.id.switch_alarm));
    }

    @Test
    public void switchOnWithNoAlarmEverSetOpensSetUp() {
        MainActivity main = App.launch();
        ((Switch) main.findViewById(R.id.switch_alarm)).setChecked(true);
        assertTrue(App.next(main) instanceof SetFazarAlarm);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void firedAlarmRingsTheDefaultToneAndShowsTheDialog() throws Exception {
        FragmentActivity host = fire(switchOn());
        assertTrue(host instanceof ControlNotification);
        // No tone was picked, so the dialog shows over the default alarm tone ringing in a loop.
        assertTrue(alarmDialog(host).isShowing());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertEquals(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), shadowOf(player).getDataSource());
    }

    @Test
    public void snoozeStopsRingingAndRingsAgainInFiveMinutes() throws Exception {
        FragmentActivity host = fire(switchOn());
        // Read before the click, so the measured delay is at least the five-minute snooze; 10 s of
        // slack covers the time spent in between.
        long now = System.currentTimeMillis();
        alarmDialog(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RingToneService.class.getName(), shadowOf(host).getNextStoppedService().getComponent().getClassName());
        long delay = alarms.getNextScheduledAlarm().triggerAtTime - now;
        assertTrue(delay >= 5 * 60000 && delay < 5 * 60000 + 10000);
        assertTrue(host.isFinishing());
    }

    @Test
    public void alarmOffStopsRingingAndSetsTomorrowsAlarmAndBackKeepsTheDialog() throws Exception {
        ScheduledAlarm today = switchOn();
        FragmentActivity host = fire(today);
        AlertDialog dialog = alarmDialog(host);
        // A full back press, down then up, must leave the alarm dialog showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(RingToneService.class.getName(), shadowOf(host).getNextStoppedService().getComponent().getClassName());
        // Tomorrow's alarm is the same clock time a day on: a trigger dated today moves one day,
        // while one already rolled to tomorrow is expected unchanged.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(today.triggerAtTime);
        if (next.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(next.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
        assertTrue(host.isFinishing());
    }
}
