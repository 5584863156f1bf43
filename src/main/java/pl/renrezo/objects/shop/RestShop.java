/*
 * Envelope whose one field holds a Shop; Gson's SerializedName binds it to the JSON key data, so
 * renaming the Java field keeps that mapping.
 */
package pl.renrezo.objects.shop;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RestShop {

    @SerializedName("data")
    private Shop data;

    public void setData(Shop data) {
        this.data = data;
    }

    public Shop getData() {
        return data;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
