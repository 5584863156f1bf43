/*
 * Persists one replacement image as an original and a thumbnail string in the ReplacementImage
 * table, and also supports Java serialization.
 */
package pl.renrezo.objects.diet;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@Table(name="ReplacementImage")
public class ReplacementImage extends Model implements Serializable {
	
	/**
	 * Explicit version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 0L;

	@Column(name="orig")
	private String orig;
	@Column(name="thumb")
	private String thumb;
	
	public void setOrig(String orig) {
		this.orig = orig;
	}

	public String getOrig() {
		return orig;
	}
	
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb() {
		return thumb;
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
