/*
 * Schedules the next alarm and reacts when it fires, driven by two broadcast actions. ACTION_START
 * clears the app's notifications and reads the active flag, the time and the per-weekday flags
 * from the default SharedPreferences. It then sets one RTC_WAKEUP alarm at the first future moment
 * that falls on an enabled day, and that alarm broadcasts ACTION_NOTIFY. ACTION_NOTIFY starts
 * AlarmService and sends ACTION_START again, so each firing schedules the next one. The preference
 * keys and DEFAULT_ALARM must match those that OptionsFragment writes.
 */
package com.jaltaLor.exercices.options;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_START = "action_start";
    public static final String ACTION_NOTIFY = "action_notify";

    //ключи SP
    private static final String KEY_SP_IS_ALARM_ACTIVE  = "key_sp_is_alarm_active";
    private static final String KEY_SP_ALARM_TIME       = "key_sp_alarm_time";
    private static final String KEY_SP_ALARM_DAY_X      = "key_sp_alarm_day_";

    private static final String DEFAULT_ALARM           = "20:13";
    private static final int DAYS_COUNT                 = 7;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (action.equals(ACTION_START)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            nm.cancelAll();
            if (sp.getBoolean(KEY_SP_IS_ALARM_ACTIVE, true)) {
                //ищем ближайший будущий момент срабатывания в разрешённый день недели
                for (int i = 0; i <= DAYS_COUNT; i++) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * i);
                    // For example, at 21:00 with "20:13", pass 0 gives today at 20:13, which has
                    // passed, so pass 1 tries tomorrow at 20:13.
                    calendar.set(Calendar.HOUR_OF_DAY, getTime(sp.getString(KEY_SP_ALARM_TIME, DEFAULT_ALARM), true));
                    calendar.set(Calendar.MINUTE, getTime(sp.getString(KEY_SP_ALARM_TIME, DEFAULT_ALARM), false));
                    calendar.set(Calendar.SECOND, 00);
                    //понедельник = 0, ..., воскресенье = 6
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    // Calendar numbers Sunday 1 through Saturday 7, so Monday's 2 becomes 0,
                    // Saturday's 7 becomes 5, and Sunday is set to 6 directly.
                    if (dayOfWeek == Calendar.SUNDAY)	dayOfWeek = 6;
                    else								dayOfWeek -= 2;
                    if (System.currentTimeMillis() < calendar.getTimeInMillis() &&
                            sp.getBoolean(KEY_SP_ALARM_DAY_X + dayOfWeek, true)) {
                        Log.d("Sport", "будильник " + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY));
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The same request code and Intent on every call give an equal
                        // PendingIntent, so each new set replaces the alarm scheduled before
                        // instead of adding another.
                        PendingIntent pi = PendingIntent.getBroadcast(
                                context,
                                0,
                                new Intent(ACTION_NOTIFY),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
                        break;
                    }
                }
            }
        }
        else if (action.equals(ACTION_NOTIFY)) {
            Log.d("Sport", "будильник \u0063\u0440\u0430\u0431\u043e\u0442\u0430\u043b");
            context.startService(new Intent(context, AlarmService.class));
            context.sendBroadcast(new Intent(ACTION_START));
        }
    }

    /**
     * Splits "HH:MM" at the first colon, so "20:13" gives 20 for the hour or 13 for the minute;
     * text without a colon, or with non-digits, throws.
     */
    private int getTime(String alarmText, boolean isHour) {
        int indexDuo = alarmText.indexOf(":");
        if (isHour)	return new Integer(alarmText.substring(0, indexDuo));
        else		return new Integer(alarmText.substring(indexDuo + 1));
    }
}
