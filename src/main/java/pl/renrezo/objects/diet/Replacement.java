package pl.renrezo.objects.diet;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A dish that may take the place of a food; rId is the server's id, sent when it is chosen.
 */
@Table(name="Replacement")
public class Replacement extends Model implements Parcelable {

	/**
	 * Deleting the food deletes its replacements.
	 */
	@Column(name="food", onDelete = Column.ForeignKeyAction.CASCADE)
	private Food food;
	@Column(name="rId")
	@SerializedName("id")
	private String rId;
	@Column(name="name")
	private String name;
	@Column(name="image")
	private ReplacementImage image;

	public Replacement() {}

	/**
	 * Read order must match writeToParcel; the food is not carried.
	 */
	protected Replacement(Parcel in) {
		rId = in.readString();
		name = in.readString();
		image = (ReplacementImage) in.readSerializable();
	}

	public static final Creator<Replacement> CREATOR = new Creator<Replacement>() {
		@Override
		public Replacement createFromParcel(Parcel in) {
			return new Replacement(in);
		}

		@Override
		public Replacement[] newArray(int size) {
			return new Replacement[size];
		}
	};

	public void setFood(Food food) {
		this.food = food;
	}

	public String getRId() {
		return rId;
	}

	public String getName() {
		return name;
	}

	public ReplacementImage getImage() {
		return image;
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
		dest.writeString(rId);
		dest.writeString(name);
		dest.writeSerializable(image);
	}
}
