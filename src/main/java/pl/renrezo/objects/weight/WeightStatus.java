/*
 * ActiveAndroid row in table WeightStatus holding start, actual and target weight values and a
 * percent, all kept as strings, plus a nullable integer status. The database uses the column names
 * given in each @Column, not the Java field names, so queries must say startWeight rather than
 * start_weight.
 */
package pl.renrezo.objects.weight;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "WeightStatus")
public class WeightStatus extends Model{

    @Column(name = "startWeight")
    private String start_weight;

    @Column(name = "actualWeight")
    private String actual_weight;

    @Column(name = "targetWeight")
    private String target_weight;

    @Column(name = "percent")
    private String percent;

    @Column(name = "status")
    private Integer status;

    /**
     * Indexed for lookups by user; as a primitive it holds 0 until setUserid is called, and the
     * class offers no getter for it.
     */
    @Column(name = "userid", index = true)
    private int userid;

    public String getStartWeight() {
        return start_weight;
    }

    public void setStartWeight(String startWeight) {
        this.start_weight = startWeight;
    }

    public String getActualWeight() {
        return actual_weight;
    }

    public void setActualWeight(String actualWeight) {
        this.actual_weight = actualWeight;
    }

    public String getTargetWeight() {
        return target_weight;
    }

    public void setTargetWeight(String targetWeight) {
        this.target_weight = targetWeight;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
