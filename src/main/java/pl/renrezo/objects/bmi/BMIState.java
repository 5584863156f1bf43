/*
 * Persists a named BMI category in the BMIState table as a type label with a lower and an upper
 * bound.
 */
package pl.renrezo.objects.bmi;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BMIState")
public class BMIState extends Model {

	/**
	 * Stored in column sId and exposed through getsId/setsId, separately from the row id that
	 * Model manages itself.
	 */
	@Column(index = true, name = "sId")
	private int id;
	@Column(name = "type")
	private String type;
	@Column(name = "range_from")
	private Double range_from;
	@Column(name = "range_to")
	private Double range_to;

	public int getsId() {
		return id;
	}

	public void setsId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Double getRangeFrom() {
		return range_from;
	}

	public void setRangeFrom(Double range_from) {
		this.range_from = range_from;
	}

	public Double getRangeTo() {
		return range_to;
	}

	public void setRangeTo(Double range_to) {
		this.range_to = range_to;
	}

}
