/*
 * Represents one meal: its type, hour, cost and date, an Eaten record and a list of Food items. It
 * is stored in the Meal table and is Parcelable. The parcel constructor and writeToParcel must
 * handle fields in the same order: type, hour, eaten, cost, food list, date. items() queries Food
 * rows that point back to this meal, separately from the in-memory food list.
 */
package pl.renrezo.objects.diet;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

@Table(name="Meal")
public class Meal extends Model implements Parcelable {

	/**
	 * Foreign key to an Eaten row; deleting that row cascades to delete this meal.
	 */
	@Column(name = "eaten", onDelete = Column.ForeignKeyAction.CASCADE)
	private Eaten eaten;
	/**
	 * Starts empty, so getFood returns a list until setFood replaces it.
	 */
	@Column(name="food", onDelete = Column.ForeignKeyAction.CASCADE)
	private List<Food> result = new ArrayList<Food>();
	@Column(name="type")
	private String type;
	@Column(name="hour")
	private String hour;
	@Column(name="cost")
	private String cost;
	@Column(name = "date")
	private String date;
	
	public Meal() {}

	protected Meal(Parcel in) {
		type = in.readString();
		hour = in.readString();
		eaten = in.readParcelable(Eaten.class.getClassLoader());
		cost = in.readString();
		// Food.CREATOR rebuilds each element, pairing with writeTypedList. A list written as null
		// is read back as null.
		result = in.createTypedArrayList(Food.CREATOR);
		date = in.readString();
	}

	public static final Creator<Meal> CREATOR = new Creator<Meal>() {
		@Override
		public Meal createFromParcel(Parcel in) {
			return new Meal(in);
		}

		@Override
		public Meal[] newArray(int size) {
			return new Meal[size];
		}
	};

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }
    
    public Eaten getEaten() {
    	return eaten;
    }
    
    public void setEaten(Eaten eaten) {
    	this.eaten = eaten;
    }
    
    public String getCost() {
    	return cost;
    }
    
    public void setCost(String cost) {
    	this.cost = cost;
    }
    
    public List<Food> getFood() {
    	return result;
    }
    
    public void setFood(List<Food> food) {
    	this.result = food;
    }

	
	/**
	 * Runs a database query on each call, returning Food rows whose meal column references this
	 * meal's id.
	 */
	public List<Food> items() {
		return getMany(Food.class, "meal");
	}
    
    @Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(hour);
		dest.writeParcelable(eaten, flags);
		dest.writeString(cost);
		dest.writeTypedList(result);
		dest.writeString(date);
	}
}
