/*
 * Shows the driver's available balance, takes a withdrawal amount and lists past withdrawal
 * records. onCreate reads the balance from the intent and the user code from the "logined"
 * preferences, then fetches the list. The submit button checks the amount before calling withdraw.
 * Both requests are signed and posted with FinalHttp, and their callbacks never touch views: they
 * post a code to handler, which dismisses the shared progress dialog and updates the screen.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.driver.model.Withdraw;
import com.alvilix.driver.utility.CommonUtility;
import com.alvilix.driver.utility.CustomProgressDialog;
import com.alvilix.driver.utility.EncodeUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现及提现记录
 */
public class WithdrawActivity extends Activity implements View.OnClickListener {
	private static final String SERVICE_URL = "api.driverapp.example/";
	/**
	 * One progress dialog shared by both requests: each creates and shows a new one only when none
	 * is showing, and handler dismisses it on any message.
	 */
	private CustomProgressDialog cpd;
	private TextView txt_withdraw;
	private EditText et_money;
	private ListView lv_withdraw;
	/**
	 * Available balance in yuan, seeded from the intent, used as the upper bound in onClick and
	 * lowered locally after each successful withdrawal.
	 */
	private double withdraw = 0;
	private String userCode = "";
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	/**
	 * Built in a field initializer, so it runs on the thread that creates the activity. Codes: 100
	 * withdrawal accepted, 101 server error text in "msg", 104 request or parse failure, 200
	 * record list ready in data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}
			switch (msg.what) {
			case 100: // 提现成功
				// Example: with 150.00 available and 50 submitted, the label then shows 100.00;
				// the balance is not read again from the server, only the record list is fetched
				// again.
				withdraw -= msg.getData().getDouble("amount");
				txt_withdraw.setText("可提现金额：" + String.format("%.2f", withdraw) + "元");
				et_money.setText("");
				Toast.makeText(WithdrawActivity.this, "提现申请已提交", Toast.LENGTH_SHORT).show();
				getWithdrawList();
				break;
			case 101:
				Toast.makeText(WithdrawActivity.this, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				break;
			case 104:
				Toast.makeText(WithdrawActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 200: // 提现记录
				// The key and id arrays pair by index, and the adapter reads the data field now,
				// which is why getWithdrawList assigns data before sending 200.
				lv_withdraw.setAdapter(new SimpleAdapter(WithdrawActivity.this, data, R.layout.withdrawlist,
						new String[] { "AddTime", "Amount", "Status" },
						new int[] { R.id.txt_addTime, R.id.txt_amount, R.id.txt_status }));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		txt_withdraw = (TextView) findViewById(R.id.txt_withdraw);
		et_money = (EditText) findViewById(R.id.et_money);
		lv_withdraw = (ListView) findViewById(R.id.lv_withdraw);
		Bundle bd = getIntent().getExtras();
		// The intent extras must carry "withdraw" as a numeric string; a missing bundle or a
		// non-number throws here and the screen does not open.
		withdraw = Double.parseDouble(bd.getString("withdraw"));
		txt_withdraw.setText("可提现金额：" + String.format("%.2f", withdraw) + "元");
		userCode = CommonUtility.getDriver(getSharedPreferences("logined", Activity.MODE_PRIVATE)).getUserCode();
		getWithdrawList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			double amount;
			try {
				amount = Double.parseDouble(et_money.getText().toString().trim());
			} catch (NumberFormatException e) {
				amount = 0;
			}
			// The negated test also rejects NaN, since NaN > 0 is false, and blank input arrives
			// here as 0; "Infinity" passes it but fails the balance check below.
			if (!(amount > 0)) {
				Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
			} else if (amount > withdraw) {
				Toast.makeText(this, "提现金额不能大于可提现金额", Toast.LENGTH_SHORT).show();
			} else {
				// The trimmed text goes to the server as typed, e.g. "50.5", while the parsed
				// value is kept for the local balance update.
				withdraw(et_money.getText().toString().trim(), amount);
			}
			break;
		}
	}

	private void withdraw(String money, final double amount) {
		if (cpd == null || !cpd.isShowing()) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("userCode", userCode);
		params.put("amount", money);
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("userCode", userCode);
		map.put("amount", money);
		// The signature is the MD5 of a constant, JoinUtil(map) and the same constant, lowercased;
		// map must hold the same fields as params apart from sign, so a new parameter has to be
		// added to both.
		String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/Withdraw", params, new AjaxCallBack<Object>() {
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
				// Example: a raw reply "[{\"Amount\":\"50\"}]" with its outer quotes becomes
				// [{"Amount":"50"}] after these three steps.
				jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1);
				jsonMessage = jsonMessage.replace("\\", "");
				try {
					Message msg = new Message();
					// Only the presence of the text "IsError" is checked: such a reply goes to 101
					// with its ErrorMsg, and any other reply counts as success without being
					// parsed.
					if (jsonMessage.contains("IsError")) {
						msg.what = 101;
						msg.getData().putString("msg", new JSONObject(jsonMessage).getString("ErrorMsg"));
					} else {
						msg.what = 100;
						msg.getData().putDouble("amount", amount);
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					handler.sendEmptyMessage(104);
				}
			}
		});
	}

	private void getWithdrawList() {
		if (cpd == null || !cpd.isShowing()) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("userCode", userCode);
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("userCode", userCode);
		String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.post("https://" + SERVICE_URL + "AlvilixForDriver.svc/GetWithdrawList", params, new AjaxCallBack<Object>() {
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
						// Every element needs AddTime, Amount and Status; one missing field throws
						// and the whole list is dropped with 104, while an empty array yields an
						// empty list.
						JSONArray jsonArray = new JSONArray(jsonMessage);
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							Withdraw w = new Withdraw();
							w.setAddTime(obj.getString("AddTime"));
							w.setAmount(obj.getString("Amount"));
							w.setStatus(obj.getString("Status"));
							Map<String, String> item = new HashMap<String, String>();
							item.put("AddTime", w.getAddTime());
							item.put("Amount", w.getAmount());
							item.put("Status", w.getStatus());
							list.add(item);
						}
						data = list;
						handler.sendEmptyMessage(200);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(104);
				}
			}
		});
	}
}
