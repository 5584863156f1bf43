/*
 * A plain Gson body for the questionnaire save: the five numeric answers plus the meal times and
 * the chosen disease, sent under the field names shown.
 */
package pl.renrezo.objects.questionarie;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Body of the questionnaire save. Meals map 1-5 (breakfast to supper) to "hour:minute";
 * user_diseases maps 1 to the chosen disease id (0 for none).
 */
public class UserQuestionarie {

	private int gender;
	private int age;
	private int weight;
	private int height;
	private int exercise;
	/**
	 * Gson writes the Integer keys as JSON names, e.g. {"1":"8:05"} for breakfast at 8:05.
	 */
	private Map<Integer, String> meals;
	/**
	 * Renamed so the JSON key is user_diseases; {"1":0} sends the no-diseases choice.
	 */
	@SerializedName("user_diseases")
	private Map<Integer, Integer> userDiseases;

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getExercise() {
		return exercise;
	}

	public void setExercise(int exercise) {
		this.exercise = exercise;
	}

	/**
	 * The map is kept as given, not copied, so later changes to it show up in the body.
	 */
	public void setMeals(Map<Integer, String> meals) {
		this.meals = meals;
	}

	public void setUserDiseases(Map<Integer, Integer> userDiseases) {
		this.userDiseases = userDiseases;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
