package com.alvilix.driver.model;

import java.io.Serializable;

/**
 * 订单
 * 
 */
public class Order implements Serializable {
	/**
	 * A numeric id, separate from the text OrderNo; the location service never sets it, so pushed
	 * orders keep 0.
	 */
	private int Id;
	private String UserCode;
	private String AddTime;
	private int OrderStatus;
	/**
	 * The location service compares reply field 1 with the stored order's number: the same number
	 * is neither saved again nor broadcast, while a different one replaces the stored order, e.g.
	 * stored "A" followed by reply "B".
	 */
	private String OrderNo;
	/**
	 * Fare values stay text, so arithmetic on them needs parsing first; pushed orders leave them
	 * null.
	 */
	private String WaitFeeUnit;
	private String InitPrice;
	private String PricePerTenMile;
	private String CarNo;
	private String CarType;
	private String ConsumerName;
	private String ConsumerMobile;
	private String DeparturePlace;
	private String Destination;
	private String AllowDistance;
	private String StartMeter;
	private String OrderSource;
	private String CardAmount;
	private String CardInfo;
	/**
	 * Wait, drive start and end times are text; none of them is set for a pushed order.
	 */
	private String WaitStartTime;
	private String DriveStartTime;
	private String OrderEndTime;
	/**
	 * Reply field 6, the last one read, which is why the location service requires at least seven
	 * fields.
	 */
	private String OrderRemark;
	private String DriverLeaderMobile;
	private String SettlementType;
	/**
	 * Latitude comes before longitude here, the opposite of Driver and Driving, so check the order
	 * when copying coordinates between them.
	 */
	private String StartLat;
	private String StartLng;
	private String PayMoney;
	/**
	 * Reply field 5; together with Destination (field 4), DeparturePlace (field 3) and
	 * ConsumerMobile (field 2) it describes the pushed order.
	 */
	private String OrderStartTime;
	private String OrderAmountReal;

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

	public void setAddTime(String addTime) {
		this.AddTime = addTime;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setOrderStatus(int orderStatus) {
		this.OrderStatus = orderStatus;
	}

	public int getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderNo(String orderNo) {
		this.OrderNo = orderNo;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setWaitFeeUnit(String waitFeeUnit) {
		this.WaitFeeUnit = waitFeeUnit;
	}

	public String getWaitFeeUnit() {
		return WaitFeeUnit;
	}

	public void setInitPrice(String initPrice) {
		this.InitPrice = initPrice;
	}

	public String getInitPrice() {
		return InitPrice;
	}

	public void setPricePerTenMile(String pricePerTenMile) {
		this.PricePerTenMile = pricePerTenMile;
	}

	public String getPricePerTenMile() {
		return PricePerTenMile;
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

	public void setConsumerName(String consumerName) {
		this.ConsumerName = consumerName;
	}

	public String getConsumerName() {
		return ConsumerName;
	}

	public void setConsumerMobile(String consumerMobile) {
		this.ConsumerMobile = consumerMobile;
	}

	public String getConsumerMobile() {
		return ConsumerMobile;
	}

	public void setDeparturePlace(String departurePlace) {
		this.DeparturePlace = departurePlace;
	}

	public String getDeparturePlace() {
		return DeparturePlace;
	}

	public void setDestination(String destination) {
		this.Destination = destination;
	}

	public String getDestination() {
		return Destination;
	}

	public void setAllowDistance(String allowDistance) {
		this.AllowDistance = allowDistance;
	}

	public String getAllowDistance() {
		return AllowDistance;
	}

	public void setStartMeter(String startMeter) {
		this.StartMeter = startMeter;
	}

	public String getStartMeter() {
		return StartMeter;
	}

	public void setOrderSource(String orderSource) {
		this.OrderSource = orderSource;
	}

	public String getOrderSource() {
		return OrderSource;
	}

	public void setCardAmount(String cardAmount) {
		this.CardAmount = cardAmount;
	}

	public String getCardAmount() {
		return CardAmount;
	}

	public void setCardInfo(String cardInfo) {
		this.CardInfo = cardInfo;
	}

	public String getCardInfo() {
		return CardInfo;
	}

	public void setWaitStartTime(String waitStartTime) {
		this.WaitStartTime = waitStartTime;
	}

	public String getWaitStartTime() {
		return WaitStartTime;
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

	public void setOrderRemark(String orderRemark) {
		this.OrderRemark = orderRemark;
	}

	public String getOrderRemark() {
		return OrderRemark;
	}

	public void setDriverLeaderMobile(String driverLeaderMobile) {
		this.DriverLeaderMobile = driverLeaderMobile;
	}

	public String getDriverLeaderMobile() {
		return DriverLeaderMobile;
	}

	public void setSettlementType(String settlementType) {
		this.SettlementType = settlementType;
	}

	public String getSettlementType() {
		return SettlementType;
	}

	public void setStartLat(String startLat) {
		this.StartLat = startLat;
	}

	public String getStartLat() {
		return StartLat;
	}

	public void setStartLng(String startLng) {
		this.StartLng = startLng;
	}

	public String getStartLng() {
		return StartLng;
	}

	public void setPayMoney(String payMoney) {
		this.PayMoney = payMoney;
	}

	public String getPayMoney() {
		return PayMoney;
	}

	public void setOrderStartTime(String orderStartTime) {
		this.OrderStartTime = orderStartTime;
	}

	public String getOrderStartTime() {
		return OrderStartTime;
	}

	public void setOrderAmountReal(String orderAmountReal) {
		this.OrderAmountReal = orderAmountReal;
	}

	public String getOrderAmountReal() {
		return OrderAmountReal;
	}
}
