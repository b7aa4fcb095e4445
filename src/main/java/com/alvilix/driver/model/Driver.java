/*
 * Holds a driver's profile and working state as read by CommonUtility.getDriver from the "logined"
 * preferences; the location service and the withdraw screen read it from there. Most values,
 * numbers and coordinates included, are kept as text, so callers parse them; the int fields and
 * Speed are the exceptions.
 */
package com.alvilix.driver.model;

import java.io.Serializable;

/**
 * 司机
 * 
 */
public class Driver implements Serializable {
	private int Id;
	/**
	 * Sent as userCode in the withdraw requests and as the first item of each location report.
	 */
	private String UserCode;
	private String RealName;
	private String Mobile;
	private String Amount;
	private String Photo;
	private String LicenseNumber;
	/**
	 * A numeric code kept as text; the location service overwrites it from each report reply,
	 * treats "2" and "3" as having an order and records a trace only in "3".
	 */
	private String State;
	private String IssueDate;
	private String DriveCount;
	private String Star;
	private String Distance;
	/**
	 * Decimal text of the last fix, written with Latitude by the location service for each
	 * non-null location it receives.
	 */
	private String Longitude;
	private String Latitude;
	private String Origin;
	/**
	 * Minutes between location reports when State is neither "2" nor "3": 5 gives a delay of
	 * 300000 ms.
	 */
	private int IntervalNoOrder;
	/**
	 * Seconds between reports while State is "2" or "3": 10 gives 10000 ms; either delay is raised
	 * to at least 1000 ms, so 0 means one report per second.
	 */
	private int IntervalHaveOrder;
	private int Score;
	private int LastNoticeId;
	private String OrderAmount;
	private String MottoContent;
	private String MottoWriter;
	private float Speed;

	public void setId(int id) {
		this.Id = id;
	}

	public int getId() {
		return Id;
	}

	public void setUserCode(String userCode) {
		this.UserCode = userCode;
	}

	public String getUserCode() {
		return UserCode;
	}

	public void setRealName(String realName) {
		this.RealName = realName;
	}

	public String getRealName() {
		return RealName;
	}

	public void setMobile(String mobile) {
		this.Mobile = mobile;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setAmount(String amount) {
		this.Amount = amount;
	}

	public String getAmount() {
		return Amount;
	}

	public void setPhoto(String photo) {
		this.Photo = photo;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.LicenseNumber = licenseNumber;
	}

	public String getLicenseNumber() {
		return LicenseNumber;
	}

	public void setState(String state) {
		this.State = state;
	}

	public String getState() {
		return State;
	}

	public void setIssueDate(String issueDate) {
		this.IssueDate = issueDate;
	}

	public String getIssueDate() {
		return IssueDate;
	}

	public void setDriveCount(String driveCount) {
		this.DriveCount = driveCount;
	}

	public String getDriveCount() {
		return DriveCount;
	}

	public void setStar(String star) {
		this.Star = star;
	}

	public String getStar() {
		return Star;
	}

	public void setDistance(String distance) {
		this.Distance = distance;
	}

	public String getDistance() {
		return Distance;
	}

	public void setLongitude(String longitude) {
		this.Longitude = longitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLatitude(String latitude) {
		this.Latitude = latitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setOrigin(String origin) {
		this.Origin = origin;
	}

	public String getOrigin() {
		return Origin;
	}

	public void setIntervalNoOrder(int intervalNoOrder) {
		this.IntervalNoOrder = intervalNoOrder;
	}

	public int getIntervalNoOrder() {
		return IntervalNoOrder;
	}

	public void setIntervalHaveOrder(int intervalHaveOrder) {
		this.IntervalHaveOrder = intervalHaveOrder;
	}

	public int getIntervalHaveOrder() {
		return IntervalHaveOrder;
	}

	public void setScore(int score) {
		this.Score = score;
	}

	public int getScore() {
		return Score;
	}

	public void setLastNoticeId(int lastNoticeId) {
		this.LastNoticeId = lastNoticeId;
	}

	public int getLastNoticeId() {
		return LastNoticeId;
	}

	public void setOrderAmount(String orderAmount) {
		this.OrderAmount = orderAmount;
	}

	public String getOrderAmount() {
		return OrderAmount;
	}

	public void setMottoContent(String mottoContent) {
		this.MottoContent = mottoContent;
	}

	public String getMottoContent() {
		return MottoContent;
	}

	public void setMottoWriter(String mottoWriter) {
		this.MottoWriter = mottoWriter;
	}

	public String getMottoWriter() {
		return MottoWriter;
	}

	public void setSpeed(float speed) {
		this.Speed = speed;
	}

	public float getSpeed() {
		return Speed;
	}
}
