/*
 * Shows the fee rules. The wait and mileage texts are set from fixed strings in onCreate.
 * getStartPrice posts a signed request and writes the returned StartPrice into txt_initPrice. No
 * progress dialog is shown, so that line keeps the layout's own text until the reply arrives.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.driver.utility.EncodeUtility;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 收费标准：起步价取自服务器，等待费与里程费同JobActivity的计费规则。 */
public class PriceActivity extends Activity implements View.OnClickListener {
	private TextView txt_initPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price);
		findViewById(R.id.btn_back).setOnClickListener(this);
		txt_initPrice = (TextView) findViewById(R.id.txt_initPrice);
		((TextView) findViewById(R.id.txt_waitFee)).setText("等待每满30分钟收费20元，不足30分钟不收费");
		((TextView) findViewById(R.id.txt_drivingFee)).setText("超出起步里程后每10公里收费20元，不足10公里按10公里计");
		getStartPrice();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	// 获取起步价
	private void getStartPrice() {
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		// The signature is the lower-case MD5 of the sign key, the joined map holding only appKey,
		// and the sign key again.
		String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/GetStartPrice", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(PriceActivity.this, "获取起步价失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String jsonMessage = "" + t;
						if (jsonMessage == null || jsonMessage.equals(""))
							return;
						// Strips the wrapping quotes and the backslashes of the escaped reply; a
						// reply whose StartPrice is 30 then shows 起步价30元.
						jsonMessage = jsonMessage.substring(1);
						jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1)
								.replace("\\", "");
						try {
							// The body is parsed as an object before the IsError test, so both
							// branches read from obj. A parse failure is only printed and leaves
							// the text unchanged.
							JSONObject obj = new JSONObject(jsonMessage);
							if (!jsonMessage.contains("IsError")) {
								txt_initPrice.setText("起步价" + obj.getString("StartPrice") + "元");
							} else {
								Toast.makeText(PriceActivity.this, obj.getString("ErrorMsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							System.out.print(e);
						}
					}
				});
	}
}
