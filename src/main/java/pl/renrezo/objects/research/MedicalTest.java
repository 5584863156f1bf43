package pl.renrezo.objects.research;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A medical test; tId is the server's id. The fields list is filled only for data that is not
 * stored (a family member's); stored fields point at this row through their medicalTest column.
 */
@Table(name = "MedicalTest")
public class MedicalTest extends Model {

	@Column(name = "tId", index = true)
	@SerializedName("id")
	private int tId;
	@Column(name = "name")
	private String name;
	private List<MedicalTestFields> medicalTestFieldsList;

	public MedicalTest() {
	}

	public int getMId() {
		return tId;
	}

	public List<MedicalTestFields> getMedicalTestFieldsList() {
		return medicalTestFieldsList;
	}

	public void setMedicalTestFieldsList(List<MedicalTestFields> medicalTestFieldsList) {
		this.medicalTestFieldsList = medicalTestFieldsList;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
