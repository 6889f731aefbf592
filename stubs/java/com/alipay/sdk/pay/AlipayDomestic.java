/*
 * Stand-in for the Alipay (domestic) payment client. Billing is not part of this build: payyy() answers unpaid (the
 * order stays unpaid and the user is told "支付未完成"), unless a test has set answerPaid. A paid answer does what the
 * app expects of one: it sends the "paycomplete_refur" broadcast and tells the user the order is paid. No server call.
 */
package com.alipay.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlipayDomestic {

	/** Set only by tests: when true, payments answer paid. False by default. */
	public static boolean answerPaid;

	/** The payment method id the last payment was started with (tests read it). */
	public static String lastPaymentId;

	private final Context context;
	private final String paymentId;
	private final String orderId;

	public AlipayDomestic(Context context, String paymentId, String orderId) {
		this.context = context;
		this.paymentId = paymentId;
		this.orderId = orderId;
	}

	public void payyy() {
		lastPaymentId = paymentId;
		if (answerPaid) {
			context.sendBroadcast(new Intent("paycomplete_refur"));
			Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
