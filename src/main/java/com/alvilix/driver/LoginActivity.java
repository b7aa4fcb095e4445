/*
 * Logs a driver in with a user code and a mobile number. onClick checks both fields, and login
 * disables the button, signs the request and posts it. The callback either reports an error
 * through showError, which re-enables the button, or builds a Driver from the reply. In the second
 * case it saves the Driver to the logined preferences and replaces this screen with MainActivity.
 * Other screens read that saved driver back through CommonUtility.getDriver.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvilix.driver.model.Driver;
import com.alvilix.driver.utility.CommonUtility;
import com.alvilix.driver.utility.EncodeUtility;
import com.alvilix.driver.utility.ExitManager;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

// 登录界面
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText et_userCode;
	private EditText et_mobile;
	private Button btn_login;

	// 接口签名用的应用标识与密钥
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ExitManager.getInstance().addActivity(this);

		et_userCode = (EditText) findViewById(R.id.et_userCode);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String userCode = et_userCode.getText().toString().trim();
		String mobile = et_mobile.getText().toString().trim();
		if (userCode.equals("")) {
			Toast.makeText(this, "请输入工号", Toast.LENGTH_SHORT).show();
		} else if (mobile.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			login(userCode, mobile);
		}
	}

	// 司机登录
	private void login(String userCode, String mobile) {
		// The button stays disabled for the whole request, so repeated taps cannot send a second
		// login. Every failure path re-enables it through showError.
		btn_login.setEnabled(false);
		// 参数设置
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("userCode", userCode);
		params.put("mobile", mobile);
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("userCode", userCode);
		map.put("mobile", mobile);
		// The signature is the lower-case MD5 of SECRET_KEY, the joined map and SECRET_KEY again.
		// The map holds the same three values that are posted.
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/DriverLogin", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showError("登录失败，请检查网络后重试");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String jsonMessage = t + "";
				// Bodies shorter than two characters are turned away here because the two
				// substring calls below each remove one character.
				if (jsonMessage.length() < 2) {
					showError("系统错误，请稍后重试");
					return;
				}
				// 去掉json两边的引号，并去掉中间的\
				jsonMessage = jsonMessage.substring(1);
				jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1).replace("\\", "");
				try {
					// The body is parsed as an object before the IsError test, so an array or
					// other non-object body lands in the JSONException branch with the generic
					// error.
					JSONObject obj = new JSONObject(jsonMessage);
					if (jsonMessage.contains("IsError")) {
						showError(obj.getString("ErrorMsg"));
						return;
					}
					Driver driver = new Driver();
					driver.setId(obj.getInt("Id"));
					driver.setUserCode(obj.getString("UserCode"));
					driver.setRealName(obj.getString("RealName"));
					driver.setMobile(obj.getString("Mobile"));
					driver.setAmount(obj.getString("Amount"));
					driver.setPhoto(obj.getString("Photo"));
					driver.setLicenseNumber(obj.getString("LicenseNumber"));
					driver.setState(obj.getString("State"));
					driver.setIssueDate(obj.getString("IssueDate"));
					driver.setDriveCount(obj.getString("DriveCount"));
					driver.setStar(obj.getString("Star"));
					driver.setDistance(obj.getString("Distance"));
					driver.setLongitude(obj.getString("Longitude"));
					driver.setLatitude(obj.getString("Latitude"));
					driver.setOrigin(obj.getString("Origin"));
					// These four fields arrive as strings and are parsed to integers here; Speed
					// below is parsed as a float.
					driver.setIntervalNoOrder(Integer.parseInt(obj.getString("UpdateSiteIntervalMinute")));
					driver.setIntervalHaveOrder(Integer.parseInt(obj.getString("UpdateSiteIntervalRunning")));
					driver.setScore(Integer.parseInt(obj.getString("Score")));
					driver.setLastNoticeId(Integer.parseInt(obj.getString("LastNoticeId")));
					driver.setOrderAmount(obj.getString("OrderAmount"));
					String motto = obj.getString("Motto");
					// An empty Motto gets a default text and signature line.
					if (motto.equals("")) {
						driver.setMottoContent("每一天都是新的一天");
						driver.setMottoWriter("——代驾服务团队");
					} else {
						// split takes a regular expression, so the bar is escaped; a Motto of a|b
						// gives content a and writer b.
						String[] mottoParts = motto.split("\\|");
						driver.setMottoContent(mottoParts[0]);
						driver.setMottoWriter(mottoParts[1]);
					}
					driver.setSpeed(Float.parseFloat(obj.getString("Speed")));

					SharedPreferences sp = getSharedPreferences("logined", MODE_PRIVATE);
					CommonUtility.saveDriverInfo(driver, sp);
					// The driver is saved before MainActivity starts, and finish removes the login
					// screen from the back stack.
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
				} catch (JSONException e) {
					showError("系统错误，请稍后重试");
				}
			}
		});
	}

	private void showError(String msg) {
		btn_login.setEnabled(true);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
