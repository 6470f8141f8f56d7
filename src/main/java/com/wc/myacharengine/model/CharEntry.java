/*
 * Holds four strings set once in the constructor; only title and subtitle have getters, and
 * ItemAdapter draws those as a row's two cells.
 */
package com.wc.myacharengine.model;

public final class CharEntry {

	private String title;
	private String subtitle;
	private String description;
	private String extra;

	public CharEntry(String title, String subtitle, String description,
			String extra) {
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
		this.extra = extra;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @return the subtitle
	 */
	public final String getSubtitle() {
		return subtitle;
	}
}
