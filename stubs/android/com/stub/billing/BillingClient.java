// Billing stand-in for the payment SDK the recharge screen would use: no payment can be made here,
// so every payment answers unpaid, unless a test's own call has set it to paid (setPaidForTest).
package com.stub.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class BillingClient {

	public interface PayCallback {
		void onResult(boolean paid, String message);
	}

	private static final BillingClient instance = new BillingClient();
	private static volatile boolean paidForTest;

	private BillingClient() {
	}

	public static BillingClient getInstance() {
		return instance;
	}

	// Answers on the main thread.
	public void pay(Activity activity, String payType, String amount, final PayCallback callback) {
		final boolean paid = paidForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(paid, paid ? "支付成功" : "支付未完成");
			}
		});
	}

	// Only tests call this (and set it back to false when done: it is static).
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}
}
