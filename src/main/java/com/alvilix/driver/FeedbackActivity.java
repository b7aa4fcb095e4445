/*
 * Sends the driver's feedback text to the service. onClick rejects empty input. submitFeedback
 * then reads the logged-in driver from the logined preferences, signs the request and posts it.
 * The callback dismisses the progress dialog, then either closes the screen on success or shows
 * the server's ErrorMsg.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private EditText et_content;
	private CustomProgressDialog cpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			// Trimming means input made only of spaces counts as empty and never reaches the
			// server.
			String content = et_content.getText().toString().trim();
			if (content.equals("")) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			} else {
				submitFeedback(content);
			}
			break;
		}
	}

	private void submitFeedback(String content) {
		cpd = CustomProgressDialog.createDialog(this);
		cpd.show();
		SharedPreferences sp = getSharedPreferences("logined", Activity.MODE_PRIVATE);
		// The user code comes from the driver that the login screen saved into the logined
		// preferences.
		Driver driver = CommonUtility.getDriver(sp);
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("userCode", driver.getUserCode());
		params.put("content", content);
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("userCode", driver.getUserCode());
		map.put("content", content);
		// The signature is the lower-case MD5 of the sign key, the joined map and the sign key.
		// The map repeats all three posted values, so the signature covers exactly what is sent.
		String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/Feedback", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						cpd.dismiss();
						Toast.makeText(FeedbackActivity.this, "提交失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						cpd.dismiss();
						String jsonMessage = "" + t;
						if (jsonMessage == null || jsonMessage.equals(""))
							return;
						// Drops the wrapping quote characters and all backslashes so the escaped
						// string body can be parsed as JSON.
						jsonMessage = jsonMessage.substring(1);
						jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1)
								.replace("\\", "");
						try {
							// Any body without the text IsError counts as success, and its content
							// is not read.
							if (!jsonMessage.contains("IsError")) {
								Toast.makeText(FeedbackActivity.this, "提交成功，感谢您的反馈",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								JSONObject obj = new JSONObject(jsonMessage);
								Toast.makeText(FeedbackActivity.this, obj.getString("ErrorMsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed error body is only printed, so the dialog is gone and no
							// message is shown.
							System.out.print(e);
						}
					}
				});
	}
}
