/*
 * Wraps a list of MedicalTestFields; the setter stores the given list reference and the getter
 * returns it as is, so caller changes to that list show here.
 */
package pl.renrezo.objects.research;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MedicalTestDetails {

	private List<MedicalTestFields> MedicalTestFields;

	public List<MedicalTestFields> getMedicalTestFields() {
		return MedicalTestFields;
	}

	public void setMedicalTestFields(List<MedicalTestFields> medicalTestFields) {
		this.MedicalTestFields = medicalTestFields;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
