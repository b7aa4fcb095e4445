/*
 * Holds one record with an order number, a type, a value, an AllAmount figure and a remark, all as
 * text behind plain getters and setters; unlike Driver, Order and Notice it is not Serializable.
 */
package com.alvilix.driver.model;

/**
 * 流水
 * 
 */
public class Water {
	private String OrderNo;
	private String WaterType;
	private String WaterValue;
	private String AllAmount;
	private String Remark;

	public void setOrderNo(String orderNo) {
		this.OrderNo = orderNo;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setWaterType(String waterType) {
		this.WaterType = waterType;
	}

	public String getWaterType() {
		return WaterType;
	}

	public void setWaterValue(String waterValue) {
		this.WaterValue = waterValue;
	}

	public String getWaterValue() {
		return WaterValue;
	}

	public void setAllAmount(String allAmount) {
		this.AllAmount = allAmount;
	}

	public String getAllAmount() {
		return AllAmount;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}

	public String getRemark() {
		return Remark;
	}
}
