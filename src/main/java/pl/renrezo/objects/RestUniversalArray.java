package pl.renrezo.objects;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Same envelope as RestUniversal, with a JSON array under data.
 */
public class RestUniversalArray<T> {

    private List<T> data;
    private RestError errors;

    public List<T> getData() {
        return data;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
