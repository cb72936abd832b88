/*
 * A news item with public fields, built either empty or from all six values at once.
 */
package com.syrono.bean;

public class NewsEntity {
	public int id;
	public String title;
	public String summary;
	public String list_image;
	public String big_image;
	public String url;

	public NewsEntity() {
	}

	public NewsEntity(int id, String title, String summary, String list_image,String big_image,
			String url) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.list_image = list_image;
		this.big_image=big_image;
		this.url = url;
	}

	@Override
	public String toString() {
		// Prints only id, title and summary; the image fields and url are left out.
		return "NewsEntity [id=" + id + ", title=" + title + ", summary="
				+ summary+ "]";
	}
}
