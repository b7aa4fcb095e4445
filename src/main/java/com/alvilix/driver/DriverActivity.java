/*
 * Shows one driver's profile and that driver's comment list. onCreate reads a serialized Driver
 * from the intent extra "driver" and fills the header views. It picks the call button's image from
 * the driver's state and wires that button to dial the driver's mobile number. Last, it calls
 * getCommentList, which posts a signed request asynchronously. The request callbacks parse the
 * reply into the shared list field and report through handler with MSG_REVIEWS_OK or
 * MSG_REVIEWS_ERROR. handler then hides the progress view and either calls loadComment, which
 * turns list into rows for a SimpleAdapter, or shows a toast.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.driver.model.Driver;
import com.alvilix.driver.model.DriverComment;
import com.alvilix.driver.utility.CommonUtility;
import com.alvilix.driver.utility.EncodeUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverActivity extends Activity {
	//标题 - 名字
	private TextView txt_name;
	//标题 - 状态
	private TextView txt_state;
	//标题 - 照片
	private ImageView img;
	//标题-星级评价
	private RatingBar rb_star;
	//标题 - 距离
	private TextView txt_distance;
	//标题 - 驾照
	private TextView txt_idno;
	//标题 - 历史代驾
	private TextView txt_driveCount;
	//标题 - 司龄
	private TextView txt_year;
	//标题 - 出生地
	private TextView txt_birthplace;
	//呼叫按钮
	private ImageButton ibtn_call;
	//返回按钮
	private Button btn_back;
	//与title关联的司机ID
	private String DriverId = "0";
	//司机经度
	private String Longitude;
	//司机纬度
	private String Latitude;
	//创建订单URL
	private static String CREATEORDER_URL = "http://appservice.example/AlvilixForDriver.svc/CreateOrder";
	//获取司机评价列表URL
	private static String DRIVERCOMMENTLIST_URL = "http://appservice.example/AlvilixForDriver.svc/GetDriverCommentList";
	//订单评论列表
	private List<DriverComment> list;
	//评论listview
	private ListView lv_comment;
	//正在加载
	private LinearLayout linear_progress;
	//没有数据
	private TextView txt_nodata;
	//电话号码
	private String mobile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver);

		img = (ImageView)findViewById(R.id.img);
		txt_name = (TextView)findViewById(R.id.txt_name);
		txt_state = (TextView)findViewById(R.id.txt_state);
		rb_star = (RatingBar)findViewById(R.id.rb_star);
		txt_distance = (TextView)findViewById(R.id.txt_distance);
		txt_idno = (TextView)findViewById(R.id.txt_idno);
		txt_driveCount = (TextView)findViewById(R.id.txt_driveCount);
		txt_year = (TextView)findViewById(R.id.txt_year);
		txt_birthplace = (TextView)findViewById(R.id.txt_birthplace);
		ibtn_call = (ImageButton)findViewById(R.id.ibtn_call);
		btn_back = (Button)findViewById(R.id.btn_back);
		lv_comment = (ListView)findViewById(R.id.lv_comment);
		linear_progress = (LinearLayout)findViewById(R.id.linear_progress);
		txt_nodata = (TextView)findViewById(R.id.txt_nodata);

		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DriverActivity.this.finish();
			}

		});

		Bundle bd = getIntent().getExtras();
		Driver driver = (Driver)bd.getSerializable("driver");
		
		txt_name.setText(driver.getRealName());
		//司机状态
		String state = driver.getState();
		//司机状态文字
		txt_state.setText(CommonUtility.getDriverState(state));
		//司机星级评价
		rb_star.setRating(Integer.parseInt(driver.getStar()));
		//司机距离
		txt_distance.setText(driver.getDistance() + "公里");
		//驾照证号需要进行处理
		String idNo = driver.getLicenseNumber();
		//处理过后的证号
		txt_idno.setText(CommonUtility.getDriverIdNo(idNo));
		//代驾次数
		txt_driveCount.setText(driver.getDriveCount() + "次");
		// Concatenating with "" turns the id into a String whatever its type. This replaces the
		// "0" default before getCommentList sends it as the driverId parameter.
		DriverId = driver.getId() + "";
		//获取经度、纬度
		Longitude = driver.getLongitude();
		Latitude = driver.getLatitude();
		//通过照领日期获取司龄
		txt_year.setText(CommonUtility.getDriverYears(driver.getIssueDate()) + "年");
		txt_birthplace.setText(driver.getOrigin());

		FinalBitmap fb = FinalBitmap.create(getApplicationContext());
		fb.display(img, driver.getPhoto());
		//状态为1或4时显示可用按钮,否则显示工作中按钮
		if(state.equals("1") || state.equals("4")){
			ibtn_call.setBackgroundResource(R.drawable.available);
		}
		else{
			ibtn_call.setBackgroundResource(R.drawable.working);
		}
		mobile = driver.getMobile();
		ibtn_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mobile is read when the button is tapped, not when the listener is created.
				// ACTION_CALL places the call at once rather than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		});

		// Called last so that DriverId already holds this driver's id when the request parameters
		// are built.
		getCommentList();

	}
 
	//加载评论列表
	private void getCommentList(){
		try{
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
			tm.getDeviceId();


			// The same two pairs go into params, which is sent, and into map, which is signed. The
			// signature covers only what is put in map, so any pair added to params needs adding
			// to map as well.
			AjaxParams params = new AjaxParams();
			params.put("appKey", "YOUR_APP_KEY");
			params.put("driverId", DriverId);

			Map<String,String> map = new HashMap<String,String>();
			map.put("appKey", "YOUR_APP_KEY");
			map.put("driverId", DriverId);

			// The string to sign is the signing key, then the pairs joined by JoinUtil, then the
			// key again. It is hashed with md5 and lower-cased before going out as the sign
			// parameter.
			String sign = String.format("%s%s%s", "YOUR_SIGN_KEY", EncodeUtility.JoinUtil(map), "YOUR_SIGN_KEY");
			sign = EncodeUtility.md5(sign).toLowerCase();
			params.put("sign", sign);

			FinalHttp fh = new FinalHttp();
			fh.post(DRIVERCOMMENTLIST_URL, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					handler.sendEmptyMessage(MSG_REVIEWS_ERROR);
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
					// jsonMessage is never null here because it is built by concatenation. An
					// empty reply skips parsing and sends no message at all, so the progress view
					// stays visible.
					if(jsonMessage != null && !jsonMessage.equals("")){
						//去掉返回内容首尾各一个字符，并去掉其中的转义符\
						jsonMessage = jsonMessage.substring(1);
						// Example: a reply of "[{\"Id\":\"1\"}]" loses its outer quotes, giving
						// [{\"Id\":\"1\"}], and then its backslashes, giving [{"Id":"1"}], which
						// JSONArray can parse.
						jsonMessage = jsonMessage.substring(0, jsonMessage.length() - 1).replace("\\", "");

						try {
							// list is replaced before parsing starts, so a failure partway leaves
							// only the rows parsed so far. Only the MSG_REVIEWS_OK path goes on to
							// read it.
							list = new ArrayList<DriverComment>();
							JSONArray jsonArray = new JSONArray(jsonMessage);
							for(int i=0; i < jsonArray.length(); i++){
								DriverComment model = new DriverComment();
								JSONObject obj = (JSONObject) jsonArray.opt(i);
								// getString throws JSONException when any of the five keys is
								// absent. One incomplete row therefore turns the whole load into
								// MSG_REVIEWS_ERROR.
								model.setAddTime(obj.getString("AddTime"));
								model.setId(obj.getString("Id"));
								model.setOrderId(obj.getString("OrderId"));
								model.setComment(obj.getString("Comment"));
								model.setStar(obj.getString("Star"));
								list.add(model);
							}
							handler.sendEmptyMessage(MSG_REVIEWS_OK);
						} catch (JSONException e) {
							System.out.print(e);

							handler.sendEmptyMessage(MSG_REVIEWS_ERROR);
						}
					}

				}

				@Override
				public AjaxCallBack<Object> progress(boolean progress, int rate) {
					return super.progress(progress, rate);
				}
			});}
		catch(Exception e){
			System.out.print(e.getMessage());
			handler.sendEmptyMessage(MSG_REVIEWS_ERROR);
		}
	}

	//订单评论列表加载成功
	private static final int MSG_REVIEWS_OK = 0;
	//订单评论列表加载失败
	private static final int MSG_REVIEWS_ERROR = 1;

	/**
	 * Created with no Looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REVIEWS_OK:
				// Both outcomes hide the progress view before doing anything else.
				linear_progress.setVisibility(View.GONE);
				loadComment();
				break;
			case MSG_REVIEWS_ERROR:
				linear_progress.setVisibility(View.GONE);
				Toast.makeText(DriverActivity.this, "加载司机评论失败", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void loadComment(){
		// A null or empty list shows the no-data text. The two conditions exclude each other, so
		// the adapter is built only when there is at least one comment.
		if(list == null || list.size() <= 0){
			txt_nodata.setVisibility(View.VISIBLE);
		}
		if(list != null && list.size() > 0){
			for(int i=0; i<list.size(); i++){
				// Each comment becomes a map keyed by the names in the adapter's from array. For
				// example, Star "4" is bound to R.id.star.
				Map<String,String> map = new HashMap<String,String>();
				map.put("AddTime", list.get(i).getAddTime());
				map.put("Comment", list.get(i).getComment());
				map.put("Star", list.get(i).getStar());
				// Rows are appended to the data field, which the adapter below uses as its backing
				// list.
				data.add(map);
			}
			SimpleAdapter listAdapter = new SimpleAdapter(this, data, 
					R.layout.drivercomment, 
					new String[] { "Star", "AddTime", "Comment" }, 
					new int[] { R.id.star, R.id.txt_addtime, R.id.txt_comment });
			// The binder handles only the star view, parsing its string to a float for the
			// RatingBar, so "3" gives 3.0 stars. Returning false for every other view lets
			// SimpleAdapter set the time and comment text itself.
			listAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					if (view.getId() == R.id.star) {
						String stringval = (String) data;
						float ratingValue = Float.parseFloat(stringval);
						RatingBar ratingBar = (RatingBar) view;
						ratingBar.setRating(ratingValue);
						return true;
					}
					return false;
				}
			});
			lv_comment.setAdapter(listAdapter);
		}
	}

	/**
	 * Backing rows for the comment adapter. It is initialized with the instance, so it exists
	 * before any message reaches handler.
	 */
	private List<Map<String,String>> data = new ArrayList<Map<String,String>>();
}
