/*
 * Holds one notice: id, title, time added and contents, all as text behind plain getters and
 * setters; Serializable, so whole instances can go through Java serialization.
 */
package com.alvilix.driver.model;

import java.io.Serializable;

/**
 * 公告
 * 
 */
public class Notice implements Serializable {
	private String Id;
	private String Title;
	private String AddTime;
	private String Contents;

	public void setId(String id) {
		this.Id = id;
	}

	public String getId() {
		return Id;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getTitle() {
		return Title;
	}

	public void setAddTime(String addTime) {
		this.AddTime = addTime;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setContents(String contents) {
		this.Contents = contents;
	}

	public String getContents() {
		return Contents;
	}
}
