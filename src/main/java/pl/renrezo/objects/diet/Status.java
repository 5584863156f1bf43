package pl.renrezo.objects.diet;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Answer to an eaten / not eaten status: the status as the server stored it.
 */
public class Status {

	private String type;
	private int status;
	private String comment;
	private String date;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
