/*
 * Holds a Nearest value in a field named Config, exposed only through getNearestShop, with a
 * reflection-based toString.
 */
package pl.renrezo.objects.geolocation;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class NearestRest {

    private Nearest Config;

    public Nearest getNearestShop() {
        return Config;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
