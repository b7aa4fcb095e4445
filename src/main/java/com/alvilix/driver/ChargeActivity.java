/*
 * Reads the chosen amount and payment type from two radio groups and passes them to
 * BillingClient.pay. The callback shows the outcome and closes the screen only when payment
 * succeeded.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.stub.billing.BillingClient;

/**
 * 充值：金额和支付方式交给支付服务
 */
public class ChargeActivity extends Activity implements View.OnClickListener {
	private RadioGroup rg_pay_money, rg_payType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		rg_pay_money = (RadioGroup) findViewById(R.id.rg_pay_money);
		rg_payType = (RadioGroup) findViewById(R.id.rg_payType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_pay:
			String amount;
			switch (rg_pay_money.getCheckedRadioButtonId()) {
			case R.id.rb_recharge_300:
				amount = "300";
				break;
			case R.id.rb_recharge_500:
				amount = "500";
				break;
			case R.id.rb_recharge_1000:
				amount = "1000";
				break;
			// Any other checked id falls back to 100, including -1 when nothing is checked.
			default:
				amount = "100";
				break;
			}
			// Only rb_kq selects kq; every other state of the group, even no selection, sends wx.
			String payType = rg_payType.getCheckedRadioButtonId() == R.id.rb_kq ? "kq" : "wx";
			BillingClient.getInstance().pay(this, payType, amount, new BillingClient.PayCallback() {
				@Override
				public void onResult(boolean paid, String message) {
					if (paid) {
						Toast.makeText(ChargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ChargeActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		}
	}
}
