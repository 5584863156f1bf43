package pl.renrezo.background;

import android.app.IntentService;
import android.content.Intent;

import pl.renrezo.api.SyncManager;

/**
 * Started by BackgroundReceiver on the half-daily alarm. Runs the full sync on the IntentService
 * worker thread; MyErrorHandler stops it when the server ends the session.
 */
public class GetAllDataService extends IntentService {

    public GetAllDataService() {
        super("GetAllDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SyncManager.sync(this);
    }
}
