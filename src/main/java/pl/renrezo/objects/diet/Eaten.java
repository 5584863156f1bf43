/*
 * Holds a status flag and a comment, persisted in the Eaten table and passable between Android
 * components as a Parcelable.
 */
package pl.renrezo.objects.diet;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.apache.commons.lang3.builder.ToStringBuilder;

@Table(name="Eaten")
public class Eaten extends Model implements Parcelable {

	@Column(name="comment")
	private String comment;
	@Column(name="status")
	private Boolean status;
	
	/**
	 * ActiveAndroid needs a no-argument constructor to build instances from database rows.
	 */
	public Eaten() {}

	/**
	 * Reads back only the comment, to match writeToParcel. Status is not parceled, so it comes out
	 * null.
	 */
	protected Eaten(Parcel in) {
		comment = in.readString();
	}

	/**
	 * Parcelable requires this creator to rebuild instances. Meal's readParcelable locates it
	 * through the class loader.
	 */
	public static final Creator<Eaten> CREATOR = new Creator<Eaten>() {
		@Override
		public Eaten createFromParcel(Parcel in) {
			return new Eaten(in);
		}

		@Override
		public Eaten[] newArray(int size) {
			return new Eaten[size];
		}
	};

	public Boolean getStatus() {
		return status;
	}
	
	public void setStatus(Boolean status) {
		this.status = status;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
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
		dest.writeString(comment);
	}
}
