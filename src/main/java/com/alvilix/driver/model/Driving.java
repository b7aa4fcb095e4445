/*
 * Holds the state of a drive in progress as read by CommonUtility.getDriving from the "drivng"
 * preferences: start and end coordinates, wait and end times, a wait flag, a time record and the
 * recorded trace, with times and coordinates kept as text.
 */
package com.alvilix.driver.model;

/**
 * 驾驶轨迹
 * 
 */
public class Driving {
	/**
	 * The location service appends trace points only while this is 1 and the driver's State is
	 * "3".
	 */
	private int DrivingType;
	private String WaitStartTime;
	private String WaitEndTime;
	private String DrivingStartLongitude;
	private String DrivingStartLatitude;
	private String DrivingEndLongitude;
	private String DrivingEndLatitude;
	/**
	 * The location service grows the "DrivingTrace" preference by one "longitude,latitude,time|"
	 * entry per fix, so two fixes give "lon1,lat1,t1|lon2,lat2,t2|", with a bar after every entry,
	 * the last included.
	 */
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

	public void setDrivingStartLatitude(String drivingStartLatitude) {
		this.DrivingStartLatitude = drivingStartLatitude;
	}

	public String getDrivingStartLatitude() {
		return DrivingStartLatitude;
	}

	public void setDrivingEndLongitude(String drivingEndLongitude) {
		this.DrivingEndLongitude = drivingEndLongitude;
	}

	public String getDrivingEndLongitude() {
		return DrivingEndLongitude;
	}

	public void setDrivingEndLatitude(String drivingEndLatitude) {
		this.DrivingEndLatitude = drivingEndLatitude;
	}

	public String getDrivingEndLatitude() {
		return DrivingEndLatitude;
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
