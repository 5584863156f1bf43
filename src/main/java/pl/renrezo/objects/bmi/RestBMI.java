/*
 * Wraps a single BMI under the JSON key data, which is how Gson maps it.
 */
package pl.renrezo.objects.bmi;

import com.google.gson.annotations.SerializedName;

public class RestBMI{
    @SerializedName("data")
    private BMI data;

    public BMI getData() {
        return data;
    }

    public void setData(BMI data) {
        this.data = data;
    }

}
