/*
 * Stores one BMI record both as an ActiveAndroid row in the Bmi table and as a Gson-parsed object.
 * The weight, height, type and bmi fields carry both a column annotation and a JSON key
 * annotation.
 */
package pl.renrezo.objects.bmi;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

@Table(name = "Bmi")
public class BMI extends Model {

	/**
	 * This column is indexed for lookups by user, and the class gives it a setter but no getter.
	 */
	@Column(index = true, name = "userid")
	private int userid;
	@Column(name = "weight")
	@SerializedName("weight")
	private int weight;
	@Column(name = "height")
	@SerializedName("height")
	private int height;
	@Column(name = "type")
	@SerializedName("type")
	private String type;
	/**
	 * Boxed Float, so it can be null when no value was set or parsed.
	 */
	@Column(name = "bmi")
	@SerializedName("bmi")
	private Float bmi;

	public int getWeight() {
		return weight;
	}

	public Float getBmi() {
		return bmi;
	}

	public String getType() {
		return type;
	}

	public int getHeight() {
		return height;
	}

	public void setWeight(int weight_) {
		this.weight = weight_;
	}

	public void setBmi(Float bmi_) {
		this.bmi = bmi_;
	}

	public void setType(String type_) {
		this.type = type_;
	}

	public void setHeight(int height_){
		this.height = height_;
	}

	public void setUserid(int userId){
		this.userid = userId;
	}

	@Override
	public String toString(){
		return ToStringBuilder.reflectionToString(this);
	}



}
