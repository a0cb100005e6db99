// Stand-in for the Umeng social SDK, an outside library that no registry serves.
package com.umeng.socialize.media;

public class UMWeb {
	private String url;
	private String title;
	private String description;
	private UMImage thumb;

	public UMWeb(String url) {
		this.url = url;
	}

	public String toUrl() {
		return url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
