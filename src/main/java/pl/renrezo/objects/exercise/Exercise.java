/*
 * An ActiveAndroid row for one exercise as received from the server. eId keeps the server's id
 * apart from the row id held by the Model base class, and it is indexed for queries on that id.
 */
package pl.renrezo.objects.exercise;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An exercise for users whose BMI lies between bmi_min and bmi_max, both inclusive. The text is
 * HTML.
 */
@Table(name = "Exercise")
public class Exercise extends Model {

	@Column(name = "eId", index = true)
	@SerializedName("id")
	private int eId;
	@Column(name = "name")
	private String name;
	@Column(name = "text")
	private String text;
	@Column(name = "image")
	private Image image;
	/**
	 * No getter reads the BMI range here, so choosing exercises by BMI goes through the bmi_min
	 * and bmi_max column names.
	 */
	@Column(name = "bmi_min")
	private float bmi_min;
	@Column(name = "bmi_max")
	private float bmi_max;

	public Exercise() {
	}

	public int getEId() {
		return eId;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public Image getImage() {
		return image;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
