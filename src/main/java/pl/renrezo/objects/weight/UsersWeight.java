package pl.renrezo.objects.weight;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One weighing. The weight is whole kilograms as text and the date is epoch seconds as text,
 * both as received.
 */
@Table(name = "UsersWeight")
public class UsersWeight extends Model {

    @Column(name = "weightId", index = true)
    @SerializedName("id")
    private int weightId;
    @Column(name = "weight")
    private String weight;
    @Column(name = "date")
    private String date;

    public UsersWeight() {
    }

    public int getWeightId() {
        return weightId;
    }

    public String getWeight() {
        return weight;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
