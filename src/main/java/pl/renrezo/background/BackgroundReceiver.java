/*
 * Routes the alarms set by BackgroundManager: BGR_TYPE 0 starts GetAllDataService, 1 forwards the
 * meal extras to AlarmService, and any other value is ignored.
 */
package pl.renrezo.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BackgroundReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing BGR_TYPE reads as 0, so an alarm without it starts the data sync.
        int type = intent.getIntExtra("BGR_TYPE", 0);
        Log.d("L_API", "onRecive - " + type);

        if (type == 0){
            Intent servIntent = new Intent(context, GetAllDataService.class);
            context.startService(servIntent);
        }
        else if(type == 1){

            Bundle param = new Bundle();
            // MEAL_ID becomes 0 when the incoming alarm carried none.
            param.putLong("MEAL_ID", intent.getLongExtra("MEAL_ID", 0));
            param.putString("MEAL_TS", intent.getStringExtra("MEAL_TS"));
            param.putString("MEAL_TYPE", intent.getStringExtra("MEAL_TYPE"));

            Intent servIntent = new Intent(context, AlarmService.class);
            servIntent.putExtras(param);

            context.startService(servIntent);
        }
    }
}
