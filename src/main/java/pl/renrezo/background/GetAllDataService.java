package pl.renrezo.background;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import pl.renrezo.NetworkUtil;
import pl.renrezo.PreferecesHelper;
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
        // A logged-out user has nothing to sync. Offline, the error handler would open a screen
        // from the background, so the alarm is let pass until the next one.
        if (!new PreferecesHelper(this).getLogedIn()
                || NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            return;
        }

        try {
            SyncManager.sync(this);
        } catch (RuntimeException e) {
            // sync rethrows the first failed task; the stored data stays as it was.
            Log.e("GetAllDataService", "sync failed", e);
        }
    }
}
