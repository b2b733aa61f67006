package com.eltaro.app.user.widget.autoscrollview;

/**
 * One picture of an {@link ImageCycleView}: its address and a free tag.
 */
public class ADInfo {

	private String url;
	private String tag;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
