package com.alvilix.driver.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alvilix.driver.R;
import com.alvilix.driver.model.Driver;
import com.alvilix.driver.model.Order;
import com.alvilix.driver.socket.IoUtility;
import com.alvilix.driver.socket.SocketClient;
import com.alvilix.driver.utility.CommonUtility;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 后台定位服务：记录位置与代驾轨迹，按间隔通过socket上报位置并接收派单
public class AmapService extends Service {

	public static MediaPlayer mPlayer; // 新订单提示音

	private Handler handler; // 主线程：定时与处理回复
	private ExecutorService executor; // 后台线程：socket通讯（依次进行）
	private LocationClient mLocClient;
	private boolean destroyed = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		executor = Executors.newSingleThreadExecutor();
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					saveLocation(location.getLongitude() + "", location.getLatitude() + "");
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	// 每次启动（司机状态变化）立即上报一次，再按当前状态的间隔上报
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(report);
		handler.post(report);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		handler.removeCallbacks(report);
		executor.shutdown();
		mLocClient.stop();
		super.onDestroy();
	}

	// 保存位置；代驾中（状态3且正在行驶）则记录轨迹
	private void saveLocation(String longitude, String latitude) {
		SharedPreferences sp = getSharedPreferences("logined", MODE_PRIVATE);
		sp.edit().putString("Longitude", longitude).putString("Latitude", latitude).commit();
		SharedPreferences spDriving = getSharedPreferences("drivng", MODE_PRIVATE);
		if (sp.getString("State", "").equals("3") && CommonUtility.getDriving(spDriving).getDrivingType() == 1) {
			String trace = spDriving.getString("DrivingTrace", "") + longitude + "," + latitude + "," + CommonUtility.getCurrentTime() + "|";
			spDriving.edit().putString("DrivingTrace", trace).commit();
		}
	}

	// 上报位置：后台发送，回复交给主线程处理
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			mLocClient.requestLocation();
			Driver driver = CommonUtility.getDriver(getSharedPreferences("logined", MODE_PRIVATE));
			final Vector<String> data = new Vector<String>();
			data.add(driver.getUserCode());
			data.add(driver.getLongitude());
			data.add(driver.getLatitude());
			final String mobile = driver.getMobile();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					String[] fields = null;
					try {
						SocketClient client = new SocketClient("appservice.example", 9994);
						byte[] reply = client.sendMsg(IoUtility.makePacket("SITE", data, mobile));
						client.closeSocket();
						if (reply != null) {
							fields = new String(reply, "UTF-8").split("\u0003", -1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					final String[] result = fields;
					handler.post(new Runnable() {
						@Override
						public void run() {
							onReply(result);
						}
					});
				}
			});
		}
	};

	// 处理回复：状态[, 私保叫车的订单号, 客户电话, 出发地, 目的地, 预约时间, 备注]
	private void onReply(String[] fields) {
		if (destroyed) {
			return;
		}
		SharedPreferences sp = getSharedPreferences("logined", MODE_PRIVATE);
		if (fields != null && fields[0].matches("\\d+")) {
			boolean changed = false;
			String oldState = sp.getString("State", "");
			sp.edit().putString("State", fields[0]).commit();
			if (fields[0].equals("2") && !oldState.equals("2")) { // 新订单：开始抢单倒计时并提示
				getSharedPreferences("spCountDownForDriverReceiveOrder", MODE_PRIVATE).edit()
						.putString("CountDownForDriverReceiveOrder", CommonUtility.getCurrentTime()).commit();
				playSound();
				changed = true;
			}
			SharedPreferences spSbr = getSharedPreferences("spSbrOrder", MODE_PRIVATE);
			if (fields.length >= 7 && !fields[1].equals(CommonUtility.getOrder(spSbr).getOrderNo())) { // 私保叫车
				Order order = new Order();
				order.setOrderNo(fields[1]);
				order.setConsumerMobile(fields[2]);
				order.setDeparturePlace(fields[3]);
				order.setDestination(fields[4]);
				order.setOrderStartTime(fields[5]);
				order.setOrderRemark(fields[6]);
				CommonUtility.saveOrder(order, spSbr);
				changed = true;
			}
			if (changed) {
				sendBroadcast(new Intent("com.alvilix.driver.JobActivity"));
			}
		}
		// 下次上报：有单(2,3)按秒，无单按分钟
		Driver driver = CommonUtility.getDriver(sp);
		String state = driver.getState();
		long delay = state.equals("2") || state.equals("3") ? driver.getIntervalHaveOrder() * 1000L : driver.getIntervalNoOrder() * 60000L;
		handler.removeCallbacks(report);
		handler.postDelayed(report, Math.max(delay, 1000L));
	}

	// 播放新订单提示音
	private void playSound() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		try {
			mPlayer = MediaPlayer.create(this, R.raw.morning);
			if (mPlayer != null) {
				mPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
