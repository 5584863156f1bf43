/*
 * Posts the reminder notification for one stored meal when BackgroundReceiver forwards a meal
 * alarm, running on an IntentService worker thread. The meal is found by its MEAL_TS and MEAL_TYPE
 * extras, and its food names become the notification text. Tapping the notification opens
 * ActivityMealNotification with those same two extras. When no meal matches, nothing is posted.
 */
package pl.renrezo.background;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.activeandroid.query.Select;

import java.util.List;

import pl.renrezo.R;
import pl.renrezo.objects.diet.Food;
import pl.renrezo.objects.diet.Meal;
import pl.renrezo.views.ActivityMealNotification;

public class AlarmService extends IntentService {

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i("LocalService", "Received: " + intent);

        String selected_ts = intent.getStringExtra("MEAL_TS");
        String selected_type = intent.getStringExtra("MEAL_TYPE");

        //Fetch meal description

        Meal meal_db = new Select().from(Meal.class).where("date = ? AND type = ?", selected_ts, selected_type).executeSingle();

        // executeSingle yields null when no row has this date and type, and that skips the whole
        // notification.
        if( meal_db != null){

            List<Food> foods_db = new Select()
                    .from(Food.class)
                    .where("meal = ?", meal_db.getId())
                    .execute();

            String list = "";
            // Joins the names with ", " and no trailing separator, so foods Egg and Bread give
            // "Egg, Bread"; a meal without foods gets empty text.
            for (int i=0; i< foods_db.size(); i++){
                list += foods_db.get(i).getName();
                if(i < foods_db.size()-1){
                    list += ", ";
                }
            }

            String[] mealTypes = getResources().getStringArray(R.array.mealTypes);

            Intent alarmIntent = new Intent(this.getApplicationContext(), ActivityMealNotification.class);

            Bundle bundle = new Bundle();
            bundle.putString("MEAL_TS", intent.getStringExtra("MEAL_TS"));
            bundle.putString("MEAL_TYPE", intent.getStringExtra("MEAL_TYPE"));
            alarmIntent.putExtras(bundle);

            // The ID is the first six characters of the timestamp followed by the type, e.g.
            // "1709600000" and "2" give 1709602. It is both the request code and the notification
            // ID, so a later alarm with the same value replaces the notification already shown.
            int notificationID = Integer.parseInt(selected_ts.substring(0, 6) + selected_type);

            PendingIntent pendingAlarmIntent = PendingIntent.getActivity(this.getApplicationContext(), notificationID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The title index subtracts one, so meal type 1 takes the first entry of mealTypes.
            NotificationCompat.Builder builder = new NotificationCompat
                    .Builder(this)
                    .setContentTitle(getResources().getString(R.string.eat) + " " + mealTypes[Integer.valueOf(meal_db.getType()) - 1])
                    .setContentText(list)
                    .setVibrate(new long[] { 500, 500, 500, 500, 500, 500 })
                    .setSound(soundUri)
                    .setContentIntent(pendingAlarmIntent);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) builder.setSmallIcon(R.drawable.ic_notification);
            else builder.setSmallIcon(R.drawable.ic_launcher);

            Notification notification = builder.build();

            // If no default notification sound URI comes back, the system default-sound flag is
            // set instead.
            if(soundUri == null){
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            // Assigning rather than or-ing replaces any flags the builder set. The notification
            // goes away when tapped but is not removed by clear-all.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;


            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationID, notification);

        }

    }
}
