/*
 * Shows a three-entry ranking: onCreate binds the layout's views, then initView reads three
 * serialized Billboard objects from the launching intent's extras. It writes the top entry's order
 * time as the title, plus each entry's driver name and order count. The back button is the only
 * click this activity handles, and all it does is close the screen.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvilix.driver.model.Billboard;

public class BillboardDetailActivity extends Activity implements
		View.OnClickListener {

	//返回按钮
	private Button btn_back;
	//标题
	private TextView txt_title;
	//第一个名字
	private TextView txt_name1;
	//第二个名字
	private TextView txt_name2;
	//第三个名字
	private TextView txt_name3;
	//第一个订单数量
	private TextView txt_ordercount1;
	//第二个订单数量
	private TextView txt_ordercount2;
	//第三个订单数量
	private TextView txt_ordercount3;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billboarddetail);
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_name1 = (TextView)findViewById(R.id.txt_name1);
		txt_name2 = (TextView)findViewById(R.id.txt_name2);
		txt_name3 = (TextView)findViewById(R.id.txt_name3);
		
		txt_ordercount1 = (TextView)findViewById(R.id.txt_ordercount1);
		txt_ordercount2 = (TextView)findViewById(R.id.txt_ordercount2);
		txt_ordercount3 = (TextView)findViewById(R.id.txt_ordercount3);
		
		// Runs after every findViewById above, because initView writes into these fields.
		initView();
		
	}
	
	private void initView(){
		Bundle bd = getIntent().getExtras();
    	// The intent must carry all three keys "first", "second" and "third". A missing bundle or
    	// entry is dereferenced below and stops the activity.
    	Billboard top1 = (Billboard)bd.getSerializable("first");
    	Billboard top2 = (Billboard)bd.getSerializable("second");
    	Billboard top3 = (Billboard)bd.getSerializable("third");
    	
    	txt_title.setText(top1.getOrderTime());
    	txt_name1.setText(top1.getDriverName());
    	txt_name2.setText(top2.getDriverName());
    	txt_name3.setText(top3.getDriverName());
    	
    	txt_ordercount1.setText(top1.getOrderCount());
    	txt_ordercount2.setText(top2.getOrderCount());
    	txt_ordercount3.setText(top3.getOrderCount());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}

	}

}
