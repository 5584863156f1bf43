/*
 * Turns failed Retrofit calls into app navigation. A network failure opens the main screen when
 * the user is logged in with sync set up, and the login screen otherwise. A 500 status, or a body
 * whose error code is 401, clears user data and opens login. Each redirect installs
 * PremiumEndedExceptionHandler, closes the calling Activity or IntentService through finish(), and
 * returns RenreZoErrorException in place of the Retrofit error. Other errors are returned
 * unchanged. setActivity must be called before any error arrives, since every redirect uses
 * context.
 */
package pl.renrezo.api;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.Utils;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.views.ActivityLogin;
import pl.renrezo.views.ActivityMain;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyErrorHandler implements ErrorHandler {

	/**
	 * Can be an Activity or another Context such as a service, and finish() and the NEW_TASK flags
	 * depend on which it is.
	 */
	private Context context;

	public void setActivity(Context context) {
		this.context = context;
	}

	@Override
	public Throwable handleError(RetrofitError cause) {
		Throwable throwable = cause;

		Response r = cause.getResponse();

		if (cause.getKind() == RetrofitError.Kind.NETWORK) {

			// Wraps whatever default handler is in place now, so the thread that throws the
			// returned marker exception ends without a crash report.
			Thread.setDefaultUncaughtExceptionHandler(new PremiumEndedExceptionHandler());

			PreferecesHelper session = new PreferecesHelper(context);
			// Logged in with sync set up opens ActivityMain. Logged in without sync clears user
			// data except the database, then opens login. Not logged in opens login and clears
			// nothing.
			if(session.getLogedIn() && session.isSetupSync()) {
				Intent intent = new Intent(context, ActivityMain.class);

				Bundle bundle = new Bundle();
				bundle.putBoolean("NoConnectivity", true);

				intent.putExtras(bundle);
				// A screen started from the sync service (not an Activity) needs a task of its own.
				if(!(context instanceof Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
			} else {
				if(session.getLogedIn()) {
					Utils.clearUserDataWithoutDatabase(context);
				}

				Intent intent = new Intent(context, ActivityLogin.class);

				Bundle bundle = new Bundle();
				bundle.putBoolean("NoConnectivity", true);

				intent.putExtras(bundle);
				if(!(context instanceof Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
			}

			// Closes the screen or service that made the request, so only the newly started screen
			// remains.
			finish();

			// Replaces the Retrofit error so PremiumEndedExceptionHandler recognises what gets
			// thrown.
			throwable = new RenreZoErrorException();
		} else {

			if(r != null) {
				// Any 500 response takes this branch, whatever its body, and clears all user data
				// before login opens with PremiumEnd.
				if(r.getStatus() == 500) {

					Thread.setDefaultUncaughtExceptionHandler(new PremiumEndedExceptionHandler());
					Utils.clearUserData(context);
					Intent intent = new Intent(context, ActivityLogin.class);

					Bundle bundle = new Bundle();
					bundle.putBoolean("PremiumEnd", true);

					intent.putExtras(bundle);
					if(!(context instanceof Activity))
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(intent);

					finish();

					throwable = new RenreZoErrorException();

				} else if(r.getStatus() == 500 && cause.getBody().getClass() == RestUniversal.class && ((RestUniversal)cause.getBody()).getErrors().getCode() == 453){

					Thread.setDefaultUncaughtExceptionHandler(new PremiumEndedExceptionHandler());
					Utils.clearUserData(context);
					Intent intent = new Intent(context, ActivityLogin.class);

					Bundle bundle = new Bundle();
					bundle.putBoolean("PremiumEnd", true);

					intent.putExtras(bundle);

					context.startActivity(intent);

					finish();

					throwable = new RenreZoErrorException();

				} else if(r != null && body(cause) != null && body(cause).getClass() == RestUniversal.class && ((RestUniversal)body(cause)).getErrors() != null && ((RestUniversal)body(cause)).getErrors().getCode() == 401){

					// Reached for a non-500 status whose body converts to RestUniversal with error
					// code 401. Login then opens with Unauthorized.
					Thread.setDefaultUncaughtExceptionHandler(new PremiumEndedExceptionHandler());
					Utils.clearUserData(context);
					Intent intent = new Intent(context, ActivityLogin.class);

					Bundle bundle = new Bundle();
					bundle.putBoolean("Unauthorized", true);

					intent.putExtras(bundle);
					if(!(context instanceof Activity))
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(intent);

					finish();

					throwable = new RenreZoErrorException();
				}
			}
		}
		// This is the marker exception after a redirect, and otherwise the original RetrofitError.
		return throwable;
	}

	/**
	 * The thread whose request was redirected ends quietly on the RenreZoErrorException; any other
	 * crash goes on to the handler this one replaced.
	 */
	public static class PremiumEndedExceptionHandler implements Thread.UncaughtExceptionHandler {

		/**
		 * Read once when the handler is built, so it holds the default that was in place before
		 * this one.
		 */
		private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Walks the cause chain, so the marker is found even when another exception wraps it.
			for(Throwable t = ex; t != null; t = t.getCause()) {
				if(t instanceof RenreZoErrorException)
					return;
			}
			// Null when no default was set before, and the crash is then dropped.
			if(previous != null)
				previous.uncaughtException(thread, ex);
		}

	}

	/**
	 * The error body in the call's type, or null when the body is not in that form (such as an
	 * HTML error page), so that the original error is returned.
	 */
	private Object body(RetrofitError cause) {
		try {
			// Converts the body with the call's converter, and a body that can't be converted ends
			// in the catch, which returns null.
			return cause.getBody();
		} catch(RuntimeException e) {
			return null;
		}
	}

	private void finish() {
		// An Activity is finished and an IntentService stopped. Any other Context is left running.
		if(context instanceof Activity) {
			((Activity) context).finish();
		} else if(context instanceof IntentService) {
			((IntentService) context).stopSelf();
		}
	}

	public class RenreZoErrorException extends Exception {

		public RenreZoErrorException() {
			super();
		}

		public RenreZoErrorException(String detailMessage) {
			super(detailMessage);
		}

		public RenreZoErrorException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public RenreZoErrorException(Throwable throwable) {
			super(throwable);
		}

	}

}
