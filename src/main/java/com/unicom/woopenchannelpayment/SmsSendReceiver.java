/*
 * Handles the sent-status broadcast of the payment SMS for UnicomWoOpenPaymentMainActivity and
 * drives that activity's handler. On RESULT_OK it resets retryCount and schedules a pay-result
 * query 2 s later. Any other code posts SMS_SEND_FAILD with the localized failure text.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

final class SmsSendReceiver extends BroadcastReceiver {

	private UnicomWoOpenPaymentMainActivity activity;

	SmsSendReceiver(final UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The activity's smsReceived flag lets only the first report act; later broadcasts skip
		// straight to unregistering.
		if (!activity.smsReceived) {
			activity.smsReceived = true;
			if (getResultCode() == Activity.RESULT_OK) {
				// 短信已发出，2秒后查询支付结果
				activity.retryCount = 0;
				activity.handler.sendEmptyMessageDelayed(ActivityMessageHandler.QUERY_PAY_RESULT, 2000L);
			} else {
				Message m = new Message();
				m.what = ActivityMessageHandler.SMS_SEND_FAILD;
				m.obj = activity.getString(ResourceTool.GetResourceId(activity, "unicom_pay_faild", "string"));
				activity.handler.sendMessage(m);
			}
		}
		try {
			// The receiver unregisters after every report. The exception is caught because
			// unregisterReceiver throws when the receiver is no longer registered.
			activity.unregisterReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
