/*
 * One result of a medical test, stored by ActiveAndroid and also passed between screens as a
 * Parcelable. Stored rows point at their MedicalTest through the medicalTest column and are
 * deleted with it. writeToParcel and the Parcel constructor carry only the six plain values in the
 * same order, so a copy rebuilt from a Parcel has neither a test nor a row id.
 */
package pl.renrezo.objects.research;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One result of a medical test: its value and unit, and whether it is within the norm (check).
 */
@Table(name = "MedicalTestFields")
public class MedicalTestFields extends Model implements Parcelable {

	/**
	 * The server's id of this field, returned by getMId; indexed for queries on that id.
	 */
	@Column(name = "tId", index = true)
	@SerializedName("id")
	private int tId;
	/**
	 * Set through setMedicalTest before saving so the cascade reaches this row; stays null on
	 * parceled copies.
	 */
	@Column(name = "medicalTest", onDelete = Column.ForeignKeyAction.CASCADE)
	private MedicalTest medicalTest;
	@Column(name = "name")
	private String name;
	@Column(name = "description")
	private String description;
	@Column(name = "value")
	private float value;
	@Column(name = "unit")
	private String unit;
	@Column(name = "isCheck")
	private boolean check;

	public MedicalTestFields() {
	}

	/**
	 * Read order must match writeToParcel; the medicalTest row is not carried.
	 */
	protected MedicalTestFields(Parcel in) {
		tId = in.readInt();
		name = in.readString();
		description = in.readString();
		value = in.readFloat();
		unit = in.readString();
		// A boolean travels as one byte; writeToParcel writes 1 or 0, and any nonzero byte reads
		// back as true.
		check = in.readByte() != 0;
	}

	public static final Creator<MedicalTestFields> CREATOR = new Creator<MedicalTestFields>() {
		@Override
		public MedicalTestFields createFromParcel(Parcel in) {
			return new MedicalTestFields(in);
		}

		@Override
		public MedicalTestFields[] newArray(int size) {
			return new MedicalTestFields[size];
		}
	};

	/**
	 * Returns tId, this field's own server id, not the id of its MedicalTest.
	 */
	public int getMId() {
		return tId;
	}

	public void setMedicalTest(MedicalTest medicalTest) {
		this.medicalTest = medicalTest;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public float getValue() {
		return value;
	}

	public String getUnit() {
		return unit;
	}

	public boolean getCheck() {
		return check;
	}

	/**
	 * Only changes this object; the isCheck column keeps its old value until save() runs.
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(tId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeFloat(value);
		dest.writeString(unit);
		// Adding a field means writing it here and reading it at the same place in the Parcel
		// constructor.
		dest.writeByte((byte) (check ? 1 : 0));
	}
}
