package pl.renrezo.objects.questionarie;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the target weight save, in whole kilograms.
 */
public class UserTarget {

	@SerializedName("target_weight")
	private int targetWeight;

	public void setTargetWeight(int targetWeight) {
		this.targetWeight = targetWeight;
	}
}
