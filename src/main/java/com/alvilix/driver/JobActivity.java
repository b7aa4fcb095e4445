/*
 * Runs the driver's work screen as a state machine keyed on the driver state stored in the
 * "logined" preferences. Each network reply becomes a handler message whose case saves the new
 * data and calls initView, which rereads driver and order from storage, binds the views, picks the
 * panel in showLayout and fills it in initLayoutDetail. The order, the trip record and the
 * countdown start times live in their own preference files, so later steps reread them rather than
 * trusting in-memory copies. Trip charges come from the stored time record and GPS trace through
 * getDrivingData and feed the report form, whose submission frees the driver.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.util.verify.BNKeyVerifyListener;
import com.alvilix.driver.model.Driver;
import com.alvilix.driver.model.Driving;
import com.alvilix.driver.model.Order;
import com.alvilix.driver.model.Report;
import com.alvilix.driver.service.AmapService;
import com.alvilix.driver.utility.CommonUtility;
import com.alvilix.driver.utility.CustomDialog;
import com.alvilix.driver.utility.CustomProgressDialog;
import com.alvilix.driver.utility.EncodeUtility;
import com.alvilix.driver.utility.NetHelper;
import com.alvilix.driver.utility.UpdateHelper;
import com.alvilix.driver.utility.WiperSwitch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

// 工作界面
public class JobActivity extends Activity implements View.OnClickListener, OnGetGeoCoderResultListener {

	/**
	 * These views are looked up by bindControllers, which runs on every initView call rather than
	 * in onCreate. Until initView has run once they are all null, so any code that touches them
	 * must run after the first driver-info reply or broadcast has rebuilt the screen.
	 */
	private LinearLayout ll_driverInfo;
	private ImageView img_photo;
	private TextView txt_name;
	private TextView txt_userCode;
	private RatingBar rb_star;
	private TextView txt_amount;
	private TextView txt_score;
	private LinearLayout ll_work;
	private LinearLayout rl_offduty;
	private TextView txt_date;
	private TextView txt_motto;
	private TextView txt_writer;
	private Button btn_startjob;
	private RelativeLayout rl_free;
	private TextView txt_site;
	private WiperSwitch switch_back;
	private Button btn_offduty;
	private ImageButton ibtn_updatesite;
	private TextView txt_number;
	private ListView lv_qyOrders;
	private ScrollView sv_sbr;
	private TextView txt_sbrOrderNo;
	private TextView txt_sbrCustomerTel;
	private Button btn_sbrCustomerTel;
	private TextView txt_sbrDeparturePlan;
	private TextView txt_sbrDestinationPlan;
	private TextView txt_sbrOrderStartTime;
	private TextView txt_sbrRemark;
	private RelativeLayout rl_haveorder;
	private Button btn_receiveorder;
	private TextView txt_countdown;
	private RelativeLayout rl_arrive;
	private TextView txt_orderNo;
	private TextView txt_callName;
	private TextView txt_departurePlace;
	private TextView txt_orderremark;
	private Button btn_callcustomerBack;
	private Button btn_customerMap;
	private TextView txt_orderMsg;
	private Button btn_arrive;
	private Button btn_cancelorder;
	private LinearLayout ll_customerCall;
	private RelativeLayout rl_driving;
	private TextView txt_drivingType;
	private TextView txt_waitTime;
	private TextView txt_waitFee;
	private TextView txt_initPrice;
	private TextView txt_miles;
	private TextView txt_drivingFee;
	private TextView txt_totalAmount;
	private Button btn_drive;
	private Button btn_finish;
	private LinearLayout ll_startPrice;
	private LinearLayout ll_drivingPrice;
	private EditText et_desmap;
	private Button btn_drivingmap;
	private RelativeLayout ll_report;
	private EditText et_consumerName;
	private EditText et_carNo;
	private EditText et_carType;
	private EditText et_departurePlace;
	private EditText et_destination;
	private TextView txt_cardInfo;
	private EditText et_amount;
	private EditText et_tip;
	private TextView txt_cash;
	private EditText et_remark;
	private Button btn_submit;
	private RadioGroup rg_state;
	private RadioButton subradio_cancel;
	private RadioButton subradio_complete;
	private TextView txt_state;
	private WiperSwitch switch_isNeedInvoice;

	// 状态
	private int status = 1; // 报单状态 0：取消(有异常) 1：正常完成
	/**
	 * Sent as the isNeedInvoice report field and toggled by switch_isNeedInvoice. Nothing in this
	 * class resets it between reports, so a later report keeps the last switch position unless the
	 * switch fires again.
	 */
	private int isNeedInvoice = 0; // 0：不需要 1：需要
	/**
	 * Holds the id of the notice the driver is being shown. popLastNotice writes it to the
	 * "spNotice" preferences once the driver confirms, which is what keeps the same notice from
	 * appearing on the next start.
	 */
	private int currentNoticeId = 0; // 当前公告id
	/**
	 * Ticks left before the manual location button reappears; reset to 60 on each click and
	 * lowered once per second by the runnable in onClick.
	 */
	private int countNum = 60; // 定义一个计时器总数
	private boolean isInterrupt = false; // 定时器是否终止
	/**
	 * initLayoutDetail recomputes this from the stored grab time plus 40 seconds before use. The
	 * matching isHasProgress flag keeps repeated initView calls from starting a second ticker
	 * while one is running.
	 */
	private int countNumForReceiveOrder = 40; // 抢单时倒计时器初值
	private boolean isInterruptForReceiveOrder = false; // 抢单时间隔定时器是否终止
	private boolean isHasProgressForReceiveOrder = false;// 抢单是否有定时器正在进行中
	/**
	 * Ticks until the booked start time of an accepted order; while it is positive the arrive
	 * button stays disabled and shows the remaining count.
	 */
	private int countNumForOrderStart = 100;// 去接单时倒计时器初值
	private boolean isInterruptForOrderStart = false;// 去接单时间隔定时器是否终止
	private boolean isHasProgressForOrderStart = false;// 去接单时是否有定时器正在进行中
	/**
	 * Seconds the latest notice must stay open before its confirm button is accepted.
	 */
	private int countNumNotice = 30; // 公告倒计时器初值
	private boolean isInterruptNotice = false; // 公告定时器是否终止
	private boolean isHasProgressNotice = false;// 公告时是否有定时器正在进行中

	// 变量
	private CustomProgressDialog cpd; // 加载进度条
	/**
	 * Replaced from the "logined" preferences by initView, getDriverInfo, getOrderInfo and
	 * recordTrace, while handler cases 203 and 403 change it and save it back, so the in-memory
	 * and stored copies are kept in step by hand.
	 */
	private Driver driver; // 司机信息
	/**
	 * Loaded from the "order" preferences. getOrderInfo writes the server reply into this same
	 * object before saving it, and several methods reload it from storage first because
	 * getStartPrice and the reverse geocoder change the stored copy.
	 */
	private Order order; // 订单信息
	/**
	 * Message code whose handler case simply refetches driver info through getDriverInfo.
	 */
	private static final int CheckCustomerCancelOrder = 123;
	public static final int NOTIFICATION_ID = 100;

	// 接口签名用的应用标识与密钥
	private static final String APP_KEY = "YOUR_APP_KEY";
	/**
	 * APP_KEY goes into the parameters of every request, while SECRET_KEY is only mixed into the
	 * signature and is not itself put into any parameter set.
	 */
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";

	// 百度地图相关
	private GeoCoder mSearch = null;
	/**
	 * Shared by startLocation and stopLocation; myListener stops it after the first fix, so each
	 * startLocation call yields a single position report.
	 */
	private LocationClient mLocClient = null; // 定位相关
	/**
	 * Receives each fix, stops the client and posts the coordinates through postDriverSite.
	 */
	private BDLocationListener myListener = new MyLocationListener();// 定位监听器
	private boolean mIsEngineInitSuccess = false;

	/**
	 * Only the non-view services are prepared here: the geocoder reports to this activity's
	 * onGetGeoCodeResult and onGetReverseGeoCodeResult, the location client reports to myListener,
	 * and the navigation engine is initialised with the path from getSdcardDir, which is null when
	 * external storage is not mounted. Views are bound later by initView once driver info has been
	 * fetched.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.job);

		// 初始化地理编码检索模块
		mSearch = GeoCoder.newInstance();
		// 创建地理编码检索监听者
		mSearch.setOnGetGeoCodeResultListener(this);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		// Registering does not start locating; startLocation sets the options and starts the
		// client when a fix is needed.
		mLocClient.registerLocationListener(myListener); // 注册监听函数

		// 初始化导航
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
			@Override
			public void onAuthResult(int status, String msg) {
				if (status != 0) {
					String str = "key校验失败, " + msg;
				}
			}
		});

	}

	/**
	 * The receiver is created and registered on every start and unregistered in onStop, so
	 * broadcasts with the "com.alvilix.driver.JobActivity" action refresh the screen only while
	 * the activity is visible.
	 */
	@Override
	protected void onStart() {

		// 注册广播接收者
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alvilix.driver.JobActivity");
		registerReceiver(dataReceiver, filter);

		super.onStart();
	}

	/**
	 * Each resume checks network and GPS and opens NoNetActivity with type 0 for no network or
	 * type 1 for GPS off, then requests fresh driver info in any case. The whole screen is rebuilt
	 * from that reply, so each return to the activity re-syncs its state with the server.
	 */
	@Override
	protected void onResume() {

		// 判断网络和GPS是否可用
		boolean isNetWorkAvailable = NetHelper.isNetworkAvailable(this);
		boolean isGpsOpen = NetHelper.isGpsEnable(this);
		if (!isNetWorkAvailable) {
			Toast.makeText(this, "没有可用的网络", Toast.LENGTH_LONG).show();
			Intent it = new Intent(this, NoNetActivity.class);
			Bundle b = new Bundle();
			b.putInt("type", 0);
			it.putExtras(b);
			this.startActivity(it);
		} else if (!isGpsOpen) {
			Toast.makeText(this, "请打开Gps定位", Toast.LENGTH_LONG).show();
			Intent it = new Intent(this, NoNetActivity.class);
			Bundle b = new Bundle();
			b.putInt("type", 1);
			it.putExtras(b);
			this.startActivity(it);
		}

		// 没有网络则跳转到无网络界面
		if (!NetHelper.isNetworkAvailable(this)) {
			// A second network check opens NoNetActivity without a type extra when the network is
			// still down.
			Toast.makeText(this, "没有可用的网络", Toast.LENGTH_LONG).show();
			Intent it = new Intent(this, NoNetActivity.class);
			this.startActivity(it);
		}

		// getDriverInfo shows the progress dialog and, on success, saves the driver and sends
		// message 100, whose handler case calls initView.
		getDriverInfo();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Pairs with the registration in onStart; unregisterReceiver throws for a receiver that is
		// not registered, so the two calls must stay in these matching lifecycle methods.
		unregisterReceiver(dataReceiver);// 停止监听广播
		super.onStop();
	}

	// 初始化界面
	private void initView() {

		// 获取司机的详细信息
		SharedPreferences sp = getSharedPreferences("logined", MODE_PRIVATE);
		// initView reads from storage, not the network, so it shows whatever the last reply or
		// broadcast sender saved.
		driver = CommonUtility.getDriver(sp);

		// 获取当前订单
		sp = getSharedPreferences("order", MODE_PRIVATE);
		order = CommonUtility.getOrder(sp);

		// 如果sbrOrder和order相同，则让sbrOrder清空
		sp = getSharedPreferences("spSbrOrder", MODE_PRIVATE);
		// A pending private order in "spSbrOrder" is dropped once it has become the current order,
		// so the free panel stops offering it.
		Order sbrOrder = CommonUtility.getOrder(sp);
		if (sbrOrder != null && order != null && sbrOrder.getOrderNo().equals(order.getOrderNo())) {
			sp.edit().clear().commit();
		}
		// 如果当前订单为空，则重新获取订单
		if (order.getOrderNo().equals("")) {
			// With no stored order but a state of 3 or 5 the order is fetched again. The reply
			// reaches handler 303, which calls initView or initReport, while this call carries on
			// building the screen with the empty order.
			int driverState = Integer.parseInt(driver.getState());
			if (driverState == 3 || driverState == 5) {
				getOrderInfo();
			}
		}

		// An empty user code means no logged-in driver is stored, so the screen is not built and
		// the login activity is opened instead.
		if (driver.getUserCode().equals("")) {
			Toast.makeText(this, "系统异常,请重新登录", Toast.LENGTH_SHORT).show();
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
		} else {
			// An empty or missing state becomes "0", so showLayout and initLayoutDetail, which
			// parse it as an integer, treat the driver as offline.
			String stateStr = driver.getState();
			if (stateStr == null || stateStr.equals("")) {
				stateStr = "0";
			}
			driver.setState(stateStr);
			// Order matters: views must be bound before showLayout toggles them and before
			// initLayoutDetail fills them.
			bindControllers();
			showLayout(driver);
			initLayoutDetail(driver);
		}
	}

	// 绑定控件
	private void bindControllers() {

		// 司机信息
		ll_driverInfo = (LinearLayout) findViewById(R.id.ll_driverInfo);
		img_photo = (ImageView) findViewById(R.id.img_photo);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_userCode = (TextView) findViewById(R.id.txt_userCode);
		rb_star = (RatingBar) findViewById(R.id.rb_star);
		txt_amount = (TextView) findViewById(R.id.txt_amount);
		txt_score = (TextView) findViewById(R.id.txt_score);

		ll_work = (LinearLayout) findViewById(R.id.ll_work);
		// 下班状态
		rl_offduty = (LinearLayout) findViewById(R.id.rl_offduty);
		txt_date = (TextView) findViewById(R.id.txt_date);
		txt_motto = (TextView) findViewById(R.id.txt_motto);
		txt_writer = (TextView) findViewById(R.id.txt_writer);

		btn_startjob = (Button) findViewById(R.id.btn_startjob);

		// rl_free
		rl_free = (RelativeLayout) findViewById(R.id.rl_free);
		txt_site = (TextView) findViewById(R.id.txt_site);
		switch_back = (WiperSwitch) findViewById(R.id.switch_back);
		btn_offduty = (Button) findViewById(R.id.btn_offduty);
		ibtn_updatesite = (ImageButton) findViewById(R.id.ibtn_updatesite);
		txt_number = (TextView) findViewById(R.id.txt_number);

		lv_qyOrders = (ListView) findViewById(R.id.lv_qyOrders);

		// 私保叫车信息
		sv_sbr = (ScrollView) findViewById(R.id.sv_sbr);
		txt_sbrOrderNo = (TextView) findViewById(R.id.txt_sbrOrderNo);
		txt_sbrCustomerTel = (TextView) findViewById(R.id.txt_sbrCustomerTel);
		btn_sbrCustomerTel = (Button) findViewById(R.id.btn_sbrCustomerTel);
		btn_sbrCustomerTel.setOnClickListener(this);
		txt_sbrDeparturePlan = (TextView) findViewById(R.id.txt_sbrDeparturePlan);
		txt_sbrDestinationPlan = (TextView) findViewById(R.id.txt_sbrDestinationPlan);
		txt_sbrOrderStartTime = (TextView) findViewById(R.id.txt_sbrOrderStartTime);
		txt_sbrRemark = (TextView) findViewById(R.id.txt_sbrRemark);

		rl_haveorder = (RelativeLayout) findViewById(R.id.rl_haveorder);
		btn_receiveorder = (Button) findViewById(R.id.btn_receiveorder);
		txt_countdown = (TextView) findViewById(R.id.txt_countdown);

		rl_arrive = (RelativeLayout) findViewById(R.id.rl_arrive);
		txt_orderNo = (TextView) findViewById(R.id.txt_orderNo);
		txt_callName = (TextView) findViewById(R.id.txt_callName);
		txt_departurePlace = (TextView) findViewById(R.id.txt_departurePlan);
		txt_orderremark = (TextView) findViewById(R.id.txt_orderremark);
		btn_callcustomerBack = (Button) findViewById(R.id.btn_callcustomerBack);
		btn_customerMap = (Button) findViewById(R.id.btn_customerMap);
		// The contact button is labelled for the driver leader when the order carries a leader
		// mobile; onClick makes the same test to decide whom to call.
		if (order.getDriverLeaderMobile().equals("")) {
			btn_callcustomerBack.setText("联系客户");
		} else {
			btn_callcustomerBack.setText("联系司机组长");
		}
		txt_orderMsg = (TextView) findViewById(R.id.txt_orderMsg);
		btn_arrive = (Button) findViewById(R.id.btn_arrive);
		btn_cancelorder = (Button) findViewById(R.id.btn_cancelorder);
		ll_customerCall = (LinearLayout) findViewById(R.id.ll_customerCall);

		// rl_driving
		rl_driving = (RelativeLayout) findViewById(R.id.rl_driving);
		txt_drivingType = (TextView) findViewById(R.id.txt_drivingType);
		txt_waitTime = (TextView) findViewById(R.id.txt_waitTime);
		txt_waitFee = (TextView) findViewById(R.id.txt_waitFee);
		txt_initPrice = (TextView) findViewById(R.id.txt_initPrice);
		txt_miles = (TextView) findViewById(R.id.txt_miles);
		txt_drivingFee = (TextView) findViewById(R.id.txt_drivingFee);
		txt_totalAmount = (TextView) findViewById(R.id.txt_totalAmount);
		btn_drive = (Button) findViewById(R.id.btn_drive);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		ll_startPrice = (LinearLayout) findViewById(R.id.ll_startPrice);
		ll_drivingPrice = (LinearLayout) findViewById(R.id.ll_drivingPrice);

		et_desmap = (EditText) findViewById(R.id.et_desmap);
		btn_drivingmap = (Button) findViewById(R.id.btn_drivingmap);
		btn_drivingmap.setOnClickListener(this);

		// 报单
		ll_report = (RelativeLayout) findViewById(R.id.ll_report);
		txt_state = (TextView) findViewById(R.id.txt_state);
		rg_state = (RadioGroup) findViewById(R.id.rg_state);
		subradio_cancel = (RadioButton) findViewById(R.id.subradio_cancel);
		subradio_complete = (RadioButton) findViewById(R.id.subradio_complete);
		switch_isNeedInvoice = (WiperSwitch) findViewById(R.id.switch_isNeedInvoice);
		et_consumerName = (EditText) findViewById(R.id.et_consumerName);
		et_carNo = (EditText) findViewById(R.id.et_carNo);
		et_carType = (EditText) findViewById(R.id.et_carType);
		et_departurePlace = (EditText) findViewById(R.id.et_departurePlace);
		et_destination = (EditText) findViewById(R.id.et_destination);
		txt_cardInfo = (TextView) findViewById(R.id.txt_cardInfo);
		et_amount = (EditText) findViewById(R.id.et_amount);
		et_tip = (EditText) findViewById(R.id.et_tip);
		txt_cash = (TextView) findViewById(R.id.txt_cash);
		et_remark = (EditText) findViewById(R.id.et_remark);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		// 事件绑定
		btn_startjob.setOnClickListener(this);
		btn_offduty.setOnClickListener(this);
		ibtn_updatesite.setOnClickListener(this);
		// 更新接单状态
		switch_back.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			// Switching on sends state 4 (free, returning) and switching off sends state 1 (free);
			// the server reply goes through handler 203, which rebuilds the screen for the state
			// the server returns.
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				if (checkState) {
					updateDriverState(4);
				} else {
					updateDriverState(1);
				}
			}
		});

		btn_receiveorder.setOnClickListener(this);
		btn_callcustomerBack.setOnClickListener(this);
		btn_customerMap.setOnClickListener(this);
		btn_arrive.setOnClickListener(this);
		btn_cancelorder.setOnClickListener(this);
		btn_drive.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		// 事件绑定

		rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Status 0 marks the report as cancelled, for which popReport requires only a
				// remark; status 1 requires the full set of customer and trip fields. The chosen
				// button is drawn in white and the other in the dark colour.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.subradio_cancel:
					status = 0;
					subradio_cancel.setTextColor(Color.parseColor("#ffffff"));
					subradio_complete.setTextColor(Color.parseColor("#003270"));
					break;
				case R.id.subradio_complete:
					status = 1;
					subradio_cancel.setTextColor(Color.parseColor("#003270"));
					subradio_complete.setTextColor(Color.parseColor("#ffffff"));
					break;
				default:
					break;
				}
			}
		});

		// 是否需发送发票
		switch_isNeedInvoice.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				// Stored as 0 or 1 because the report sends it as a string field.
				isNeedInvoice = checkState ? 1 : 0;
			}
		});

		// 只能输入数字与小数点
		et_amount.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				// Reporting the phone input class brings up a numeric keypad, while
				// getAcceptedChars below filters what is actually entered.
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				// Digits and the point are accepted in any order and number, so popReport checks
				// the full amount format again before anything is sent.
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.' };
				return numberChars;
			}
		});

		// 文本改变事件
		et_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the cash the driver must collect on every edit, including the edits
				// made by setText in initReport.
				String amount = et_amount.getText().toString().trim();
				if (amount.equals("")) {
					amount = "0";
				}
				// No card info and a card amount of "0" means no card is involved: settlement
				// types 0 and 1 put the whole amount in cash and any other type puts cash at 0.
				// Otherwise the card covers what it can, e.g. card 150 with amount 200 gives cash
				// 50.00, and card 150 with amount 120 gives 0.
				if (order.getCardInfo().equals("") && order.getCardAmount().equals("0")) {
					int settlementType = Integer.parseInt(order.getSettlementType());
					if (settlementType == 0 || settlementType == 1) {
						txt_cash.setText(amount);
					} else {
						txt_cash.setText("0");
					}
				} else {
					// The card amount is parsed without a guard, so the stored CardAmount must be
					// numeric whenever card info is present or the amount is not "0".
					double cardAmount = Double.parseDouble(order.getCardAmount());
					double amountReal;
					try {
						amountReal = Double.parseDouble(amount);
					} catch (NumberFormatException e) { // 如只输入了小数点，按0计
						amountReal = 0;
					}
					if (cardAmount >= amountReal) {
						txt_cash.setText("0");
					} else {
						txt_cash.setText(String.format("%.2f", amountReal - cardAmount));
					}
				}
			}
		});
	}

	// 根据司机状态更新界面
	private void showLayout(Driver driver) {

		// Exactly one work sub-panel (offduty, free, haveorder, arrive or driving) is visible for
		// each state, and ll_report replaces the whole work area in state 5; any unlisted state
		// number falls back to the offline layout.
		int state = Integer.parseInt(driver.getState());
		switch (state) {
		case 0: // 离线
			ll_driverInfo.setVisibility(View.VISIBLE);
			ll_work.setVisibility(View.VISIBLE);
			ll_report.setVisibility(View.GONE);

			rl_offduty.setVisibility(View.VISIBLE);
			rl_free.setVisibility(View.GONE);
			rl_haveorder.setVisibility(View.GONE);
			rl_arrive.setVisibility(View.GONE);
			rl_driving.setVisibility(View.GONE);
			break;
		// In state 3 the driver info header is hidden and only the driving panel shows within the
		// work area.
		case 3: // 代驾中
			ll_driverInfo.setVisibility(View.GONE);
			ll_work.setVisibility(View.VISIBLE);
			ll_report.setVisibility(View.GONE);

			rl_offduty.setVisibility(View.GONE);
			rl_free.setVisibility(View.GONE);
			rl_haveorder.setVisibility(View.GONE);
			rl_arrive.setVisibility(View.GONE);
			rl_driving.setVisibility(View.VISIBLE);
			break;
		case 1: // 空闲
		case 4: // 空闲回单
			ll_driverInfo.setVisibility(View.VISIBLE);
			ll_work.setVisibility(View.VISIBLE);
			ll_report.setVisibility(View.GONE);

			rl_offduty.setVisibility(View.GONE);
			rl_free.setVisibility(View.VISIBLE);
			rl_haveorder.setVisibility(View.GONE);
			rl_arrive.setVisibility(View.GONE);
			rl_driving.setVisibility(View.GONE);
			// 获取私保叫车，若没有则隐藏
			SharedPreferences sp = getSharedPreferences("spSbrOrder", MODE_PRIVATE);
			// The private order panel appears only in the free states and only when a stored
			// private order has a number; showing it also stops any playing voice prompt from
			// AmapService.
			Order sbrOrder = CommonUtility.getOrder(sp);
			if (sbrOrder == null || sbrOrder.getOrderNo().equals("")) {
				sv_sbr.setVisibility(View.GONE);
			} else {
				sv_sbr.setVisibility(View.VISIBLE);
				txt_sbrOrderNo.setText(sbrOrder.getOrderNo());
				txt_sbrCustomerTel.setText(sbrOrder.getConsumerMobile());
				txt_sbrDeparturePlan.setText(sbrOrder.getDeparturePlace());
				txt_sbrDestinationPlan.setText(sbrOrder.getDestination());
				txt_sbrOrderStartTime.setText(sbrOrder.getOrderStartTime());
				txt_sbrRemark.setText(sbrOrder.getOrderRemark());

				// 停止语音
				if (AmapService.mPlayer != null) {
					AmapService.mPlayer.stop();
				}
			}
			break;
		case 2: // 去接单
			ll_driverInfo.setVisibility(View.VISIBLE);
			ll_work.setVisibility(View.VISIBLE);
			ll_report.setVisibility(View.GONE);
			// State 2 covers both sides of a grab: with an order number the driver has accepted
			// and sees the arrive panel, without one the driver still sees the grab panel with its
			// countdown.
			if (order != null && !order.getOrderNo().equals("")) {
				rl_offduty.setVisibility(View.GONE);
				rl_free.setVisibility(View.GONE);
				rl_haveorder.setVisibility(View.GONE);
				rl_arrive.setVisibility(View.VISIBLE);
				rl_driving.setVisibility(View.GONE);
			} else {
				rl_offduty.setVisibility(View.GONE);
				rl_free.setVisibility(View.GONE);
				rl_haveorder.setVisibility(View.VISIBLE);
				rl_arrive.setVisibility(View.GONE);
				rl_driving.setVisibility(View.GONE);
			}
			break;
		case 5: // 回单
			ll_driverInfo.setVisibility(View.GONE);
			ll_work.setVisibility(View.GONE);
			ll_report.setVisibility(View.VISIBLE);

			rl_offduty.setVisibility(View.GONE);
			rl_free.setVisibility(View.GONE);
			rl_haveorder.setVisibility(View.GONE);
			rl_arrive.setVisibility(View.GONE);
			rl_driving.setVisibility(View.GONE);
			break;
		default:
			ll_driverInfo.setVisibility(View.VISIBLE);
			ll_work.setVisibility(View.VISIBLE);
			ll_report.setVisibility(View.GONE);

			rl_offduty.setVisibility(View.VISIBLE);
			rl_free.setVisibility(View.GONE);
			rl_haveorder.setVisibility(View.GONE);
			rl_arrive.setVisibility(View.GONE);
			rl_driving.setVisibility(View.GONE);
			break;
		}
	}

	// 初始化界面显示内容
	private void initLayoutDetail(Driver driver) {

		int state = Integer.parseInt(driver.getState());
		showDriverInfo(driver);
		// AmapService runs in states 1, 2, 3 and 4 and is stopped in states 0 and 5. serviceIntent
		// is static, so an intent created by one JobActivity instance can be used by a later
		// instance to stop the same service.
		if (state == 1 || state == 4 || state == 2 || state == 3) {
			if (serviceIntent == null) {
				serviceIntent = new Intent(this, AmapService.class);// 初始化Intent 启动Service
			}
			startService(serviceIntent);
		}
		if (state == 0 || state == 5) {
			if (serviceIntent != null) {
				stopService(serviceIntent);// 停止Service
				serviceIntent = null;
			}
		}
		// Going offline or free wipes the stored order, driving record and grab countdown start so
		// the next order starts from empty data.
		if (state == 0 || state == 1 || state == 4) {
			clearData();
		}
		if (state == 0) { // 离线
			// 书箴格言
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			txt_date.setText(sdf.format(dt));
			txt_motto.setText(driver.getMottoContent());
			txt_writer.setText(driver.getMottoWriter());

		}
		if (state == 1 || state == 4) { // 空闲
			// 获取当前地址
			LatLng ptCenter = new LatLng(Float.valueOf(driver.getLatitude()), Float.valueOf(driver.getLongitude()));
			// The reverse-geocode result arrives in onGetReverseGeoCodeResult, which writes the
			// address into txt_site for states 1 and 4.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			// Keeps the return switch in step with the state the server reported.
			if (state == 1) {
				switch_back.setChecked(false);
			}
			if (state == 4) {
				switch_back.setChecked(true);
			}
		}
		if (state == 2) { // 去接单
			// 获取orderId，如果为空则为抢单界面，不为空则为已经抢到单的界面
			if (order == null || order.getOrderNo().equals("")) { // 待抢单
				// 获取存储的时间
				SharedPreferences sp = getSharedPreferences("spCountDownForDriverReceiveOrder", MODE_PRIVATE);
				// The default is now, so with no stored grab time the countdown starts near 40.
				// With a stored time of 10:00:00 and now 10:00:25 the end is 10:00:40 and the
				// count starts at 15; once now passes 10:00:40 the count is zero or negative and
				// no ticker starts.
				String time = sp.getString("CountDownForDriverReceiveOrder", CommonUtility.getCurrentTime());
				// 转成时分
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// If parsing fails, endTime stays at now, giving the same full countdown as the
				// default.
				Date endTime = new Date();
				try {
					endTime = fmt.parse(time);
				} catch (ParseException e1) {
				}
				Calendar ca = Calendar.getInstance();
				ca.setTime(endTime);
				ca.add(Calendar.SECOND, 40);
				String end = fmt.format(ca.getTime());
				countNumForReceiveOrder = (int) CommonUtility.getTimeDiff(CommonUtility.getCurrentTime(), end);
				txt_countdown.setText(countNumForReceiveOrder + "");
				// Requests a fresh fix so the driver's position is posted while the grab is on
				// offer.
				startLocation();
				// Each tick lowers the count and updates the label; at zero the label is hidden
				// and initView rebuilds the screen from storage. Both flags are reset at that
				// point so a later initView can start a new ticker, and onDestroy sets the
				// interrupt flag so a pending tick returns without reposting.
				if (countNumForReceiveOrder > 0 && !isHasProgressForReceiveOrder) { // 去接单时，如果还有大于0的时间，则计时
					isHasProgressForReceiveOrder = true;
					isInterruptForReceiveOrder = false;
					txt_countdown.setVisibility(View.VISIBLE);
					final Handler mhandler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							if (!isInterruptForReceiveOrder) {
								countNumForReceiveOrder--;
								if (countNumForReceiveOrder <= 0) {
									isInterruptForReceiveOrder = true;
									isHasProgressForReceiveOrder = false;
									txt_countdown.setVisibility(View.GONE);
									initView();
								} else {
									txt_countdown.setText(countNumForReceiveOrder + "");
									mhandler.postDelayed(this, 1000);
								}
							}
						}
					};
					mhandler.postDelayed(runnable, 1000);
				}

			} else { // 已接单
				// 去接单时候需要调用的方法
				txt_orderNo.setText(order.getOrderNo());
				txt_callName.setText(order.getConsumerName());
				txt_departurePlace.setText(order.getDeparturePlace());
				txt_orderremark.setText(order.getOrderRemark());

				// An empty customer mobile marks an order taken by the driver directly: with no
				// number to call, the call button and call area are hidden and the message names
				// the order source.
				if (order.getConsumerMobile().equals("")) { // {自主接单}
					btn_callcustomerBack.setVisibility(View.GONE); // 联系客户
					ll_customerCall.setVisibility(View.GONE);
					txt_orderMsg.setText("该订单来自" + order.getOrderSource() + ",如果客户没接到客户电话,请作废");
				} else { // {抢单}
					btn_callcustomerBack.setVisibility(View.VISIBLE); // 联系客户
				}

				// 判定按钮状态
				String orderStartTime = order.getOrderStartTime();
				// When the booked start time equals the add time the order is immediate and the
				// arrive button is enabled at once. Otherwise the button waits for the booked
				// time: if getTimeDiff gives 90, the button shows 89, 88 and so on and is enabled
				// when the count reaches 0.
				String current = CommonUtility.getCurrentTime();
				if (!orderStartTime.equals(order.getAddTime())) {
					// 倒计时
					countNumForOrderStart = (int) CommonUtility.getTimeDiff(current, orderStartTime);
					// If a ticker is already running or the count is not positive, the button is
					// enabled here; a running ticker disables it again on its next tick.
					if (countNumForOrderStart > 0 && !isHasProgressForOrderStart) {
						isHasProgressForOrderStart = true;
						isInterruptForOrderStart = false;
						final Handler mhandler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								if (!isInterruptForOrderStart) {
									countNumForOrderStart--;
									if (countNumForOrderStart <= 0) {
										isInterruptForOrderStart = true;
										isHasProgressForOrderStart = false;
										btn_arrive.setText("到达客户指定点");
										btn_arrive.setEnabled(true);
									} else {
										btn_arrive.setEnabled(false);
										btn_arrive.setText("倒计时：" + countNumForOrderStart);
										mhandler.postDelayed(this, 1000);
									}
								}
							}
						};
						mhandler.postDelayed(runnable, 1000);
					} else {
						btn_arrive.setText("到达客户指定点");
						btn_arrive.setEnabled(true);
					}
				} else {
					btn_arrive.setText("到达客户指定点");
					btn_arrive.setEnabled(true);
				}
			}
		}
		if (state == 3 || state == 5) {
			// States 3 and 5 need an order; without one in storage it is fetched, and handler 303
			// comes back into this method through initView or initReport.
			if ((order != null && !order.getOrderNo().equals(""))) {
				if (state == 3) { // {代驾中}
					// The preference file is named "drivng" everywhere in this class; every reader
					// and writer must use that exact spelling.
					Driving driving = CommonUtility.getDriving(getSharedPreferences("drivng", MODE_PRIVATE));
					// Driving type 1 means the car is moving and type 0 means waiting; isStartWait
					// 1 marks the waiting before the first start, when the start price and driving
					// fee rows stay hidden.
					if (driving.getDrivingType() == 1) {
						txt_drivingType.setText("代驾中");
						btn_drive.setText("暂停代驾");
						btn_drive.setBackgroundColor(Color.parseColor("#ff6600"));
						ll_startPrice.setVisibility(View.VISIBLE);
						ll_drivingPrice.setVisibility(View.VISIBLE);
					} else {
						txt_drivingType.setText("等待中");
						if (driving.getIsStartWait() == 1) {
							ll_startPrice.setVisibility(View.GONE);
							ll_drivingPrice.setVisibility(View.GONE);
							btn_drive.setText("开始代驾");
						} else {
							ll_startPrice.setVisibility(View.VISIBLE);
							ll_drivingPrice.setVisibility(View.VISIBLE);
							btn_drive.setText("继续代驾");
						}
						btn_drive.setBackgroundColor(Color.parseColor("#00a323"));
					}
					// The wait time, fees and distance are recomputed from the stored record
					// whenever the screen is rebuilt or the drive button is pressed.
					showViewData(driving);
				}
				if (state == 5) {
					// 如果是114订单
					if (order.getOrderSource().equals("114IOS") || order.getOrderSource().equals("114Android")) {
						// Orders from "114IOS" or "114Android", and those with settlement type
						// "2", fetch card info first; every other settlement type goes straight to
						// preReport. Both paths reach preReport, because getOrderCardInfo sends
						// message 521 on success and on failure.
						getOrderCardInfo();
					} else if (order.getSettlementType().equals("1") || order.getSettlementType().equals("4") || !order.getSettlementType().equals("2")) {
						preReport();
					} else { // 获取卡信息
						getOrderCardInfo();
					}
				}
			} else {
				getOrderInfo();
			}
		}
	}

	/**
	 * Starts the chain that builds the report form: the reverse geocode of the driver's stored
	 * position lands in onGetReverseGeoCodeResult, which in state 5 saves the address as the order
	 * destination and sends 151. handler then calls getOrderInfo, whose reply (303) calls
	 * initReport. If geocoding fails, message 150 takes the same route without the new
	 * destination.
	 */
	private void preReport() {
		LatLng ptCenter = new LatLng(Float.valueOf(driver.getLatitude()), Float.valueOf(driver.getLongitude()));
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	// {代驾途中的数据处理}
	private void showViewData(Driving driving) {
		// 获取订单信息
		SharedPreferences sp = getSharedPreferences("order", MODE_PRIVATE);
		// The order is reloaded because getStartPrice may have just saved a new start price into
		// storage.
		order = CommonUtility.getOrder(sp);
		// 获取等待时间info
		Map<String, String> map = getDrivingData(driving, order);
		// 显示在界面
		txt_waitTime.setText(map.get("waitTime"));
		txt_waitFee.setText(map.get("waitFee"));
		txt_initPrice.setText(map.get("initPrice"));
		txt_miles.setText(map.get("drivingMiles"));
		txt_drivingFee.setText(map.get("drivingFee"));
		txt_totalAmount.setText(map.get("total"));
	}

	// 获取等待信息
	private Map<String, String> getDrivingData(Driving driving, Order order) {
		// Values are returned as strings because they go straight into TextViews and the report.
		// Example: wait time 75, start meter "10000", a cleaned trace of 23.5 km, start price 40
		// and no initial waiting gives wait fee 40, distance fee 40 for the 13.5 km beyond the
		// start distance, and total 40 + 40 + 40 = 120.
		Map<String, String> map = new HashMap<String, String>();
		// 1.等待时间
		int waitTime = getWaitTime(driving.getDrivingTimeRecord());
		map.put("waitTime", waitTime + "");
		// 2.等待费，每满30计20元
		int waitFee = 0;
		// Integer division counts only full blocks of 30: 29 gives 0, 30 and 59 give 20, 60 gives
		// 40.
		if (waitTime >= 30) {
			waitFee = waitTime / 30 * 20;
		}
		map.put("waitFee", waitFee + "");
		// 3.起步价
		int initPrice = Integer.parseInt(order.getInitPrice());
		map.put("initPrice", initPrice + "");
		// 4.行驶公里
		String trace = driving.getDrivingTrace();
		// getDistance returns the summed point-to-point distance as a string; dividing by 1000
		// treats it as metres, the same unit the order's StartMeter is divided from below.
		double drivingMiles = Double.parseDouble(getDistance(trace)) / 1000;
		map.put("drivingMiles", String.format("%.1f", drivingMiles));
		// 5.行驶费
		int drivingFee = 0;
		double startMiles = Double.parseDouble(order.getStartMeter()) / 1000;
		if (drivingMiles >= startMiles) {
			double dis = drivingMiles - startMiles;
			// Distance past the included start distance is charged 20 per started block of 10: an
			// exact multiple counts as is, anything else rounds up through the +1 and the int
			// cast, so 2.3 gives 1 block, 10 gives 1, 10.5 gives 2 and 0 gives 0. Below the start
			// distance there is no distance fee.
			int sections = (int) (dis % 10 == 0 ? dis / 10 : dis / 10 + 1);
			Log.i("sections", sections + "");
			drivingFee = sections * 20;
		}
		map.put("drivingFee", drivingFee + "");
		// 6.金额合计
		int total = waitFee + drivingFee;
		// While isStartWait is 1 the trip has not begun, so the start price is left out of the
		// total even though it is still returned on its own.
		if (driving.getIsStartWait() == 0) { // 如果没在等待中，计算起步价
			total += initPrice;
		}
		map.put("total", total + "");

		return map;
	}

	// 获取等待的总时间
	private int getWaitTime(String record) {
		// The record is a run of "time,flag|" entries appended alternately by changeDriveState,
		// starting with the waiting entry handler 203 writes on arrival, so entries 0, 2, 4 open
		// waiting periods and 1, 3, 5 close them. Each pair adds CommonUtility.getTimeSpan, and an
		// unpaired last entry is measured up to now. With times shortened,
		// "10:00,0|10:05,1|10:20,0|" adds the 10:00 to 10:05 span plus the span from 10:20 to now.
		int sum = 0;
		try {
			if (record != null && !record.equals("")) {
				// The trailing '|' is dropped and only the time before each comma is used; the
				// flag is not read, so the pairing relies on entries strictly alternating.
				String[] records = record.substring(0, record.length() - 1).split("\\|");
				for (int i = 0; i < records.length; i += 2) {
					if (i + 1 < records.length) { // 成对出现
						// A malformed entry or span throws into the empty catch, so the result is
						// whatever was summed before it.
						sum += Integer.parseInt(CommonUtility.getTimeSpan(records[i].split("\\,")[0], records[i + 1].split("\\,")[0]));
					} else { // 取最后一个数据，并以当前时间值替换
						String currentTime = CommonUtility.getCurrentTime();
						sum += Integer.parseInt(CommonUtility.getTimeSpan(records[i].split("\\,")[0], currentTime));
					}
				}
			}
		} catch (Exception ex) {

		}
		return sum;
	}

	/**
	 * Cleans the trace with getUsefulPoints using the driver's speed, then sums DistanceUtil
	 * distances between consecutive points. A null or empty trace, fewer than two points or any
	 * parse error leave the sum where it stopped, which is "0.0" when nothing was added.
	 */
	private String getDistance(String trace) {
		double sum = 0;
		if (trace != null) {
			try {
				if (!trace.equals("")) {
					// 对路径进行矫正
					trace = getUsefulPoints(trace, driver.getSpeed());
					// 处理经度、纬度
					String[] points = trace.substring(0, trace.length() - 1).split("\\|");
					if (points.length >= 2) {
						ArrayList<String> listLong = new ArrayList<String>();
						ArrayList<String> listLati = new ArrayList<String>();
						for (String s : points) {
							String[] c = s.split("\\,");
							listLong.add(c[0]);
							listLati.add(c[1]);
						}
						// Each point stores longitude first, so every LatLng is built with the
						// latitude list as its first argument.
						for (int i = 0; i < listLong.size() - 1; i++) {
							LatLng p1 = new LatLng(Double.parseDouble(listLati.get(i)), Double.parseDouble(listLong.get(i)));
							LatLng p2 = new LatLng(Double.parseDouble(listLati.get(i + 1)), Double.parseDouble(listLong.get(i + 1)));
							double distance = DistanceUtil.getDistance(p1, p2);
							sum += distance;
						}
					}
				}
			} catch (Exception ex) {

			}
		}
		return sum + "";
	}

	/**
	 * Drops GPS jumps from a trace of "longitude,latitude,time|" points. The first point is kept,
	 * and each later point is kept only if its distance from the last kept point is at most speed
	 * times the time gap. A rejected point is overwritten with the previous one, so the next
	 * comparison is made from the last kept point and its time. With speed 30 and a gap of 2, a
	 * step of 50 is kept and a step of 80 is dropped.
	 */
	private String getUsefulPoints(String trace, float speed) {
		// The trailing '|' is removed here, and the rebuilt string ends with '|' again, so with at
		// least two points the output keeps the input's format.
		String s = trace.substring(0, trace.length() - 1);
		String[] points = s.split("\\|");
		if (points.length >= 2) {
			ArrayList<String> listLong = new ArrayList<String>();
			ArrayList<String> listLati = new ArrayList<String>();
			ArrayList<String> listTime = new ArrayList<String>();
			for (String s1 : points) {
				String[] c = s1.split("\\,");
				listLong.add(c[0]);
				listLati.add(c[1]);
				listTime.add(c[2]);
			}
			if (listLong.size() > 0) {
				s = listLong.get(0) + "," + listLati.get(0) + "," + listTime.get(0) + "|";
			}
			for (int i = 0; i < listLong.size() - 1; i++) {
				LatLng p1 = new LatLng(Double.parseDouble(listLati.get(i)), Double.parseDouble(listLong.get(i)));
				LatLng p2 = new LatLng(Double.parseDouble(listLati.get(i + 1)), Double.parseDouble(listLong.get(i + 1)));
				// 1、计算时间间隔，计算可容忍距离
				long interval = CommonUtility.getTimeDiff(listTime.get(i), listTime.get(i + 1));
				// 2、计算两点间的距离
				double distance = DistanceUtil.getDistance(p1, p2);
				// 3、如果两点间的距离大于可容忍距离，则用前面的点替代后面的点，否则则叠加记录
				double maxDis = interval * speed;
				if (distance > maxDis) {
					listLati.set(i + 1, listLati.get(i));
					listLong.set(i + 1, listLong.get(i));
					listTime.set(i + 1, listTime.get(i));
				} else {
					s += listLong.get(i + 1) + "," + listLati.get(i + 1) + "," + listTime.get(i + 1) + "|";
				}
			}
			return s;
		}
		return s;
	}

	// 显示司机信息
	private void showDriverInfo(Driver driver) {
		// FinalBitmap loads the photo into img_photo from the address in driver; the star value
		// must be an integer string because it is parsed before being set on the rating bar.
		FinalBitmap fb = FinalBitmap.create(getApplicationContext());
		fb.display(img_photo, driver.getPhoto());
		txt_name.setText(driver.getRealName());
		txt_userCode.setText(driver.getUserCode());
		rb_star.setRating(Integer.parseInt(driver.getStar()));
		txt_amount.setText(driver.getAmount());
		txt_score.setText(driver.getScore() + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit: // 回单
			popReport();
			break;
		case R.id.btn_startjob: // 开始接单
			// The last seen notice id is kept in "spNotice". When the server's last notice id is
			// higher the new notice must be read first, and going on duty then happens from its
			// confirm button rather than here.
			int oldNoticeId = Integer.parseInt(getSharedPreferences("spNotice", MODE_PRIVATE).getString("noticeId", "0"));
			currentNoticeId = driver.getLastNoticeId();
			if (currentNoticeId > oldNoticeId) { // 如果有新公告
				getLastNotice();
			} else { // 否则直接更新状态
				updateDriverState(1);
			}
			break;
		case R.id.ibtn_updatesite: // 更新位置
			// Hides the update button for 60 ticks and shows the count in its place, then requests
			// a fix that onReceiveLocation posts to the server. Each click starts its own handler
			// and runnable, but the button stays hidden while one runs.
			ibtn_updatesite.setVisibility(View.GONE);
			txt_number.setVisibility(View.VISIBLE);
			countNum = 60;
			isInterrupt = false;
			txt_number.setText("(" + countNum + ")");
			startLocation();

			final Handler mhandler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (!isInterrupt) {
						countNum--;
						if (countNum == 0) {
							isInterrupt = true;
							ibtn_updatesite.setVisibility(View.VISIBLE);
							txt_number.setVisibility(View.GONE);
						} else {
							txt_number.setText(countNum + "");
							mhandler.postDelayed(this, 1000);
						}
					}
				}
			};
			mhandler.postDelayed(runnable, 1000);
			break;
		case R.id.btn_sbrCustomerTel: // 拨打电话
			String tel = txt_sbrCustomerTel.getText().toString();
			if (!tel.equals("")) {
				// ACTION_CALL dials straight away rather than opening the dialler, which needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.btn_offduty: // 下班
			popOffduty();
			break;
		case R.id.btn_receiveorder: // 抢单
			// Stops the new-order voice prompt before fetching the order being grabbed; handler
			// 303 then rebuilds the screen with that order.
			if (AmapService.mPlayer != null) {
				AmapService.mPlayer.stop();
			}
			getOrderInfo();
			break;
		case R.id.btn_callcustomerBack: // 联系客户
			// The call time is recorded on the server before dialling in both cases; a leader
			// number is fetched from the server rather than read from the order.
			updateCallCustomerTime();
			if (order.getDriverLeaderMobile().equals("")) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getConsumerMobile()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				getDriverLeaderMobile();
			}
			break;

		case R.id.btn_customerMap: // 导航
			jumptoMapGuide();
			break;
		case R.id.btn_arrive: // 到达客户
			popArrive();
			break;
		case R.id.btn_cancelorder: // 放弃接单
			popCancel();
			break;
		case R.id.btn_drivingmap: // 代驾导航
			jumptoDrivingMapNavi();
			break;
		case R.id.btn_drive: // 代驾途中--开始代驾|暂停代驾
			changeDriveState();
			break;
		case R.id.btn_finish: // 代驾途中--结束代驾
			popFinish();
			break;

		default:
			break;
		}
	}

	// 获取司机组长号码
	private void getDriverLeaderMobile() {
		// 参数设置
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("orderNo", order.getOrderNo());
		params.put("version", UpdateHelper.getVerName(this));
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("orderNo", order.getOrderNo());
		map.put("version", UpdateHelper.getVerName(this));
		// The signing string is SECRET_KEY, the joined map, then SECRET_KEY again, and its MD5 is
		// lowercased before being added as sign. The map mirrors the params entry for entry, so
		// any field added to one must be added to the other; every request in this class uses the
		// same recipe.
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/GetOrderLearderMobile", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
				// The body arrives as a quoted JSON string. A null body becomes the text "null",
				// which passes the empty check and ends in the JSONException branch.
				String jsonMessage = t + "";
				if (jsonMessage != null && !jsonMessage.equals("")) {
					// 去掉json两边的引号，并去掉中间的\
					jsonMessage = jsonMessage.substring(1);
					jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1).replace("\\", "");

					try {
						JSONObject obj = new JSONObject(jsonMessage);
						// 判断返回值是否含有Error，若有则是错误。
						if (obj.isNull("IsError")) { // 成功
							// A missing IsError key counts as success; when IsError is present
							// nothing happens and no call is made.
							String mobile = obj.getString("DriverLeaderMobile");
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							JobActivity.this.startActivity(intent);
						}
					} catch (JSONException e) {
						System.out.print(e);
						handler.sendEmptyMessage(304);
					}
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 获取订单卡信息
	private void getOrderCardInfo() {
		// 参数设置
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("orderNo", order.getOrderNo());
		params.put("consumerMobile", order.getConsumerMobile());
		// The money sent is the total currently shown on the driving panel, so it depends on
		// showViewData having filled txt_totalAmount.
		params.put("money", txt_totalAmount.getText().toString().trim());
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("orderNo", order.getOrderNo());
		map.put("consumerMobile", order.getConsumerMobile());
		map.put("money", txt_totalAmount.getText().toString().trim());
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/GetOrderCardInfo", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(521);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
				// The response body is not read; success and failure both send 521, whose handler
				// case calls preReport, so the report flow carries on either way.
				handler.sendEmptyMessage(521);
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 获取公告
	private void getLastNotice() {
		// 参数设置
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("userCode", driver.getUserCode());
		params.put("noticeId", currentNoticeId + "");
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("userCode", driver.getUserCode());
		map.put("noticeId", currentNoticeId + "");
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/GetLastNotice", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
				String jsonMessage = t + "";
				if (jsonMessage != null && !jsonMessage.equals("")) {
					// 去掉json两边的引号，并去掉中间的\
					jsonMessage = jsonMessage.substring(1);
					jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1).replace("\\", "");

					try {
						JSONObject obj = new JSONObject(jsonMessage);
						// 判断返回值是否含有Error，若有则是错误。
						if (obj.isNull("IsError")) { // 成功
							// Title and Contents feed the dialog; with IsError present no dialog
							// appears and the driver stays off duty.
							popLastNotice(obj.getString("Title"), obj.getString("Contents"));
						}
					} catch (JSONException e) {
						System.out.print(e);
						handler.sendEmptyMessage(304);
					}
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 弹出最新公告
	private void popLastNotice(String title, String content) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(title);
		View view = LayoutInflater.from(this).inflate(R.layout.lastnotice, null);
		builder.setContentView(view);

		WebView wv_content = (WebView) view.findViewById(R.id.wv_content);
		// Backslashes were stripped from the response before parsing, so escaped markup arrives as
		// plain "u003c…" and "u0026…" text; these replacements turn the two known sequences back
		// into a line break and a space, and newlines are removed before the HTML is wrapped in a
		// styled div.
		String html = content.replace("u003cbr/u003e", "<br/>").replace("u0026nbsp;", " ").replace("\n", "");
		wv_content.loadDataWithBaseURL(null, "<div style='color:#444;line-height:35px;font-size:24px'>" + html + "</div>", "text/html", "utf-8", null);

		// Resetting the flags right before the check means every call starts its own fresh 30-tick
		// timer.
		countNumNotice = 30;
		isHasProgressNotice = false;
		isInterruptNotice = false;

		if (countNumNotice > 0 && !isHasProgressNotice) { // 当前没有正在计时的，则新计时
			isHasProgressNotice = true;
			final Handler mhandler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (!isInterruptNotice) {
						countNumNotice--;
						if (countNumNotice <= 0) {
							isInterruptNotice = true;
						} else {
							mhandler.postDelayed(this, 1000);
						}
					}
				}
			};
			mhandler.postDelayed(runnable, 1000);
		}

		builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Until the timer reaches zero a press only shows the remaining seconds and the
				// dialog stays open. After that the driver goes to state 1 and the notice id is
				// saved, which keeps this notice from showing again.
				if (countNumNotice <= 0) {
					updateDriverState(1);
					// 记录公告Id
					SharedPreferences sp = getSharedPreferences("spNotice", MODE_PRIVATE);
					sp.edit().putString("noticeId", currentNoticeId + "").commit();
					dialog.dismiss();
				} else {
					CommonUtility.ToastInfo(JobActivity.this, "请认真阅读公告，" + countNumNotice + "s后方可点击");
				}
			}
		});

		builder.create().show();
	}

	// 百度导航到客户
	private void jumptoMapGuide() {
		// Navigates from the driver's stored position to the order's start point; both coordinate
		// pairs must parse as numbers. The SDK hands its launch parameters to onJumpToNavigator,
		// which forwards them to BNavigatorActivity.
		BaiduNaviManager.getInstance().launchNavigator(this, Double.parseDouble(driver.getLatitude()), Double.parseDouble(driver.getLongitude()), "",
				Double.parseDouble(order.getStartLat()), Double.parseDouble(order.getStartLng()), "",
				2, true, 1,
				new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听
					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(JobActivity.this, BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	// 百度导航代驾中
	private void jumptoDrivingMapNavi() {
		// The typed destination is geocoded first within the fixed city; onGetGeoCodeResult
		// launches navigation once coordinates come back, or shows a toast when none are found.
		String des = et_desmap.getText().toString();
		if (des.length() < 1) {
			Toast.makeText(this, "请输入目的地", Toast.LENGTH_SHORT).show();
		} else {
			// 获取导航目的地地址
			mSearch.geocode(new GeoCodeOption().city("北京").address(des));
		}
	}

	// 是否确定下班
	private void popOffduty() {
		// Going off duty is sent as state 0 only after confirmation; handler 203 then rebuilds the
		// screen, and initLayoutDetail stops the service and clears order data for state 0.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(R.string.confirm_offduty);
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				updateDriverState(0);
			}
		});

		builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 是否确定已到达指定地点
	private void popArrive() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(R.string.confirm_arrive);
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The arrival time is posted separately and not awaited; the change to state 3
				// reaches handler 203, which creates the fresh Driving record that starts wait
				// timing.
				updateArriveTime(); // 更新到达时间
				updateDriverState(3);
			}
		});

		builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 代驾等待状态变更
	private void changeDriveState() {
		// 获取等待信息
		SharedPreferences sp = getSharedPreferences("drivng", MODE_PRIVATE);
		// Toggles the stored Driving record between waiting (type 0) and driving (type 1) and
		// appends a timestamped entry each time, which getWaitTime later pairs up. The first
		// start, marked by isStartWait 1, also fetches the start price and records the start time
		// on the server; isStartWait is cleared on every press, so those two calls happen once per
		// trip.
		Driving driving = CommonUtility.getDriving(sp);
		String currentTime = CommonUtility.getCurrentTime();
		if (driving.getDrivingType() == 0) { // 开始代驾
			if (driving.getIsStartWait() == 1) { // 第一次点击开始代驾按钮
				ll_startPrice.setVisibility(View.VISIBLE);
				ll_drivingPrice.setVisibility(View.VISIBLE);
				// 第一次开始代驾时，获取起步价
				getStartPrice();
				updateStartTime(); // 更新开始代驾时间

			}
			txt_drivingType.setText("代驾中");

			// Flag 1 closes the current waiting period in the time record; the pause branch
			// appends flag 0 to open a new one.
			String record = driving.getDrivingTimeRecord() + currentTime + ",1|";
			driving.setDrivingTimeRecord(record);
			btn_drive.setText("暂停代驾");
			btn_drive.setBackgroundColor(Color.parseColor("#ff6600"));

			driving.setDrivingType(1);
		} else { // 等待中
			txt_drivingType.setText("等待中");
			btn_drive.setText("继续代驾");
			btn_drive.setBackgroundColor(Color.parseColor("#00a323"));
			driving.setDrivingType(0);
			String record = driving.getDrivingTimeRecord() + currentTime + ",0|";
			driving.setDrivingTimeRecord(record);
		}
		driving.setIsStartWait(0);
		CommonUtility.saveDriving(driving, sp);
		// showViewData is given the updated object, so the totals include the entry just appended;
		// the start price from getStartPrice arrives later and triggers its own refresh.
		showViewData(driving);
	}

	// 更新开始代驾时间
	private void updateStartTime() {
		// 参数设置
		AjaxParams params = new AjaxParams();
		// The response and any failure are ignored; no screen state depends on this request.
		params.put("appKey", APP_KEY);
		params.put("orderNo", order.getOrderNo());
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("orderNo", order.getOrderNo());
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/UpdateStartTime", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 代驾途中结束
	private void popFinish() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(R.string.confirm_finish_driving);
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 获取当前时间
				String currentTime = CommonUtility.getCurrentTime();
				// 修改订单里结束时间
				SharedPreferences sp = getSharedPreferences("order", MODE_PRIVATE);
				// The order is reloaded and its end time saved before the trace upload and state
				// change, because popReport later reads orderEndTime from storage.
				order = CommonUtility.getOrder(sp);
				order.setOrderEndTime(currentTime);
				CommonUtility.saveOrder(order, sp);
				// recordTrace starts its upload and returns at once; updateDriverState(5) follows
				// without waiting for it.
				recordTrace(); // 上传轨迹
				updateDriverState(5);
			}
		});

		builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 放弃接单
	private void popCancel() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		final View inputView = LayoutInflater.from(this).inflate(R.layout.cancel_order, null);
		builder.setTitle("提示");
		builder.setContentView(inputView);
		builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText txt_cancel_remark = (EditText) inputView.findViewById(R.id.txt_cancel_remark);
				String remark = txt_cancel_remark.getText().toString().trim();
				// A cancel reason is required; with an empty one a warning opens and this dialog
				// stays open for another try.
				if (remark.length() <= 0) {
					showInfoWarning(getString(R.string.must_input_cancel_reason));
				} else {
					dialog.dismiss();
					Report report = new Report();
					report.setOrderNo(order.getOrderNo());
					report.setRemark(remark);
					// Status "0" marks the order as cancelled. Customer and car details come from
					// the order, and the money and time fields are set to zero or empty because
					// the report request sends and signs every field.
					report.setOrderStatus("0");
					report.setConsumerName(order.getConsumerName());
					report.setCarNo(order.getCarNo());
					report.setCarType(order.getCarType());

					// 其它均为默认值
					report.setCash("0");
					report.setDeparture("");
					report.setDestination("");
					report.setDriveStartTime("");
					report.setIsNeedInvoice("0");
					report.setMileage("0");
					report.setOrderAmountReal("0");
					report.setOrderEndTime("");
					report.setTip("0");
					report.setWaitFee("0");
					report.setWaitStartTime("");
					report.setWaitTime("0");

					reportOrder(report);
				}
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 信息警告
	private void showInfoWarning(String info) {
		// Both buttons just close the dialog; it carries no action.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(info);
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 回单提示
	private void popReport() {
		// Reads the form first, then recomputes mileage and waiting values from storage so the
		// report carries the same figures getDrivingData shows, while the amount, tip and cash are
		// taken from the form as edited.
		String consumerName = et_consumerName.getText().toString().trim();
		String carNo = et_carNo.getText().toString().trim();
		String carType = et_carType.getText().toString().trim();
		String departure = et_departurePlace.getText().toString().trim();
		String destination = et_destination.getText().toString().trim();
		// 获取等待信息，并默认总金额为订单金额
		SharedPreferences sp = getSharedPreferences("drivng", MODE_PRIVATE);
		Driving driving = CommonUtility.getDriving(sp);
		order = CommonUtility.getOrder(getSharedPreferences("order", MODE_PRIVATE));
		Map<String, String> map = getDrivingData(driving, order);

		String orderAmountReal = et_amount.getText().toString().trim();
		String tip = et_tip.getText().toString().trim();
		String cash = txt_cash.getText().toString().trim();
		String mileage = map.get("drivingMiles").toString().trim();
		String waitStartTime = driving.getWaitStartTime();
		String waitFee = map.get("waitFee").toString();
		String waitTime = map.get("waitTime").toString();
		String driveStartTime = order.getDriveStartTime();
		String orderEndTime = order.getOrderEndTime();
		String remark = et_remark.getText().toString().trim();
		// 验证
		if (status == 0) {
			// A cancelled report needs only a remark; the other fields are sent as typed, even
			// when empty.
			if (remark.length() <= 0) {
				showInfoWarning("请输入备注");
				return;
			}
		} else {
			if (consumerName.equals("")) {
				showInfoWarning("请输入客户姓名");
				return;
			}

			// Exactly seven characters are required, so a plate typed with a separator dot is
			// refused.
			if (carNo.length() != 7) {
				showInfoWarning("请输入正确的车牌号，车牌中的点不要输入");
				return;
			}
			if (carType.equals("")) {
				showInfoWarning("请输入车型");
				return;
			}

			if (departure.equals("")) {
				showInfoWarning("请输入代驾起点");
				return;
			}
			if (destination.equals("")) {
				showInfoWarning("请输入代驾终点");
				return;
			}
			// Accepts digits with an optional point and decimals, or a point followed by digits:
			// "12", "12.", "12.5" and ".5" pass, while "" and "1.2.3" do not.
			if (!orderAmountReal.matches("\\d+\\.?\\d*|\\.\\d+")) {
				showInfoWarning("请输入代驾金额");
				return;
			}
			// Amounts above 1000 are refused here and must be reported another way.
			if (Double.parseDouble(orderAmountReal) > 1000) {
				showInfoWarning("代驾金额过大，请联系客服回单");
				return;
			}
		}

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		String msg = "";
		// The cash reminder is added only when the order has card info and cash above zero; cash
		// must be numeric, as txt_cash is set by initReport or by the amount watcher.
		if (!order.getCardInfo().equals("") && Double.parseDouble(cash) > 0) {
			msg += "客户卡金额不足,不足部分请务必收取现金" + cash + "元" + "\n";
		}
		msg += "确定回单吗?";
		builder.setMessage(msg);
		builder.setTitle("提示");
		// The form values were captured above, so edits made while the dialog is open do not
		// change what is sent.
		builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Report report = new Report();
				report.setOrderNo(order.getOrderNo());
				report.setOrderStatus(status + "");
				report.setIsNeedInvoice(isNeedInvoice + "");
				report.setConsumerName(consumerName);
				report.setCarNo(carNo);
				report.setCarType(carType);
				report.setDeparture(departure);
				report.setDestination(destination);
				report.setOrderAmountReal(orderAmountReal);
				report.setTip(tip);
				report.setCash(cash);
				report.setMileage(mileage);
				report.setWaitStartTime(waitStartTime);
				report.setWaitFee(waitFee);
				report.setWaitTime(waitTime);
				report.setDriveStartTime(driveStartTime);
				report.setOrderEndTime(orderEndTime);
				report.setRemark(remark);
				reportOrder(report);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 初始化报单界面
	private void initReport() {
		// 获取订单信息
		SharedPreferences sp = getSharedPreferences("order", MODE_PRIVATE);
		// Fills the report form from the stored order and computes the default cash. Setting
		// et_amount at the end fires the amount watcher from bindControllers, which recomputes
		// txt_cash from that amount, so the cash chosen in the switch is then replaced by the
		// watcher's result.
		order = CommonUtility.getOrder(sp);
		// 基本信息
		et_consumerName.setText(order.getConsumerName());
		et_carNo.setText(order.getCarNo());
		et_carType.setText(order.getCarType());
		et_departurePlace.setText(order.getDeparturePlace());
		et_destination.setText(order.getDestination());
		et_remark.setText("");

		// 结算方式
		int settlementType = Integer.parseInt(order.getSettlementType());
		// 获取等待信息，并默认总金额为订单金额
		Driving driving = CommonUtility.getDriving(getSharedPreferences("drivng", MODE_PRIVATE));
		Map<String, String> map = getDrivingData(driving, order);
		double total = Double.parseDouble(map.get("total"));
		double cardAmount = Double.parseDouble(order.getCardAmount());
		double cash = 0; // 现金
		// Card settlements (types 2, 3 and 4) take cash only for what the card cannot cover, e.g.
		// total 120 with card 100 gives 20.00. Types 5 to 7 were paid online and show the paid
		// amount with no cash, and any other type is cash for the whole total.
		switch (settlementType) {
		case 2: // 刷卡
		case 3: // 刷卡转现金
		case 4:
			if (cardAmount >= total) {

			} else {
				cash = total - cardAmount;
			}
			txt_cash.setText(String.format("%.2f", cash));
			txt_cardInfo.setText(order.getCardInfo());
			break;
		case 5: // 银行卡已付款
			txt_cash.setText("0");
			txt_cardInfo.setText("客户已通过银行卡成功付款" + order.getPayMoney());
			break;
		case 6: // 微信已付款
			txt_cash.setText("0");
			txt_cardInfo.setText("客户已通过微信成功付款" + order.getPayMoney());
			break;
		case 7: // 支付宝已付款
			txt_cash.setText("0");
			txt_cardInfo.setText("客户已通过支付宝成功付款" + order.getPayMoney());
			break;
		default: // 现金
			txt_cash.setText(total + "");
			txt_cardInfo.setText("结算方式：现金支付");
			break;
		}

		// For orders from "114IOS" or "114Android" with a PayMoney other than "0", the paid amount
		// is fixed and the field locked; every other order defaults to the computed total and
		// stays editable.
		if (order.getOrderSource().equals("114IOS") || order.getOrderSource().equals("114Android")) {
			if (order.getPayMoney().equals("0")) {
				et_amount.setText(map.get("total"));
			} else {
				et_amount.setText(order.getPayMoney());
				et_amount.setEnabled(false);
			}
		} else {
			et_amount.setText(map.get("total"));
		}
	}

	// 清空订单与代驾数据
	private void clearData() {
		// 清空drivng表
		SharedPreferences sp = getSharedPreferences("drivng", MODE_PRIVATE);
		// Clears the "drivng" trip record, the stored order and the stored grab start time, so
		// initLayoutDetail's countdown falls back to a full 40 for the next offer.
		CommonUtility.ClearDriving(sp);
		// 清空order表
		sp = getSharedPreferences("order", MODE_PRIVATE);
		CommonUtility.ClearOrder(sp);
		sp.edit().clear().commit();
		// 清空倒计时
		getSharedPreferences("spCountDownForDriverReceiveOrder", MODE_PRIVATE).edit().clear().commit();
	}

	// ----------------------------------------网络访问-----------------------------------

	// 获取司机信息
	private void getDriverInfo() {
		// A progress dialog is shown unless one is already up; handler dismisses it on any
		// message, so a request path that sends no message leaves it showing.
		if ((cpd == null || !cpd.isShowing())) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		SharedPreferences sp = getSharedPreferences("logined", MODE_PRIVATE);
		// The stored user code identifies the driver; a successful reply replaces the stored
		// driver as a whole.
		driver = CommonUtility.getDriver(sp);

		// 参数设置
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("userCode", driver.getUserCode());
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("userCode", driver.getUserCode());
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/DriverInfo", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(103);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
				String jsonMessage = t + "";
				if (jsonMessage != null && !jsonMessage.equals("")) {
					// 去掉json两边的引号，并去掉中间的\
					jsonMessage = jsonMessage.substring(1);
					jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1).replace("\\", "");

					try {
						// The reply counts as an error whenever its text contains "IsError": error
						// replies go to handler 101, parse failures to 104 and network failures to
						// 103, and all three open NoNetActivity.
						if (jsonMessage.contains("IsError")) {
							JSONObject obj = new JSONObject(jsonMessage);
							Message msg = new Message();
							msg.what = 101;
							Bundle b = new Bundle();
							b.putString("msg", obj.getString("ErrorMsg"));
							msg.setData(b);
							handler.sendMessage(msg);
						} else {
							JSONObject obj = new JSONObject(jsonMessage);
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
							// The update intervals, score and last notice id arrive as strings and
							// are parsed to integers before being stored.
							driver.setIntervalNoOrder(Integer.parseInt(obj.getString("UpdateSiteIntervalMinute")));
							driver.setIntervalHaveOrder(Integer.parseInt(obj.getString("UpdateSiteIntervalRunning")));
							driver.setScore(Integer.parseInt(obj.getString("Score")));
							driver.setLastNoticeId(Integer.parseInt(obj.getString("LastNoticeId")));
							driver.setOrderAmount(obj.getString("OrderAmount"));
							String motto = obj.getString("Motto");
							if (motto.equals("")) {
								driver.setMottoContent("每一天都是新的一天");
								driver.setMottoWriter("——代驾服务团队");
							} else {
								// A non-empty motto is split on '|' into content and writer, e.g.
								// "text|author"; an empty motto gets the default saying and
								// signature.
								String[] mottoParts = motto.split("\\|");
								driver.setMottoContent(mottoParts[0]);
								driver.setMottoWriter(mottoParts[1]);
							}
							// Speed is the limit that getUsefulPoints multiplies by each time gap
							// between trace points.
							driver.setSpeed(Float.parseFloat(obj.getString("Speed")));

							SharedPreferences sp = getSharedPreferences("logined", MODE_PRIVATE);
							// The driver is saved before message 100 so initView, which reads from
							// storage, sees the new state.
							CommonUtility.saveDriverInfo(driver, sp);
							handler.sendEmptyMessage(100);
						}

					} catch (JSONException e) {
						System.out.print(e);
						handler.sendEmptyMessage(104);
					}
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 更新司机状态
	private void updateDriverState(int state) {
		// Sends the requested state; the server returns the resulting state and two update
		// intervals, which handler 203 saves before rebuilding the screen. Error replies go to
		// 202, unparsable replies to 201 and network failures to 204, all shown as toasts without
		// changing the screen.
		if ((cpd == null || !cpd.isShowing())) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}

		// 参数设置
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("userCode", driver.getUserCode());
		params.put("state", state + "");
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("userCode", driver.getUserCode());
		map.put("state", state + "");
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/UpdateDriverState", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(204);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String jsonMessage = t + "";
				if (jsonMessage != null && !jsonMessage.equals("")) {
					// 去掉json两边的引号，并去掉中间的\
					jsonMessage = jsonMessage.substring(1);
					jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1).replace("\\", "");
					try {
						if (jsonMessage.contains("IsError")) {
							JSONObject obj = new JSONObject(jsonMessage);
							Message msg = new Message();
							msg.what = 202;
							Bundle b = new Bundle();
							b.putString("msg", obj.getString("ErrorMsg"));
							msg.setData(b);
							handler.sendMessage(msg);
						} else {
							JSONObject obj = new JSONObject(jsonMessage);
							Message msg = new Message();
							msg.what = 203;
							Bundle b = new Bundle();
							// The state from the reply is used rather than the requested one, so
							// the screen follows whatever the server settled on.
							b.putString("state", obj.getString("State"));
							b.putInt("IntervalHaveOrder", Integer.parseInt(obj.getString("UpdateSiteIntervalRunning")));
							b.putInt("IntervalNoOrder", Integer.parseInt(obj.getString("UpdateSiteIntervalMinute")));
							msg.setData(b);
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						System.out.print(e);
						handler.sendEmptyMessage(201);
					}
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 获取订单
	private void getOrderInfo() {
		// Fetches the driver's current order and copies the reply into the existing order field
		// before saving it; handler 303 then calls initReport in state 5 and initView otherwise.
		// An IsError reply goes to 302, which frees the driver when the message says no order was
		// found.
		if ((cpd == null || !cpd.isShowing())) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}

		SharedPreferences sp = getSharedPreferences("logined", MODE_PRIVATE);
		driver = CommonUtility.getDriver(sp);

		// 参数设置
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("userCode", driver.getUserCode());
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("userCode", driver.getUserCode());
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/GetCurrentOrder", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(301);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
				String jsonMessage = t + "";
				if (jsonMessage != null && !jsonMessage.equals("")) {
					// 去掉json两边的引号，并去掉中间的\
					jsonMessage = jsonMessage.substring(1);
					jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1).replace("\\", "");

					try {
						if (jsonMessage.contains("IsError")) {
							JSONObject obj = new JSONObject(jsonMessage);
							Message msg = new Message();
							msg.what = 302;
							Bundle b = new Bundle();
							b.putString("msg", obj.getString("ErrorMsg"));
							msg.setData(b);
							handler.sendMessage(msg);
						} else {
							JSONObject obj = new JSONObject(jsonMessage);
							// 读取已存储的订单，用于比较订单号
							SharedPreferences sp = getSharedPreferences("order", MODE_PRIVATE);
							Order savedOrder = CommonUtility.getOrder(sp);
							// Fields are written into the order object loaded earlier by initView
							// or popReport, so this relies on that field having been read from
							// storage before the reply arrives.
							order.setId(Integer.parseInt(obj.getString("Id")));
							order.setOrderStatus(Integer.parseInt(obj.getString("OrderStatus")));
							order.setAddTime(obj.getString("AddTime"));
							order.setUserCode(obj.getString("UserCode"));
							order.setOrderNo(obj.getString("OrderNo"));
							order.setWaitFeeUnit(obj.getString("WaitFeeUnit"));

							// For the same order number the stored start price and destination are
							// kept, because getStartPrice and onGetReverseGeoCodeResult write
							// their values there and taking the server's fields would overwrite
							// them.
							if (!savedOrder.getOrderNo().equals(order.getOrderNo())) {
								order.setInitPrice(obj.getString("InitPrice"));
								order.setDestination(obj.getString("Destination"));
							} else {
								order.setInitPrice(savedOrder.getInitPrice());
								order.setDestination(savedOrder.getDestination());

							}

							order.setPricePerTenMile(obj.getString("PricePerTenMile"));
							order.setCarNo(obj.getString("CarNo"));
							order.setCarType(obj.getString("CarType"));
							order.setConsumerName(obj.getString("ConsumerName"));
							String mobile = obj.getString("ConsumerMobile");
							// A JSON null read with getString comes back as the text "null"; it is
							// stored as empty so the empty-mobile checks treat the order as one
							// without a customer number.
							if (mobile.equals("null")) {
								mobile = "";
							}
							order.setConsumerMobile(mobile);
							order.setDeparturePlace(obj.getString("DeparturePlace"));
							order.setAllowDistance(obj.getString("AllowDistance"));
							order.setStartMeter(obj.getString("StartMeter"));
							order.setOrderSource(obj.getString("OrderSource"));
							order.setCardInfo(obj.getString("CardInfo"));
							order.setCardAmount(obj.getString("CardAmount"));
							order.setOrderRemark(obj.getString("OrderRemark"));
							order.setDriverLeaderMobile(obj.getString("DriverLeaderMobile"));
							order.setSettlementType(obj.getString("SettlementType"));
							order.setStartLat(obj.getString("StartLat"));
							order.setStartLng(obj.getString("StartLng"));
							order.setPayMoney(obj.getString("PayMoney"));
							order.setOrderStartTime(obj.getString("OrderStartTime"));

							CommonUtility.saveOrder(order, sp);
							Message msg = new Message();
							msg.what = 303;
							handler.sendMessage(msg);
						}

					} catch (JSONException e) {
						System.out.print(e);
						handler.sendEmptyMessage(304);
					}
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 报单
	private void reportOrder(Report report) {
		// Submits a finished or cancelled order report with every report field sent and signed.
		// Success (403) frees the driver and refreshes, an IsError reply shows its message (404),
		// and network or parse failures show a generic failure (401, 402).
		if ((cpd == null || !cpd.isShowing())) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		// 参数设置
		AjaxParams params = new AjaxParams();
		// 数据
		params.put("appKey", APP_KEY);
		params.put("orderNo", report.getOrderNo());
		params.put("orderStatus", report.getOrderStatus());
		params.put("isNeedInvoice", report.getIsNeedInvoice());
		params.put("consumerName", report.getConsumerName());
		params.put("carNo", report.getCarNo());
		params.put("carType", report.getCarType());
		params.put("departure", report.getDeparture());
		params.put("destination", report.getDestination());
		params.put("orderAmountReal", report.getOrderAmountReal());
		params.put("tip", report.getTip());
		params.put("cash", report.getCash());
		params.put("mileage", report.getMileage());
		params.put("waitStartTime", report.getWaitStartTime());
		params.put("waitFee", report.getWaitFee());
		params.put("waitTime", report.getWaitTime());
		params.put("driveStartTime", report.getDriveStartTime());
		params.put("orderEndTime", report.getOrderEndTime());
		params.put("remark", report.getRemark());
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("orderNo", report.getOrderNo());
		map.put("orderStatus", report.getOrderStatus());
		map.put("isNeedInvoice", report.getIsNeedInvoice());
		map.put("consumerName", report.getConsumerName());
		map.put("carNo", report.getCarNo());
		map.put("carType", report.getCarType());
		map.put("departure", report.getDeparture());
		map.put("destination", report.getDestination());
		map.put("orderAmountReal", report.getOrderAmountReal());
		map.put("tip", report.getTip());
		map.put("cash", report.getCash());
		map.put("mileage", report.getMileage());
		map.put("waitStartTime", report.getWaitStartTime());
		map.put("waitFee", report.getWaitFee());
		map.put("waitTime", report.getWaitTime());
		map.put("driveStartTime", report.getDriveStartTime());
		map.put("orderEndTime", report.getOrderEndTime());
		map.put("remark", report.getRemark());
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/ReportOrder", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(401);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
				String jsonMessage = t + "";
				if (jsonMessage != null && !jsonMessage.equals("")) {
					// 去掉json两边的引号，并去掉中间的\
					jsonMessage = jsonMessage.substring(1);
					jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1).replace("\\", "");

					try {
						if (jsonMessage.contains("IsError")) {
							JSONObject obj = new JSONObject(jsonMessage);
							Message msg = new Message();
							msg.what = 404;
							Bundle b = new Bundle();
							b.putString("msg", obj.getString("ErrorMsg"));
							msg.setData(b);
							handler.sendMessage(msg);
						} else {
							// The success reply is parsed only to confirm it is valid JSON; an
							// invalid one goes to 402.
							new JSONObject(jsonMessage);
							Message msg = new Message();
							msg.what = 403;
							handler.sendMessage(msg);
						}

					} catch (JSONException e) {
						System.out.print(e);
						handler.sendEmptyMessage(402);
					}
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 记录最后的轨迹信息
	private void recordTrace() {
		// Uploads the cleaned trace for the order, and an empty trace sends nothing. The progress
		// dialog shown here is closed by the next handler message, which comes from the
		// updateDriverState call popFinish makes right after.
		if ((cpd == null || !cpd.isShowing())) {
			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}
		try {
			SharedPreferences sp = getSharedPreferences("logined", MODE_PRIVATE);
			driver = CommonUtility.getDriver(sp);
			order = CommonUtility.getOrder(getSharedPreferences("order", MODE_PRIVATE));
			Driving driving = CommonUtility.getDriving(getSharedPreferences("drivng", MODE_PRIVATE));
			String trace = driving.getDrivingTrace();
			if (trace != null && !trace.equals("")) {
				// 对路径进行矫正
				trace = getUsefulPoints(trace, driver.getSpeed());
				// 参数设置
				AjaxParams params = new AjaxParams();
				params.put("appKey", APP_KEY);
				params.put("userCode", driver.getUserCode());
				params.put("orderNo", order.getOrderNo());
				params.put("locationTrace", trace);
				// 签名
				Map<String, String> map = new HashMap<String, String>();
				map.put("appKey", APP_KEY);
				map.put("userCode", driver.getUserCode());
				map.put("orderNo", order.getOrderNo());
				map.put("locationTrace", trace);
				String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
				sign = EncodeUtility.md5(sign).toLowerCase();
				params.put("sign", sign);

				FinalHttp fh = new FinalHttp();
				fh.post("http://appservice.example/AlvilixForDriver.svc/RecordOrderTrace", params, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.print(t + "");
					}

					@Override
					public AjaxCallBack<Object> progress(boolean progress, int rate) {
						return super.progress(progress, rate);
					}
				});
			}
		} catch (Exception ex) {
			System.out.print(ex);
		}
	}

	// 更新抢单时间
	private void updateReceiveOrderTime() {
		// 获取订单信息
		SharedPreferences sp = getSharedPreferences("order", MODE_PRIVATE);
		// Reads the order into a local from storage rather than using the field, so it posts
		// whatever order number was last saved.
		Order order = CommonUtility.getOrder(sp);

		// 参数设置
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("orderNo", order.getOrderNo());
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("orderNo", order.getOrderNo());
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/UpdateReceiveOrderTime", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 更新到达时间
	private void updateArriveTime() {
		// 获取订单信息
		SharedPreferences sp = getSharedPreferences("order", MODE_PRIVATE);
		// Like the other time updates, the order number comes from storage and the reply is only
		// printed.
		Order order = CommonUtility.getOrder(sp);

		// 参数设置
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("orderNo", order.getOrderNo());
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("orderNo", order.getOrderNo());
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/UpdateArriveTime", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 更新回拨时间
	private void updateCallCustomerTime() {
		// 获取订单信息
		SharedPreferences sp = getSharedPreferences("order", MODE_PRIVATE);
		Order order = CommonUtility.getOrder(sp);

		// 参数设置
		AjaxParams params = new AjaxParams();
		params.put("appKey", APP_KEY);
		params.put("orderNo", order.getOrderNo());
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("orderNo", order.getOrderNo());
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/UpdateCallCustomerTime", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 获取起步价
	private void getStartPrice() {
		// 参数设置
		AjaxParams params = new AjaxParams();
		// Requests the start price with only the app key signed. On a reply without "IsError" the
		// price is stored in the order and the driving panel is redrawn from the stored Driving
		// record; failures are ignored and leave the previous start price.
		params.put("appKey", APP_KEY);
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/GetStartPrice", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
				String jsonMessage = t + "";
				if (jsonMessage != null && !jsonMessage.equals("")) {
					// 去掉json两边的引号，并去掉中间的\
					jsonMessage = jsonMessage.substring(1);
					jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1).replace("\\", "");
					try {
						if (!jsonMessage.contains("IsError")) {
							JSONObject obj = new JSONObject(jsonMessage);
							// 存入order
							SharedPreferences sp = getSharedPreferences("order", MODE_PRIVATE);
							Order order = CommonUtility.getOrder(sp);
							// Writing to storage matters because getOrderInfo keeps this value for
							// the same order number instead of taking the server's InitPrice.
							order.setInitPrice(obj.getString("StartPrice"));
							CommonUtility.saveOrder(order, sp);
							Driving driving = CommonUtility.getDriving(getSharedPreferences("drivng", MODE_PRIVATE));
							showViewData(driving);
						}
					} catch (JSONException e) {
						System.out.print(e);
					}
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// ----------------------------------------命令与地址解析-----------------------------------

	private Handler handler = new Handler() {
		// Created with the activity on the main thread, so every network and geocoder callback
		// funnels its result here and UI work runs on that thread. Codes group by request: 1xx
		// driver info, 2xx state update, 3xx order fetch, 4xx report, 150 and 151 order refetch
		// after geocoding, 521 report preparation.
		public void handleMessage(Message msg) {
			// The progress dialog is closed for every message before its case runs; a case that
			// starts a new request opens it again.
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}
			Bundle b = msg.getData();
			SharedPreferences sp = getSharedPreferences("logined", MODE_PRIVATE);
			switch (msg.what) {
			case 100: // 获取司机信息成功
				initView();
				break;
			case 101: // 获取司机信息业务错误
				Toast.makeText(JobActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
				Intent nonet = new Intent(JobActivity.this, NoNetActivity.class);
				startActivity(nonet);
				break;
			case 103:
				Toast.makeText(JobActivity.this, "更新数据失败，请重试", Toast.LENGTH_SHORT).show();
				Intent nonet2 = new Intent(JobActivity.this, NoNetActivity.class);
				startActivity(nonet2);
				break;
			case 104:
				Toast.makeText(JobActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
				Intent nonet3 = new Intent(JobActivity.this, NoNetActivity.class);
				startActivity(nonet3);
				break;
			case 201:
				Toast.makeText(JobActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 202:
				Toast.makeText(JobActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
				break;
			case 203:// 更新司机状态成功
				driver.setState(b.getString("state"));
				driver.setIntervalHaveOrder(b.getInt("IntervalHaveOrder"));
				driver.setIntervalNoOrder(b.getInt("IntervalNoOrder"));

				CommonUtility.saveDriverInfo(driver, sp);
				// Arriving at the customer (state 3) starts a new trip record: waiting type,
				// isStartWait 1 so the first drive press fetches the start price, an empty trace,
				// and a time record opened with a waiting entry at now so getWaitTime measures
				// from arrival.
				if (Integer.parseInt(b.getString("state")) == 3) {
					SharedPreferences spDriving = getSharedPreferences("drivng", MODE_PRIVATE);
					// 重建section
					Driving driving = new Driving();
					driving.setDrivingType(0);
					String currentTime = CommonUtility.getCurrentTime();
					driving.setWaitStartTime(currentTime);
					driving.setWaitEndTime(currentTime);
					driving.setDrivingStartLongitude("0");
					driving.setDrivingStartLatitude("0");
					driving.setDrivingEndLongitude("0");
					driving.setDrivingEndLatitude("0");
					driving.setDrivingTrace("");
					driving.setDrivingEndTime(currentTime);
					driving.setIsStartWait(1);
					driving.setDrivingTimeRecord(currentTime + ",0" + "|");
					CommonUtility.saveDriving(driving, spDriving);
				}
				// initView rebuilds the screen for the new state after the stored driver has been
				// updated above.
				initView();
				break;
			case 204:
				Toast.makeText(JobActivity.this, "更新数据失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			case 301:
				Toast.makeText(JobActivity.this, "更新数据失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			case 302:
				String errorMsg = b.getString("msg");
				Toast.makeText(JobActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				// Only this particular server message frees the driver; other order errors just
				// show the toast.
				if (errorMsg.contains("没有获取到订单")) { // {设置为空闲}
					updateDriverState(1);
				}
				break;
			case 304:
				Toast.makeText(JobActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 303: // 获取订单信息成功
				// 如果司机状态为5（代驾已完成），则初始化报单界面，否则刷新界面
				if (Integer.parseInt(driver.getState()) == 5) {
					// State 5 uses initReport, not initView: initView would run initLayoutDetail's
					// state-5 branch again, restarting the card-info and geocode chain that led
					// here.
					initReport();
				} else {
					initView();
				}

				// 停止语音
				if (AmapService.mPlayer != null) {
					AmapService.mPlayer.stop();
				}
				break;
			case 401:
			case 402:
				Toast.makeText(JobActivity.this, "回单失败", Toast.LENGTH_SHORT).show();
				break;
			case 403:
				Toast.makeText(JobActivity.this, "回单成功", Toast.LENGTH_SHORT).show();
				// The driver is set free locally and saved, then refetched so the screen follows
				// the server's own state.
				driver.setState("1");
				// 更新存储的司机状态
				CommonUtility.saveDriverInfo(driver, sp);
				getDriverInfo();
				break;
			case 404:
				Toast.makeText(JobActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
				break;
			case CheckCustomerCancelOrder:
				getDriverInfo();
				break;
			// 150 and 151 both come from onGetReverseGeoCodeResult, after a failed or successful
			// lookup; either way the order is refetched to finish building the report.
			case 150:
			case 151:
				getOrderInfo();
				break;
			// 521 comes from getOrderCardInfo whatever its outcome.
			case 521:
				preReport();
				break;

			default:
				break;
			}
		}
	};

	// ----------------------------------------定时器-----------------------------------
	// 后台服务的Intent
	public static Intent serviceIntent;

	// ----------------------------------------定位-----------------------------------

	// 地址解析
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		// Answers jumptoDrivingMapNavi: with no result or an error only a toast appears; otherwise
		// navigation runs from the driver's stored position to the found location, handing the
		// SDK's parameters to BNavigatorActivity.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(JobActivity.this, "没有取到目的地地址", Toast.LENGTH_SHORT).show();
		} else {
			BaiduNaviManager.getInstance().launchNavigator(this, Double.parseDouble(driver.getLatitude()), Double.parseDouble(driver.getLongitude()),
					"", result.getLocation().latitude, result.getLocation().longitude, "", 2, true,
					1, new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听
						@Override
						public void onJumpToNavigator(Bundle configParams) {
							Intent intent = new Intent(JobActivity.this, BNavigatorActivity.class);
							intent.putExtras(configParams);
							startActivity(intent);
						}

						@Override
						public void onJumpToDownloader() {
						}
					});
		}

	}

	// 反地址解析
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Serves the free panel's address label (states 1 and 4), preReport's destination lookup
		// (state 5) and postDriverSite's refresh. Exceptions, such as a non-numeric state, are
		// swallowed and leave the screen unchanged.
		try {
			int state = Integer.parseInt(driver.getState());
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				if (state == 1 || state == 4) {
					txt_site.setText(result.getAddress()); // 更新界面
				}
				if (state == 5) {
					// 获取订单信息并存储
					SharedPreferences sp = getSharedPreferences("order", MODE_PRIVATE);
					// order is the field, not a fresh read; the address replaces its destination
					// and the whole object is saved, so this relies on the field matching the
					// stored order.
					order.setDestination(result.getAddress());
					CommonUtility.saveOrder(order, sp);
					// 获取更新后的订单
					handler.sendEmptyMessage(151);
				}
			} else {
				if (state == 1 || state == 4) {

					txt_site.setText("暂未获取到您的地址");
				} else {
					// Outside the free states a failed lookup still sends 150 so the order is
					// refetched; in state 5 this lets the report form appear without a geocoded
					// destination.
					handler.sendEmptyMessage(150);
				}
			}
		} catch (Exception ex) {
		}
	}

	// 定位监听器
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Stopping after the first non-null fix turns the 5-second scan into a single reading per
		 * startLocation call. The coordinates go onto the in-memory driver and to the server
		 * through postDriverSite; they are not saved to preferences here.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("定位启动", "ee");
			if (location != null) {
				stopLocation(); // 停止定位
				Double latitude = location.getLatitude();// 获取纬度
				Double longitude = location.getLongitude();// 获取经度
				Log.i("坐标", "latitude:" + latitude + ",longitude：" + longitude);
				Toast.makeText(JobActivity.this, latitude + "," + longitude, Toast.LENGTH_SHORT).show();
				driver.setLongitude(longitude + "");
				driver.setLatitude(latitude + "");

				postDriverSite(longitude + "", latitude + "");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	// 点击输入框以外区域时隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each press outside the focused edit box the keyboard is hidden; the event is still
		// passed on, so the touched view receives it as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	// 判断是否是除了文字编辑框以外的其他控件
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean shouldHide = false;
		if ((v != null) && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The focused box's window bounds are compared with the touch point; the comparisons
			// are strict, so a touch exactly on an edge counts as outside.
			if (!(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {
				shouldHide = true;
			}
		}
		return shouldHide;
	}

	// 隐藏键盘
	private void hideSoftInput(IBinder token) {
		// A null token means the view is not attached to a window, so there is no keyboard to
		// hide.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 初始化百度定位并发起定位请求
	private void startLocation() {
		Log.i("开启地图", "开启地图");
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocClient.setLocOption(option);
		// The client is started and then asked for a fix at once; myListener stops it again after
		// the first result.
		mLocClient.start();
		if (mLocClient != null) {
			mLocClient.requestLocation();
		}

	}

	// 更新司机当前位置
	private void postDriverSite(String longitude, String latitude) {
		// 参数设置
		AjaxParams params = new AjaxParams();
		// The coordinates sent come from the driver object, which onReceiveLocation updates just
		// before calling here. A reply without "IsError" triggers a reverse geocode of the same
		// point, so the free panel's address follows the new position.
		params.put("appKey", APP_KEY);
		params.put("userCode", driver.getUserCode());
		params.put("longitude", driver.getLongitude());
		params.put("latitude", driver.getLatitude());
		// 签名
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", APP_KEY);
		map.put("userCode", driver.getUserCode());
		map.put("longitude", driver.getLongitude());
		map.put("latitude", driver.getLatitude());
		String sign = String.format("%s%s%s", SECRET_KEY, EncodeUtility.JoinUtil(map), SECRET_KEY);
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://appservice.example/AlvilixForDriver.svc/UpdateDriverSite", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.print(t + "");
				String jsonMessage = t + "";
				if (jsonMessage != null && !jsonMessage.equals("")) {
					// 去掉json两边的引号，并去掉中间的\
					jsonMessage = jsonMessage.substring(1);
					jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1).replace("\\", "");

					if (jsonMessage.contains("IsError")) {

					} else {
						// 更新界面地址
						LatLng ptCenter = new LatLng(Float.valueOf(driver.getLatitude()), Float.valueOf(driver.getLongitude()));
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
					}
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	// 停止定位
	private void stopLocation() {
		// Called from the location listener after each fix and from onDestroy.
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	// ----------------------------------------百度导航-----------------------------------

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		// Engine success is only recorded in mIsEngineInitSuccess; start and failure do nothing.
		public void engineInitSuccess() {
			mIsEngineInitSuccess = true;
		}

		public void engineInitStart() {
		}

		public void engineInitFail() {
		}
	};

	private BNKeyVerifyListener mKeyVerifyListener = new BNKeyVerifyListener() {

		@Override
		public void onVerifySucc() {

		}

		@Override
		public void onVerifyFailed(int code, String message) {
			Toast.makeText(JobActivity.this, "系统错误,暂时无法导航", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Returns the external storage root when it is mounted and null otherwise; onCreate passes the
	 * result to initEngine.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	// ----------------------------------------广播-----------------------------------

	private DataReceiver dataReceiver;

	/**
	 * Setting every interrupt flag makes each pending countdown runnable return on its next tick
	 * without reposting, so no tick touches views after destruction; the geocoder is released and
	 * location stopped before the superclass call.
	 */
	@Override
	public void onDestroy() {
		// 停止各倒计时
		isInterrupt = isInterruptForReceiveOrder = isInterruptForOrderStart = isInterruptNotice = true;
		mSearch.destroy();
		stopLocation();
		super.onDestroy();
	}

	/**
	 * Any broadcast with the JobActivity action just reruns initView, which rereads driver and
	 * order from storage, so a sender must save its new data before broadcasting.
	 */
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i("广播", "接收到广播");
			// 接收到广播后更新UI界面
			initView();

		}

	}
}
