package pl.renrezo;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

/**
 * Application class named in the manifest. Sets up the local database and remembers which
 * family member the screens show.
 */
public class RenreZo extends Application {

    private static RenreZo instance;

    /**
     * True while the logged-in user's own data is shown. Kept in memory only, so every start
     * begins with the own account.
     */
    private boolean defaultUser = true;
    /**
     * Family id of the member being viewed; 0 for the own account.
     */
    private int userId = 0;

    public static RenreZo getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
    }

    public boolean isDefaultUser() {
        return defaultUser;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * The family screens switch to a member with (false, familyId) and back with (true, 0).
     */
    public void setUser(boolean defaultUser, int userId) {
        this.defaultUser = defaultUser;
        this.userId = userId;
    }
}
