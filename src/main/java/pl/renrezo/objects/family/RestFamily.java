package pl.renrezo.objects.family;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Family members of the account under the JSON key data; null when the key is absent.
 */
public class RestFamily {

    @SerializedName("data")
    private List<People> data;

    public List<People> getPeoples() {
        return data;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
