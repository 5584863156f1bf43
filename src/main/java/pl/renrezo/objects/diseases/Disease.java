package pl.renrezo.objects.diseases;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One disease, allergy or intolerance of the questionnaire list. A dId of -1 marks a header and
 * 0 the no-diseases choice; those are built in the app, never sent.
 */
public class Disease {

	@SerializedName("id")
	private int dId;
	private String name;

	public int getDId() {
		return dId;
	}

	public void setDId(int dId) {
		this.dId = dId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
