/*
 * Runs the settings menu. Most rows open other screens, while logout, the unread-notice badge and
 * the update check have their own logic. onResume compares the last notice id the user opened,
 * kept in "spNotice", with the LastNoticeId of the driver saved in "logined". An update runs from
 * a click through CheckUpdate, which stores appUrl and posts GO_UPDATE for a newer version. The
 * handler refuses while an order is saved; otherwise goUpdate asks for confirmation and
 * downLoadApk fetches and installs the package on a worker thread, reporting failure with
 * DOWN_ERROR.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.driver.model.Driver;
import com.alvilix.driver.model.Order;
import com.alvilix.driver.utility.CommonUtility;
import com.alvilix.driver.utility.CustomDialog;
import com.alvilix.driver.utility.EncodeUtility;
import com.alvilix.driver.utility.ExitManager;
import com.alvilix.driver.utility.UpdateHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends Activity implements View.OnClickListener {

	private Button btn_quit;
	/**
	 * Shared between downLoadApk, which creates it, and the DOWN_ERROR branch, which dismisses it.
	 */
	private ProgressDialog pd;
	private FinalHttp fh = new FinalHttp();
	private static final String GETNEWEDITION_URL = "https://appservice.example/AlvilixForDriver.svc/GetNewEdition";
	/**
	 * Private message codes for mHandler.
	 */
	private static final int DOWN_ERROR = 1003;
	private static final int GO_UPDATE = 1002;
	private TextView txt_version;
	private ImageView iv_new;
	/**
	 * Download address from the last successful update check; downLoadApk reads it.
	 */
	private String appUrl = "";
	/**
	 * Installed version code, set just before each check and compared with the server's value.
	 */
	private int versionCode = 0;

	/**
	 * oldNoticeId is the last notice id the user opened; currentNoticeId is the newest one stored
	 * with the driver.
	 */
	int oldNoticeId = 0, currentNoticeId = 0;

	/**
	 * Handles results on the handler's thread, including DOWN_ERROR sent from the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_UPDATE:
				SharedPreferences sp = getSharedPreferences("order",
						Activity.MODE_PRIVATE);
				Order order = CommonUtility.getOrder(sp);
				// A saved order with a non-empty order number blocks the update while that order
				// is unfinished.
				if (order != null && !order.getOrderNo().equals("")) {
					Toast.makeText(MoreActivity.this, "当前有订单尚未完成，不能升级",
							Toast.LENGTH_SHORT).show();
				} else {
					goUpdate();
				}
				break;
			case DOWN_ERROR:
				pd.dismiss();
				Toast.makeText(MoreActivity.this, "下载新版本失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more);
		LinearLayout tr_notice = (LinearLayout) findViewById(R.id.tr_notice);// 公告
		LinearLayout tr_changeMobile = (LinearLayout) findViewById(R.id.tr_changeMobile);// 变更手机
		LinearLayout tr_feedback = (LinearLayout) findViewById(R.id.tr_feedback);// 意见反馈
		LinearLayout tr_update = (LinearLayout) findViewById(R.id.tr_update);// 检测更新
		LinearLayout tr_billboard = (LinearLayout) findViewById(R.id.tr_billboard);// 榜单
		LinearLayout tr_customer = (LinearLayout) findViewById(R.id.tr_customer);// 联系客服
		LinearLayout tr_price = (LinearLayout) findViewById(R.id.tr_price);// 收费标准

		txt_version = (TextView) findViewById(R.id.txt_version);
		txt_version.setText(UpdateHelper.getVerName(this));
		iv_new = (ImageView) findViewById(R.id.iv_new);

		Button btn_quit = (Button) findViewById(R.id.btn_quit);
		btn_quit.setOnClickListener(this);
		tr_notice.setOnClickListener(this);
		tr_changeMobile.setOnClickListener(this);
		tr_feedback.setOnClickListener(this);
		tr_update.setOnClickListener(this);
		tr_billboard.setOnClickListener(this);
		tr_customer.setOnClickListener(this);
		tr_price.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是否有未读的司机公告
		SharedPreferences sp = getSharedPreferences("spNotice",
				Activity.MODE_PRIVATE);
		// Stored as a string, and it falls back to "0" when no notice has been opened yet. For
		// example, a stored "3" with a LastNoticeId of 5 shows the badge; after the notice row
		// writes "5", the next onResume hides it.
		oldNoticeId = Integer.parseInt(sp.getString("noticeId", "0"));
		sp = getSharedPreferences("logined", Activity.MODE_PRIVATE);
		Driver driver = CommonUtility.getDriver(sp);
		// The getDriver result is used without a null check, so a driver must be stored before
		// this screen resumes.
		currentNoticeId = driver.getLastNoticeId();
		if (currentNoticeId > oldNoticeId) {
			iv_new.setVisibility(View.VISIBLE);
		} else {
			iv_new.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tr_notice:
			SharedPreferences sp = getSharedPreferences("spNotice",
					Activity.MODE_PRIVATE);
			// Marks the current notice as read before opening the list, so returning here hides
			// the badge.
			sp.edit().putString("noticeId", currentNoticeId + "").commit();
			Intent it = new Intent(this, NoticeActivity.class);
			startActivity(it);
			break;
		case R.id.tr_billboard:
			it = new Intent(this, BillboardActivity.class);
			startActivity(it);
			break;
		case R.id.tr_changeMobile:
			it = new Intent(this, ChangeMobileActivity.class);
			startActivity(it);
			break;
		case R.id.tr_feedback:
			it = new Intent(this, FeedbackActivity.class);
			startActivity(it);
			break;
		case R.id.tr_customer:
			it = new Intent(this, CustomerActivity.class);
			startActivity(it);
			break;
		case R.id.tr_price:
			it = new Intent(this, PriceActivity.class);
			startActivity(it);
			break;
		case R.id.tr_update:
			// Read on each click so the comparison uses the version that is installed now.
			versionCode = UpdateHelper.getVerCode(this); // 获取当前应用版本号
			// 检测更新
			CheckUpdate();
			break;
		case R.id.btn_quit:
			popQuit();
			break;
		default:
			break;
		}
	}

	/**
	 * Offers logout only when the saved driver's state parses to 0, 1 or 4. Any other state shows
	 * a toast, and with no saved driver nothing happens.
	 */
	private void popQuit() {
		SharedPreferences sp = getSharedPreferences("logined",
				Activity.MODE_PRIVATE);
		Driver driver = CommonUtility.getDriver(sp);
		if (driver != null) {
			int state = Integer.parseInt(driver.getState());
			if (state == 0
					|| state == 1
					|| state == 4) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setMessage("确认要注销吗?");
				builder.setTitle("提示");
				builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								clearData();
							}
						});
				builder.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				Toast.makeText(MoreActivity.this, "当前有订单未完成，不能注销手机",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Wipes the driving, order, driver and first-launch preferences, then opens StartActivity.
	 */
	private void clearData() {// 清除本地数据
		SharedPreferences sp = getSharedPreferences("drivng",
				Activity.MODE_PRIVATE);
		CommonUtility.ClearDriving(sp);
		sp = getSharedPreferences("order", Activity.MODE_PRIVATE);
		CommonUtility.ClearOrder(sp);
		sp = getSharedPreferences("logined", Activity.MODE_PRIVATE);
		CommonUtility.ClearDriver(sp);
		sp = getSharedPreferences("isFirstIn", Activity.MODE_PRIVATE);
		CommonUtility.ClearFirstIn(sp);
		Intent it = new Intent(this, StartActivity.class);
		startActivity(it);

	}

	/**
	 * Posts a request signed the same way as the other calls (sign key, joined map, sign key, MD5,
	 * lower case), carrying only the app key.
	 */
	private void CheckUpdate() {
		try {
			AjaxParams params = new AjaxParams();
			params.put("appKey", "YOUR_APP_KEY");
			Map<String, String> map = new HashMap<String, String>();
			map.put("appKey", "YOUR_APP_KEY");

			String sign = String.format("%s%s%s", "YOUR_SIGN_KEY",
					EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
			sign = EncodeUtility.md5(sign).toLowerCase();
			params.put("sign", sign);
			fh.post(GETNEWEDITION_URL, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(MoreActivity.this, "检测更新失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					MoreActivity.this.removeDialog(0);// 如果下载则取消
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					MoreActivity.this.removeDialog(0);
					System.out.print("" + t);
					String jsonMessage = "" + t;
					if (jsonMessage == null || jsonMessage.equals(""))
						return;
					// Same unwrapping as the other replies: strip the surrounding quotes and every
					// backslash.
					jsonMessage = jsonMessage.substring(1);
					jsonMessage = jsonMessage.substring(0,
							jsonMessage.length() - 1);
					jsonMessage = jsonMessage.replace("\\", "");
					try {
						if (!jsonMessage.contains("IsError")) {
							JSONObject obj = new JSONObject(jsonMessage);
							final int newVersionCode = Integer.parseInt(obj
									.getString("VersionCode"));
							appUrl = obj
									.getString("AppUrl");
							// For example, a server VersionCode of 12 against an installed 11
							// posts GO_UPDATE, while 11 or lower only shows the up-to-date toast.
							// Replies containing IsError are ignored.
							if (newVersionCode > versionCode) {
								Message msg = new Message();
								msg.what = GO_UPDATE;
								// Goes through mHandler, so the order check and the confirmation
								// dialog run from the handler rather than inside the callback.
								mHandler.sendMessage(msg);
							} else {
								Toast.makeText(MoreActivity.this, "当前已是最新版本！",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						System.out.print(e);
					}
				}

				@Override
				public AjaxCallBack<Object> progress(boolean progress, int rate) {
					return super.progress(progress, rate);
				}
			});
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}
	}

	/**
	 * Asks for confirmation. Only the positive button starts the download; cancel just closes the
	 * dialog.
	 */
	private void goUpdate() {
		CustomDialog.Builder builder = new CustomDialog.Builder(
				MoreActivity.this);
		builder.setMessage(R.string.is_need_update);
		builder.setPositiveButton(getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoadApk();
					}
				});
		builder.setNegativeButton(getString(R.string.btn_cancel), null);
		builder.create().show();
	}

	protected void downLoadApk() {
		pd = new ProgressDialog(MoreActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();

		// The download blocks, so it runs on a new thread. Any exception, including one from
		// installApk, becomes DOWN_ERROR.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = UpdateHelper.getFileFromServer(appUrl, pd);
					// Waits three seconds after the file is fetched before starting the install.
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 安装apk
	protected void installApk(File file) {
		// Hands the downloaded file to the system package installer through ACTION_VIEW with the
		// APK MIME type, then exits the app through ExitManager.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);

		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");// 通过安装包的路径获取安装包的URI
		startActivity(intent);
		ExitManager.getInstance().exit();
	}

}
