/*
 * Holds one ranking row (order time, driver name and order count, all as text) behind plain
 * getters and setters; Serializable, so instances can go through Java serialization.
 */
package com.alvilix.driver.model;

import java.io.Serializable;

/**
 * 排行榜
 * 
 */
public class Billboard implements Serializable {
	private String OrderTime;
	private String DriverName;
	private String OrderCount;

	public void setOrderTime(String orderTime) {
		this.OrderTime = orderTime;
	}

	public String getOrderTime() {
		return OrderTime;
	}

	public void setDriverName(String driverName) {
		this.DriverName = driverName;
	}

	public String getDriverName() {
		return DriverName;
	}

	public void setOrderCount(String orderCount) {
		this.OrderCount = orderCount;
	}

	public String getOrderCount() {
		return OrderCount;
	}
}
