/*
 * A static screen built from the customer layout; the back button only finishes the activity, and
 * nothing is loaded.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class CustomerActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer);
		findViewById(R.id.btn_back).setOnClickListener(this);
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
