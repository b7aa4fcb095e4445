/*
 * Shows the logged-in driver's account page and keeps it current from the server. Each onResume
 * clears a payment flag and posts a signed DriverInfo request. Its callback saves the parsed
 * driver to the "logined" preferences and sends code 100, whose handler runs initView to read that
 * saved driver back, fill the views and start the signed award-amount request. The progress dialog
 * cpd is shared by both requests: each request shows one if none is showing, and every handler
 * message dismisses it. The button handlers pass amounts derived from the loaded driver to other
 * screens.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.driver.model.Driver;
import com.alvilix.driver.utility.CommonUtility;
import com.alvilix.driver.utility.CustomProgressDialog;
import com.alvilix.driver.utility.EncodeUtility;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends Activity implements View.OnClickListener {
	private CustomProgressDialog cpd;
	private Button btn_withdraw, btn_recharge, btn_transfer, btn_order,
			btn_sellcard;
	private TextView txt_Name, txt_usercode, txt_mobile, txt_amount, txt_score,
			txt_driveCount, txt_orderamount, txt_award, txt_withdraw;
	private RatingBar rb_star;
	private double withdraw = 0;
	private Driver driver;
	private String userCode = "";
	/**
	 * Message codes for the award request. Load_award_success has no case of its own, so it only
	 * triggers the dismissal at the top of handleMessage.
	 */
	private static final int Load_award_success = 2, Load_award_fail = 3;

	/**
	 * Receives callback results as message codes and runs the matching UI step. Dismissing cpd
	 * first means every result, success or failure, closes the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}
			switch (msg.what) {
			case Load_award_fail:
				Toast.makeText(MemberActivity.this, "获取奖励金额失败",
						Toast.LENGTH_SHORT).show();
				break;
			// 100 is sent only after getDriverInfo has saved fresh driver data, so initView reads
			// the new values.
			case 100:
				initView();
				break;
			// 104 covers a failed request, an error reply and unparsable JSON; the screen closes
			// instead of showing old data.
			case 104:
				Toast.makeText(MemberActivity.this, "获取信息失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
				MemberActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.member);
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		btn_withdraw.setOnClickListener(this);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_recharge.setOnClickListener(this);
		btn_transfer = (Button) findViewById(R.id.btn_transfer);
		btn_transfer.setOnClickListener(this);
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_order.setOnClickListener(this);
		btn_sellcard = (Button) findViewById(R.id.btn_sellcard);
		btn_sellcard.setOnClickListener(this);
		txt_Name = (TextView) findViewById(R.id.txt_Name);
		txt_usercode = (TextView) findViewById(R.id.txt_usercode);
		txt_mobile = (TextView) findViewById(R.id.txt_mobile);
		txt_amount = (TextView) findViewById(R.id.txt_amount);
		txt_score = (TextView) findViewById(R.id.txt_score);
		txt_driveCount = (TextView) findViewById(R.id.txt_driveCount);
		txt_orderamount = (TextView) findViewById(R.id.txt_orderamount);
		txt_award = (TextView) findViewById(R.id.txt_award);
		txt_withdraw = (TextView) findViewById(R.id.txt_withdraw);
		rb_star = (RatingBar) findViewById(R.id.rb_star);
	}

	/**
	 * Fills the screen from the driver saved in the "logined" preferences, not from the network
	 * reply, so it depends on saveDriverInfo having run first. With no saved driver, nothing is
	 * shown and no award request is made.
	 */
	private void initView() {
		SharedPreferences sp = getSharedPreferences("logined",
				Activity.MODE_PRIVATE);
		driver = CommonUtility.getDriver(sp);
		if (driver != null) {
			userCode = driver.getUserCode();
			txt_Name.setText(driver.getRealName());
			txt_usercode.setText(userCode);
			txt_mobile.setText(driver.getMobile());
			txt_amount.setText(driver.getAmount());
			txt_score.setText(driver.getScore() + "");
			txt_driveCount.setText(driver.getDriveCount());
			txt_orderamount.setText(driver.getOrderAmount());
			// The withdrawable amount is the balance minus 1002, forced to 0 when under 2. An
			// amount of "1500" gives 498, shown as "498.00", while "1003" gives 1 and is shown as
			// "0.00". The value stays in the field for the withdraw button.
			withdraw = Double.parseDouble(driver.getAmount()) - 1002;
			if (withdraw < 2) {
				withdraw = 0;
			}
			txt_withdraw
					.setText(String.format("%.2f", withdraw));
			// Star arrives as a string and must hold a whole number for parseInt.
			rb_star.setRating(Integer.parseInt(driver.getStar()));
			// Chained here so the award request starts only once the driver's user code is known.
			getAwardAmount(driver.getUserCode());
		}
	}

	@Override
	protected void onResume() {
		SharedPreferences sp = getSharedPreferences("spAfterWxPay",
				MODE_PRIVATE);
		// Resets the isAfterWxPay flag to 0 every time the page comes to the front; commit writes
		// it before the refresh below starts.
		sp.edit().putInt("isAfterWxPay", 0).commit();		
		
		// Refreshing in onResume rather than onCreate reloads the balances each time the user
		// comes back from the recharge, withdraw or transfer screens.
		getDriverInfo();
		super.onResume();
	}

	/**
	 * Posts the signed user code to GetAwardAmount and writes the returned amount into txt_award.
	 */
	private void getAwardAmount(String userCode) {
		// Reuses a dialog that is already showing, such as the one from getDriverInfo, instead of
		// stacking a second one.
		if (cpd == null || !cpd.isShowing()) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("userCode", userCode);
		// The map repeats the posted fields other than sign. The signature is the sign key, the
		// joined map and the sign key again, MD5-hashed and lower-cased, so the map's pairs must
		// match the params sent.
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("userCode", userCode);

		String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/GetAwardAmount", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						handler.sendEmptyMessage(Load_award_fail);
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.print("" + t);
						String jsonMessage = "" + t;
						if (jsonMessage == null || jsonMessage.equals(""))
							return;
						// The body arrives as a quoted string with escaped inner quotes. Dropping
						// the first and last characters and then every backslash turns
						// "{\"amount\":\"12.50\"}" with its outer quotes into {"amount":"12.50"}.
						jsonMessage = jsonMessage.substring(1);
						jsonMessage = jsonMessage
								.substring(0, jsonMessage.length() - 1);
						jsonMessage = jsonMessage.replace("\\", "");
						try {
							JSONObject obj = new JSONObject(jsonMessage);
							// A reply counts as success only when IsError is missing or null; only
							// then is amount read.
							if (obj.isNull("IsError")) {
								handler.sendEmptyMessage(Load_award_success);
								txt_award.setText(obj.getString("amount"));
							}
						} catch (JSONException e) {
							System.out.print(e);
							handler.sendEmptyMessage(Load_award_fail);
						}
					}

					@Override
					public AjaxCallBack<Object> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}
				});

	}

	/**
	 * Opens the screen for the clicked button; withdraw and transfer also pass amounts computed
	 * from the loaded driver.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order:
			Intent it = new Intent(this, OrderActivity.class);
			this.startActivity(it);
			break;
		case R.id.btn_sellcard:
			it = new Intent(this, SellCardActivity.class);
			this.startActivity(it);
			break;
		case R.id.btn_recharge:
			it = new Intent(this, ChargeActivity.class);
			this.startActivity(it);
			break;
		case R.id.btn_withdraw:
			it = new Intent(this, WithdrawActivity.class);
			Bundle bd=new Bundle();
			// Passes the value computed in initView, so it stays "0.00" until the first DriverInfo
			// reply has been shown.
			bd.putString("withdraw", String.format("%.2f", withdraw));
			it.putExtras(bd);
			this.startActivity(it);
			break;
		case R.id.btn_transfer:
			it = new Intent(this, TransferActivity.class);
			bd = new Bundle();
			bd.putString("userCode", userCode);
			// The transferable amount is the balance minus 300, floored at 0: "800" gives "500.00"
			// and "250" gives "0.00". It reads the driver field set by the last load.
			double availableAmount=Double.parseDouble(driver.getAmount())-300;
			if (availableAmount<=0) {
				availableAmount=0;
			}
			bd.putString("availableAmount", String.format("%.2f", availableAmount));
			it.putExtras(bd);
			this.startActivity(it);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the signed user code to DriverInfo, builds a Driver from the reply, saves it to
	 * "logined" and signals the handler. It signs with the saved driver's user code, so a driver
	 * must already be stored.
	 */
	private void getDriverInfo() {
		if (cpd == null || !cpd.isShowing()) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		SharedPreferences sp = getSharedPreferences("logined",
				Activity.MODE_PRIVATE);
		driver = CommonUtility.getDriver(sp);
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("userCode", driver.getUserCode());
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("userCode", driver.getUserCode());
		String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/DriverInfo", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						handler.sendEmptyMessage(104);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.print("" + t);
						String jsonMessage = "" + t;
						if (jsonMessage == null || jsonMessage.equals(""))
							return;
						jsonMessage = jsonMessage.substring(1);
						jsonMessage = jsonMessage
								.substring(0, jsonMessage.length() - 1);
						jsonMessage = jsonMessage.replace("\\", "");
						try {
							// Any reply that mentions IsError is treated as a failure without
							// being parsed.
							if (jsonMessage.contains("IsError")) {
								handler.sendEmptyMessage(104);
							} else {
								JSONObject obj = new JSONObject(jsonMessage);
								// This local Driver shadows the field; the field is refreshed only
								// when initView reads the saved copy back.
								Driver driver = new Driver();
								driver.setId(obj.getInt("Id"));
								driver.setUserCode(obj.getString("UserCode"));
								driver.setRealName(obj.getString("RealName"));
								driver.setMobile(obj.getString("Mobile"));
								driver.setAmount(obj.getString("Amount"));
								driver.setPhoto(obj.getString("Photo"));
								driver.setLicenseNumber(obj
										.getString("LicenseNumber"));
								driver.setState(obj.getString("State"));
								driver.setIssueDate(obj.getString("IssueDate"));
								driver.setDriveCount(obj
										.getString("DriveCount"));
								driver.setStar(obj.getString("Star"));
								driver.setDistance(obj.getString("Distance"));
								driver.setLongitude(obj.getString("Longitude"));
								driver.setLatitude(obj.getString("Latitude"));
								driver.setOrigin(obj.getString("Origin"));
								String updateSiteIntervalMinute = obj
										.getString("UpdateSiteIntervalMinute");
								// The two interval values, Score and LastNoticeId arrive as
								// strings and are converted to int here.
								driver.setIntervalNoOrder(Integer
										.parseInt(updateSiteIntervalMinute));
								String updateSiteIntervalRunning = obj
										.getString("UpdateSiteIntervalRunning");
								driver.setIntervalHaveOrder(Integer
										.parseInt(updateSiteIntervalRunning));
								driver.setScore(Integer.parseInt(obj
										.getString("Score")));
								driver.setLastNoticeId(Integer.parseInt(obj
										.getString("LastNoticeId")));
								driver.setOrderAmount(obj
										.getString("OrderAmount"));
								SharedPreferences sp = getSharedPreferences(
										"logined",
										Activity.MODE_PRIVATE);
								// Saving must come before message 100, because initView takes its
								// data from these preferences, not from this object.
								CommonUtility.saveDriverInfo(driver, sp);
								handler.sendEmptyMessage(100);
							}
						} catch (JSONException e) {
							System.out.print(e);
							handler.sendEmptyMessage(104);
						}
					}

					@Override
					public AjaxCallBack<Object> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}
				});

	}
}
