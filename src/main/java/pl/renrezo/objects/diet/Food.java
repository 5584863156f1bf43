package pl.renrezo.objects.diet;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One dish of a meal. The server's dish id is kept in food_id, as text, and is the id of the
 * dish details call.
 */
@Table(name="Food")
public class Food extends Model implements Parcelable {

	/**
	 * Deleting the meal deletes its foods.
	 */
	@Column(name="meal", onDelete = Column.ForeignKeyAction.CASCADE)
	private Meal meal;
	@Column(name="food_id", index = true)
	@SerializedName("id")
	private String fId;
	@Column(name="name")
	private String name;
	@Column(name="type")
	private String type;
	@Column(name="date")
	private String date;
	@Column(name="image")
	private Image image;
	/**
	 * As received; replacements() reads the stored rows instead.
	 */
	private List<Replacement> replacements = new ArrayList<Replacement>();

	public Food() {}

	/**
	 * Read order must match writeToParcel; the meal is not carried.
	 */
	protected Food(Parcel in) {
		fId = in.readString();
		name = in.readString();
		type = in.readString();
		date = in.readString();
		image = (Image) in.readSerializable();
		replacements = in.createTypedArrayList(Replacement.CREATOR);
	}

	public static final Creator<Food> CREATOR = new Creator<Food>() {
		@Override
		public Food createFromParcel(Parcel in) {
			return new Food(in);
		}

		@Override
		public Food[] newArray(int size) {
			return new Food[size];
		}
	};

	public void setMeal(Meal meal) {
		this.meal = meal;
	}

	public String getFId() {
		return fId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Image getImage() {
		return image;
	}

	public List<Replacement> getReplacements() {
		return replacements;
	}

	/**
	 * Replacement rows whose food column points at this saved food.
	 */
	public List<Replacement> replacements() {
		return getMany(Replacement.class, "food");
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fId);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(date);
		dest.writeSerializable(image);
		dest.writeTypedList(replacements);
	}
}
