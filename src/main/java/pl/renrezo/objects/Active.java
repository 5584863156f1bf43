package pl.renrezo.objects;

/**
 * Answer to the account activation; the message is shown on the login screen.
 */
public class Active {

    private String message;

    public String getMessage() {
        return message;
    }
}
