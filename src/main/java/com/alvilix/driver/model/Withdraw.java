/*
 * Carries one withdrawal record as text, where the status setter stores a raw numeric code and the
 * status getter turns that code into a Chinese label, so reading the status never returns what was
 * written.
 */
package com.alvilix.driver.model;

import java.io.Serializable;

/**
 * 提现
 * 
 * 
 */
public class Withdraw implements Serializable {
	private String AddTime;
	private String Amount;
	private String Status;

	public void setAddTime(String addtime) {
		this.AddTime = addtime;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAmount(String amount) {
		this.Amount = amount;
	}

	public String getAmount() {
		return Amount;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public String getStatus() {
		String status = "";
		// The stored code is parsed on every call, so a null or non-numeric Status throws
		// NumberFormatException; "2" becomes approved, "1" pending review, "3" rejected, and any
		// other number such as "7" gives the unknown-status label.
		switch (Integer.parseInt(Status)) {
		case 1:
			status = "待审核";
			break;
		case 2:
			status = "审核通过";
			break;

		case 3:
			status = "审核拒绝";
			break;
		default:
			status = "未知状态";
			break;
		}
		return status;
	}
}
