/*
 * Fetches a ranking from the service, groups its rows by OrderTime into first, second and third
 * place, and shows one list row per time slot. onCreate starts getBillboard. Its success callback
 * fills listBillboard and only then calls loadBillboard, which binds the adapter and the click
 * handler, so loadBillboard needs listBillboard to be set first. Tapping a row opens
 * BillboardDetailActivity with that slot's three entries. The progress dialog cpd is shown before
 * the request and dismissed in both callbacks.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alvilix.driver.model.Billboard;
import com.alvilix.driver.utility.CustomProgressDialog;
import com.alvilix.driver.utility.EncodeUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillboardActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private ListView lv_billboard;
	// 每个时段的前三名
	private List<Billboard[]> listBillboard;
	private CustomProgressDialog cpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billboard);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		lv_billboard = (ListView) findViewById(R.id.lv_billboard);
		getBillboard();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void getBillboard() {
		cpd = CustomProgressDialog.createDialog(this);
		cpd.show();
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		// The signature is the lower-case MD5 of the sign key, the joined parameter map and the
		// sign key again. The map repeats every posted parameter, so both hold the same values.
		String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/GetBillboard", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						cpd.dismiss();
						Toast.makeText(BillboardActivity.this, "获取榜单失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						cpd.dismiss();
						String jsonMessage = "" + t;
						if (jsonMessage == null || jsonMessage.equals(""))
							return;
						// The body arrives as a quoted string with escaped quotes, so the first
						// and last characters are dropped and every backslash is removed; a body
						// of "[{\"A\":1}]" becomes [{"A":1}].
						jsonMessage = jsonMessage.substring(1);
						jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1)
								.replace("\\", "");
						try {
							// The error branch is taken whenever the text IsError appears anywhere
							// in the body, and that body is then read as an object holding
							// ErrorMsg.
							if (!jsonMessage.contains("IsError")) {
								JSONArray jsonArray = new JSONArray(jsonMessage);
								// 按时段分组，每组依名次排列
								Map<String, List<Billboard>> groups = new LinkedHashMap<String, List<Billboard>>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									Billboard b = new Billboard();
									b.setOrderTime(obj.getString("OrderTime"));
									b.setDriverName(obj.getString("DriverName"));
									b.setOrderCount(obj.getString("OrderCount"));
									// LinkedHashMap keeps slots in the order their first row
									// appears, and rows inside a slot keep the array's order, so
									// rank follows the server's ordering.
									if (!groups.containsKey(b.getOrderTime()))
										groups.put(b.getOrderTime(), new ArrayList<Billboard>());
									groups.get(b.getOrderTime()).add(b);
								}
								listBillboard = new ArrayList<Billboard[]>();
								for (List<Billboard> group : groups.values()) {
									Billboard[] top = new Billboard[3];
									// Every slot yields exactly three entries. With rows a1 and a2
									// for slot A, top becomes a1, a2 and a blank entry carrying
									// A's OrderTime; a slot with five rows keeps only its first
									// three.
									for (int i = 0; i < 3; i++) {
										if (i < group.size()) {
											top[i] = group.get(i);
										} else { // 不足三名时留空
											top[i] = new Billboard();
											// group.get(0) always exists because a slot is only
											// created when a row is added to it, so the blank
											// entries can copy its time.
											top[i].setOrderTime(group.get(0).getOrderTime());
											top[i].setDriverName("");
											top[i].setOrderCount("");
										}
									}
									listBillboard.add(top);
								}
								loadBillboard();
							} else {
								JSONObject obj = new JSONObject(jsonMessage);
								Toast.makeText(BillboardActivity.this, obj.getString("ErrorMsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							System.out.print(e);
						}
					}
				});
	}

	private void loadBillboard() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (Billboard[] top : listBillboard) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("OrderTime", top[0].getOrderTime());
			for (int i = 0; i < 3; i++) {
				// Keys DriverName0..2 and OrderCount0..2 map onto txt_name1..3 and
				// txt_ordercount1..3 below, so index i appears in view i+1.
				item.put("DriverName" + i, top[i].getDriverName());
				item.put("OrderCount" + i, top[i].getOrderCount());
			}
			data.add(item);
		}
		lv_billboard.setAdapter(new SimpleAdapter(this, data, R.layout.billboardlist,
				new String[] { "OrderTime", "DriverName0", "OrderCount0", "DriverName1",
						"OrderCount1", "DriverName2", "OrderCount2" },
				new int[] { R.id.txt_time, R.id.txt_name1, R.id.txt_ordercount1,
						R.id.txt_name2, R.id.txt_ordercount2, R.id.txt_name3,
						R.id.txt_ordercount3 }));
		lv_billboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Row positions match listBillboard indexes because data was built from it in the
				// same order.
				Billboard[] top = listBillboard.get(position);
				Intent it = new Intent(BillboardActivity.this, BillboardDetailActivity.class);
				Bundle bd = new Bundle();
				bd.putSerializable("first", top[0]);
				bd.putSerializable("second", top[1]);
				bd.putSerializable("third", top[2]);
				it.putExtras(bd);
				startActivity(it);
			}
		});
	}
}
