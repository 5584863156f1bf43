/*
 * Wrapper holding one Exercise in a field named Exercise, with getter, setter and a
 * reflection-based toString.
 */
package pl.renrezo.objects.exercise;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RestExercise {

	private Exercise Exercise;

	public Exercise getExercise() {
		return Exercise;
	}

	public void setExercise(Exercise exercise) {
		this.Exercise = exercise;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
