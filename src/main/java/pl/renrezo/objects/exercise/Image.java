/*
 * Persisted version of the image pair: ActiveAndroid's Model base class saves orig and thumb as
 * two columns of the ExerciseImage table.
 */
package pl.renrezo.objects.exercise;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ExerciseImage")
public class Image extends Model {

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
}
