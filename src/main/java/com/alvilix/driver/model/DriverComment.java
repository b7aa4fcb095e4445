/*
 * Holds one comment on a driver: its id, the order it belongs to, the time added, the text and a
 * star value, all as text behind plain getters and setters; unlike Driver and Order it is not
 * Serializable.
 */
package com.alvilix.driver.model;

/**
 * 司机评论
 * 
 */
public class DriverComment {
	private String Id;
	private String OrderId;
	private String AddTime;
	private String Comment;
	private String Star;

	public void setId(String id) {
		this.Id = id;
	}

	public String getId() {
		return Id;
	}

	public void setOrderId(String orderId) {
		this.OrderId = orderId;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setAddTime(String addTime) {
		this.AddTime = addTime;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setComment(String comment) {
		this.Comment = comment;
	}

	public String getComment() {
		return Comment;
	}

	public void setStar(String star) {
		this.Star = star;
	}

	public String getStar() {
		return Star;
	}
}
