package pl.renrezo.objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The logged-in account, read from the "User" key of the login response.
 */
public class User {

    private int id;
    private String name;
    private String email;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
