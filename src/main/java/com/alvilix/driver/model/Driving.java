package com.alvilix.driver.model;

/**
 * 驾驶轨迹
 * 
 */
public class Driving {
	private int DrivingType;
	private String WaitStartTime;
	private String WaitEndTime;
	private String DrivingStartLongitude;
	private String DrivingStartLantitude;
	private String DrivingEndLongitude;
	private String DrivingEndLantitude;
	private String DrivingTrace;
	private String DrivingEndTime;
	private int IsStartWait;
	private String DrivingTimeRecord;

	public void setDrivingType(int drivingType) {
		this.DrivingType = drivingType;
	}

	public int getDrivingType() {
		return DrivingType;
	}

	public void setWaitStartTime(String waitStartTime) {
		this.WaitStartTime = waitStartTime;
	}

	public String getWaitStartTime() {
		return WaitStartTime;
	}

	public void setWaitEndTime(String waitEndTime) {
		this.WaitEndTime = waitEndTime;
	}

	public String getWaitEndTime() {
		return WaitEndTime;
	}

	public void setDrivingStartLongitude(String drivingStartLongitude) {
		this.DrivingStartLongitude = drivingStartLongitude;
	}

	public String getDrivingStartLongitude() {
		return DrivingStartLongitude;
	}

	public void setDrivingStartLantitude(String drivingStartLantitude) {
		this.DrivingStartLantitude = drivingStartLantitude;
	}

	public String getDrivingStartLantitude() {
		return DrivingStartLantitude;
	}

	public void setDrivingEndLongitude(String drivingEndLongitude) {
		this.DrivingEndLongitude = drivingEndLongitude;
	}

	public String getDrivingEndLongitude() {
		return DrivingEndLongitude;
	}

	public void setDrivingEndLantitude(String drivingEndLantitude) {
		this.DrivingEndLantitude = drivingEndLantitude;
	}

	public String getDrivingEndLantitude() {
		return DrivingEndLantitude;
	}

	public void setDrivingTrace(String drivingTrace) {
		this.DrivingTrace = drivingTrace;
	}

	public String getDrivingTrace() {
		return DrivingTrace;
	}

	public void setDrivingEndTime(String drivingEndTime) {
		this.DrivingEndTime = drivingEndTime;
	}

	public String getDrivingEndTime() {
		return DrivingEndTime;
	}

	public void setIsStartWait(int isStartWait) {
		this.IsStartWait = isStartWait;
	}

	public int getIsStartWait() {
		return IsStartWait;
	}

	public void setDrivingTimeRecord(String drivingTimeRecord) {
		this.DrivingTimeRecord = drivingTimeRecord;
	}

	public String getDrivingTimeRecord() {
		return DrivingTimeRecord;
	}
}
