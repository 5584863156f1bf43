/*
 * Schedules and cancels meal reminder alarms and a recurring data sync through AlarmManager. All
 * of them are delivered to BackgroundReceiver, with a BGR_TYPE extra of 1 for meals and 0 for
 * sync. A meal alarm fires on the day of the ts seconds timestamp, at the hour and minute from the
 * time string. Its request code is built from that date and the type. removeNotification rebuilds
 * the same Intent and request code as addNotification, and that lets AlarmManager match and cancel
 * the earlier alarm.
 */
package pl.renrezo.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Calendar;

public class BackgroundManager {

    private Context context;

    public BackgroundManager(Context context) {
        this.context = context;
    }


    public void addNotification(String ts, String time, String type) {

        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        // ts is in seconds since the epoch. time is "HH:mm" or just "HH", and in the second case
        // the minute defaults to 0, e.g. "8" gives 08:00 on the ts day in the device time zone.
        // Milliseconds stay zero because ts*1000 is a whole second.
        long timestamp = Long.parseLong(ts) * 1000;
        String[] hourMinute = time.split(":");
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute.length > 1 ? hourMinute[1] : "00"));
        calendar.set(Calendar.SECOND, 0);

        Bundle param = new Bundle();
        param.putInt("BGR_TYPE", 1);
        param.putString("MEAL_TS", ts);
        param.putString("MEAL_TYPE", type);

        Intent alarmIntent = new Intent(context, BackgroundReceiver.class);
        alarmIntent.putExtras(param);

        // The request code joins year, zero-based month and day of month of two digits each, and
        // type. For example, 5 March 2024 with type "2" gives "2024"+"02"+"05"+"2" = 202402052.
        int notificatonID = Integer.parseInt(
                String.valueOf(calendar.get(Calendar.YEAR)) +
                        String.format("%02d", calendar.get(Calendar.MONTH)) +
                        String.format("%02d", calendar.get(Calendar.DATE)) +
                        String.valueOf(Integer.parseInt(type)));

        // FLAG_CANCEL_CURRENT discards any existing pending intent with this code and Intent
        // before creating one that carries these extras.
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(
                context,
                notificatonID,
                alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Alarm times that have already passed are skipped without error.
        if (calendar.after(current)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingAlarmIntent);
        }
    }

    public void removeNotification(String ts, String time, String type)
    {
        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        long timestamp = Long.parseLong(ts) * 1000;
        String[] hourMinute = time.split(":");
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute.length > 1 ? hourMinute[1] : "00"));
        calendar.set(Calendar.SECOND, 0);

        Bundle param = new Bundle();
        param.putInt("BGR_TYPE", 1);
        param.putString("MEAL_TS", ts);
        param.putString("MEAL_TYPE", type);

        Intent alarmIntent = new Intent(context, BackgroundReceiver.class);
        alarmIntent.putExtras(param);

        // This must equal the code addNotification built for the same ts, time and type.
        // Integer.parseInt(type) turns "02" into "2" and throws on a non-numeric type. A type of
        // three or more digits pushes the number past int range, so parseInt throws.
        int notificatonID = Integer.parseInt(
                String.valueOf(calendar.get(Calendar.YEAR)) +
                        String.format("%02d", calendar.get(Calendar.MONTH)) +
                        String.format("%02d", calendar.get(Calendar.DATE)) +
                        String.valueOf(Integer.parseInt(type)));

        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(
                context,
                notificatonID,
                alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Only future times are cancelled, mirroring the check in addNotification.
        if (calendar.after(current)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingAlarmIntent);
        }
    }


    public void setBackgroundSync(){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Bundle param = new Bundle();
        param.putInt("BGR_TYPE", 0);

        Intent alarmIntent = new Intent(context, BackgroundReceiver.class);
        alarmIntent.putExtras(param);

        // Each call uses request code 0 with the same Intent, so calling again replaces the
        // existing sync alarm instead of adding a second one.
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        // The first run comes half a day from now on the elapsed-time clock, which ignores
        // wall-clock changes. The system may shift each repeat to batch it with other alarms.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY,
                pendingAlarmIntent);
    }
}
