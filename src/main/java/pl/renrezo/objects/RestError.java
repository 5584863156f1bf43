package pl.renrezo.objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

import retrofit.client.Response;

/**
 * Error body of the API: {"errors": {"code": 401, "message": "..."}}. The same class holds the
 * inner object, so getErrors() gives the code and message the server sent. Built from a bare
 * response (no parsable body), code and message are the HTTP status and reason and getErrors()
 * stays null.
 */
public class RestError {

    private int code;
    private String message;
    private RestError errors;

    public RestError() {
    }

    /**
     * The response is null when the request never got one (no network).
     */
    public RestError(Response response) {
        if (response != null) {
            code = response.getStatus();
            message = response.getReason();
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public RestError getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
