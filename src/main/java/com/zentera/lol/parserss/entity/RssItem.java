/*
 * Holds one parsed feed entry as six strings with plain getters and setters; nothing is checked or
 * trimmed, and a field the feed lacks stays null.
 */
package com.zentera.lol.parserss.entity;

/**
 * One feed item; fields not found in the feed stay null.
 */
public class RssItem {
	private String title;
	/**
	 * Page url of the video; GridViewAdapter takes the 13 characters after "/id_" from it when it
	 * is at least 44 characters long.
	 */
	private String link;
	private String description;
	private String duration;
	private String author;
	private String pubDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}
