/*
 * Wraps a single Ad in a field named Ad, and toString prints it reflectively.
 */
package pl.renrezo.objects.ads;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RestAd {

	private Ad Ad;

	public Ad getAd() {
		return Ad;
	}

	public void setAd(Ad ad) {
		Ad = ad;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
