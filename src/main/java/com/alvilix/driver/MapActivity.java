/*
 * Shows other online drivers near the logged-in driver, both as markers on a Baidu map and as a
 * list, with a radio group switching between the two views. Each resume reads the stored driver,
 * centres the map on that driver's position and posts a signed request for nearby drivers. The
 * response callback parses the drivers into listDrivers, then posts a message code to the
 * main-thread handler. The handler dismisses the progress dialog and either shows an error toast
 * or builds the markers and the list from that shared list. Tapping a marker or a list row opens
 * DriverActivity with the chosen Driver.
 */
package com.alvilix.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.alvilix.driver.model.Driver;
import com.alvilix.driver.utility.CommonUtility;
import com.alvilix.driver.utility.CustomProgressDialog;
import com.alvilix.driver.utility.EncodeUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends Activity {

	private RadioGroup submap_group;
	private RadioButton subradio_map;
	private RadioButton subradio_list;
	private MapView mMapView;
	private BaiduMap bMap;

	private Driver driver;

	private ListView mListView;

	/**
	 * Replaced as a whole on each parsed response and read by both the marker and list builders,
	 * so list positions and marker entries always refer to the same objects.
	 */
	private List<Driver> listDrivers;

	/**
	 * Rebuilt by addMarkersToMap on every refresh; the marker click listener searches it to map a
	 * tapped marker back to its driver.
	 */
	private Map<Driver, Marker> driverMarkers = null;

	/**
	 * Shared by the request start, the handler and onDestroy, so whichever runs first can dismiss
	 * the one dialog that is showing.
	 */
	private CustomProgressDialog cpd;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Replies can arrive after the activity is gone, and touching its views or dialog then
			// would fail, so late messages are dropped.
			if (isDestroyed()) { // 界面已销毁，不再处理回复
				return;
			}
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}

			switch (msg.what) {
			case 501:
			case 502:
				Toast.makeText(MapActivity.this, "获取附近司机失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 503:
				addMarkersToMap();
				loadListView();
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		submap_group = (RadioGroup) findViewById(R.id.submap_group);
		subradio_map = (RadioButton) findViewById(R.id.subradio_map);

		mMapView = (MapView) findViewById(R.id.map);

		subradio_list = (RadioButton) findViewById(R.id.subradio_list);

		mListView = (ListView) findViewById(R.id.mListView);

		// The map and the list fill the same area, and exactly one is made visible while the
		// checked button's text is turned white.
		submap_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.subradio_map:
					currentRadio = 1;
					subradio_map.setTextColor(Color.parseColor("#ffffff"));
					subradio_list.setTextColor(Color.parseColor("#003270"));
					mMapView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);

					break;
				case R.id.subradio_list:
					subradio_map.setTextColor(Color.parseColor("#003270"));
					subradio_list.setTextColor(Color.parseColor("#ffffff"));
					mMapView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					currentRadio = 2;
					break;
				}
			}
		});
	}

	private int currentRadio = 1;

	private void initData() {
		// Clears old markers and the list adapter before any new data arrives, so stale drivers
		// are not shown while the request is in flight.
		bMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13);
		bMap.setMapStatus(msu);
		bMap.clear();
		mListView.setAdapter(null);
		SharedPreferences sp = getSharedPreferences("logined", MODE_PRIVATE);
		driver = CommonUtility.getDriver(sp);

		// The request is sent only when a stored driver exists, its state is not "0" and its
		// longitude is not "0"; otherwise the user is only told to go on duty and upload a
		// location.
		if (driver != null && !driver.getState().equals("0")
				&& !driver.getLongitude().equals("0")) {
			msu = MapStatusUpdateFactory.newLatLng(new LatLng(Double
					.parseDouble(driver.getLatitude()), Double.parseDouble(driver
					.getLongitude())));
			bMap.setMapStatus(msu);
			getOnLineDrivers();
		} else {
			Toast.makeText(this, "请上班并上传定位", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		// Called on every resume, not only on creation, so returning from DriverActivity fetches
		// the nearby drivers again.
		initData();
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * 销毁地图
	 */
	@Override
	protected void onDestroy() {
		// 保持与 Activity 的生命周期一致
		if (cpd != null && cpd.isShowing()) {
			cpd.dismiss();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	int cc = 0;

	private void getOnLineDrivers() {
		// Creates a new dialog only if none is showing, so repeated refreshes do not stack
		// dialogs.
		if (cpd == null || !cpd.isShowing()) {
			cpd = CustomProgressDialog.createDialog(MapActivity.this);
			cpd.show();
		}
		// 组装参数
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("longitude", driver.getLongitude() + "");
		params.put("latitude", driver.getLatitude() + "");

		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("longitude", driver.getLongitude() + "");
		map.put("latitude", driver.getLatitude() + "");
		// The signature is the secret, then the joined parameter map, then the secret again,
		// hashed with MD5 and lowercased; the map repeats the three posted values so the signature
		// covers exactly what is sent.
		String sign = String.format("%s%s%s", "YOUR_SIGN_SECRET",
				EncodeUtility.JoinUtil(map), "YOUR_SIGN_SECRET");
		sign = EncodeUtility.md5(sign).toLowerCase();
		params.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/AlvilixForDriver.svc/DriverOnline",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						handler.sendEmptyMessage(501);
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

							// Drops the first and last characters and every backslash, turning a
							// quoted, escaped body such as "[{\"Id\":\"7\"}]" into [{"Id":"7"}]
							// before it is parsed.
							jsonMessage = jsonMessage.substring(1);
							jsonMessage = jsonMessage.substring(0,
									jsonMessage.length() - 1).replace("\\", "");
							try {
								JSONArray jsonArray = new JSONArray(
										jsonMessage);
								listDrivers = new ArrayList<Driver>();
								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject obj = (JSONObject) jsonArray
											.opt(i);
									// Entries whose UserCode equals the logged-in driver's are
									// skipped, so the user never appears among the nearby drivers.
									if (!obj.getString("UserCode").equals(
											driver.getUserCode())) {
										Driver driver = new Driver();
										driver.setId(Integer.parseInt(obj
												.getString("Id")));
										driver.setUserCode(obj
												.getString("UserCode"));
										driver.setRealName(obj
												.getString("RealName"));
										driver.setMobile(obj
												.getString("Mobile"));
										driver.setAmount(obj
												.getString("Amount"));
										driver.setDistance(obj
												.getString("Distance"));
										driver.setDriveCount(obj
												.getString("DriveCount"));
										driver.setIssueDate(obj
												.getString("IssueDate"));
										driver.setLicenseNumber(obj
												.getString("LicenseNumber"));
										driver.setPhoto(obj.getString("Photo"));
										driver.setStar(obj.getString("Star"));
										driver.setState(obj.getString("State"));
										driver.setLongitude(obj
												.getString("Longitude"));
										driver.setLatitude(obj
												.getString("Latitude"));
										// A literal "null" text for Origin is stored as an empty
										// string, so the list does not display the word.
										driver.setOrigin("null".equals(obj
												.getString("Origin")) ? ""
												: obj.getString("Origin"));
										listDrivers.add(driver);
									}

								}
								// Posted only after the whole array is parsed, so the handler
								// never sees a half-filled list; a missing key or bad entry throws
								// JSONException and sends 502 instead.
								handler.sendEmptyMessage(503);
							} catch (JSONException e) {
								System.out.print(e);
								handler.sendEmptyMessage(502);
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

	private void addMarkersToMap() {
		// Removes the previous refresh's markers, including the own-position dot, before
		// everything is redrawn.
		bMap.clear();

		LatLng point = new LatLng(Double.parseDouble(driver.getLatitude()),
				Double.parseDouble(driver.getLongitude()));

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.bluedot);

		// The logged-in driver's own position gets a plain blue dot and is not added to
		// driverMarkers, so tapping it opens nothing.
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

		bMap.addOverlay(option);

		driverMarkers = new HashMap<Driver, Marker>();

		if (listDrivers.size() > 0) {

			for (Driver d : listDrivers) {

				LatLng driverPoint = new LatLng(Double.parseDouble(d.getLatitude()),
						Double.parseDouble(d.getLongitude()));

				int currentcolor = getcurrentColor(d.getState());

				// Each driver's icon is a custom view of name, stars and state-coloured
				// background, rendered to a bitmap because markers take images, not views.
				OverlayOptions o = new MarkerOptions()
						.position(driverPoint)
						.icon(BitmapDescriptorFactory
								.fromBitmap(getViewBitmap(getMarkerView(d,
										currentcolor))));
				Marker m = (Marker) bMap.addOverlay(o);
				driverMarkers.put(d, m);
			}
		}

		bMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				// A linear scan over the entries finds the driver whose marker equals the tapped
				// one; the loop stops at the first match.
				Iterator it = driverMarkers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					Marker value = (Marker) entry.getValue();
					if (value.equals(marker)) {
						Driver driver = (Driver) entry.getKey();
						Intent intent = new Intent(MapActivity.this,
								DriverActivity.class);
						Bundle bd = new Bundle();
						bd.putSerializable("driver", driver);
						intent.putExtras(bd);
						MapActivity.this.startActivity(intent);
						break;
					}
				}
				return false;
			}
		});

	}

	private int getcurrentColor(String state) {

		int color = 0;

		// State 0 or 1 maps to green, 2 or 3 to red and 4 to blue; any other number leaves 0, and
		// non-numeric text throws NumberFormatException.
		switch (Integer.parseInt(state)) {
		case 0:
			color = R.drawable.green;
			break;
		case 1:
			color = R.drawable.green;
			break;
		case 2:
			color = R.drawable.red;
			break;
		case 3:
			color = R.drawable.red;
			break;
		case 4:
			color = R.drawable.blue;
			break;
		}
		return color;
	}

	public static Bitmap getViewBitmap(View view) {
		// The view was never attached to a window, so it is measured with no size limit, giving
		// its natural size, and laid out at that size before it can be drawn.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		// The drawing cache holds the view rendered at the laid-out size, and that bitmap is what
		// the marker icon is made from.
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	private View getMarkerView(Driver driver, int currentcolor) {

		View.inflate(this, R.layout.map, null);

		View markerView = View.inflate(this, R.layout.makerico, null);

		LinearLayout layout = (LinearLayout) markerView
				.findViewById(R.id.maker_bgLayout);
		// currentcolor is a drawable resource id from getcurrentColor, used here as the bubble
		// background.
		layout.setBackgroundResource(currentcolor);

		TextView txt_name = (TextView) markerView.findViewById(R.id.maker_name_txt);

		txt_name.setText(driver.getRealName());

		RatingBar rb = (RatingBar) markerView.findViewById(R.id.rb);

		// Star must be numeric text, e.g. "4.5" gives four and a half stars; anything else throws
		// NumberFormatException.
		rb.setRating(Float.parseFloat(driver.getStar()));

		return markerView;
	}

	private void loadListView() {

		// With no drivers, nothing is built and the list keeps the null adapter set by initData,
		// so it stays empty.
		if (listDrivers != null && listDrivers.size() > 0) {

			List<Map<String, String>> data = new ArrayList<Map<String, String>>();

			for (int i = 0; i < listDrivers.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("photo", listDrivers.get(i).getPhoto());
				item.put("realName", listDrivers.get(i).getRealName());
				item.put("state", CommonUtility.getDriverState(listDrivers.get(i)
						.getState()));
				item.put("star", listDrivers.get(i).getStar());
				item.put("distance", listDrivers.get(i).getDistance() + "公里");
				item.put("driveCount", listDrivers.get(i).getDriveCount() + "次");
				item.put("driveYear",
						CommonUtility.getDriverYears(listDrivers.get(i)
								.getIssueDate())
								+ "年");
				item.put("origin", listDrivers.get(i).getOrigin());
				item.put("idNo",
						CommonUtility.getDriverIdNo(listDrivers.get(i)
								.getLicenseNumber()));
				data.add(item);
			}
			SimpleAdapter listAdapter = new SimpleAdapter(this, data,
					R.layout.driverlist, new String[] { "photo", "realName",
							"state", "star", "distance", "driveCount",
							"driveYear", "origin", "idNo" }, new int[] {
							R.id.img, R.id.txt_name, R.id.txt_state,
							R.id.rb_star, R.id.txt_distance, R.id.txt_driveCount,
							R.id.txt_year, R.id.txt_origin, R.id.txt_idno });

			// Only the rating bar and image need custom binding; returning false for every other
			// view lets SimpleAdapter set the text itself.
			listAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					boolean bindOk = false;

					if (view.getId() == R.id.rb_star) {
						String stringval = (String) data;
						float ratingValue = Float.parseFloat(stringval);
						RatingBar ratingBar = (RatingBar) view;
						ratingBar.setRating(ratingValue);
						bindOk = true;
					} else if (view.getId() == R.id.img) {

						String picPath = (String) data;
						ImageView iv = (ImageView) view;
						// A non-empty photo path is loaded asynchronously from the network into
						// the row's image; an empty one shows the default driver picture.
						if (!picPath.equals("")) {// 去网络取
							FinalBitmap fb = FinalBitmap
									.create(MapActivity.this.getApplicationContext());
							fb.display(iv, picPath);
						} else {
							iv.setImageResource(R.drawable.default_driver);
						}
						bindOk = true;
					}
					return bindOk;
				}
			});
			mListView.setAdapter(listAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {

					// Rows were built from listDrivers in order, so the clicked position indexes
					// the same Driver directly.
					Driver driver = listDrivers.get(position);

					Intent intent = new Intent(MapActivity.this,
							DriverActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable("driver", driver);
					intent.putExtras(bd);
					MapActivity.this.startActivity(intent);
				}
			});
		}
	}

}
