/*
 * Wraps a single BMIState in a field named Bmi.
 */
package pl.renrezo.objects.bmi;

public class RestBMIState {

	private BMIState Bmi;

	public void setBMIState(BMIState bmiState) {
		this.Bmi = bmiState;
	}

	public BMIState getBMIState() {
		return Bmi;
	}

}
