/*
 * Loads the notice list for the logged-in driver and shows each notice's title and time. onCreate
 * calls getNoticeList, which signs the driver's user code and posts it. On success the reply array
 * becomes listNotice, and loadNoticeList binds it to the ListView. Tapping a row passes the whole
 * Notice, including its Id and Contents, to NoticeDetailActivity.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alvilix.driver.model.Driver;
import com.alvilix.driver.model.Notice;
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

public class NoticeActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private ListView lv_notice;
	/**
	 * Filled only by a successful reply; row positions in lv_notice index straight into it.
	 */
	private List<Notice> listNotice;
	private CustomProgressDialog cpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		lv_notice = (ListView) findViewById(R.id.lv_notice);
		getNoticeList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void getNoticeList() {
		cpd = CustomProgressDialog.createDialog(this);
		cpd.show();
		// The user code is read from the driver that the login screen saved in the logined
		// preferences.
		SharedPreferences sp = getSharedPreferences("logined", Activity.MODE_PRIVATE);
		Driver driver = CommonUtility.getDriver(sp);
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("userCode", driver.getUserCode());
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("userCode", driver.getUserCode());
		// The signature is the lower-case MD5 of the sign key, the joined map and the sign key
		// again. The map repeats both posted values.
		String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/GetNoticeList", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						cpd.dismiss();
						Toast.makeText(NoticeActivity.this, "获取公告失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						cpd.dismiss();
						String jsonMessage = "" + t;
						if (jsonMessage == null || jsonMessage.equals(""))
							return;
						// The reply is a quoted string with escaped quotes, so the outer quote
						// characters are cut off and all backslashes removed before parsing; a
						// body of "[]" leaves [] and so an empty list.
						jsonMessage = jsonMessage.substring(1);
						jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1)
								.replace("\\", "");
						try {
							// The text IsError anywhere in the body selects the error branch,
							// which reads the body as an object with ErrorMsg.
							if (!jsonMessage.contains("IsError")) {
								JSONArray jsonArray = new JSONArray(jsonMessage);
								// A new list replaces any earlier one, so a reload never appends
								// duplicates.
								listNotice = new ArrayList<Notice>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									Notice notice = new Notice();
									notice.setId(obj.getString("Id"));
									notice.setTitle(obj.getString("Title"));
									notice.setAddTime(obj.getString("AddTime"));
									notice.setContents(obj.getString("Contents"));
									listNotice.add(notice);
								}
								loadNoticeList();
							} else {
								JSONObject obj = new JSONObject(jsonMessage);
								Toast.makeText(NoticeActivity.this, obj.getString("ErrorMsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Parse errors are only printed; the dialog is already dismissed and
							// the list is left as it was.
							System.out.print(e);
						}
					}
				});
	}

	private void loadNoticeList() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (Notice notice : listNotice) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("Title", notice.getTitle());
			item.put("AddTime", notice.getAddTime());
			data.add(item);
		}
		// Only Title and AddTime are shown, mapped onto txt_title and txt_addTime in the
		// noticelist row layout.
		lv_notice.setAdapter(new SimpleAdapter(this, data, R.layout.noticelist,
				new String[] { "Title", "AddTime" }, new int[] { R.id.txt_title,
						R.id.txt_addTime }));
		lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent it = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
				Bundle bd = new Bundle();
				bd.putSerializable("notice", listNotice.get(position));
				it.putExtras(bd);
				startActivity(it);
			}
		});
	}
}
