/*
 * Wraps one UsersWeight object under the JSON key UsersWeight; @Expose keeps it when Gson is set
 * to skip fields without that annotation.
 */
package pl.renrezo.objects.weight;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Weights {
    @Expose
    private UsersWeight UsersWeight;

    public UsersWeight getUsersWeight() {
        return UsersWeight;
    }

    public void setUsersWeight(UsersWeight weight) {
        this.UsersWeight = weight;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
