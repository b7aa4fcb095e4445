/*
 * Shows the details of one Order, normally the row tapped in OrderActivity, which passes it as a
 * Serializable extra under "order". The order's fields are copied into text views once, when the
 * activity is created. The status number is translated by CommonUtility.getOrderStatus, exactly as
 * the list rows are. The back button closes the screen and returns to the list, which reloads on
 * resume.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvilix.driver.model.Order;
import com.alvilix.driver.utility.CommonUtility;

public class OrderDetailActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView txt_orderNo;
	private TextView txt_orderStatus;
	private TextView txt_addTime;
	private TextView txt_departurePlace;
	private TextView txt_destination;
	private TextView txt_carNo;
	private TextView txt_carType;
	private TextView txt_customer;
	private TextView txt_resource;
	private TextView txt_price;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		txt_orderNo = (TextView) findViewById(R.id.txt_orderNo);
		txt_orderStatus = (TextView) findViewById(R.id.txt_orderStatus);
		txt_addTime = (TextView) findViewById(R.id.txt_addTime);
		txt_departurePlace = (TextView) findViewById(R.id.txt_departurePlace);
		txt_destination = (TextView) findViewById(R.id.txt_destination);
		txt_carNo = (TextView) findViewById(R.id.txt_carNo);
		txt_carType = (TextView) findViewById(R.id.txt_carType);
		txt_customer = (TextView) findViewById(R.id.txt_customer);
		txt_resource = (TextView) findViewById(R.id.txt_resource);
		txt_price = (TextView) findViewById(R.id.txt_price);

		// Runs only after all findViewById calls, because initView writes into every one of those
		// fields.
		initView();
	}

	private void initView() {
		// Expects the extras OrderActivity builds: a Bundle holding the Order under "order".
		Order order = (Order) getIntent().getExtras().getSerializable("order");
		
		txt_orderNo.setText(order.getOrderNo());
		txt_orderStatus.setText(CommonUtility.getOrderStatus(order.getOrderStatus()));
		txt_addTime.setText(order.getAddTime());
		txt_departurePlace.setText(order.getDeparturePlace());
		txt_destination.setText(order.getDestination());
		txt_carNo.setText(order.getCarNo());
		txt_carType.setText(order.getCarType());
		// Only the consumer's name is shown here.
		txt_customer.setText(order.getConsumerName());
		// txt_resource holds the order's source as sent by the server.
		txt_resource.setText(order.getOrderSource());
		// Same ￥ prefix as the list row, so the two screens format the amount identically.
		txt_price.setText("￥" + order.getOrderAmountReal());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
