/*
 * An ActiveAndroid row for one dashboard tip. tId keeps the server's id apart from the row id, and
 * gender is indexed for queries that pick the tips of one gender.
 */
package pl.renrezo.objects.tips;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A dashboard tip for one gender (the questionnaire's gender number); the text is HTML.
 */
@Table(name = "Tip")
public class Tip extends Model {

    @Column(name = "tId", index = true)
    @SerializedName("id")
    private int tId;
    /**
     * No getter reads it; tips are chosen by the gender column name.
     */
    @Column(name = "gender", index = true)
    private int gender;
    @Column(name = "text")
    private String text;

    public Tip() {
    }

    /**
     * The server's id, not the row id from getId().
     */
    public int getTId() {
        return tId;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
