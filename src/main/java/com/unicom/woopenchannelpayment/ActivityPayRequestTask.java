/*
 * Runs on a worker thread. It posts payRequestJson with payRequestSign under code "3001" through
 * HttpUtil, then hands the response text, whatever it contains, to the activity's handler as
 * PAY_REQUEST_SUCCESS.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

import com.unicom.woopenchannelpayment.utiltools.HttpUtil;

final class ActivityPayRequestTask implements Runnable {

	private UnicomWoOpenPaymentMainActivity activity;

	ActivityPayRequestTask(final UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		
		String jsonResultStr = HttpUtil.SendHttpPost("http://203.0.113.1:11220/woPlatformPaySDKT/channelPayment.do",
				"3001", activity.payRequestJson.toString(),
				activity.payRequestSign);
		Message m = new Message();
		m.what = ActivityMessageHandler.PAY_REQUEST_SUCCESS;
		m.obj = jsonResultStr;
		activity.handler.sendMessage(m);
	}
}
