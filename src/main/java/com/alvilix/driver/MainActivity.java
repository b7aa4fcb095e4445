/*
 * Hosts the app's four tabs and controls how the app exits. onCreate builds the tabs with initTab,
 * wires the four RadioButtons with init, and registers the activity with ExitManager. onResume
 * compares the logged-in driver's newest notice id with the last seen id stored in the "spNotice"
 * preferences to show or hide a marker. It also reports resume and pause to the analytics agent. A
 * back press is ignored while an order is in progress; otherwise it opens a confirm dialog whose
 * OK stops JobActivity's service and exits.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvilix.driver.model.Driver;
import com.alvilix.driver.model.Order;
import com.alvilix.driver.utility.CommonUtility;
import com.alvilix.driver.utility.CustomDialog;
import com.alvilix.driver.utility.ExitManager;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity {
	private long mExitTime;
	private RadioButton tab_job;
    private RadioButton tab_map;
    private RadioButton tab_member;
    private RadioButton tab_more;
    /**
     * Set in initTab, and every tab listener in init switches tabs through it.
     */
    TabHost tabHost;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // initTab runs first so that tabHost is set before any tab button can be clicked.
        initTab();
        init();
        ExitManager.getInstance().addActivity(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		TextView txt_point = (TextView)findViewById(R.id.txt_point);
		SharedPreferences spNotice = getSharedPreferences("spNotice", Activity.MODE_PRIVATE);
		// The stored id is kept as a string, and "0" is used when nothing has been saved yet. For
		// example, a stored "5" with a current id of 7 shows the marker, while a current id of 5
		// hides it.
		int oldNoticeId = Integer.parseInt(spNotice.getString("noticeId", "0"));
		SharedPreferences preferences = getSharedPreferences("logined", Activity.MODE_PRIVATE);
        Driver driver = CommonUtility.getDriver(preferences);
		int currentNoticeId = driver.getLastNoticeId();
		if(currentNoticeId > oldNoticeId){
			txt_point.setVisibility(View.VISIBLE);
		}else{
			txt_point.setVisibility(View.GONE);
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
    protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
    }
	
	public void init(){
		tab_job = (RadioButton)findViewById(R.id.job);
    	tab_map = (RadioButton)findViewById(R.id.map);
    	tab_member = (RadioButton)findViewById(R.id.member);
    	tab_more = (RadioButton)findViewById(R.id.more);
    	
    	// Each listener gives its own button the _on image and the other three buttons the plain
    	// image, then shows the tab with the matching tag. The four blocks differ only in which
    	// button gets the _on image.
    	tab_job.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view){
    			Drawable jobBtn = getResources().getDrawable(R.drawable.job_on);
    			Drawable mapBtn = getResources().getDrawable(R.drawable.map);
    			Drawable memberBtn = getResources().getDrawable(R.drawable.member);
    			Drawable moreBtn = getResources().getDrawable(R.drawable.more);
    			tab_job.setCompoundDrawablesWithIntrinsicBounds(null,jobBtn,null,null);
    			tab_map.setCompoundDrawablesWithIntrinsicBounds(null,mapBtn,null,null);
    			tab_member.setCompoundDrawablesWithIntrinsicBounds(null,memberBtn,null,null);
    			tab_more.setCompoundDrawablesWithIntrinsicBounds(null,moreBtn,null,null);
    			tabHost.setCurrentTabByTag("job");
    		}

    	});
    	tab_map.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view){
    			Drawable jobBtn = getResources().getDrawable(R.drawable.job);
    			Drawable mapBtn = getResources().getDrawable(R.drawable.map_on);
    			Drawable memberBtn = getResources().getDrawable(R.drawable.member);
    			Drawable moreBtn = getResources().getDrawable(R.drawable.more);
    			tab_job.setCompoundDrawablesWithIntrinsicBounds(null,jobBtn,null,null);
    			tab_map.setCompoundDrawablesWithIntrinsicBounds(null,mapBtn,null,null);
    			tab_member.setCompoundDrawablesWithIntrinsicBounds(null,memberBtn,null,null);
    			tab_more.setCompoundDrawablesWithIntrinsicBounds(null,moreBtn,null,null);
    			tabHost.setCurrentTabByTag("map");
    		}

    	});
    	tab_member.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view){
    			Drawable jobBtn = getResources().getDrawable(R.drawable.job);
    			Drawable mapBtn = getResources().getDrawable(R.drawable.map);
    			Drawable memberBtn = getResources().getDrawable(R.drawable.member_on);
    			Drawable moreBtn = getResources().getDrawable(R.drawable.more);
    			tab_job.setCompoundDrawablesWithIntrinsicBounds(null,jobBtn,null,null);
    			tab_map.setCompoundDrawablesWithIntrinsicBounds(null,mapBtn,null,null);
    			tab_member.setCompoundDrawablesWithIntrinsicBounds(null,memberBtn,null,null);
    			tab_more.setCompoundDrawablesWithIntrinsicBounds(null,moreBtn,null,null);
    			tabHost.setCurrentTabByTag("member");
    		}

    	});
    	tab_more.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view){
    			Drawable jobBtn = getResources().getDrawable(R.drawable.job);
    			Drawable mapBtn = getResources().getDrawable(R.drawable.map);
    			Drawable memberBtn = getResources().getDrawable(R.drawable.member);
    			Drawable moreBtn = getResources().getDrawable(R.drawable.more_on);
    			tab_job.setCompoundDrawablesWithIntrinsicBounds(null,jobBtn,null,null);
    			tab_map.setCompoundDrawablesWithIntrinsicBounds(null,mapBtn,null,null);
    			tab_member.setCompoundDrawablesWithIntrinsicBounds(null,memberBtn,null,null);
    			tab_more.setCompoundDrawablesWithIntrinsicBounds(null,moreBtn,null,null);
    			tabHost.setCurrentTabByTag("more");
    		}

    	});
	}
	
	public void initTab(){
		// The tags "job", "map", "member" and "more" must match the strings that init's listeners
		// pass to setCurrentTabByTag, so renaming one means changing both. Each tab's content is a
		// separate activity started from its intent.
		tabHost = getTabHost(); 
		tabHost.addTab(tabHost.newTabSpec("job").setIndicator("job")  
				.setContent(new Intent(this, JobActivity.class)));  
		tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map")  
				.setContent(new Intent(this, MapActivity.class)));  
		tabHost.addTab(tabHost.newTabSpec("member").setIndicator("member")  
				.setContent(new Intent(this, MemberActivity.class)));  
	
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("more")  
				.setContent(new Intent(this, MoreActivity.class))); 
		}
	
	//按下返回键时，没有进行中的订单则弹出退出确认框
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Only the key-down half of a back press is intercepted, so each press is handled once.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				event.getAction() == KeyEvent.ACTION_DOWN)
		{
			SharedPreferences orderPref = getSharedPreferences("order", Activity.MODE_PRIVATE);
			Order order = CommonUtility.getOrder(orderPref);
			// An order with a non-empty number counts as in progress. The method then returns
			// false without calling super, so neither the dialog nor the default back handling
			// runs.
			if(order != null && !order.getOrderNo().equals("")){
				return false;
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
			builder.setMessage(R.string.quit);

			builder.setTitle("提示");

			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					// serviceIntent is a static field of JobActivity. Nulling it after stopService
					// stops a later exit from trying to stop the service again.
					if(JobActivity.serviceIntent != null){
						stopService(JobActivity.serviceIntent);
						JobActivity.serviceIntent = null;
					}
					// Exit is left to ExitManager, with which onCreate registered this activity.
					ExitManager.getInstance().exit();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		 
			builder.create().show();
			// The dialog waits for confirmation: the back event goes no further.
			return true;
		}
		// Every key other than a back key-down takes the normal dispatch path.
		return super.dispatchKeyEvent(event);
	}
}
