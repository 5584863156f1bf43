package pl.renrezo.objects.family;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A family member's target: the weights as text, as received, and the percent of the way done.
 */
@Table(name = "UsersTarget")
public class UsersTarget extends Model {

    @Column(name = "targetWeight")
    private String target_weight;
    @Column(name = "actualWeight")
    private String actual_weight;
    @Column(name = "percent")
    private double percent;

    public UsersTarget() {
    }

    public String getTargetWeight() {
        return target_weight;
    }

    public String getActualWeight() {
        return actual_weight;
    }

    public double getPercent() {
        return percent;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
