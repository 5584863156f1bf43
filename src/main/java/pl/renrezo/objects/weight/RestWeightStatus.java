/*
 * Gson maps the JSON key "data" onto one WeightStatus, read and replaced through getData and
 * setData.
 */
package pl.renrezo.objects.weight;

import com.google.gson.annotations.SerializedName;

public class RestWeightStatus {

    @SerializedName("data")
    private WeightStatus data;

    public WeightStatus getData() {
        return data;
    }

    public void setData(WeightStatus data) {
        this.data = data;
    }

}
