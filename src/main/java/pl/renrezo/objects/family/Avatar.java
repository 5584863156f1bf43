/*
 * Persists an avatar's orig and thumb strings in the Avatar table through ActiveAndroid's Model.
 * toString reflects over the fields, so it prints both values without listing them by hand.
 */
package pl.renrezo.objects.family;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.apache.commons.lang3.builder.ToStringBuilder;

@Table(name = "Avatar")
public class Avatar extends Model {

	@Column(name = "orig")
	private String orig;
	@Column(name = "thumb")
	private String thumb;

	public void setOrig(String orig) {
		this.orig = orig;
	}

	public String getOrig() {
		return this.orig;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb() {
		return this.thumb;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
