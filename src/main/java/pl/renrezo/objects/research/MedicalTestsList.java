/*
 * Wraps a single MedicalTest in a field named MedicalTest, with getter, setter and a toString
 * built by reflection.
 */
package pl.renrezo.objects.research;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MedicalTestsList {

	private MedicalTest MedicalTest;

	public MedicalTest getMedicalTest() {
		return MedicalTest;
	}

	public void setMedicalTest(MedicalTest medicalTest) {
		this.MedicalTest = medicalTest;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
