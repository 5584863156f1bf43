/*
 * Gson fills the list from the JSON key "data"; getWeights and setWeights read and replace that
 * same list, and toString dumps its fields by reflection.
 */
package pl.renrezo.objects.weight;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RestWeight {

    @SerializedName("data")
    private ArrayList<Weights> data;

    public ArrayList<Weights> getWeights() {
        return data;
    }

    public void setWeights(ArrayList<Weights> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
