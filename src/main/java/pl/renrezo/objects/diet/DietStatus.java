package pl.renrezo.objects.diet;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An eaten / not eaten answer kept offline until the next sync sends it. The date is
 * yyyy-MM-dd, as the API takes it.
 */
@Table(name="DietStatus")
public class DietStatus extends Model {

	@Column(name="type")
	private String type;
	@Column(name="status")
	private Boolean status;
	@Column(name="comment")
	private String comment;
	@Column(name="date")
	private String date;

	public DietStatus() {}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
