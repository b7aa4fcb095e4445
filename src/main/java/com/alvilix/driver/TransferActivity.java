/*
 * Transfers money from this driver to another driver's user code. onCreate takes the sender's
 * userCode and availableAmount from the intent extras and shows the limit as a hint. onClick
 * checks the target and the amount against that limit, and transfer signs the request and posts
 * it. The callbacks report only through handler codes 100, 101 and 104, and handleMessage
 * dismisses the progress dialog first.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
 * 转账给其他司机
 */
public class TransferActivity extends Activity implements View.OnClickListener {
	private CustomProgressDialog cpd;
	private EditText et_usercode, et_money;
	/**
	 * Both stay empty and 0 when the intent carries no extras, which makes every positive amount
	 * exceed the limit.
	 */
	private String userCode = "";
	private double availableAmount = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}
			switch (msg.what) {
			case 100:
				Toast.makeText(TransferActivity.this, "转账成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 101:
				Toast.makeText(TransferActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				break;
			case 104:
				Toast.makeText(TransferActivity.this, "转账失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		et_usercode = (EditText) findViewById(R.id.et_usercode);
		et_money = (EditText) findViewById(R.id.et_money);
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			userCode = bd.getString("userCode", "");
			availableAmount = Double.parseDouble(bd.getString("availableAmount"));
		}
		// The hint is rounded to two decimals, so 50.5 available shows 可转金额50.50元.
		et_money.setHint("可转金额" + String.format("%.2f", availableAmount) + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			String toUserCode = et_usercode.getText().toString().trim();
			String money = et_money.getText().toString().trim();
			double amount;
			try {
				// Text that is not a number becomes 0 and is turned away just below.
				amount = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				amount = 0;
			}
			// !(amount > 0) rejects zero and negatives, and also NaN, which parseDouble accepts
			// from the text NaN.
			if (toUserCode.equals("") || !(amount > 0)) {
				Toast.makeText(this, "请输入对方工号和转账金额", Toast.LENGTH_SHORT).show();
			} else if (amount > availableAmount) {
				Toast.makeText(this, "转账金额不能大于可转金额", Toast.LENGTH_SHORT).show();
			} else {
				// The typed text is posted, not the parsed double, so 050 is sent as 050.
				transfer(toUserCode, money);
			}
			break;
		}
	}

	private void transfer(String toUserCode, String amount) {
		if (cpd == null || !cpd.isShowing()) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		// The sender is the userCode from the intent extras, not the saved driver that the other
		// screens read.
		params.put("userCode", userCode);
		params.put("toUserCode", toUserCode);
		params.put("amount", amount);
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("userCode", userCode);
		map.put("toUserCode", toUserCode);
		map.put("amount", amount);
		// The signature is the lower-case MD5 of the sign key, the joined map and the sign key;
		// the map holds the four posted values.
		String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/Transfer", params, new AjaxCallBack<Object>() {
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
					if (jsonMessage.contains("IsError")) {
						Message msg = new Message();
						msg.what = 101;
						msg.getData().putString("msg", new JSONObject(jsonMessage).getString("ErrorMsg"));
						handler.sendMessage(msg);
					} else {
						// Any body without IsError counts as a completed transfer.
						handler.sendEmptyMessage(100);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(104);
				}
			}
		});
	}
}
