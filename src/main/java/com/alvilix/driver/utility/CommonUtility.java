/*
 * Static helpers for the driver app: labels for driver and order status codes, date arithmetic on
 * "yyyy-MM-dd HH:mm:ss" text, masking of ID numbers, and saving, restoring and resetting Driver,
 * Order and Driving objects in SharedPreferences. Each save method writes one key per field, and
 * its get method reads the same keys with a default for any missing key. The Clear methods
 * overwrite those keys with blank or zero values. Driver and Order both use the keys "Id" and
 * "UserCode", and Order and Driving both use "WaitStartTime", so when they share one preferences
 * object each write replaces the other's value.
 */
package com.alvilix.driver.utility;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.alvilix.driver.model.Driver;
import com.alvilix.driver.model.Driving;
import com.alvilix.driver.model.Order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtility {
	/**
	 * 地球半径(m)
	 */
	private static final double EARTH_RADIUS = 6378137.0;	
	
	/**
	 * 司机状态信息
	 */
	public static String getDriverState(String driverState) {
		String driverMsg = "";
	
		// driverState must be a decimal integer string, and "" or null makes parseInt throw
		// NumberFormatException. Codes 0, 1, 4 and 5 get their own labels; every other value, such
		// as 2, 3 or -1, falls to the default 忙碌 label.
		switch (Integer.parseInt(driverState)) {
		case 0:
			driverMsg = "下班";
			break;

		case 1:
			driverMsg = "空闲";
			break;

		case 4:
			driverMsg = "结伴返程";
			break;

		case 5:
			driverMsg = "回单中";
			break;
		default:
			driverMsg = "忙碌";
			break;
		}
		
		return driverMsg;
	}
	/**
	 * 通过驾驶证发证日期计算驾龄
	 * @param issueDateText
	 * @return
	 */
	public static String getDriverYears(String issueDateText) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Returned when the text cannot be parsed, so a bad date reads as five years.
		int driverYear = 5;
		// Lets year-month-day text written with slashes parse with the dash pattern; a null
		// argument throws NullPointerException here.
		issueDateText = issueDateText.replace('/', '-');
		
		try {
			// parse reads from the start and may stop before the end, so text with a trailing time
			// still parses by its date part.
			Date issueDate = sdf.parse(issueDateText);
			Date nowdate = new Date();
			
			// Counts calendar years only, ignoring month and day, so a licence issued in December
			// and checked the next January gives 1.
			driverYear = nowdate.getYear()- issueDate.getYear(); 
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return ""+driverYear;
	}


	/**
	 * 获取部分隐藏的身份证号
	 * @param idNo
	 * @return
	 */
	public static String getDriverIdNo(String idNo) {
		String maskedIdNo = "";

		// Text of six characters or fewer gives "". Otherwise the first 6 and last 4 characters
		// stay and five asterisks stand in the middle whatever its length. So 18 characters give
		// 15, and the 7-character "ABCDEFG" gives "ABCDEF*****DEFG", repeating the overlapping
		// characters.
		if(!idNo.equals("") && idNo.length()>6) {
			maskedIdNo = idNo.substring(0, 6) + "*****" + idNo.substring(idNo.length()-4);
		}

		return maskedIdNo;
	}

	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentTime() {
		Date d = new Date();
		// Uses the same pattern that getTimeSpan and getTimeDiff parse, so this text can be passed
		// straight to them; it is formatted in the device's default time zone.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}

	/**
	 * 获取两时间具体分钟数
	 * @param orderStartTime
	 * @param orderEndTime
	 * @return 分钟数
	 */
	public static String getTimeSpan(String  orderStartTime,String orderEndTime) {
		long interval = 0;
		// Both arguments must start with text in this pattern; if either fails to parse, the error
		// is printed and "0" is returned.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date beginTime = sdf.parse(orderStartTime);
			Date endTime   = sdf.parse(orderEndTime);

			interval = endTime.getTime() - beginTime.getTime();
			// Gives whole minutes, truncated toward zero: 90 s gives "1", and an end 90 s before
			// the start gives "-1".
			interval = interval/60000;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return ""+interval;
	}



	/**
	 * 获取时间差(秒)
	 * @param orderStartTime
	 * @param orderEndTime
	 * @return
	 */
	public static long getTimeDiff(String  orderStartTime,String orderEndTime) {
		long interval = 0;
		// Parses as getTimeSpan does, and a parse failure also returns 0, the same value as two
		// equal times give.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date beginTime = sdf.parse(orderStartTime);
			Date endTime   = sdf.parse(orderEndTime);

			interval = endTime.getTime() - beginTime.getTime();

			// Truncated toward zero to whole seconds, so 1,999 ms gives 1.
			interval /= 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return interval;
	}
	/**
	 * 司机基本信息
	 * @param driver
	 */
	public static void saveDriverInfo(Driver driver,SharedPreferences sharePreferences){
		// Each field gets its own edit and synchronous commit, so every line is a separate write
		// and a failure midway leaves the earlier keys updated. Passing null to putString removes
		// that key, so getDriver then returns that key's default.
		sharePreferences.edit().putInt("Id", driver.getId()).commit();
		sharePreferences.edit().putString("UserCode", driver.getUserCode()).commit();
		sharePreferences.edit().putString("RealName", driver.getRealName()).commit();
		sharePreferences.edit().putString("Mobile", driver.getMobile()).commit();
		sharePreferences.edit().putString("Amount", driver.getAmount()).commit();
		sharePreferences.edit().putString("Photo", driver.getPhoto()).commit();
		sharePreferences.edit().putString("LicenseNumber", driver.getLicenseNumber()).commit();
		sharePreferences.edit().putString("State", driver.getState()).commit();
		sharePreferences.edit().putString("IssueDate", driver.getIssueDate()).commit();
		sharePreferences.edit().putString("DriveCount", driver.getDriveCount()).commit();
		sharePreferences.edit().putString("Star", driver.getStar()).commit();
		sharePreferences.edit().putString("Distance", driver.getDistance()).commit();
		sharePreferences.edit().putString("Longitude", driver.getLongitude()).commit();
		sharePreferences.edit().putString("Latitude", driver.getLatitude()).commit();
		sharePreferences.edit().putString("Origin", driver.getOrigin()).commit();
		sharePreferences.edit().putInt("IntervalNoOrder", driver.getIntervalNoOrder()).commit();
		sharePreferences.edit().putInt("IntervalHaveOrder", driver.getIntervalHaveOrder()).commit();
		sharePreferences.edit().putInt("Score", driver.getScore()).commit();
		sharePreferences.edit().putInt("LastNoticeId", driver.getLastNoticeId()).commit();
		sharePreferences.edit().putString("OrderAmount", driver.getOrderAmount()).commit();
		sharePreferences.edit().putString("MottoContent", driver.getMottoContent()).commit();
		sharePreferences.edit().putString("MottoWriter", driver.getMottoWriter()).commit();
		sharePreferences.edit().putFloat("Speed", driver.getSpeed()).commit();
	}
	/**
	 * 获取司机基本信息
	 * @param sharePreferences
	 * @return
	 */
	public static Driver getDriver(SharedPreferences sharePreferences){
		// Keys never saved take the defaults here, such as "0" for Distance and the coordinates,
		// 10 and 30 for the two intervals and 22.0f for Speed. These apply only when a key is
		// absent, not when ClearDriver has stored "".
		Driver d = new Driver();
		
		d.setId(sharePreferences.getInt("Id", 0));
		d.setUserCode(sharePreferences.getString("UserCode", ""));
		d.setRealName(sharePreferences.getString("RealName", ""));
		d.setMobile(sharePreferences.getString("Mobile", ""));
		d.setAmount(sharePreferences.getString("Amount", ""));
		d.setPhoto(sharePreferences.getString("Photo", ""));
		d.setLicenseNumber(sharePreferences.getString("LicenseNumber", ""));
		d.setState(sharePreferences.getString("State", ""));
		d.setIssueDate(sharePreferences.getString("IssueDate", ""));
		d.setDriveCount(sharePreferences.getString("DriveCount", ""));
		d.setStar(sharePreferences.getString("Star", ""));
		d.setDistance(sharePreferences.getString("Distance", "0"));
		d.setLongitude(sharePreferences.getString("Longitude", "0"));
		d.setLatitude(sharePreferences.getString("Latitude", "0"));
		d.setOrigin(sharePreferences.getString("Origin", ""));
		d.setIntervalNoOrder(sharePreferences.getInt("IntervalNoOrder", 10));
		d.setIntervalHaveOrder(sharePreferences.getInt("IntervalHaveOrder", 30));
		d.setScore(sharePreferences.getInt("Score", 0));
		d.setLastNoticeId(sharePreferences.getInt("LastNoticeId", 0));
		d.setOrderAmount(sharePreferences.getString("OrderAmount", "0"));
		d.setMottoContent(sharePreferences.getString("MottoContent", ""));
		d.setMottoWriter(sharePreferences.getString("MottoWriter", ""));
		d.setSpeed(sharePreferences.getFloat("Speed", 22.0f));

		return d;
	}
	/**
	 * 订单基本信息
	 * @param order
	 * @param sharePreferences
	 */
	public static void saveOrder(Order order,SharedPreferences sharePreferences){
		// Writes the same key names that getOrder reads; "Id" and "UserCode" here replace what
		// saveDriverInfo stored under those keys in the same preferences.
		sharePreferences.edit().putInt("Id", order.getId()).commit();
		sharePreferences.edit().putString("UserCode", order.getUserCode()).commit();
		sharePreferences.edit().putString("AddTime", order.getAddTime()).commit();
		sharePreferences.edit().putInt("OrderStatus", order.getOrderStatus()).commit();
		sharePreferences.edit().putString("OrderNo", order.getOrderNo()).commit();
		sharePreferences.edit().putString("WaitFeeUnit", order.getWaitFeeUnit()).commit();
		sharePreferences.edit().putString("InitPrice", order.getInitPrice()).commit();
		sharePreferences.edit().putString("PricePerTenMile", order.getPricePerTenMile()).commit();
		sharePreferences.edit().putString("CarNo", order.getCarNo()).commit();
		sharePreferences.edit().putString("CarType", order.getCarType()).commit();
		sharePreferences.edit().putString("ConsumerName", order.getConsumerName()).commit();
		sharePreferences.edit().putString("ConsumerMobile", order.getConsumerMobile()).commit();
		sharePreferences.edit().putString("DeparturePlace", order.getDeparturePlace()).commit();
		sharePreferences.edit().putString("Destination", order.getDestination()).commit();
		sharePreferences.edit().putString("AllowDistance", order.getAllowDistance()).commit();
		sharePreferences.edit().putString("StartMeter", order.getStartMeter()).commit();
		sharePreferences.edit().putString("OrderSource", order.getOrderSource()).commit();
		sharePreferences.edit().putString("CardAmount", order.getCardAmount()).commit();
		sharePreferences.edit().putString("CardInfo", order.getCardInfo()).commit();
		sharePreferences.edit().putString("WaitStartTime", order.getWaitStartTime()).commit();
		sharePreferences.edit().putString("DriveStartTime", order.getDriveStartTime()).commit();
		sharePreferences.edit().putString("OrderEndTime", order.getOrderEndTime()).commit();
		sharePreferences.edit().putString("OrderRemark", order.getOrderRemark()).commit();
		sharePreferences.edit().putString("DriverLeaderMobile", order.getDriverLeaderMobile()).commit();
		sharePreferences.edit().putString("SettlementType", order.getSettlementType()).commit();
		sharePreferences.edit().putString("StartLat", order.getStartLat()).commit();
		sharePreferences.edit().putString("StartLng", order.getStartLng()).commit();
		sharePreferences.edit().putString("PayMoney", order.getPayMoney()).commit();
		sharePreferences.edit().putString("OrderStartTime", order.getOrderStartTime()).commit();
	}
	/**
	 * 获取订单基本信息
	 * @param sharePreferences
	 * @return
	 */
	public static Order getOrder(SharedPreferences sharePreferences){
		Order o = new Order();
		
		o.setId(sharePreferences.getInt("Id", 0));
		o.setUserCode(sharePreferences.getString("UserCode", ""));
		o.setAddTime(sharePreferences.getString("AddTime", ""));
		// Defaults to 1, which getOrderStatus labels 正常, while ClearOrder stores 0, which it
		// labels 未知状态.
		o.setOrderStatus(sharePreferences.getInt("OrderStatus", 1));
		o.setOrderNo(sharePreferences.getString("OrderNo", ""));
		o.setWaitFeeUnit(sharePreferences.getString("WaitFeeUnit", ""));
		o.setInitPrice(sharePreferences.getString("InitPrice", ""));
		o.setPricePerTenMile(sharePreferences.getString("PricePerTenMile", ""));
		o.setCarNo(sharePreferences.getString("CarNo", ""));
		o.setCarType(sharePreferences.getString("CarType", ""));
		o.setConsumerName(sharePreferences.getString("ConsumerName", ""));
		o.setConsumerMobile(sharePreferences.getString("ConsumerMobile", ""));
		o.setDeparturePlace(sharePreferences.getString("DeparturePlace", ""));
		o.setDestination(sharePreferences.getString("Destination", ""));
		o.setAllowDistance(sharePreferences.getString("AllowDistance", ""));
		o.setStartMeter(sharePreferences.getString("StartMeter", ""));
		o.setOrderSource(sharePreferences.getString("OrderSource", ""));
		o.setCardAmount(sharePreferences.getString("CardAmount", "0"));
		o.setCardInfo(sharePreferences.getString("CardInfo", ""));
		o.setWaitStartTime(sharePreferences.getString("WaitStartTime", ""));
		o.setDriveStartTime(sharePreferences.getString("DriveStartTime", ""));
		o.setOrderEndTime(sharePreferences.getString("OrderEndTime", ""));
		o.setOrderRemark(sharePreferences.getString("OrderRemark", ""));
		o.setDriverLeaderMobile(sharePreferences.getString("DriverLeaderMobile", ""));
		o.setSettlementType(sharePreferences.getString("SettlementType", "0"));
		o.setStartLat(sharePreferences.getString("StartLat", "0"));
		o.setStartLng(sharePreferences.getString("StartLng", "0"));
		o.setPayMoney(sharePreferences.getString("PayMoney", "0"));
		o.setOrderStartTime(sharePreferences.getString("OrderStartTime", ""));

		return o;
	}
	/**
	 * 驾驶轨迹信息
	 * @param dr
	 * @param sharePreferences
	 */
	public static void saveDriving(Driving dr,SharedPreferences sharePreferences){
		// The latitude keys are spelled "Lantitude" here, in getDriving and in ClearDriving. A
		// change to the spelling must be made in all three, or stored values stop being read back.
		sharePreferences.edit().putInt("DrivingType", dr.getDrivingType()).commit();
		sharePreferences.edit().putString("WaitStartTime", dr.getWaitStartTime()).commit();
		sharePreferences.edit().putString("WaitEndTime", dr.getWaitEndTime()).commit();
		sharePreferences.edit().putString("DrivingStartLongitude", dr.getDrivingStartLongitude()).commit();
		sharePreferences.edit().putString("DrivingStartLantitude", dr.getDrivingStartLatitude()).commit();
		sharePreferences.edit().putString("DrivingEndLongitude", dr.getDrivingEndLongitude()).commit();
		sharePreferences.edit().putString("DrivingEndLantitude", dr.getDrivingEndLatitude()).commit();
		sharePreferences.edit().putString("DrivingTrace", dr.getDrivingTrace()).commit();
		sharePreferences.edit().putString("DrivingEndTime", dr.getDrivingEndTime()).commit();
		sharePreferences.edit().putInt("IsStartWait", dr.getIsStartWait()).commit();
		sharePreferences.edit().putString("DrivingTimeRecord", dr.getDrivingTimeRecord()).commit();
	}
	/**
	 * 获取驾驶轨迹信息
	 * @param sharePreferences
	 * @return
	 */
	public static Driving getDriving(SharedPreferences sharePreferences){
		Driving dr = new Driving();
	
		dr.setDrivingType(sharePreferences.getInt("DrivingType", 0));
		dr.setWaitStartTime(sharePreferences.getString("WaitStartTime", ""));
		dr.setWaitEndTime(sharePreferences.getString("WaitEndTime", ""));
		dr.setDrivingStartLongitude(sharePreferences.getString("DrivingStartLongitude", "0"));
		dr.setDrivingStartLatitude(sharePreferences.getString("DrivingStartLantitude", "0"));
		dr.setDrivingEndLongitude(sharePreferences.getString("DrivingEndLongitude", "0"));
		dr.setDrivingEndLatitude(sharePreferences.getString("DrivingEndLantitude", "0"));
		dr.setDrivingTrace(sharePreferences.getString("DrivingTrace", ""));
		dr.setDrivingEndTime(sharePreferences.getString("DrivingEndTime", ""));
		// Default 1 equals what ClearDriving stores, as does every other default here, so a
		// cleared trip and a never-saved trip read back the same.
		dr.setIsStartWait(sharePreferences.getInt("IsStartWait", 1));
		dr.setDrivingTimeRecord(sharePreferences.getString("DrivingTimeRecord", ""));
		
		return dr;
	}
	private static double rad(double d)
	{
		// Degrees to radians: 180 gives π and 90 gives π/2.
		return d * Math.PI / 180.0;
	}
	/**
	 * 获取订单状态信息
	 * @param orderstatus
	 * @return
	 */
	public static String getOrderStatus(int orderstatus) {
		String orderstatusinfo = "";
		// Codes 1 to 7 have labels; anything else, such as the 0 that ClearOrder stores, gives
		// 未知状态.
		switch (orderstatus) {
		case 1:
			orderstatusinfo = "正常";
			break;

		case 2:
			orderstatusinfo = "预约";
			break;

		case 3:
			orderstatusinfo = "取消";
			break;
			
		case 4:
			orderstatusinfo = "完成";
			break;
			
		case 5:
			orderstatusinfo = "作废";
			break;
			
		case 6:
			orderstatusinfo = "已审核";
			break;
			
		case 7:
			orderstatusinfo = "客户已付款";
			break;
					
		default:
			orderstatusinfo = "未知状态";
			break;
		}
		
		return orderstatusinfo;
	}
	/**
	 * 初始化驾驶行程
	 * @param sharePreferences
	 */
	public static void ClearDriving(SharedPreferences sharePreferences){
		sharePreferences.edit().putInt("DrivingType", 0).commit();
		sharePreferences.edit().putString("WaitStartTime", "").commit();
		sharePreferences.edit().putString("WaitEndTime", "").commit();
		sharePreferences.edit().putString("DrivingStartLongitude", "0").commit();
		sharePreferences.edit().putString("DrivingStartLantitude", "0").commit();
		sharePreferences.edit().putString("DrivingEndLongitude", "0").commit();
		sharePreferences.edit().putString("DrivingEndLantitude", "0").commit();
		sharePreferences.edit().putString("DrivingTrace", "").commit();
		sharePreferences.edit().putString("DrivingEndTime", "").commit();
		sharePreferences.edit().putInt("IsStartWait", 1).commit();
		sharePreferences.edit().putString("DrivingTimeRecord", "").commit();
	}
	/**
	 * 初始化订单信息
	 * @param sharePreferences
	 */
	public static void ClearOrder(SharedPreferences sharePreferences){
		// Blank values are stored rather than keys removed, so getOrder returns them instead of
		// its defaults, e.g. "" for CardAmount rather than "0". DriverLeaderMobile,
		// SettlementType, StartLat, StartLng, PayMoney and OrderStartTime are not written here and
		// keep their last saved values.
		sharePreferences.edit().putInt("Id", 0).commit();
		sharePreferences.edit().putString("UserCode", "").commit();
		sharePreferences.edit().putString("AddTime", "").commit();
		sharePreferences.edit().putInt("OrderStatus", 0).commit();
		sharePreferences.edit().putString("OrderNo", "").commit();
		sharePreferences.edit().putString("WaitFeeUnit", "").commit();
		sharePreferences.edit().putString("InitPrice", "").commit();
		sharePreferences.edit().putString("PricePerTenMile", "").commit();
		sharePreferences.edit().putString("CarNo", "").commit();
		sharePreferences.edit().putString("CarType", "").commit();
		sharePreferences.edit().putString("ConsumerName", "").commit();
		sharePreferences.edit().putString("ConsumerMobile", "").commit();
		sharePreferences.edit().putString("DeparturePlace", "").commit();
		sharePreferences.edit().putString("Destination", "").commit();
		sharePreferences.edit().putString("AllowDistance", "").commit();
		sharePreferences.edit().putString("StartMeter", "").commit();
		sharePreferences.edit().putString("OrderSource", "").commit();
		sharePreferences.edit().putInt("IsMobileEdit", 0).commit();
		sharePreferences.edit().putString("CardAmount", "").commit();
		sharePreferences.edit().putString("CardInfo", "").commit();
		// WaitStartTime is also the Driving key, so clearing the order clears the trip's wait
		// start too.
		sharePreferences.edit().putString("WaitStartTime", "").commit();
		sharePreferences.edit().putString("DriveStartTime", "").commit();
		sharePreferences.edit().putString("OrderEndTime", "").commit();
		sharePreferences.edit().putString("OrderRemark", "").commit();
		sharePreferences.edit().putString("ConsumerName", "").commit();
	}
	/**
	 * 初始化司机基本信息
	 * @param sharePreferences
	 */
	public static void ClearDriver(SharedPreferences sharePreferences){
		// Distance, Longitude and Latitude become "", not the "0" getDriver would default to.
		// IntervalNoOrder, IntervalHaveOrder, Score, LastNoticeId, OrderAmount, MottoContent,
		// MottoWriter and Speed are not written and keep their last values.
		sharePreferences.edit().putInt("Id", 0).commit();
		sharePreferences.edit().putString("UserCode", "").commit();
		sharePreferences.edit().putString("RealName", "").commit();
		sharePreferences.edit().putString("Mobile", "").commit();
		sharePreferences.edit().putString("Amount", "").commit();
		sharePreferences.edit().putString("Photo", "").commit();
		sharePreferences.edit().putString("LicenseNumber", "").commit();
		// A cleared State of "" makes getDriverState throw NumberFormatException if it is passed
		// there.
		sharePreferences.edit().putString("State", "").commit();
		// An IssueDate of "" fails to parse in getDriverYears, which then returns "5".
		sharePreferences.edit().putString("IssueDate", "").commit();
		sharePreferences.edit().putString("DriveCount", "").commit();
		sharePreferences.edit().putString("Star", "").commit();
		sharePreferences.edit().putString("Distance", "").commit();
		sharePreferences.edit().putString("Longitude", "").commit();
		sharePreferences.edit().putString("Latitude", "").commit();
		sharePreferences.edit().putString("Origin", "").commit();
	}
	public static void ClearFirstIn(SharedPreferences sharePreferences){
		// Sets the flag to true rather than removing it, so a reader of isFirstIn sees true
		// whatever default it passes.
		sharePreferences.edit().putBoolean("isFirstIn", true).commit();
	}
	public static void ToastInfo(Activity activity,String msg){
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
