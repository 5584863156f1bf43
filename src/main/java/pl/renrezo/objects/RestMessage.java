package pl.renrezo.objects;

/**
 * A plain message from the server, e.g. the password reset answer.
 */
public class RestMessage {

    private String message;

    public String getMessage() {
        return message;
    }
}
