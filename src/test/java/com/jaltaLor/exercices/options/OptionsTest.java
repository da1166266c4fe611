/*
 * Exercises the options screen, its alarm dialog, the alarm receiver and the reminder service.
 * Values pass through the default shared preferences the app uses; broadcasts counts the
 * ACTION_START intents sent so far, and schedule fixes the clock, fires ACTION_START and returns
 * the alarm the receiver set. The scheduling tests check which weekday and time the next reminder
 * lands on, driven by key_sp_alarm_time, key_sp_is_alarm_active and key_sp_alarm_day_0 to
 * key_sp_alarm_day_6.
 */
package com.jaltaLor.exercices.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltaLor.exercices.AppTest;
import com.jaltaLor.exercices.R;
import com.jaltaLor.exercices.catalog.SliderActivity;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

/** The options package is instrumented so that the receiver reads the clock set here. */
@Config(instrumentedPackages = "com.jaltaLor.exercices.options")
public class OptionsTest extends AppTest {

    /**
     * All seven day names joined with a comma and a space: the days text shown when every day is
     * allowed, as it is by default.
     */
    private static final String ALL_DAYS =
            "Понедельник, Вторник, Среда, Четверг, Пятница, Суббота, Воскресенье";

    private SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(menu.get());
    }

    private OptionsActivity openOptions() {
        return start(OptionsActivity.class, tapMenu(R.id.relative_layout_opt));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts the broadcast intents recorded on the application that carry the given action.
     */
    private static int broadcasts(Activity activity, String action) {
        int count = 0;
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void optionsShowSavedValuesAndSaveThem() {
        OptionsActivity activity = openOptions();
        Spinner mf = activity.findViewById(R.id.spinner_mf);
        Spinner age = activity.findViewById(R.id.spinner_age);
        assertEquals(3, mf.getCount());
        assertEquals(5, age.getCount());
        // With nothing saved yet, the alarm is on at 20:13 on every day.
        assertTrue(((SwitchButton) activity.findViewById(R.id.switch_alarm_clock)).isChecked());
        assertEquals("20:13", text(activity, R.id.text_view_alarm_clock));
        assertEquals(ALL_DAYS, text(activity, R.id.text_view_days));
        // One ACTION_START has already been broadcast by the time the screen is shown.
        assertEquals(1, broadcasts(activity, AlarmReceiver.ACTION_START));

        // Only age and the switch change; mf is saved as the 1 it showed, and the time and days
        // are stored as they stood.
        age.setSelection(3);
        ((SwitchButton) activity.findViewById(R.id.switch_alarm_clock)).setChecked(false);
        activity.findViewById(R.id.button_save).performClick();
        assertEquals(1, sp().getInt("key_sp_mf_item", 0));
        assertEquals(3, sp().getInt("key_sp_age_item", 0));
        assertFalse(sp().getBoolean("key_sp_is_alarm_active", true));
        assertEquals("20:13", sp().getString("key_sp_alarm_time", null));
        assertTrue(sp().getBoolean("key_sp_alarm_day_6", false));
        // Saving broadcasts ACTION_START again even with the alarm off; the receiver then sets no
        // alarm, as startSchedulesTheNextAlarmAtTheSavedTime shows.
        assertEquals(2, broadcasts(activity, AlarmReceiver.ACTION_START));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // A second screen reloads what was saved; the age change made before Cancel must not reach
        // the preferences.
        OptionsActivity again = openOptions();
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_age)).getSelectedItemPosition());
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_alarm_clock)).isChecked());
        ((Spinner) again.findViewById(R.id.spinner_age)).setSelection(0);
        again.findViewById(R.id.button_cancel).performClick();
        assertEquals(3, sp().getInt("key_sp_age_item", 0));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());

        // The buy banner still starts an ACTION_VIEW for a store page after Cancel has finished
        // the activity.
        again.findViewById(R.id.banner_buy).performClick();
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/", store.getDataString());
    }

    private DialogFragment openAlarmDialog(OptionsActivity activity) {
        activity.findViewById(R.id.button_alarm_opt).performClick();
        idle();
        // button_alarm_opt adds a DialogFragment tagged alarmOptions; idle runs the transaction
        // before the lookup.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("alarmOptions");
    }

    /**
     * Each day block is a column of row layouts whose first child is that day's CheckBox; bloc_1
     * row 0 is the first day of the list and bloc_2 row 0 the fifth, as the days text after saving
     * shows.
     */
    private static CheckBox dayBox(DialogFragment dialog, int bloc, int row) {
        LinearLayout lines = dialog.getDialog().findViewById(bloc);
        return (CheckBox) ((LinearLayout) lines.getChildAt(row)).getChildAt(0);
    }

    @Test
    public void alarmDialogHandsTimeAndDaysBack() {
        OptionsActivity activity = openOptions();
        DialogFragment dialog = openAlarmDialog(activity);
        TimePicker picker = dialog.getDialog().findViewById(R.id.time_picker);
        assertTrue(picker.is24HourView());
        assertEquals(20, (int) picker.getCurrentHour());
        assertEquals(13, (int) picker.getCurrentMinute());
        assertTrue(dayBox(dialog, R.id.linear_bloc_2, 2).isChecked());
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        ((View) dayBox(dialog, R.id.linear_bloc_1, 0).getParent()).performClick();
        ((View) dayBox(dialog, R.id.linear_bloc_2, 0).getParent()).performClick();
        // The row taps above toggled the first and fifth days off; saving closes the dialog and
        // hands the time and days back to the screen.
        dialog.getDialog().findViewById(R.id.button_save).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("alarmOptions"));
        // Hour 7 and minute 5 come back zero-padded, and the switch is on because some days remain
        // allowed.
        assertEquals("07:05", text(activity, R.id.text_view_alarm_clock));
        assertEquals("Вторник, Среда, Четверг, Суббота, Воскресенье", text(activity, R.id.text_view_days));
        assertTrue(((SwitchButton) activity.findViewById(R.id.switch_alarm_clock)).isChecked());

        dialog = openAlarmDialog(activity);
        // Reopened, the dialog starts from the days just handed back, with the fifth day cleared
        // and the sixth still set.
        assertFalse(dayBox(dialog, R.id.linear_bloc_2, 0).isChecked());
        assertTrue(dayBox(dialog, R.id.linear_bloc_2, 1).isChecked());
        picker = dialog.getDialog().findViewById(R.id.time_picker);
        picker.setCurrentHour(12);
        // Cancel drops the hour change, so the screen keeps 07:05.
        dialog.getDialog().findViewById(R.id.button_cancel).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("alarmOptions"));
        assertEquals("07:05", text(activity, R.id.text_view_alarm_clock));

        dialog = openAlarmDialog(activity);
        // Clearing every box in both blocks leaves no day allowed.
        for (int bloc : new int[]{R.id.linear_bloc_1, R.id.linear_bloc_2}) {
            LinearLayout lines = dialog.getDialog().findViewById(bloc);
            for (int i = 0; i < lines.getChildCount(); i++) {
                dayBox(dialog, bloc, i).setChecked(false);
            }
        }
        dialog.getDialog().findViewById(R.id.button_save).performClick();
        idle();
        // With no day allowed, the days text is empty and the switch turns itself off.
        assertEquals("", text(activity, R.id.text_view_days));
        assertFalse(((SwitchButton) activity.findViewById(R.id.switch_alarm_clock)).isChecked());
    }

    /** Local time on the given day from Monday 2026-12-07 on (0 Monday, ..., 6 Sunday, 9 next Wednesday). */
    private static long at(int day, int hour, int minute) {
        // Calendar.getInstance uses the default time zone, so the hour and minute given are local
        // wall-clock values.
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.DECEMBER, 7 + day, hour, minute, 0);
        // set with fields keeps the current milliseconds, so they are cleared to make every call
        // for the same time return the same value.
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** Sets the clock to the given time and sends ACTION_START; returns the alarm then set, in seconds. */
    private Long schedule(int day, int hour, int minute) {
        SystemClock.setCurrentTimeMillis(at(day, hour, minute));
        menu.get().sendBroadcast(new Intent(AlarmReceiver.ACTION_START));
        idle();
        AlarmManager am = (AlarmManager) menu.get().getSystemService(Context.ALARM_SERVICE);
        // null when the receiver set nothing, as when the alarm is switched off.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        if (alarm == null) {
            return null;
        }
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmReceiver.ACTION_NOTIFY, shadowOf(alarm.operation).getSavedIntent().getAction());
        // Cancelling removes this alarm, so the next call to schedule sees only the one it causes.
        am.cancel(alarm.operation);
        // Trigger time in seconds, comparable with at(...) / 1000.
        return alarm.getTriggerAtMs() / 1000;
    }

    @Test
    public void startSchedulesTheNextAlarmAtTheSavedTime() {
        NotificationManager nm = (NotificationManager) menu.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 5 already showing lets the test see ACTION_START clear every
        // posted notification.
        nm.notify(5, new Notification.Builder(menu.get()).setSmallIcon(android.R.drawable.ic_popup_reminder).build());
        // The stored time is unpadded; the receiver still reads it as 7:05, which on day 2 at 6:00
        // is later the same day.
        sp().edit().putString("key_sp_alarm_time", "7:05").commit();
        assertEquals(at(2, 7, 5) / 1000, (long) schedule(2, 6, 0));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // With the alarm switched off, the receiver schedules nothing.
        sp().edit().putBoolean("key_sp_is_alarm_active", false).commit();
        assertNull(schedule(2, 6, 0));
    }

    @Test
    public void nextAlarmDaySkipsDisallowedAndPastDays() {
        // Key suffixes count days from Monday as 0, like the day argument of at, so
        // key_sp_alarm_day_2 is Wednesday.
        sp().edit().putBoolean("key_sp_alarm_day_2", false).commit();
        // Wednesday is not allowed: Thursday.
        assertEquals(at(3, 20, 13) / 1000, (long) schedule(2, 10, 0));
        // Thursday after 20:13: Friday.
        assertEquals(at(4, 20, 13) / 1000, (long) schedule(3, 21, 0));
        // Only Sunday (6) allowed, asked on Monday.
        SharedPreferences.Editor editor = sp().edit();
        for (int i = 0; i < 6; i++) {
            editor.putBoolean("key_sp_alarm_day_" + i, false);
        }
        editor.commit();
        assertEquals(at(6, 20, 13) / 1000, (long) schedule(0, 10, 0));
        // Only Wednesday allowed, asked on Wednesday after the time: next week's Wednesday.
        sp().edit().putBoolean("key_sp_alarm_day_6", false).putBoolean("key_sp_alarm_day_2", true).commit();
        // Day 9 is 2 plus 7: the same weekday a week later, because 20:13 has already passed on
        // day 2.
        assertEquals(at(9, 20, 13) / 1000, (long) schedule(2, 21, 0));
    }

    @Test
    public void notifyStartsTheReminderAndSchedulesAgain() {
        // ACTION_NOTIFY both starts AlarmService and sets the following alarm.
        menu.get().sendBroadcast(new Intent(AlarmReceiver.ACTION_NOTIFY));
        idle();
        Intent service = shadowOf(menu.get().getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        AlarmManager am = (AlarmManager) menu.get().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());

        // Runs the service's onStartCommand with start id 1, as the started-service intent would.
        org.robolectric.Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) menu.get().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(SliderActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void timeIsPaddedToTwoDigits() throws Exception {
        // getTimeDuo is private; it puts a 0 before a single digit and leaves two-digit values as
        // they are.
        Method pad = OptionsFragment.class.getDeclaredMethod("getTimeDuo", String.class);
        pad.setAccessible(true);
        // A fragment that was never attached works here, so the padding needs no activity or
        // views.
        OptionsFragment fragment = new OptionsFragment();
        assertEquals("07", pad.invoke(fragment, "7"));
        assertEquals("00", pad.invoke(fragment, "0"));
        assertEquals("12", pad.invoke(fragment, "12"));
    }
}
