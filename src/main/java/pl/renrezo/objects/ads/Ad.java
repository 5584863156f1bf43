package pl.renrezo.objects.ads;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The banner: image URL and the link it opens (may be empty).
 */
public class Ad {

	private String image;
	private String link;

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
