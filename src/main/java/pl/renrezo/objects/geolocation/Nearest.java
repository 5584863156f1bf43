package pl.renrezo.objects.geolocation;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A config entry; value is the map search text of the nearest shop or gym.
 */
public class Nearest {

    private String value;

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
