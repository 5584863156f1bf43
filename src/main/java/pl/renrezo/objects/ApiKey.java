package pl.renrezo.objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The key sent in the "key" header of every later request.
 */
public class ApiKey {

    private String key;

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
