/*
 * Sells a card to a customer. onClick checks the card number and the customer phone, joins the
 * prefix in txt_cardno_prefix to the typed number, and picks 100 or 200 from rb1. sellCard then
 * signs the sale and posts it. The network callbacks report only through handler messages: 100 for
 * sold, 101 for server error text carried under msg, and 104 for network or parse failure.
 * handleMessage dismisses the progress dialog before acting.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 售卡
 */
public class SellCardActivity extends Activity implements View.OnClickListener {
	private CustomProgressDialog cpd;
	private TextView txt_cardno_prefix;
	private EditText et_cardno, et_usercode;
	private RadioButton rb1;

	/**
	 * Created as a field, so it is bound to the main thread's looper, and handleMessage runs there
	 * whatever thread posts to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}
			switch (msg.what) {
			// Only a sale closes the screen; 101 and 104 leave the form filled so the driver can
			// retry.
			case 100:
				Toast.makeText(SellCardActivity.this, "售卡成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 101:
				Toast.makeText(SellCardActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				break;
			case 104:
				Toast.makeText(SellCardActivity.this, "售卡失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellcard);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		txt_cardno_prefix = (TextView) findViewById(R.id.txt_cardno_prefix);
		et_cardno = (EditText) findViewById(R.id.et_cardno);
		et_usercode = (EditText) findViewById(R.id.et_usercode);
		rb1 = (RadioButton) findViewById(R.id.rb1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			String cardNo = et_cardno.getText().toString().trim();
			String consumer = et_usercode.getText().toString().trim();
			if (cardNo.equals("") || consumer.equals("")) {
				Toast.makeText(this, "请输入卡号和客户手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			// With the prefix shown as P and 123 typed, the posted cardNo is P123. A checked rb1
			// sends money 100, and anything else sends 200.
			sellCard(txt_cardno_prefix.getText().toString() + cardNo, rb1.isChecked() ? "100" : "200", consumer);
			break;
		}
	}

	private void sellCard(String cardNo, String money, String consumer) {
		// A dialog still showing from an earlier tap is reused instead of opening a second one.
		if (cpd == null || !cpd.isShowing()) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		// The seller's user code comes from the driver saved by the login screen.
		String userCode = CommonUtility.getDriver(getSharedPreferences("logined", Activity.MODE_PRIVATE)).getUserCode();
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("userCode", userCode);
		params.put("cardNo", cardNo);
		params.put("money", money);
		params.put("consumer", consumer);
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("userCode", userCode);
		map.put("cardNo", cardNo);
		map.put("money", money);
		map.put("consumer", consumer);
		// The signature is the lower-case MD5 of the sign key, the joined map and the sign key;
		// the map holds all five posted values.
		String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/SellCard", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(104);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String jsonMessage = "" + t;
				if (jsonMessage == null || jsonMessage.equals(""))
					return;
				// 去掉json两边的引号，并去掉中间的\
				jsonMessage = jsonMessage.substring(1);
				jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1);
				jsonMessage = jsonMessage.replace("\\", "");
				try {
					// IsError anywhere in the body picks the 101 path, and its ErrorMsg travels in
					// the message's data bundle.
					if (jsonMessage.contains("IsError")) {
						Message msg = new Message();
						msg.what = 101;
						msg.getData().putString("msg", new JSONObject(jsonMessage).getString("ErrorMsg"));
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(100);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(104);
				}
			}
		});
	}
}
