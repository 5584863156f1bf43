package pl.renrezo.api;

import pl.renrezo.objects.RestError;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class RestCallback<T> implements Callback<T> {

	@Override
	public void failure(RetrofitError error) {

		// A body that parses as RestError is passed on; otherwise (no body, or one that is not
		// JSON, such as an HTML error page) one is built from the raw response.
		RestError restError;
		try {
			restError = (RestError) error.getBodyAs(RestError.class);
		} catch (RuntimeException e) {
			restError = null;
		}

		if(restError != null) {
			failure(restError);
		} else {
			failure(new RestError(error.getResponse()));
		}

	}

	public abstract void failure(RestError restError);

}
