/*
 * A screen with only two actions: going back and calling the hotline.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class ChangeMobileActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mobile);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_changeMobile).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_changeMobile: // 拨打客服电话
			// ACTION_CALL places the call at once instead of opening the dialer, which needs the
			// CALL_PHONE permission. The number comes from the hotline string resource.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ getString(R.string.hotline)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}
}
