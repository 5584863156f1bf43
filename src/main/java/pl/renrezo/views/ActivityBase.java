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
        // Saved before replacing. Every onCreate installs again, so the saved handler may be an
        // earlier ActivityBase instance.
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uncaughtException(Thread t, final Throwable e) {
        // Matches the exact class only: subclasses of ConversionException, and errors without a
        // cause, go to the previous handler.
        if(e.getCause() != null && e.getCause().getClass() == ConversionException.class){
            Log.d("DEBUG", "test uncaughtException");
            // A fresh thread with its own Looper hosts the dialog. Looper.loop() keeps that thread
            // running while the dialog is shown.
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
