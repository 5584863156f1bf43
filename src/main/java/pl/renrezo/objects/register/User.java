package pl.renrezo.objects.register;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The account created by registration; the app only checks that no error came with it.
 */
public class User {

    private int id;
    private String email;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
