/*
 * Holds one record of the report as plain text values, one private String per column, each read
 * and written only through its own getter and setter pair. Nothing is parsed, checked or converted
 * here, so amounts, times and statuses keep exactly the text the caller put in, and any field
 * never set reads back as null.
 */
package com.alvilix.driver.model;

/**
 * 报表
 * 
 */
public class Report {
	/**
	 * Field names start with a capital letter while the accessor names follow bean style, so a
	 * tool that maps by field name sees OrderNo, but one that maps by accessor sees orderNo.
	 */
	private String OrderNo;
	private String OrderStatus;
	private String IsNeedInvoice;
	private String ConsumerName;
	private String CarNo;
	private String CarType;
	private String Departure;
	private String Destination;
	/**
	 * The money-like values are Strings, so no arithmetic or rounding happens here and a caller
	 * must parse them before summing.
	 */
	private String OrderAmountReal;
	private String Tip;
	private String Cash;
	private String Mileage;
	/**
	 * The time values are Strings too, with no format enforced, so ordering them by text only
	 * matches time order if every value uses the same fixed-width layout.
	 */
	private String WaitStartTime;
	private String WaitFee;
	private String WaitTime;
	private String DriveStartTime;
	private String OrderEndTime;
	private String Remark;

	/**
	 * Each setter stores the reference as given, with no trimming or null check, and each getter
	 * returns it unchanged.
	 */
	public void setOrderNo(String orderNo) {
		this.OrderNo = orderNo;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderStatus(String orderStatus) {
		this.OrderStatus = orderStatus;
	}

	public String getOrderStatus() {
		return OrderStatus;
	}

	public void setIsNeedInvoice(String isNeedInvoice) {
		this.IsNeedInvoice = isNeedInvoice;
	}

	public String getIsNeedInvoice() {
		return IsNeedInvoice;
	}

	public void setConsumerName(String consumerName) {
		this.ConsumerName = consumerName;
	}

	public String getConsumerName() {
		return ConsumerName;
	}

	public void setCarNo(String carNo) {
		this.CarNo = carNo;
	}

	public String getCarNo() {
		return CarNo;
	}

	public void setCarType(String carType) {
		this.CarType = carType;
	}

	public String getCarType() {
		return CarType;
	}

	public void setDeparture(String departure) {
		this.Departure = departure;
	}

	public String getDeparture() {
		return Departure;
	}

	public void setDestination(String destination) {
		this.Destination = destination;
	}

	public String getDestination() {
		return Destination;
	}

	public void setOrderAmountReal(String orderAmountReal) {
		this.OrderAmountReal = orderAmountReal;
	}

	public String getOrderAmountReal() {
		return OrderAmountReal;
	}

	public void setTip(String tip) {
		this.Tip = tip;
	}

	public String getTip() {
		return Tip;
	}

	public void setCash(String cash) {
		this.Cash = cash;
	}

	public String getCash() {
		return Cash;
	}

	public void setMileage(String mileage) {
		this.Mileage = mileage;
	}

	public String getMileage() {
		return Mileage;
	}

	public void setWaitStartTime(String waitStartTime) {
		this.WaitStartTime = waitStartTime;
	}

	public String getWaitStartTime() {
		return WaitStartTime;
	}

	public void setWaitFee(String waitFee) {
		this.WaitFee = waitFee;
	}

	public String getWaitFee() {
		return WaitFee;
	}

	public void setWaitTime(String waitTime) {
		this.WaitTime = waitTime;
	}

	public String getWaitTime() {
		return WaitTime;
	}

	public void setDriveStartTime(String driveStartTime) {
		this.DriveStartTime = driveStartTime;
	}

	public String getDriveStartTime() {
		return DriveStartTime;
	}

	public void setOrderEndTime(String orderEndTime) {
		this.OrderEndTime = orderEndTime;
	}

	public String getOrderEndTime() {
		return OrderEndTime;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}

	public String getRemark() {
		return Remark;
	}

}
