package pl.renrezo.objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Common response envelope: {"data": {...}, "errors": {"code": ..., "message": ...}}. errors is
 * null when the call went well.
 */
public class RestUniversal<T> {

    private T data;
    private RestError errors;

    public T getData() {
        return data;
    }

    public RestError getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
