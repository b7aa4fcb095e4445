/*
 * Shows a driver's orders and account-flow ("water") records on two tabs that a RadioGroup
 * switches between. On every resume it reads the logged-in driver from the "logined" preferences
 * and fires three signed POST requests at once: order list, water list and withdraw list. Each
 * callback strips the quoted response and parses its JSON array into a list field. It then posts a
 * numeric code to the handler. On the main thread, the handler dismisses the shared progress
 * dialog and binds the order or water list to its ListView.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.alvilix.driver.model.Driver;
import com.alvilix.driver.model.Order;
import com.alvilix.driver.model.Water;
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

public class OrderActivity extends Activity implements View.OnClickListener {
	private static final String APP_KEY = "YOUR_APP_KEY";
	// wrapped around the joined parameters before hashing into "sign"
	private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
	private static final String SERVICE_URL = "api.driverapp.example/";

	private Button btn_back;
	private RadioGroup rg_group;
	private RadioButton rb_order;
	private RadioButton rb_water;
	private FrameLayout fl_order;
	private FrameLayout fl_water;
	private ListView lv_order;
	private ListView lv_water;
	/**
	 * The three lists start as null. Each success callback replaces its list with a new one before
	 * signalling the handler.
	 */
	private List<Order> listOrder;
	private List<Water> listWater;
	private List<Withdraw> listWithdraw;
	/**
	 * One dialog is shared by all three requests. The first message the handler receives dismisses
	 * it.
	 */
	private CustomProgressDialog cpd;
	/**
	 * Refreshed in onResume before any request is built, because every request reads getUserCode
	 * from it.
	 */
	private Driver driver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);

		rg_group = (RadioGroup) findViewById(R.id.rg_group);
		rb_order = (RadioButton) findViewById(R.id.rb_order);
		rb_water = (RadioButton) findViewById(R.id.rb_water);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		fl_order = (FrameLayout) findViewById(R.id.fl_order);
		fl_water = (FrameLayout) findViewById(R.id.fl_water);

		lv_order = (ListView) findViewById(R.id.lv_order);
		lv_water = (ListView) findViewById(R.id.lv_water);

		// The checked tab gets white text and the other tab dark blue text, and only the matching
		// frame is visible.
		rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb_order:
					rb_order.setTextColor(Color.parseColor("#ffffff"));
					rb_water.setTextColor(Color.parseColor("#003270"));
					fl_order.setVisibility(View.VISIBLE);
					fl_water.setVisibility(View.GONE);
					break;
				case R.id.rb_water:
					rb_order.setTextColor(Color.parseColor("#003270"));
					rb_water.setTextColor(Color.parseColor("#ffffff"));
					fl_order.setVisibility(View.GONE);
					fl_water.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

	}

	@Override
	protected void onResume() {
		SharedPreferences sp = getSharedPreferences("logined",
				Context.MODE_PRIVATE);
		// Requests are repeated on every resume, including when returning from
		// OrderDetailActivity, so the lists reflect the server each time.
		driver = CommonUtility.getDriver(sp);
		getOrderList();
		getWaterList();
		getWithdrawList();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void getOrderList() {
		// Only the first of the three calls in onResume creates and shows the dialog. The next two
		// find it showing and reuse it.
		if (cpd == null || cpd.isShowing() == false) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("userCode", driver.getUserCode());

		// The signature is computed from this map, not from params, so it mirrors every posted
		// field except "sign". A new request parameter must be added to both for the signature to
		// cover it.
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("userCode", driver.getUserCode());

		// Signed text is the secret, then the joined map, then the secret again. Its MD5 is
		// lowercased before being sent as "sign".
		String sign = String.format("%s%s%s", SIGN_SECRET,
				EncodeUtility.JoinUtil(map), SIGN_SECRET);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("https://" + SERVICE_URL
				+ "AlvilixForDriver.svc/OrderList", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// 301 means the request itself failed. The handler then redraws the order
						// list from whatever listOrder currently holds.
						handler.sendEmptyMessage(301);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.print("" + t);
						// Concatenation turns a null response into the text "null". That text is
						// non-empty, is trimmed to "ul" below, fails to parse, and ends as 304.
						String jsonMessage = "" + t;

						if (jsonMessage != null && !jsonMessage.equals("")) {
							// The body arrives as a quoted, escaped string. Dropping the first and
							// last characters and deleting every backslash turns
							// "[{\"Id\":\"5\"}]" (with its outer quotes) into [{"Id":"5"}].
							// Backslashes inside values are removed too.
							jsonMessage = jsonMessage.substring(1);
							jsonMessage = jsonMessage
									.substring(0, jsonMessage.length() - 1)
									.replace("\\", "");
							try {
								// Any occurrence of "IsError" in the text, even inside record
								// data, sends the response down the error branch. There it must
								// parse as an object that has ErrorMsg, or a JSONException leads
								// to 304.
								if (!jsonMessage.contains("IsError")) {
									JSONArray jsonArray = new JSONArray(
											jsonMessage);

									listOrder = new ArrayList<Order>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = (JSONObject) jsonArray
												.opt(i);
										Order order = new Order();
										// Id and OrderStatus are read with getString and then
										// parsed, so a JSON number 5 and a string "5" both give 5.
										order.setId(Integer.parseInt(obj
												.getString("Id")));
										order.setAddTime(obj
												.getString("AddTime"));
										order.setOrderStatus(Integer
												.parseInt(obj
														.getString("OrderStatus")));
										order.setOrderNo(obj
												.getString("OrderNo"));
										order.setCarNo(obj.getString("CarNo"));
										order.setCarType(obj
												.getString("CarType"));
										order.setConsumerName(obj
												.getString("ConsumerName"));
										order.setConsumerMobile(obj
												.getString("ConsumerMobile"));
										order.setDeparturePlace(obj
												.getString("DeparturePlace"));
										order.setDestination(obj
												.getString("Destination"));
										order.setOrderSource(obj
												.getString("OrderSource"));
										order.setOrderAmountReal(obj
												.getString("OrderAmountReal"));
										listOrder.add(order);
									}
									// Sent only after the whole list is built, so the handler
									// never sees a partly filled listOrder.
									handler.sendEmptyMessage(303);
								} else {
									JSONObject obj = new JSONObject(jsonMessage);
									Message msg = new Message();
									// 302 carries the server's ErrorMsg in the message data under
									// "msg".
									msg.what = 302;
									Bundle b = new Bundle();
									b.putString(
											"msg",
											obj.getString("ErrorMsg"));
									msg.setData(b);
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								System.out.print(e);
								// 304 covers any JSON that does not match the expected array or
								// error-object shape.
								handler.sendEmptyMessage(304);
							}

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
	 * Same signing, response stripping and error detection as getOrderList, against
	 * DriverWaterList. The codes are 601 for a failed request, 602 for a parse error, 603 for
	 * success and 604 for a server error.
	 */
	@SuppressWarnings("deprecation")
	private void getWaterList() {
		if (cpd == null || cpd.isShowing() == false) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("userCode", driver.getUserCode());

		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("userCode", driver.getUserCode());

		String sign = String.format("%s%s%s", SIGN_SECRET,
				EncodeUtility.JoinUtil(map), SIGN_SECRET);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("https://" + SERVICE_URL
				+ "AlvilixForDriver.svc/DriverWaterList", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						handler.sendEmptyMessage(601);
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

						if (jsonMessage != null && !jsonMessage.equals("")) {
							jsonMessage = jsonMessage.substring(1);
							jsonMessage = jsonMessage
									.substring(0, jsonMessage.length() - 1)
									.replace("\\", "");
							try {
								if (!jsonMessage.contains("IsError")) {
									JSONArray jsonArray = new JSONArray(
											jsonMessage);

									listWater = new ArrayList<Water>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = (JSONObject) jsonArray
												.opt(i);
										Water water = new Water();
										water.setAllAmount(obj
												.getString("AllAmount"));
										String orderNo = obj
												.getString("OrderNo");
										// getString returns a JSON null as the text "null". It is
										// turned into an empty string so the row shows no order
										// number.
										if ("null".equals(orderNo))
											orderNo = "";
										water.setOrderNo(orderNo);
										water.setRemark(obj
												.getString("Remark"));
										water.setWaterType(obj
												.getString("WaterType"));
										water.setWaterValue(obj
												.getString("WaterValue"));
										listWater.add(water);
									}
									handler.sendEmptyMessage(603);
								} else {
									JSONObject obj = new JSONObject(jsonMessage);
									Message msg = new Message();
									msg.what = 604;
									Bundle b = new Bundle();
									b.putString(
											"msg",
											obj.getString("ErrorMsg"));
									msg.setData(b);
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								System.out.print(e);
								handler.sendEmptyMessage(602);
							}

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
	 * Same flow against GetWithdrawList, filling listWithdraw. The codes are 70 for a failed
	 * request, 71 for a parse error, 72 for success and 73 for a server error. None of these codes
	 * appear in the handler's switch, so they only dismiss the dialog.
	 */
	@SuppressWarnings("deprecation")
	private void getWithdrawList() {
		if (cpd == null || cpd.isShowing() == false) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("userCode", driver.getUserCode());

		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("userCode", driver.getUserCode());

		String sign = String.format("%s%s%s", SIGN_SECRET,
				EncodeUtility.JoinUtil(map), SIGN_SECRET);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("https://" + SERVICE_URL
				+ "AlvilixForDriver.svc/GetWithdrawList", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						handler.sendEmptyMessage(70);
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

						if (jsonMessage != null && !jsonMessage.equals("")) {
							jsonMessage = jsonMessage.substring(1);
							jsonMessage = jsonMessage
									.substring(0, jsonMessage.length() - 1)
									.replace("\\", "");
							try {
								if (!jsonMessage.contains("IsError")) {
									JSONArray jsonArray = new JSONArray(
											jsonMessage);

									listWithdraw = new ArrayList<Withdraw>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = (JSONObject) jsonArray
												.opt(i);
										Withdraw withdraw = new Withdraw();
										withdraw.setAmount(obj
												.getString("Amount"));
										withdraw.setAddTime(obj
												.getString("AddTime"));
										withdraw.setStatus(obj
												.getString("Status"));
										listWithdraw.add(withdraw);
									}
									handler.sendEmptyMessage(72);
								} else {
									JSONObject obj = new JSONObject(jsonMessage);
									Message msg = new Message();
									msg.what = 73;
									Bundle b = new Bundle();
									b.putString(
											"msg",
											obj.getString("ErrorMsg"));
									msg.setData(b);
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								System.out.print(e);
								handler.sendEmptyMessage(71);
							}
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
	 * An empty or missing list leaves the ListView with its previous adapter. Each Order becomes
	 * one row map: its status number is translated by CommonUtility.getOrderStatus and its amount
	 * is prefixed with ￥.
	 */
	@SuppressWarnings("deprecation")
	private void loadOrderList() {
		if (listOrder != null && listOrder.size() > 0) {
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			for (int i = 0; i < listOrder.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				Order order = listOrder.get(i);
				item.put("OrderNo", order.getOrderNo());
				item.put("OrderStatus",
						CommonUtility.getOrderStatus(order.getOrderStatus()));
				item.put("DeparturePlace", order.getDeparturePlace());
				item.put("Destination", order.getDestination());
				item.put("AddTime", order.getAddTime());
				item.put("OrderPrice", "￥" + order.getOrderAmountReal());
				data.add(item);
			}

			// The key array and the view-id array pair up by position. They must keep the same
			// order and length, or values land in the wrong views.
			SimpleAdapter listAdapter = new SimpleAdapter(this/* 获得上下文对象 */,
					data/* 获得列表项中填入的内容 */,
					R.layout.orderlist/* 获得列表项对应的布局 */,
					new String[] { "OrderNo", "OrderStatus", "DeparturePlace",
							"Destination", "AddTime", "OrderPrice" }/* 与之对应的Map的关键字 */,
					new int[] { R.id.txt_orderNo, R.id.txt_orderStatus,
							R.id.txt_DeparturePlace, R.id.txt_Destination,
							R.id.txt_addTime, R.id.txt_orderPrice }/* 与之对应的所用到的布局 */
			);

			lv_order.setAdapter(listAdapter);

			lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// The row position indexes listOrder directly, which holds because the rows
					// were built one-to-one from that list in order. The Order is passed under
					// "order", the key OrderDetailActivity reads.
					Order order = listOrder.get(position);

					Intent intent = new Intent(OrderActivity.this,
							OrderDetailActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable("order", order);
					intent.putExtras(bd);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Builds water rows the same way as loadOrderList but without a click listener. Nothing is
	 * shown while listWater is null or empty.
	 */
	@SuppressWarnings("deprecation")
	private void loadWaterList() {
		if (listWater != null && listWater.size() > 0) {
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			for (int i = 0; i < listWater.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				Water water = listWater.get(i);
				item.put("OrderNo", water.getOrderNo());
				item.put("WaterType", water.getWaterType());
				item.put("WaterValue", water.getWaterValue());
				item.put("AllAmount", water.getAllAmount());
				item.put("Remark", water.getRemark());
				
				data.add(item);
			}

			SimpleAdapter listAdapter = new SimpleAdapter(this/* 获得上下文对象 */,
					data/* 获得列表项中填入的内容 */,
					R.layout.waterlist/* 获得列表项对应的布局 */,
					new String[] { "OrderNo", "WaterType", "WaterValue",
							"AllAmount", "Remark" }/* 与之对应的Map的关键字 */,
					new int[] { R.id.txt_orderNo, R.id.txt_waterType,
							R.id.txt_waterValue, R.id.txt_Amount,
							R.id.txt_remark }/* 与之对应的所用到的布局 */
			);
			
			lv_water.setAdapter(listAdapter);
		}
	}

	/**
	 * Created on the main thread as the activity is built, so handleMessage runs there even when
	 * the HTTP callbacks post from elsewhere.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed on every message. If 303 arrives first, the orders appear
			// and the dialog closes while the water and withdraw requests may still be pending.
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}

			msg.getData();
			// Every order code, and the water failure codes 601, 602 and 604, redraw the order
			// list from its current contents. Only 603 draws the water list. Any other code does
			// nothing beyond dismissing the dialog.
			switch (msg.what) {
			case 301:
			case 302:
			case 303:
			case 304:
			case 601:
			case 602:
			case 604:
				loadOrderList();
				break;
			case 603:
				loadWaterList();
				break;
			}
		}
	};
}
