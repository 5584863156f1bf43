package pl.renrezo.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import pl.renrezo.R;

import retrofit.converter.ConversionException;

/**
 * Base activity that installs itself as the process-wide default handler for uncaught exceptions.
 */
public class ActivityBase extends AppCompatActivity implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler oldHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved before replacing. Every onCreate installs again; an earlier ActivityBase instance
        // is skipped for the handler it saved, so no screen holds another.
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (oldHandler instanceof ActivityBase)
            oldHandler = ((ActivityBase) oldHandler).oldHandler;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    protected void onDestroy() {
        // A destroyed screen gives the handler back, unless a later screen has replaced it.
        if (Thread.getDefaultUncaughtExceptionHandler() == this)
            Thread.setDefaultUncaughtExceptionHandler(oldHandler);
        super.onDestroy();
    }

    public void uncaughtException(Thread t, final Throwable e) {
        // Matches the exact class only: subclasses of ConversionException, errors without a
        // cause, and anything thrown on the UI thread (whose looper is dead) go to the previous
        // handler.
        if(t != Looper.getMainLooper().getThread() && e.getCause() != null && e.getCause().getClass() == ConversionException.class){
            Log.d("DEBUG", "test uncaughtException");
            // A fresh thread with its own Looper hosts the dialog. Looper.loop() keeps that thread
            // running while the dialog is shown; dismissing the dialog quits it.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
                    builder.setMessage("Wystąpił problem z serwerem, prosimy spróbować ponownie za chwilę.\n\nJeżeli błąd będzie dalej występował prosimy się z nami skontaktować.");
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Looper.myLooper().quit();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    builder.show();
                    Looper.loop();
                }
            }.start();
        } else {
            //if it is not our Exception we pass it to the previous handler so we dont change how android normally handles exceptions
            oldHandler.uncaughtException(t, e);
        }
    }
}
