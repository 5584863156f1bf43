/*
 * An ActiveAndroid row holding one user's questionnaire answers as whole numbers. On login, any
 * row with the same userid is deleted before this one gets its userid and is saved, so a new login
 * replaces the earlier row instead of adding a second.
 */
package pl.renrezo.objects;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The stored questionnaire of a user; userid is the owner, set before saving.
 */
@Table(name = "UsersQuestionarie")
public class UsersQuestionarie extends Model {

    /**
     * Indexed because rows are deleted by userid; as an int it stays 0 until setUserid is called.
     */
    @Column(name = "userid", index = true)
    private int userid;
    @Column(name = "gender")
    private int gender;
    @Column(name = "age")
    private int age;
    @Column(name = "weight")
    private int weight;
    @Column(name = "height")
    private int height;
    @Column(name = "exercise")
    private int exercise;

    public UsersQuestionarie() {
    }

    /**
     * Leaves userid at 0, so setUserid must be called before the row is saved for a user.
     */
    public UsersQuestionarie(int gender, int age, int weight, int height, int exercise) {
        this.gender = gender;
        this.age = age;
        this.weight = weight;
        this.height = height;
        this.exercise = exercise;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getGender() {
        return gender;
    }

    /**
     * The login flow reads a weight of 0 as an unfilled questionnaire and then does not store the
     * row.
     */
    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
